/*
 * Wraps one Agora RtcEngine kept in the static RTC_ENGINE, which every instance shares, while the
 * mixing volume, pause flag and progress timer belong to each instance. Most commands take a JSON
 * string, read named string fields, treat "1" as true, and act only when the engine exists; a
 * JSONException is printed and the command is dropped. initAgoraSDK must run before the rest has
 * any effect, and it joins the thread started by disposeAgoraSdk so a pending teardown finishes
 * before a new engine is created. While a mixing track plays, a Timer pushes its position in whole
 * seconds to the launcher once per second.
 */
package com.telrario.tianheiiapppay.Agora;

import android.util.Log;

import com.telrario.tianheiiapppay.AppConst;

import io.agora.rtc.RtcEngine;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraSDK {

    /**
     * Null before initAgoraSDK succeeds and again after the dispose thread finishes; every other
     * method that touches it checks it first.
     */
    public static RtcEngine RTC_ENGINE = null;
    /**
     * Last teardown thread; it is kept after it ends, so a later join returns at once.
     */
    static Thread disposeThread = null;
    public static String CHANNEL_NAME_MAIN = "100";

    /**
     * Mixing volume in the 0–100 range, reapplied on every startAudioMixing so a new track keeps
     * the last accepted level.
     */
    int volume = 50;
    /**
     * Passed as-is to the engine's startAudioMixing together with the two flags below; no method
     * here changes these three.
     */
    int loopCount = 1;
    boolean shouldLoop = false;
    boolean replaceMic = false;
    Timer mTimer = null;
    TimerTask mTimerTask = null;
    /**
     * True only between a pause and the next resume or stop; it keeps repeated pauses or resumes
     * from touching the timer twice.
     */
    boolean isPause = false;
    /**
     * Most recent stop thread, joined by startAudioMixing before a new track begins.
     */
    Thread mStopThread = null;

    /**
     * Creates the engine once. Later calls, even with a different app_id, change nothing while
     * RTC_ENGINE is non-null. A dispose still running is waited for first. MAIN_ACTIVITY must
     * already be set as the context.
     */
    public void initAgoraSDK(String app_id,int profile,int scenario){
        Log.i("AgoraSDK","*******************initAgoraSDK aaa");
        if (disposeThread != null) {
            try {
                disposeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (RTC_ENGINE == null) {
            try {
                // Registers the shared handler from AgoraEngineEventHandler; if create throws,
                // RTC_ENGINE stays null and the next init tries again.
                RTC_ENGINE = RtcEngine.create(AppConst.MAIN_ACTIVITY, app_id, AgoraEngineEventHandler.mRtcEventHandler);
                RTC_ENGINE.setChannelProfile(1);
                RTC_ENGINE.setClientRole(2);
                RTC_ENGINE.setDefaultAudioRoutetoSpeakerphone(true);
                // The first argument is the report interval in milliseconds;
                // enableAudioVolumeIndication below can later replace these values.
                RTC_ENGINE.enableAudioVolumeIndication(200, 3, false);
                RTC_ENGINE.setAudioProfile(profile,scenario);
                Log.i("AgoraSDK","*******************initAgoraSDK bbb");
            } catch (Exception e) {
                // If a setter above throws after create succeeded, RTC_ENGINE keeps the partly
                // configured engine and later inits skip the whole block.
                Log.e("InitAgoraSdkFunction","error:"+e);
                e.printStackTrace();
            }
        }
    }

    public void joinVoiceChannel(String jsonStr){
        Log.i("joinVoiceChannel","*******************joinVoiceChannel aaa");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Log.i("joinVoiceChannel","*******************joinVoiceChannel bbb");
            String channelName = jsonObject.getString("channelName");
            String token = jsonObject.getString("token");
            String uidStr = jsonObject.getString("uidStr");
            String cRoleStr = jsonObject.getString("cRoleStr");
            String roomType = jsonObject.getString("roomType");
            // Stored before the engine check, so the room type changes even when there is no
            // engine to join.
            AppConst.roomType = roomType;

            Log.i("joinVoiceChannel","*******************joinVoiceChannel ccc");
            // Empty fields fall back to uid 0 and role 1; for example {"uidStr":"","cRoleStr":"2"}
            // gives uid 0 and role 2. A non-numeric value throws NumberFormatException, which the
            // JSONException catch does not take, so it reaches the caller.
            int uid = 0;
            int cRole = 1;
            if (uidStr != null && !"".equals(uidStr)) {
                uid = Integer.parseInt(uidStr);
            }
            if (cRoleStr != null && !"".equals(cRoleStr)) {
                cRole = Integer.parseInt(cRoleStr);
            }
            Log.i("joinVoiceChannel","*******************joinVoiceChannel ddd");
            if(RTC_ENGINE != null){
                Log.i("joinVoiceChannel","*******************joinVoiceChannel eee");
                // The role is set before joining so the engine enters the channel with it.
                RTC_ENGINE.setClientRole(cRole);
                Log.i("joinVoiceChannel","*******************joinVoiceChannel fff");
                // "OpenVCall" is passed as the optional info string; the join result code is not
                // checked.
                RTC_ENGINE.joinChannel(token, channelName,"OpenVCall",uid);
                Log.i("joinVoiceChannel","*******************joinVoiceChannel ggg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void leaveVoiceChannel( ) {
        try{
            if(RTC_ENGINE != null){
                // Marks the call as ended before leaving; disposeAgoraSdk reads this flag to
                // decide whether to stop mixing.
                AppConst.mCallEnd = true;
                RTC_ENGINE.leaveChannel();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void muteAudio( String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String muteFlag = jsonObject.getString("muteFlag");
            Boolean mute = false;
            // Any muteFlag other than "1", including "0" or "true", unmutes.
            if("1".equals(muteFlag)){
                mute = true;
            }
            if (RTC_ENGINE != null){
                // Silences all incoming remote streams for this client only; the local microphone
                // is untouched.
                RTC_ENGINE.muteAllRemoteAudioStreams(mute);
                Log.i("AgoraSDK","*******************RTC_ENGINE aaa");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void muteMicphone( String jsonStr) {
        Log.i("MainActivity","*******************muteMicphone ddd");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String muteFlag = jsonObject.getString("muteFlag");
            Log.i("MainActivity","*******************muteMicphone muteFlag:" + muteFlag);
            Boolean mute = false;
            if("1".equals(muteFlag)){
                mute = true;
            }
            if (RTC_ENGINE != null){
                // Stops sending local audio without changing the recording volume that
                // setMicphoneState controls.
                RTC_ENGINE.muteLocalAudioStream(mute);
                Log.i("AgoraSDK","*******************RTC_ENGINE bbb");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMicphoneState( String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String openFlag = jsonObject.getString("openFlag");
            if (RTC_ENGINE != null){
                Log.i("AgoraSDK","*******************RTC_ENGINE ccc");
                // "1" restores full recording gain 100; any other value sets the gain to 0.
                if("1".equals(openFlag)){
                    RTC_ENGINE.adjustRecordingSignalVolume(100);
                }else{
                    RTC_ENGINE.adjustRecordingSignalVolume(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void renewToken( String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String newToken = jsonObject.getString("newToken");
            if (RTC_ENGINE != null){
                Log.i("AgoraSDK","*******************RTC_ENGINE ddd");
                // The result code is only logged; callers cannot see whether the renewal failed.
                int resultCode = RTC_ENGINE.renewToken(newToken);
                Log.i("AgoraSDK","更新Token处理结果：" + resultCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserRole( String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String cRoleStr = jsonObject.getString("role");
            int cRole = 1;
            // As in joinVoiceChannel, an empty role falls back to 1 and a non-numeric one throws
            // out of the method.
            if (cRoleStr != null && !"".equals(cRoleStr)) {
                cRole = Integer.parseInt(cRoleStr);
            }
            if (RTC_ENGINE != null) {
                Log.i("AgoraSDK", "*******************RTC_ENGINE eee");
                int resultCode = RTC_ENGINE.setClientRole(cRole);
                Log.i("AgoraSDK","更新角色处理结果：" + resultCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSpeakerState( String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String state = jsonObject.getString("state");
            if (RTC_ENGINE != null){
                Log.i("AgoraSDK","*******************RTC_ENGINE fff");
                // Only "1" turns the speakerphone on; every other value turns it off.
                if("1".equals(state)){
                    RTC_ENGINE.setEnableSpeakerphone(true);
                }else{
                    RTC_ENGINE.setEnableSpeakerphone(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void enableAudioVolumeIndication( String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String enableStr = jsonObject.getString("enableFlag");
            Boolean enableFlag = false;
            if("1".equals(enableStr)){
                enableFlag = true;
            }
            if (RTC_ENGINE != null){
                Log.i("AgoraSDK","*******************RTC_ENGINE ggg");
                // Uses a 100 ms interval instead of the 200 ms set at init; enableFlag goes in the
                // third argument, which init passes as false.
                RTC_ENGINE.enableAudioVolumeIndication(100, 3,enableFlag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startAudioMixing( String url){
        Log.i("MusicNative","开始播放混音 - startAudioMixing: "+ url);
        // A stop still running on its thread ends first, so it cannot stop this track or its timer.
        if (mStopThread != null) {
            try {
                mStopThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (RTC_ENGINE != null){
            Log.i("AgoraSDK","*******************RTC_ENGINE hhh");
            // Loop and mic-replace settings come from the instance fields, which keep their
            // defaults here.
            RTC_ENGINE.startAudioMixing(url, shouldLoop, replaceMic, loopCount);
            // Reapplies the last accepted volume to the new track.
            RTC_ENGINE.adjustAudioMixingVolume(volume);
            // A cancelled java.util.Timer cannot be scheduled again, so the old timer and task are
            // dropped and fresh ones built.
            destroyTimer();
            initTimer();
            if(mTimer != null){
                // Starts at once and repeats every 1000 ms until pause, stop, dispose or the next
                // start cancels it.
                mTimer.schedule(mTimerTask, 0, 1000);
            }
            isPause = false;
        }
    }

    /**
     * Runs on a new thread, so the caller returns before mixing stops. The timer is cancelled but
     * not cleared; the next start waits for this thread, then rebuilds it through destroyTimer.
     */
    public void stopAudioMixing( ) {
        Log.i("MusicNative","停止混音播放 - stopAudioMixing");
        mStopThread = new Thread(new Runnable() {
            public void run() {
                if (RTC_ENGINE != null){
                    RTC_ENGINE.stopAudioMixing();
                    // Clearing the flag keeps a later resume from rebuilding the timer for a
                    // stopped track.
                    isPause = false;
                    if(mTimer != null){
                        mTimer.cancel();
                    }
                }
            }
        });
        mStopThread.start();
    }

    public void pauseAudioMixing( ) {
        Log.i("MusicNative","暂停混音播放 - pauseAudioMixing");
        if (RTC_ENGINE != null){
            Log.i("AgoraSDK","*******************RTC_ENGINE iii");
            // The engine is paused on every call, but the timer is cancelled only on the first
            // pause in a row.
            RTC_ENGINE.pauseAudioMixing();
            if(!isPause){
                isPause = true;
                if(mTimer != null){
                    // The cancelled timer stays in mTimer; resume replaces it through destroyTimer
                    // and initTimer.
                    mTimer.cancel();
                }
            }
        }
    }

    public void resumeAudioMixing( ) {
        Log.i("MusicNative","恢复混音播放 - resumeAudioMixing");
        if (RTC_ENGINE != null){
            Log.i("AgoraSDK","*******************RTC_ENGINE jjj");
            RTC_ENGINE.resumeAudioMixing();
            // Without a prior pause, resume leaves the timer as it is, so a running timer is not
            // duplicated.
            if(isPause){
                destroyTimer();
                initTimer();
                if(mTimer != null){
                    mTimer.schedule(mTimerTask, 0, 1000);
                }
                isPause = false;
            }

        }
    }

    public void adjustAudioMixingVolume( int newVolume) {
        if (RTC_ENGINE != null){
            Log.i("AgoraSDK","*******************RTC_ENGINE kkk");
            // Values outside 0–100 are ignored silently: 150 or -1 returns with volume unchanged.
            // When there is no engine the value is not stored either.
            if(newVolume > 100 || newVolume < 0){
                return;
            }
            volume = newVolume;
            RTC_ENGINE.adjustAudioMixingVolume(newVolume);
        }
    }

    public void initTimer(){
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Read once into a local so a dispose that nulls RTC_ENGINE between the check and
                // the calls cannot cause a NullPointerException.
                RtcEngine engine = RTC_ENGINE;
                if (engine != null){
                    Log.i("AgoraSDK","*******************RTC_ENGINE lll");
                    // Integer division of milliseconds gives whole seconds: 65432 ms becomes "65".
                    String totalTime = ""+engine.getAudioMixingCurrentPosition() / 1000;
                    // Runs on the Timer's own thread and needs MAIN_ACTIVITY to be set.
                    AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface("currentTime",totalTime);
                }
            }
        };
        mTimer = new Timer();
    }

    public void destroyTimer(){
        if(mTimer != null){
            mTimer.cancel();
        }
        if(mTimerTask != null){
            mTimerTask.cancel();
        }
        // Nulling both makes the null checks in start, stop, pause and resume skip the old
        // objects.
        mTimer = null;
        mTimerTask = null;
    }

    public int setLocalVoiceChanger( int voiceChangerMode){
        int resultCode = -1;
        if (RTC_ENGINE != null){
            Log.i("AgoraSDK","*******************RTC_ENGINE mmm");
            // Returns the engine's own result code, or -1 when there is no engine.
            resultCode = RTC_ENGINE.setLocalVoiceChanger(voiceChangerMode);
        }
        return resultCode;
    }

    public int setLocalVoiceReverbPreset( int voiceReverbMode){
        int resultCode = -1;
        if (RTC_ENGINE != null){
            Log.i("AgoraSDK","*******************RTC_ENGINE nnn");
            // Same contract as setLocalVoiceChanger: -1 without an engine, otherwise the engine's
            // code.
            resultCode = RTC_ENGINE.setLocalVoiceReverbPreset(voiceReverbMode);
        }
        return resultCode;
    }

    //释放声网SDK
    public void disposeAgoraSdk(){
        try {
            // Teardown runs on a new thread, so RTC_ENGINE stays non-null until destroy completes
            // there; the next init waits for it.
            disposeThread = new Thread(new Runnable() {
                public void run() {
                    if (RTC_ENGINE != null){
                        Log.i("AgoraSDK","*******************RTC_ENGINE ooo");
                        // The progress timer always ends; mixing is stopped only while a call is
                        // marked as active.
                        destroyTimer();
                        if(!AppConst.mCallEnd){
                            RTC_ENGINE.stopAudioMixing();
                        }
                        RTC_ENGINE.leaveChannel();
                        // The handler is removed before destroy so no more callbacks reach it for
                        // this engine.
                        RTC_ENGINE.removeHandler(AgoraEngineEventHandler.mRtcEventHandler);
                        RtcEngine.destroy();
                        // Set only after destroy returns; initAgoraSDK joins this thread before
                        // checking the field.
                        RTC_ENGINE = null;
                    }
                }
            });
            disposeThread.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
