// Stand-in for Adobe AIR's Android activity hooks (the host program is not served anywhere).
package com.adobe.air;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's one wrapper around its activity: it keeps the extensions' listeners and tells them
 * of the activity's state changes.
 */
public class AndroidActivityWrapper {

    public enum ActivityState {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static final AndroidActivityWrapper INSTANCE = new AndroidActivityWrapper();

    private final List<ActivityResultCallback> resultListeners = new ArrayList<>();
    private final List<StateChangeCallback> stateListeners = new ArrayList<>();
    private Activity activity;

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(ActivityResultCallback listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultCallback listener) {
        resultListeners.remove(listener);
    }

    public void addActivityStateChangeListner(StateChangeCallback listener) {
        stateListeners.add(listener);
    }

    public void removeActivityStateChangeListner(StateChangeCallback listener) {
        stateListeners.remove(listener);
    }

    /** Host side: the activity the extensions run in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Host side: tells every state listener of a change. */
    public void onActivityStateChanged(ActivityState state) {
        for (StateChangeCallback listener : new ArrayList<>(stateListeners)) {
            listener.onActivityStateChanged(state);
        }
    }
}
