/*
 * Runs the launcher app under Robolectric against a local update server and prints each distinct
 * screen. It stops when the version tips screen is on top, when the game view is in place, or
 * after a minute. Each pass describes the top screen, prints it only if it changed, and taps the
 * agree view if the top activity has one. It then sleeps 20 ms and steps the host 100 ms, so both
 * background threads and the main looper move on. The finally block closes the host and then stops
 * the server.
 */
package com.telrario.tianheiiapppay;

import android.view.View;

import cn.uc.gamesdk.SDKHelper;

import com.tianheiqingbiyan.hualu.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import updateserver.UpdateServer;

/**
 * Starts the update server stand-in and the app from its launcher activity, and prints each
 * screen it shows. The user's one part: agreeing on the consent screen.
 * mvn -q test -Dtest=AppStart [-Dmessage=TEXT]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // With no -Dmessage property the message is null.
        UpdateServer server = new UpdateServer(UpdateServer.DATA, System.getProperty("message"));
        server.start();
        AppHost host = new AppHost();
        System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + ", background process: " + SDKHelper.isBackground(RuntimeEnvironment.getApplication()));
        try {
            String shown = "";
            long end = System.currentTimeMillis() + 60_000;
            while (System.currentTimeMillis() < end) {
                String screen = host.describe();
                if (!screen.equals(shown)) {
                    System.out.println("screen: " + screen);
                    shown = screen;
                }
                View agree = host.top().findViewById(R.id.ty);
                if (agree != null) {
                    System.out.println("user: taps 同意");
                    agree.performClick();
                }
                if (host.top() instanceof VersionTipsActivity || host.game() != null) {
                    break;
                }
                Thread.sleep(20);
                host.step(100);
            }
        } finally {
            host.close();
            server.stop();
        }
    }
}
