// Stand-in for the game SDK (a sign-in and billing service, not rebuilt here).
package cn.uc.gamesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class SDKHelper {

    /** True when this process is not the app's main process (its name is not the package name). */
    public static boolean isBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                processName = info.processName;
            }
        }
        return !context.getPackageName().equals(processName);
    }
}
