/*
 * Runs the launcher app through AppHost against the local update server and checks the paths it
 * takes. These are: first start with consent, download and game start; a second start straight to
 * the game; a server message; no server; server errors; a missing group zip; permission results;
 * the policy pages; exit on disagree or back; and the background sound. Each test makes its own
 * server and host, and tearDown closes whichever exist. settle waits in real time for states that
 * depend on download threads. Stored preferences for consent and the installed version are written
 * directly to steer the start. System.exit is caught through a security manager so that exit paths
 * can be asserted.
 */
package com.telrario.tianheiiapppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tianheiqingbiyan.hualu.uc.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import updateserver.UpdateServer;

/** The launcher app, run from MainActivity against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    private AppHost host;

    @After
    public void tearDown() {
        // Either may be null if a test fails early or never makes one.
        if (host != null) {
            host.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    private void serve(File data, String message) throws Exception {
        server = new UpdateServer(data, message);
        server.start();
    }

    private void consentGiven() {
        // The stored agreement makes the app skip the consent screen.
        app.getSharedPreferences("CheckXieYiFile", Context.MODE_PRIVATE).edit().putString("checkXieYi", "1").commit();
    }

    private String preloadPath() {
        // The directory the game resources go into, with the trailing slash that the engine's text
        // in assertGameStarted includes.
        return UploadActivity.getFilePath(app, "KillGameMobile") + "/";
    }

    private File gameDir() {
        // Where downloaded groups, their files and gameInfo.json end up for this game.
        return new File(preloadPath(), "http/localhost#0A18931/killGameH5Native");
    }

    private boolean playing() {
        // Reads the service's private mediaPlayer field; if it is still null, isPlaying throws
        // NullPointerException.
        MediaPlayer player = ReflectionHelpers.getField(host.service.get(), "mediaPlayer");
        return player.isPlaying();
    }

    /** Runs the main looper's clock in 10 ms steps until done holds; returns that time. */
    private static long runUntil(java.util.function.BooleanSupplier done) {
        // At most 2000 steps of 10 ms, so a condition gets 20 s of looper time before the assert
        // fails.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
        // The returned uptime lets callers measure gaps in looper time, as the sound test does for
        // the restart delay.
        return SystemClock.uptimeMillis();
    }

    private void assertGameStarted() {
        assertEquals("游戏引擎（替身）运行 http://localhost:18931/killGameH5Native/index.html\n资源目录 " + preloadPath(),
                host.game().getText().toString());
    }

    private AlertDialog tips(String message, String button) throws Exception {
        // Uses settle rather than runUntil because the check that leads to the dialog runs off the
        // main thread.
        host.settle(() -> host.top() instanceof VersionTipsActivity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(button, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().trim());
        return dialog;
    }

    /** Runs the action and checks that it ends in AppConst.exit(), without ending the JVM. */
    @SuppressWarnings("removal")
    private static void assertExits(Runnable action) {
        // The previous manager is saved and restored in finally, so later tests run as before.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission lets the action run normally under this manager.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning exit into an exception keeps the JVM alive and carries the status out to
                // the catch.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws AssertionError, not SecurityException, so the catch does not swallow it.
            fail("the app did not exit");
        } catch (SecurityException e) {
            // Only exit status 0 passes.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static void back(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void updateDownloadsNewerGroupsThenSecondStartGoesStraightToGame() throws Exception {
        serve(UpdateServer.DATA, null);
        host = new AppHost();
        // Waits until the consent screen's agree view is on the top activity.
        host.settle(() -> host.top().findViewById(R.id.ty) != null);
        host.top().findViewById(R.id.ty).performClick();
        // The activity is held so its views can still be read after it is destroyed.
        UploadActivity upload = AppConst.UPLOAD_ACTIVITY;
        host.settle(() -> host.game() != null);

        assertGameStarted();
        assertTrue(upload.isDestroyed());
        assertEquals("2/2 100%", ((TextView) upload.findViewById(R.id.launchMessageText2)).getText().toString());
        // Level 10000 is the drawable's full level, which AppHost's describe shows as 10000 / 100
        // = 100%.
        assertEquals(10000, ((ImageView) upload.findViewById(R.id.loading_clip)).getDrawable().getLevel());
        File index = new File(gameDir(), "resource/default.res.json");
        assertTrue(index.exists());
        assertTrue(new File(gameDir(), "js/main.js").exists());
        // The downloaded zip is removed once unpacked.
        assertFalse(new File(gameDir(), "game.zip").exists());
        JSONObject info = new JSONObject(new String(Files.readAllBytes(new File(gameDir(), "gameInfo.json").toPath()), StandardCharsets.UTF_8));
        // gameInfo.json maps each group name to its installed version.
        assertEquals(2, info.getInt("default.res.json"));
        assertEquals(2, info.getInt("game"));
        assertEquals(1, info.getInt("loader.res.json"));

        // A second start: no consent screen, nothing newer, so the game starts without a download.
        host.close();
        // The deleted index is the probe: a new download would bring it back.
        index.delete();
        host = new AppHost();
        // It also stops at the agree view, so a consent screen shown by mistake fails
        // assertGameStarted instead of timing out.
        host.settle(() -> host.game() != null || host.top().findViewById(R.id.ty) != null);
        assertGameStarted();
        assertFalse(index.exists());
    }

    @Test
    public void serverMessageStartsGameWithoutUpdateAndNewerLocalVersionClearsPreload() throws Exception {
        serve(UpdateServer.DATA, "服务器维护中");
        consentGiven();
        // A stored install code of 0, below the 1 the app writes back at the end, makes the app
        // clear the preload directory.
        app.getSharedPreferences("gameVersion", Context.MODE_PRIVATE).edit().putInt("old_install_Code", 0).commit();
        File stale = new File(preloadPath(), "stale.txt");
        stale.createNewFile();
        host = new AppHost();
        host.settle(() -> host.game() != null);

        assertGameStarted();
        assertFalse(stale.exists());
        // No gameInfo.json: with a server message the game starts without downloading any group.
        assertFalse(new File(gameDir(), "gameInfo.json").exists());
        assertEquals(1, app.getSharedPreferences("gameVersion", Context.MODE_PRIVATE).getInt("old_install_Code", -1));
    }

    @Test
    public void noServerShowsNetworkErrorAndReconnectRetriesTheCheck() throws Exception {
        consentGiven();
        host = new AppHost();
        // Nothing listens yet, so the check fails with the network error.
        AlertDialog dialog = tips("请检查您的网络连接", "重新连接");

        // The server starts only after the dialog shows, so only the reconnect button's retry can
        // reach it.
        serve(UpdateServer.DATA, null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(() -> host.game() != null);
        assertGameStarted();
    }

    @Test
    public void serverErrorAnswersShowDownloadErrorAndReconnectRetries() throws Exception {
        // Server info answers 500; after reconnect, server info is fine and the version list answers 500.
        String[] failing = {"/web/GetIOSServerInfo.do"};
        // A plain HTTP server on the port that the served serveUrl and the expected game URL use.
        HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", 18931), 0);
        broken.createContext("/", exchange -> {
            // Every successful answer is the same server info, pointing back at this server.
            byte[] info = "<ROOT><serveUrl>http://localhost:18931</serveUrl></ROOT>".getBytes(StandardCharsets.UTF_8);
            boolean ok = !exchange.getRequestURI().getPath().equals(failing[0]);
            // A length of -1 means no body; the 500 answer writes an empty array.
            exchange.sendResponseHeaders(ok ? 200 : 500, ok ? info.length : -1);
            exchange.getResponseBody().write(ok ? info : new byte[0]);
            exchange.close();
        });
        broken.start();
        try {
            consentGiven();
            host = new AppHost();
            AlertDialog first = tips("下载数据错误!", "重新连接");
            // Changing the failing path moves the failure one request later for the retry.
            failing[0] = "/web/KillGame/GetKillMobileNativeVersionInfo.do";
            first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits for a new dialog object, so the second tips check cannot pass on the first
            // dialog.
            host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
            tips("下载数据错误!", "重新连接");
        } finally {
            // stop(0) closes without waiting for open exchanges.
            broken.stop(0);
        }
    }

    /** Lists a group whose zip the server does not have, and waits for the error it gives. */
    private File startWithMissingZip() throws Exception {
        File data = temp.newFolder("data");
        // The version list names one group at version 2, but the server has no zip for it yet,
        // which the app reports as a parse error.
        Files.write(new File(data, "versions.properties").toPath(), "default.res.json=2\n".getBytes(StandardCharsets.UTF_8));
        serve(data, null);
        consentGiven();
        host = new AppHost();
        tips("解析数据错误", "重新连接");
        // The group is then added as a directory with one file, so a retry finds it and ok.json
        // appears in the game directory.
        File group = new File(data, "default.res.json");
        group.mkdir();
        Files.write(new File(group, "ok.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        return group;
    }

    @Test
    public void missingZipShowsParseErrorAndRetryDownloadsAgain() throws Exception {
        startWithMissingZip();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(() -> host.game() != null);
        assertTrue(new File(gameDir(), "ok.json").exists());
    }

    @Test
    public void maintenanceTipOnlyCloses() {
        // This test builds VersionTipsActivity itself without a server, so the message is set
        // directly; errorFlg "weihu" selects the dialog that shows it.
        AppConst.warnStr = "服务器维护中";
        Intent intent = new Intent(app, VersionTipsActivity.class).putExtra("errorFlg", "weihu");
        VersionTipsActivity tips = Robolectric.buildActivity(VersionTipsActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("服务器维护中", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().trim());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tips.isFinishing());
        // Closing starts nothing else: no retry and no game.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void consentLinksOpenPolicyPagesAndBothBacksReturn() throws Exception {
        host = new AppHost();
        host.settle(() -> host.top().findViewById(R.id.ty) != null);
        UploadActivity upload = AppConst.UPLOAD_ACTIVITY;
        String[][] pages = {
                {"示例公司·用户协议", "http://www.company.example/site/html/mobilexieyi.html"},
                {"示例公司·隐私政策", "http://www.company.example/site/html/mobileyinsi2022531.html"},
                {"示例公司·儿童隐私保护指引", "http://www.company.example/site/html/childernYinsi2022531.html"},
                {"示例公司·第三方服务共享清单", "http://www.company.example/site/html/thirdservice2022531.html"}};
        for (int i = 0; i < pages.length; i++) {
            // The first two links are in R.id.info and the last two in R.id.info1; i % 2 picks
            // span 0 or 1, so i = 2 gives the first span of R.id.info1.
            TextView text = upload.findViewById(i < 2 ? R.id.info : R.id.info1);
            ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
            links[i % 2].onClick(text);
            assertEquals(pages[i][0], ((TextView) upload.findViewById(R.id.tablename)).getText().toString());
            assertEquals(pages[i][1], shadowOf((WebView) upload.findViewById(R.id.webview1)).getLastLoadedUrl());
            // Even pages close with the on-screen back view and odd ones with the back key, so
            // both ways back to consent are covered.
            if (i % 2 == 0) {
                upload.findViewById(R.id.fanhui).performClick();
            } else {
                back(upload);
            }
            // The agree view being found again shows the consent screen is back.
            assertTrue(upload.findViewById(R.id.ty) != null);
        }
    }

    @Test
    public void disagreeAndBackKeyOnLaunchScreenExit() throws Exception {
        host = new AppHost();
        host.settle(() -> host.top().findViewById(R.id.ty) != null);
        UploadActivity upload = AppConst.UPLOAD_ACTIVITY;
        // The disagree view ends the app with exit status 0.
        assertExits(() -> upload.findViewById(R.id.bty).performClick());

        // Agreeing still works afterwards, because System.exit never actually ran.
        upload.findViewById(R.id.ty).performClick();
        // No server is running, so the check ends in the network error.
        tips("请检查您的网络连接", "重新连接");
        assertTrue(upload.findViewById(R.id.loading_view) != null);
        // Back on the loading screen also exits.
        assertExits(() -> back(upload));
    }

    @Test
    public void permissionDeniedShowsErrorAndGrantedDownloads() throws Exception {
        startWithMissingZip();
        UploadActivity upload = AppConst.UPLOAD_ACTIVITY;
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 111, the same code the app's own storage request uses, as checked below.
        upload.onRequestPermissionsResult(111, storage, new int[] {PackageManager.PERMISSION_DENIED});
        host.step(0);
        assertEquals("存储或手机权限错误,\n请检查您的设置", ((TextView) upload.findViewById(R.id.launchMessageText)).getText().toString());

        // As Android answers the app's own storage request.
        ReflectionHelpers.callInstanceMethod(upload, "haspermission", ClassParameter.from(String.class, "StoragePermission"));
        // The private call must have sent a permission request with code 111, which matches the
        // results fed in by hand.
        assertEquals(111, shadowOf(upload).getLastRequestedPermission().requestCode);
        upload.onRequestPermissionsResult(111, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        host.settle(() -> host.game() != null);
        assertTrue(new File(gameDir(), "ok.json").exists());
    }

    @Test
    public void backgroundSoundLoopsOnlyWhileTheGameIsNotShown() throws Exception {
        host = new AppHost();
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals(13691, shadowOf(host.service.get()).getLastForegroundNotificationId());
        assertEquals("天黑请闭眼", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在运行", notification.extras.getString(Notification.EXTRA_TEXT));

        // MainActivity is stopped under UploadActivity, so the sound plays; 5 s after it ends it starts again.
        runUntil(this::playing);
        // AppHost gave the bgsound media 500 ms, so each play ends by itself after half a second
        // of looper time.
        long ended = runUntil(() -> !playing());
        long restarted = runUntil(this::playing);
        // 20 ms of slack, because runUntil moves the clock in 10 ms steps.
        assertEquals(5000, restarted - ended, 20);
        // MainActivity on screen again pauses it.
        host.top().finish();
        // step closes the finished top activity and restarts MainActivity, whose onStart calls
        // binder.pause().
        host.step(0);
        MediaPlayer player = ReflectionHelpers.getField(host.service.get(), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
    }
}
