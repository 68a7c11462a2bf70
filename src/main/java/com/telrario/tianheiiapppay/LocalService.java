/*
 * Runs as a foreground service that plays a near-silent bundled sound. onStartCommand creates the
 * player once and, on every start, builds the notification and goes foreground with a fixed id;
 * the player is only started through LocalBinder.play. When a playback finishes, the completion
 * listener schedules a restart five seconds later, so after the first play the sound repeats until
 * it is paused or the service is destroyed. onDestroy cancels pending restarts and releases the
 * player.
 */
package com.telrario.tianheiiapppay;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.telrario.tianheiiapppay.config.NotificationUtils;
import com.tianheiqingbiyan.hualu.uc.R;

public final class LocalService extends Service {

    private LocalBinder mBinder;

    private MediaPlayer mediaPlayer;
    private Handler mediaPlayerHandler;

    public void onCreate() {
        super.onCreate();
        Log.i("LocalService","*******************onCreate aaa");

        mBinder = new LocalBinder();
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService","*******************onStartCommand aaa");
        if (mediaPlayer == null) {
            Log.i("LocalService","*******************onStartCommand bbb");
            // MediaPlayer.create returns null on failure; then the binder's play and pause do
            // nothing.
            mediaPlayer = MediaPlayer.create(this, R.raw.bgsound);
            if (mediaPlayer != null) {
                Log.i("LocalService","*******************onStartCommand ccc");
                // Volume 0.001 on each channel keeps the sound almost inaudible.
                mediaPlayer.setVolume(0.001F, 0.001F);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // 在这里处理播放完成事件
                        if (mediaPlayerHandler == null)
                            mediaPlayerHandler = new Handler();
                        // The handler is created on the first completion, on the thread that
                        // delivers the callback, and reused after that.
                        if (mediaPlayerHandler != null)
                            mediaPlayerHandler.postDelayed(new Runnable() {
                                public void run() {
                                    // Skips the restart if play already started the player in the
                                    // meantime.
                                    if (mediaPlayer != null && !mediaPlayer.isPlaying())
                                        mediaPlayer.start();
                                }
                            },5000L);
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // 在这里处理错误事件
                        return false; // 返回true表示已经处理了错误，不需要再触发OnCompletionListener
                    }
                });

                Log.i("LocalService","*******************onStartCommand ddd");
            }
        }
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        Notification notiFication = NotificationUtils.createNotification(AppConst.MAIN_ACTIVITY, "天黑请闭眼", "正在运行", R.drawable.icon,mainIntent);
        // The same id on every start updates one notification instead of adding another.
        startForeground(13691, notiFication);
        Log.i("LocalService","*******************onStartCommand eee");
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        // 停止延迟的重新播放并释放播放器
        if (mediaPlayerHandler != null)
            mediaPlayerHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so a later binder call finds no player and does nothing.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Handed to bound clients; it works directly on the service's player.
     */
    class LocalBinder extends Binder {
        public void doTask() {
        }

        public void play() {
            Log.i("LocalService","*******************play aaa");
            // play and pause each check the current state, so repeated calls have no effect.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                Log.i("LocalService","*******************play bbb");
                mediaPlayer.start();
                Log.i("LocalService","*******************play ccc");
            }
        }

        public void pause() {
            Log.i("LocalService","*******************pause aaa");
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Log.i("LocalService","*******************pause bbb");
                mediaPlayer.pause();
                Log.i("LocalService","*******************pause ccc");
            }
        }
    }
}
