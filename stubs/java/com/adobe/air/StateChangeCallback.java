// Stand-in for Adobe AIR's Android activity hooks (the host program is not served anywhere).
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallback {
    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onConfigurationChanged(Configuration newConfig);
}
