/*
 * Launcher activity that starts and binds the background service, then at once opens the update
 * screen on top of itself. A MessageEvent posted through EventBus is handled on the main thread.
 * The handler parses the event's JSON, finishes the update activity if one is registered, and
 * replaces this activity's content with a game engine view started from preloadPath and gameUrl.
 * The bound binder ties the background sound to this activity: it plays when the activity stops
 * and pauses when the activity starts again. onDestroy undoes the EventBus registration and the
 * binding made in onCreate.
 */
package com.telrario.tianheiiapppay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import engine.GameEngineView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动Activity：启动后台服务，打开更新界面，更新完成后在游戏引擎中开始游戏
 */
public class MainActivity extends Activity {

    private LocalService.LocalBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // binder stays null until binding completes, so lifecycle calls made before then leave
            // the sound alone.
            binder = (LocalService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConst.MAIN_ACTIVITY = this;
        AppConst.addActivity(this);
        EventBus.getDefault().register(this);
        Intent service = new Intent(this, LocalService.class);
        startService(service);
        bindService(service, connection, Context.BIND_AUTO_CREATE);
        startActivity(new Intent(this, UploadActivity.class));
    }

    // 更新结束（UploadActivity.startGameAcitivity）后开始游戏
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) throws JSONException {
        // Malformed JSON throws here before anything changes. A missing preloadPath or gameUrl
        // throws only at startGame's arguments, after the update activity has already been
        // finished.
        JSONObject obj = new JSONObject(event.getMessage());
        if (AppConst.UPLOAD_ACTIVITY != null) {
            AppConst.UPLOAD_ACTIVITY.finish();
        }
        GameEngineView engine = new GameEngineView(this);
        engine.startGame(obj.getString("preloadPath"), obj.getString("gameUrl"));
        setContentView(engine);
    }

    // 游戏在前台时停止背景音
    @Override
    protected void onStart() {
        super.onStart();
        if (binder != null) {
            binder.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (binder != null) {
            binder.play();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unbindService(connection);
        AppConst.removeActivity(this);
        super.onDestroy();
    }
}
