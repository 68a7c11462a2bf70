/*
 * Drives the AIR extension from start to finish under Robolectric. It builds a real activity,
 * hands it to AIR's activity wrapper, creates the extension and its context, and then calls six
 * functions in turn through the context's map from function name to function. Each call prints its
 * arguments, then any toast it raised, and clears the toast so the next call starts with none.
 * Status events the functions send go to a listener that prints their code and level. Init comes
 * first, before login, role info and pay. At the end the wrapper is told the activity was
 * destroyed, and the context and extension are disposed.
 */
package cn.uc.gamesdk.ane;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the extension: gives AIR's activity wrapper an activity, creates the
 * extension and its context, calls each function by name and prints the status events.
 * mvn -q test -Dtest=AneExample
 */
@RunWith(RobolectricTestRunner.class)
public class AneExample {

    /** The ActionScript values as FREObjects: ints, booleans and strings. */
    static FREObject[] args(Object... values) {
        FREObject[] args = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            // Any value that is neither Integer nor Boolean is cast to String, so passing a Long
            // or Double throws ClassCastException here.
            args[i] = v instanceof Integer ? FREObject.newObject((Integer) v)
                    : v instanceof Boolean ? FREObject.newObject((Boolean) v) : FREObject.newObject((String) v);
        }
        return args;
    }

    private static void call(FREContext context, String name, Object... values) {
        System.out.println("call " + name + java.util.Arrays.toString(values));
        // get(name) gives null for an unknown name, and this line then throws
        // NullPointerException.
        context.getFunctions().get(name).call(context, args(values));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // The reset keeps this call's toast from being printed again after the next call.
            ShadowToast.reset();
        }
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);
        FREExtension extension = new UCGameSDKExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.setStatusEventListener((code, level) -> System.out.println("  status event: " + code + " \"" + level + "\""));

        call(context, UCGameSDKContext.KEY_FUNC_DO_SDK_INIT, 37779, 625199, 0, true, false);
        call(context, UCGameSDKContext.KEY_FUNC_DO_SDK_LOGIN);
        call(context, UCGameSDKContext.KEY_FUNC_DO_SDK_SAVE_ROLE_INFO, "role-1", "玩家一", 12, 3, "三区", "1700000000");
        call(context, UCGameSDKContext.KEY_FUNC_DO_SDK_PAY, "", "6.00", "", "order-1", "uid-1", "md5", "0123abcd");
        call(context, UCGameSDKContext.KEY_FUNC_DO_SDK_LOGOUT);
        call(context, UCGameSDKContext.KEY_FUNC_DO_SDK_EXIT);

        // DESTROYED makes the extension unregister its receiver, as AneTest checks; the context
        // and extension are then released.
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityStateChanged(AndroidActivityWrapper.ActivityState.DESTROYED);
        context.dispose();
        extension.dispose();
    }
}
