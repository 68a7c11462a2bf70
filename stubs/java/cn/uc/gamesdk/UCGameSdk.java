// Stand-in for the game SDK (a sign-in and billing service, not rebuilt here).
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's entry point. Results come back as events: each registered receiver's methods marked
 * {@code @Subscribe(event = N)} (private ones too) are called with the event's argument.
 * Billing always answers unpaid (event 8) unless a test's own call has set paid (event 7).
 */
public class UCGameSdk {
    private static UCGameSdk instance = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private boolean initialised;
    private String sid;
    private boolean paid;

    public static UCGameSdk defaultSdk() {
        return instance;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) {
        if (params == null || params.get("gameParams") == null) {
            send(2, "gameParams missing");
            return;
        }
        initialised = true;
        send(1, null);
    }

    public void login(Activity activity, SDKParams params) {
        if (!initialised) {
            send(5, "SDK not initialised");
            return;
        }
        sid = UUID.randomUUID().toString();
        send(4, sid);
    }

    public void logout(Activity activity, SDKParams params) {
        if (sid == null) {
            send(14, null);
            return;
        }
        sid = null;
        send(13, null);
    }

    public void exit(Activity activity, SDKParams params) {
        send(15, "exit");
    }

    public void pay(Activity activity, SDKParams params) {
        send(paid ? 7 : 8, new OrderInfo(params));
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        if (!initialised) {
            throw new AliNotInitException("SDK not initialised");
        }
        if (activity == null) {
            throw new AliLackActivityException("no activity");
        }
    }

    /** For tests only: makes later pay calls complete as paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    private void send(int event, Object argument) {
        for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    if (method.getParameterCount() == 0) {
                        method.invoke(receiver);
                    } else {
                        method.invoke(receiver, argument);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
