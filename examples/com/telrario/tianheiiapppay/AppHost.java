package com.telrario.tianheiiapppay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tianheiqingbiyan.hualu.uc.R;

import engine.GameEngineView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of running the app under Robolectric, as Android would do it: starts the
 * launcher activity from the manifest, runs the service it starts and binds, starts each activity
 * the app asks for on top of the last, closes finished ones, and runs the main looper.
 */
public final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final ServiceController<LocalService> service;

    public AppHost() {
        // The media the device would play for raw/bgsound: half a second long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.bgsound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        service = Robolectric.buildService(LocalService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), service.get().onBind(null));
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        step(0);
    }

    public MainActivity main() {
        return (MainActivity) stack.getLast().get();
    }

    /** The game engine's view, once MainActivity shows it. */
    public GameEngineView game() {
        ViewGroup content = main().findViewById(android.R.id.content);
        return content.getChildAt(0) instanceof GameEngineView ? (GameEngineView) content.getChildAt(0) : null;
    }

    public Activity top() {
        return stack.peek().get();
    }

    /** Runs the main looper for the given time, then starts and closes activities as asked. */
    public void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue; // a system screen, such as the permission request: the user answers it
            }
            stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
        }
        while (stack.size() > 1 && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().start().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until done holds, for up to a minute (downloads run on their own threads). */
    public void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not settle: " + describe());
            }
            Thread.sleep(20);
            step(100);
        }
    }

    public void close() {
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
        service.destroy();
    }

    /** What the top screen shows: its activity, texts, buttons, pages, progress and dialog. */
    public String describe() {
        StringBuilder out = new StringBuilder(top().getClass().getSimpleName() + ":");
        describe(top().getWindow().getDecorView(), out);
        if (out.toString().endsWith(":")) {
            out.append(" (no text)");
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (top() instanceof VersionTipsActivity && dialog != null && dialog.isShowing()) {
            out.append(" dialog \"").append(shadowOf(dialog).getMessage()).append("\" [")
                    .append(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().trim()).append("]");
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            out.append(" [").append(((Button) view).getText()).append("]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append("\"");
        } else if (view instanceof WebView) {
            out.append(" page ").append(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view.getId() == R.id.loading_clip) {
            out.append(" progress ").append(((ImageView) view).getDrawable().getLevel() / 100).append("%");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
