// Stand-in for Adobe AIR's native extension API (the host program is not served anywhere).
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

/**
 * An extension context: the functions it offers by name, and the status events it sends to the
 * host's side (ActionScript), here whatever listener the host has set.
 */
public abstract class FREContext {

    /** The host's side of status events. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (statusEventListener != null) {
            statusEventListener.onStatusEvent(code, level);
        }
    }

    /** Host side: where status events go. */
    public void setStatusEventListener(StatusEventListener listener) {
        this.statusEventListener = listener;
    }
}
