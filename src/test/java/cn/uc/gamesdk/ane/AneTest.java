/*
 * Tests each extension function by fetching it from the context by name and calling it with
 * FREObject arguments built by AneExample.args. It then checks toasts, the status events the
 * context sends, and the SDKParams the SDK received. Before each test the SDK's static instance
 * field is replaced, by reflection, with a subclass. That subclass records the params handed to
 * pay and submitRoleData before passing them on, so every test starts with a fresh SDK. A real
 * activity is given to AIR's activity wrapper before the context is created, and each event is
 * stored as its code, a space and its level. The context is disposed after each test.
 */
package cn.uc.gamesdk.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.param.SDKParams;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The extension's functions, called by name as AIR calls them, against the game SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AneTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Slot 0 holds the last pay params and slot 1 the last submitRoleData params; each call
     * overwrites its own slot.
     */
    private final SDKParams[] sent = new SDKParams[2];
    private UCGameSDKContext context;

    @Before
    public void setUp() {
        // A fresh SDK per test that keeps what pay and submitRoleData were handed.
        ReflectionHelpers.setStaticField(UCGameSdk.class, "instance", new UCGameSdk() {
            @Override
            public void pay(Activity activity, SDKParams params) {
                sent[0] = params;
                super.pay(activity, params);
            }

            @Override
            public void submitRoleData(Activity activity, SDKParams params) throws cn.uc.gamesdk.exception.AliNotInitException,
                    cn.uc.gamesdk.exception.AliLackActivityException {
                sent[1] = params;
                super.submitRoleData(activity, params);
            }
        });
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        context = (UCGameSDKContext) new UCGameSDKExtension().createContext("");
        // With an empty level an entry ends in a trailing space, as in "init_sdk_success_event "
        // below.
        context.setStatusEventListener((code, level) -> events.add(code + " " + level));
    }

    @After
    public void tearDown() {
        context.dispose();
    }

    private void call(String name, Object... values) {
        context.getFunctions().get(name).call(context, AneExample.args(values));
    }

    private void init() {
        call("doSdkInit", 37779, 625199, 0, true, false);
    }

    @Test
    public void contextOffersSixFunctionsByName() {
        assertEquals(new HashSet<>(Arrays.asList("doSdkInit", "doSdkLogin", "doSdkLogout", "doSdkPay", "doSdkExit", "doSdkSaveRoleInfo")),
                context.getFunctions().keySet());
    }

    @Test
    public void initShowsTipAndReportsSuccessOrTheSdksFailure() {
        // Init shows the permission tip toast and sends the success event with an empty level.
        init();
        assertEquals("温馨提示:为了正常游戏,请您授权游戏的所有权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("init_sdk_success_event "), events);

        // A direct initSdk with empty params fails, and that failure still reaches this context's
        // listener as the second event.
        UCGameSdk.defaultSdk().initSdk(context.getActivity(), new SDKParams());
        assertEquals("init_sdk_failure_event ", events.get(1));
    }

    @Test
    public void loginSendsTheSidAndBeforeInitOnlyToastsTheReason() throws Exception {
        // Too few arguments: the receiver is registered, but the SDK is not initialised.
        call("doSdkInit", 37779);
        call("doSdkLogin");
        assertEquals("SDK not initialised", ShadowToast.getTextOfLatestToast());
        // Login before init only toasts; no event is sent.
        assertTrue(events.isEmpty());

        init();
        call("doSdkLogin");
        // Index 1, because init's success event sits at index 0.
        String event = events.get(1);
        assertTrue(event.startsWith("login_success_event "));
        // The level after the code is JSON, and its sid must be non-empty.
        assertTrue(new JSONObject(event.substring("login_success_event ".length())).getString("sid").length() > 0);
    }

    @Test
    public void logoutAndExitSendTheirEvents() {
        init();
        call("doSdkLogin");
        call("doSdkLogout");
        call("doSdkExit");
        // Indices 2 and 3, after the init and login success events.
        assertEquals(Arrays.asList("logout_success_event 退出豌豆荚成功", "exit_event "), events.subList(2, 4));
    }

    @Test
    public void payLeavesOutEmptyOptionalFieldsAndReportsOnlyWhenPaid() {
        init();
        // Empty callbackInfo, notifyUrl and cpOrderId are left out of the params entirely, so only
        // four keys remain.
        call("doSdkPay", "", "6.00", "", "", "uid-1", "md5", "sig");
        assertEquals(new HashSet<>(Arrays.asList("amount", "accountId", "signType", "sign")), sent[0].keySet());
        assertEquals("6.00", sent[0].get("amount"));
        // Still only init's event: while unpaid, pay sends nothing.
        assertEquals(1, events.size());

        UCGameSdk.defaultSdk().setPaid(true);
        call("doSdkPay", "cb", "6.00", "http://localhost/notify", "order-1", "uid-1", "md5", "sig");
        assertEquals("cb", sent[0].get("callbackInfo"));
        assertEquals("http://localhost/notify", sent[0].get("notifyUrl"));
        assertEquals("order-1", sent[0].get("cpOrderId"));
        assertEquals("pay_complete_event ", events.get(1));
    }

    @Test
    public void roleInfoIsConvertedAndSdkErrorsAreOnlyPrinted() {
        // This call comes before init. The recording override stores the params before it calls
        // the SDK, so they can be checked even if the SDK then throws.
        call("doSdkSaveRoleInfo", "r1", "玩家一", 12, 3, "三区", "1700000000");
        assertEquals(12L, sent[1].get("roleLevel"));
        assertEquals("3", sent[1].get("zoneId"));
        assertEquals(1700000000L, sent[1].get("roleCTime"));

        // A wrong type stops the reading: what came before stays, the rest keep their defaults.
        init();
        call("doSdkSaveRoleInfo", "r2", "玩家二", "twelve");
        assertEquals("玩家二", sent[1].get("roleName"));
        // Reading stopped at "twelve", the third argument, so level 1L, zone "1" and time 0L are
        // the function's starting values.
        assertEquals(1L, sent[1].get("roleLevel"));
        assertEquals("1", sent[1].get("zoneId"));
        assertEquals(0L, sent[1].get("roleCTime"));

        // A creation time that is not a number also gives 0, and the role data is still sent.
        call("doSdkSaveRoleInfo", "r3", "玩家三", 5, 2, "二区", "");
        assertEquals("玩家三", sent[1].get("roleName"));
        assertEquals(0L, sent[1].get("roleCTime"));
    }

    @Test
    public void destroyedUnregistersTheReceiverAndDisposedContextsStopListening() {
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        init();
        // After DESTROYED the receiver is gone, so the login below adds no event and the list
        // still holds only init's one.
        wrapper.onActivityStateChanged(ActivityState.DESTROYED);
        call("doSdkLogin");
        assertEquals(1, events.size());

        init();
        context.dispose();
        // A second dispose on the same context is part of the check; it must not throw.
        context.dispose();
        wrapper.onActivityStateChanged(ActivityState.DESTROYED);
        call("doSdkLogin");
        assertEquals(3, events.size());
    }
}
