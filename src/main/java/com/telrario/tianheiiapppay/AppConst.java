/*
 * Holds process-wide static state shared by the app's screens and services: references to live
 * activities and the application, settings for the voice SDKs, media and upload flags, and a list
 * of open activities used to close them all on exit. Fields are plain statics with no locking, so
 * any thread reads whatever was last written.
 */
package com.telrario.tianheiiapppay;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConst {

    /**
     * AgoraSDK uses this as the engine context and as the timer's callback target, and
     * LocalService uses it for its notification, so it must be set before those run.
     */
    public static MainActivity MAIN_ACTIVITY = null;
    public static UploadActivity UPLOAD_ACTIVITY = null;
    public static UCApplication UCApp_ACTIVITY = null;
    //渠道gameId
    public static Number gameId = 625199;
    //渠道登录cpid
    public static Number cpId = 37779;
    //角色服通路ID
    public static Number ServerId = 0;
    //是否debug
    public static Boolean isDebug = false;
    //聊天服务器url
    public static String serverUrl = "";
    //升级提示
    public static String warnStr = "";

    //工具按钮首页、朋友圈判断 start
    public static String pyqVideoUrl = "";
    public static String videoFristPic = "";
    public static String videoFlg = "";
    public static JSONObject pyqJsonObject = new JSONObject();
    //发送图片key
    public static JSONObject picKeyJson = new JSONObject();
    //是否发送朋友圈
    public static boolean sendPYQProcessFlg = false;
    //录制视频类型
    public static int recordVideoType = 0;
    public static String videoUrl = "";
    public static String videoReviewPicUrl = "";
    //工具按钮首页、朋友圈判断 end

    //语音最短时长
    public static int AUDIO_MIN_TIME = 1000;
    //语音最长时长
    public static int AUDIO_MAX_TIME = 60000;
    //视频最短时长
    public static int VIDEO_MIN_TIME = 2000;

    //视频压缩文件列表
    public static JSONArray compressJsonArray = new JSONArray();
    //是否已压缩视频文件
    public static Boolean isCompressFlg = false;
    //已压缩视频个数
    public static int Video_Compress_Count = 0;

    public static JSONObject jsonObject = new JSONObject();
    //本地是否正在发送图片
    public static boolean sendProcessFlg = false;
    //本地是否正在下载图片
    public static boolean sendDownloadProcessFlg = false;

    public static File videoFile;
    public static String UserName = "";
    public static String Password = "";
    public static  List MediaCacheList = new ArrayList<>();
    public static Boolean isCacheFlg = false;
    //正在播放的语音Key
    public static String playingAudioKey = "";
    public static String fuid = "";
    /**
     * Built once when the class loads, from the external storage root.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tianhei/";
    //activity栈
    private static List<Activity> activityList = new LinkedList<Activity>();
    //房间类型
    public static String roomType = "";
    //分享信息
    public static String lineShareInfo = "";
    //通话是否已结束
    public static Boolean mCallEnd = true;
    public static Boolean hasPhonePermission = false;

    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    public static String APP_PACEAGE_NAME = "com.telrario.tianheiiapppay";
    public static String AGORA_APP_ID = "";
    public static String NERTC_APP_KEY = "";
    public static int AGORA_PROFILE = 1;
    public static int AGORA_SCENARIO = 3;
    public static int AUDIO_SDKTYPE = 0; //0:agora 1:环信 2:网易
    public static int NERTC_PROFILE = 6;
    public static int NERTC_SCENARIO = 2;

    // 添加Activity到容器中
    public static void addActivity(Activity activity) {
        // Duplicates are kept; removeActivity drops an activity when it is destroyed.
        activityList.add(activity);
    }

    // 从容器中移除Activity
    public static void removeActivity(Activity activity) {
        // List.remove drops only the first matching entry, so an activity added twice needs two
        // removals.
        activityList.remove(activity);
    }

    // 遍历所有Activity并finish
    public static void exit() {
        // Finishes activities in the order they were added, then System.exit(0) ends the process
        // straight away.
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }
}
