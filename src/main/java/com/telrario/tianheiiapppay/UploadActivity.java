/*
 * Runs the launch and resource-update flow: a splash fades in, then a consent screen appears until
 * the user agrees, which is stored in preferences, and after that a progress layout. Values come
 * from the bundled game/gameConfig.json asset and form a map of local resource-group versions.
 * GetServerInfoThread asks the server for a resource server URL, then GetUploadListThread fetches
 * the remote version list, and searchUpdateZip compares the two and hands any outdated groups to a
 * fixed thread pool that downloads and unpacks each zip beside a gameInfo.json recording installed
 * versions. A CountDownLatch sized to the number of archives lets a waiting task post a success
 * message once every archive is unpacked. The main-thread handler turns progress and result
 * messages into UI text and finally posts the launch parameters through EventBus, while errors
 * open VersionTipsActivity with a message and a flag.
 */
package com.telrario.tianheiiapppay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tianheiqingbiyan.hualu.uc.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 更新管理Activity
 */
public class UploadActivity extends Activity {
	/**
	 * 权限请求productCode
	 */
	private static final int REQUEST_CODE = 111;

	/**
	 * 存储权限，手机权限被拒绝，productCode：105
	 */
	private static final int PERMISSION_DENIED = 105;

	/**
	 * 准备更新，productCode：100
	 */
	private static final int PREPARE_UPLOAD_CODE = 100;

	/**
	 * 搜索下载更新包，productCode：101
	 */
	private static final int SEARCH_UPLOAD_CODE = 101;

	/**
	 * 线程加载进度，productCode：102
	 */
	private static final int THREAD_PROGRESS_CODE = 102;

	/**
	 * 线程加载完成，productCode：103
	 */
	private static final int THREAD_FINISH_CODE = 103;

	/**
	 * 所有线程加载成功，productCode：104
	 */
	private static final int THREAD_ALL_SUCCESS_CODE = 104;

	/**
	 * 线程百分比数据key
	 */
	private static final String THREAD_PERCENT = "THREAD_PERCENT";

	/**
	 * 线程编号data数据key
	 */
	private static final String THREAD_POSITION = "THREAD_POSITION";

	/**
	 * 消息处理handler
	 */
	private Handler handler;

	/**
	 * 控件管理handler
	 */
	private Handler viewHandler;

	/**
	 * 线程池
	 */
	private ExecutorService executor;

	/**
	 * 下载计数锁
	 */
	private CountDownLatch downLatch;

	/**
	 * 游戏页面地址
	 */
	private String gameUrl = "";

	/**
	 * 本地缓存地址
	 */
	private String preloadPath = "";

	/**
	 * 结束标识位
	 */
	private boolean stop = false;

	/**
	 * Base URL for zip downloads, read from the JS_Path key in onCreate; UploadZipFile appends
	 * "/<groupName>.zip?v=<version>" to it.
	 */
	private String jsPath = "";

	/**
	 * 下载线程个数
	 */
	private int threadCount = 0;

	/**
	 * 更新线程个数
	 */
	private int threadCore = 1;

	/**
	 * 手机权限列表
	 */
	private static String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };

	// 获取服务器信息的线程
	private GetServerInfoThread getServerInfoThread;
	// 获取压缩包信息列表的线程
	private GetUploadListThread getUploadListThread;
	// 判断权限类型
	private String permissionType = "";
	// 服务地址
	private static String serverUrl = "";
	/**
	 * Resource server base reported by the server-info response; GetServerInfoThread replaces it
	 * with serverUrl when the response leaves it empty, and GetUploadListThread builds its request
	 * from it.
	 */
	private static String webServerUrl = "";
	/**
	 * Entry being filled while the version list is parsed: created on a group start tag, filled by
	 * the child tags, then appended to the list and reset to null on the matching end tag.
	 */
	private ResourceGroupInfo resourceWebVersionInfo;
	/**
	 * Remote group names and versions from the last parse, recreated at START_DOCUMENT, compared
	 * against local versions in checkWebWithLocalInfo and cleared in onDestroy.
	 */
	private List<ResourceGroupInfo> resourceWebVersionList;
	// 本地状态
	private JSONObject resourceLocalVersionList;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static UploadActivity uploadActivity = null;
	// 当前设备游戏版本
	private int current_install_Code;
	// 上次本地游戏版本
	private int old_install_Code;

	/**
	 * Back-key mode: "0" while the consent screen is showing, where Back exits the app, and "1"
	 * while a policy page is showing, where Back returns to the consent screen.
	 */
	private String keydownFlg = "0";
	// 启动界面加载进度
	private TextView launchMessageText;
	/**
	 * Second progress line, showing the archive position, the archive count and the percent of the
	 * current download.
	 */
	private TextView launchMessageText2;
	/**
	 * Clip image whose drawable level follows the current download; drawable levels run from 0 to
	 * 10000, so the handler multiplies the percent by 100.
	 */
	private ImageView progressClipView1;
	private ImageView progressClipView2;
	private float progressLevel;
	// 进度控制timer
	private Timer progressTimer;
	/**
	 * Task that posts what=2 messages to viewHandler; created lazily by the handler and scheduled
	 * on the first PREPARE_UPLOAD_CODE message.
	 */
	private TimerTask progressTimerTask;
	// 是否暂停状态
	private boolean isPause;
	// 下载用的总时间统计
	private long totalStartTime;
	// 下载用的总时间统计
	private long totalCurrentTime;
	/**
	 * Splash layout shown first and faded in; it is replaced when hideRunnable picks the next
	 * screen.
	 */
	private View preView;

	/**
	 * Posts the consent-or-launch decision one second after the fade-in ends.
	 */
	private Handler hidePreBGHandler;
	private Runnable hideRunnable;

	/**
	 * Sets up state, handlers and the splash; no network work starts here, since the update chain
	 * begins only when changeContentView runs after the consent decision.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadActivity = this;
		// 添加至app管理集合中
		AppConst.addActivity(this);
		// Read once from the asset; an empty string results if the key is missing or the asset
		// cannot be parsed.
		serverUrl = getJsonWithInfo("game/gameConfig.json", "SERVER_URL");
		jsPath = getJsonWithInfo("game/gameConfig.json", "JS_Path");
		AppConst.UPLOAD_ACTIVITY = this;
		// Keeps the screen on while this activity is visible, so long downloads are not
		// interrupted by the display sleeping.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressLevel = 0;
		hidePreBGHandler = new Handler();
		hideRunnable = new Runnable() {

			@Override
			public void run() {
				// Looks up key "checkXieYi" in the "CheckXieYiFile" preferences; getCache takes
				// the key first and the preference file name second.
				String checkflg = getCache("checkXieYi", "CheckXieYiFile");
				// A missing or empty value counts as not yet agreed, so only a stored value other
				// than "0" skips the consent screen.
				if (checkflg == null || "".equals(checkflg)) {
					checkflg = "0";
				}
				Log.i("onCreate", "-------------------checkflg:" + checkflg);
				if ("0".equals(checkflg)) {
					showYinsigaiyaoview();
				} else {
					changeContentView();
				}
			}
		};
		preView = View.inflate(this, R.layout.app_start, null);
		setContentView(preView);
		// Fades the splash from 20% to full opacity over 1000 ms.
		AlphaAnimation aa_show = new AlphaAnimation(0.2f, 1.0f);
		aa_show.setDuration(1000);
		preView.startAnimation(aa_show);
		// The listener is attached in the same main-thread pass as startAnimation, before any
		// frame of the animation is drawn, so onAnimationEnd is still delivered.
		aa_show.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Removing any pending post first keeps a single delayed decision queued even if
				// the end callback fires more than once.
				hidePreBGHandler.removeCallbacks(hideRunnable);
				hidePreBGHandler.postDelayed(hideRunnable, 1000);
			}
		});

		// Created on the main thread, so messages sent from the network threads and pool threads
		// are handled on the UI thread, where the views may be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int threadPosition, percent;
				try {
					// msg.obj is a Bundle only for progress and finish messages; the other codes
					// carry no object and their branches never read it.
					Bundle data = (Bundle) msg.obj;
					// The timer is created lazily on the first message; isPause true marks it as
					// created but not yet scheduled.
					if (progressTimer == null && progressTimerTask == null) {
						initProgressTimer();
						isPause = true;
					}
					switch (msg.what) {
						case PREPARE_UPLOAD_CODE:
							if (isPause) {
								// Scheduled once, with a 1 ms period; isPause turns false so later
								// PREPARE_UPLOAD_CODE messages do not schedule the same task
								// again, which Timer would reject.
								progressTimer.schedule(progressTimerTask, 0, 1);
								isPause = false;
							}
							// 下载状态显示初始化
							if (launchMessageText != null) {
								launchMessageText.setVisibility(View.VISIBLE);
								launchMessageText.setText("");
							}

							break;
						case THREAD_PROGRESS_CODE:

							// Position is 1-based, set per archive in downloadGameResourceZip.
							threadPosition = data.getInt(THREAD_POSITION);
							percent = data.getInt(THREAD_PERCENT);

							progressClipView2.setVisibility(View.VISIBLE);
							if (threadCount > 0) {
								progressClipView1.setVisibility(View.VISIBLE);
								// Example: 45 percent gives level 4500 of 10000, filling the clip
								// to 45%.
								progressClipView1.getDrawable().setLevel(percent * 100);
								if (launchMessageText != null) {
									launchMessageText2.setVisibility(View.VISIBLE);
									launchMessageText.setVisibility(View.VISIBLE);
									// Example: the third of five archives at 45 percent shows "3/5
									// 45%".
									launchMessageText2.setText(threadPosition + "/" + threadCount + " " + percent + "%");
									launchMessageText.setText("正在更新游戏 ");
								}
							}
							break;

						case THREAD_FINISH_CODE:
							threadPosition = data.getInt(THREAD_POSITION);
							break;
						case THREAD_ALL_SUCCESS_CODE:
							// Sent by the latch waiter after every archive is unpacked; updateFlg
							// "1" tells the receiver that an update pass ran.
							startGameAcitivity("1");
							break;
						case PERMISSION_DENIED:
							// Nulling the timer here means the next message builds a fresh timer
							// through the lazy branch above.
							destroyProgressTimer();
							isPause = true;

							if (launchMessageText != null) {
								launchMessageText.setVisibility(View.VISIBLE);
								launchMessageText.setText("存储或手机权限错误,\n请检查您的设置");
							}
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Receives the timer's what=2 ticks and does nothing with them; pending ticks are removed
		// in onDestroy.
		viewHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
	}

	// 获取缓存参数
	private String getCache(String key, String listName) {
		// 获取缓存信息
		SharedPreferences preferences = getSharedPreferences(listName, Context.MODE_PRIVATE);
		// Returns an empty string when the key has never been stored.
		String value = preferences.getString(key, "");
		return value;
	}

	/**
	 * 启动界面，切换布局
	 */
	public void changeContentView() {
		// Replacing the content view discards the splash or consent screen; the progress views
		// must be looked up again from this layout.
		final View view = View.inflate(this, R.layout.activity_launch, null);

		setContentView(view);
		try {
			// 初始化更新进度条View
			progressClipView1 = (ImageView) findViewById(R.id.loading_clip);
			progressClipView2 = (ImageView) findViewById(R.id.loading_bg);
			if (progressClipView1 != null) {
				// Level 0 starts the progress clip empty.
				progressClipView1.getDrawable().setLevel(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float screenHeight = metric.heightPixels;
		RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loading_view);
		RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(loadingView.getLayoutParams());
		// Places the loading area at two-thirds of the screen height; example: a 1920 px tall
		// screen gives a top margin of 1267 px.
		loadingViewParams.topMargin = (int) (screenHeight * 0.66);
		loadingViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loadingView.setLayoutParams(loadingViewParams);

		try {
			launchMessageText = (TextView) findViewById(R.id.launchMessageText);

			// Supplies wrap-content parameters only when the inflated view has none.
			if (launchMessageText.getLayoutParams() == null) {
				RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				launchMessageText.setLayoutParams(messageParams);
			}
			launchMessageText.setVisibility(View.VISIBLE);

			launchMessageText2 = (TextView) findViewById(R.id.launchMessageText2);

			if (launchMessageText2.getLayoutParams() == null) {
				RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				launchMessageText2.setLayoutParams(messageParams);
			}
			launchMessageText2.setVisibility(View.VISIBLE);
			// 检索js版本信息 开始
			getJSAndGroupVersionInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进度条Timer初始化
	 */
	public void initProgressTimer() {
		// The task body runs on the Timer's own thread and only posts a message, leaving any view
		// work to the handler's thread.
		progressTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {

					Message message = new Message();
					message.what = 2;
					viewHandler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The Timer thread starts here, but nothing runs until the task is scheduled in the
		// handler.
		progressTimer = new Timer();
	}

	/***
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(float dpValue) {
		// Converts dp to pixels with the display density; example: 10 dp at density 2.75 is 27.5,
		// rounded to 28 px.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float scale = metric.density;
		return Math.round(dpValue * scale);
	}

	/**
	 * 判断是否有手机权限
	 */
	private boolean haspermission(String type) {
		boolean flg = false;
		// Runtime permission checks apply from API 23; below that the method reports true without
		// asking.
		if (Build.VERSION.SDK_INT >= 23) { // 如果 SDK 版本>= 23，需要进行权限申请
			int check = PackageManager.PERMISSION_DENIED;
			// Remembered so onRequestPermissionsResult knows which flow to resume once the user
			// answers.
			this.permissionType = type;
			// Only the "StoragePermission" type is handled; any other type on API 23 and above
			// returns false without a request.
			if ("StoragePermission".equals(type)) {
				check = checkSelfPermission(permissions[0]);
				if (check != PackageManager.PERMISSION_GRANTED) {
					// Returns false at once; the user's answer arrives later in
					// onRequestPermissionsResult with REQUEST_CODE.
					requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE);
				} else {
					flg = true;
				}
			}
		} else {
			// 如果 SDK 版本 < 23 , 直接执行相关操作
			flg = true;
		}
		return flg;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 权限请求结果分类处理
		if (requestCode == REQUEST_CODE) {
			try {
				// An empty grantResults array makes this index throw, and the catch below absorbs
				// it without posting anything.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (this.permissionType.equals("StoragePermission")) {
						// Rebuilds the same cache directory and gameInfo.json path as
						// searchUpdateZip, then compares the bundled local versions with the
						// remote list and starts the downloads.
						String dir = preloadPath + getFileDirByUrl(gameUrl);
						String gameInfoPath = dir + "gameInfo.json";
						// 检测服务器端是否有版本更新
						List<ResourceGroupInfo> updateList = checkWebWithLocalInfo(resourceLocalVersionList, resourceWebVersionList);
						downloadGameResourceZip(updateList, dir, gameInfoPath);
					}
				} else {
					// A refusal is posted as PERMISSION_DENIED so the main thread stops the timer
					// and shows the settings message.
					Message msg = Message.obtain();
					if (msg != null) {
						msg.what = PERMISSION_DENIED;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在cache文件下创建.nomedia文件
	 */
	public void creatNewNomediaFile() {
		// Places an empty .nomedia file in the cache folder under AppConst.rootPath, which by
		// Android convention tells the media scanner to skip that folder.
		String dir = AppConst.rootPath + "cache/";
		File appDir = new File(dir);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}

		File nomedia = new File(dir, ".nomedia");
		try {
			// An existing file is left as it is.
			if (nomedia.exists()) {

			} else {
				nomedia.createNewFile();
			}
		} catch (java.io.IOException e) {
			Log.e("IOException", "exception in createNewFile() method");
		}
	}

	/**
	 * Activity启动时会调用
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Activity开始状态时会调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取js/服务器端信息列表
	 */
	public void getJSAndGroupVersionInfo() {
		// PREPARE_UPLOAD_CODE schedules the progress timer and clears the message text before any
		// network work starts.
		Message msg = Message.obtain();
		if (msg != null) {
			msg.what = PREPARE_UPLOAD_CODE;
			handler.sendMessage(msg);
		}
		// 初始化js和组件本地版本信息
		initResourceLocalVersionList();
		// 开始访问资源服务器，获取最新版本列表
		checkApplicationVersion();
	}

	/**
	 * 初始化资源本地版本信息
	 */
	private void initResourceLocalVersionList() {
		if (resourceLocalVersionList != null) {
			resourceLocalVersionList = null;
		}
		try {
			// Keys are group names as the server reports them, plus "game" for the script bundle;
			// each value is an int from gameConfig.json, or -1 when the key is missing or
			// unreadable.
			resourceLocalVersionList = new JSONObject();
			// getJsonWithVersion reopens and parses the asset on every call, so each entry here
			// costs a full read of gameConfig.json.
			resourceLocalVersionList.put("activities.res.json", getJsonWithVersion("game/gameConfig.json", "Activities_Version"));
			resourceLocalVersionList.put("crown.res.json", getJsonWithVersion("game/gameConfig.json", "BuyVip_Version"));
			resourceLocalVersionList.put("default.res.json", getJsonWithVersion("game/gameConfig.json", "Index_Version"));
			resourceLocalVersionList.put("firstrecharge.res.json", getJsonWithVersion("game/gameConfig.json", "FirstRecharge_Version"));
			resourceLocalVersionList.put("friend.res.json", getJsonWithVersion("game/gameConfig.json", "Friend_Version"));
			resourceLocalVersionList.put("gameclient.res.json", getJsonWithVersion("game/gameConfig.json", "GameClient_Version"));
			resourceLocalVersionList.put("loader.res.json", getJsonWithVersion("game/gameConfig.json", "Loader_Version"));
			resourceLocalVersionList.put("load.res.json", getJsonWithVersion("game/gameConfig.json", "Load_Version"));
			resourceLocalVersionList.put("renwu.res.json", getJsonWithVersion("game/gameConfig.json", "RenWu_Version"));
			resourceLocalVersionList.put("mail.res.json", getJsonWithVersion("game/gameConfig.json", "Mail_Version"));
			resourceLocalVersionList.put("manual.res.json", getJsonWithVersion("game/gameConfig.json", "Manual_Version"));
			resourceLocalVersionList.put("onlineaward.res.json", getJsonWithVersion("game/gameConfig.json", "OnlineAward_Version"));
			resourceLocalVersionList.put("task.res.json", getJsonWithVersion("game/gameConfig.json", "Task_Version"));
			resourceLocalVersionList.put("killgameclient.res.json", getJsonWithVersion("game/gameConfig.json", "KillGameClient_Version"));
			resourceLocalVersionList.put("killgameclientnew.res.json", getJsonWithVersion("game/gameConfig.json", "KillGameClientNew_Version"));
			resourceLocalVersionList.put("killgameshop.res.json", getJsonWithVersion("game/gameConfig.json", "KillGameShop_Version"));
			resourceLocalVersionList.put("checkin.res.json", getJsonWithVersion("game/gameConfig.json", "CheckIn_Version"));
			resourceLocalVersionList.put("killgameah.res.json", getJsonWithVersion("game/gameConfig.json", "Auction_Version"));
			resourceLocalVersionList.put("momentsclient.res.json", getJsonWithVersion("game/gameConfig.json", "MomentsClient_Version"));
			resourceLocalVersionList.put("couple.res.json", getJsonWithVersion("game/gameConfig.json", "Couple_Version"));
			resourceLocalVersionList.put("pet.res.json", getJsonWithVersion("game/gameConfig.json", "Pet_Version"));
			resourceLocalVersionList.put("werwolf.res.json", getJsonWithVersion("game/gameConfig.json", "Werwolf_Version"));
			resourceLocalVersionList.put("bangrank.res.json", getJsonWithVersion("game/gameConfig.json", "BangRank_Version"));
			resourceLocalVersionList.put("offlinehandle.res.json", getJsonWithVersion("game/gameConfig.json", "OfflineHandle_Version"));
			resourceLocalVersionList.put("newpetinfo.res.json", getJsonWithVersion("game/gameConfig.json", "NewPetInfo_Version"));
			resourceLocalVersionList.put("newpet.res.json", getJsonWithVersion("game/gameConfig.json", "NewPet_Version"));
			
			resourceLocalVersionList.put("demon.res.json", getJsonWithVersion("game/gameConfig.json", "Demon_Version"));
			resourceLocalVersionList.put("demonai.res.json", getJsonWithVersion("game/gameConfig.json", "Demon_AI_Version"));
			resourceLocalVersionList.put("roomcommon.res.json", getJsonWithVersion("game/gameConfig.json", "Roomcommon_Version"));
			resourceLocalVersionList.put("demongamesound.res.json", getJsonWithVersion("game/gameConfig.json", "DemonGameSound_Version"));

			resourceLocalVersionList.put("game", getJsonWithVersion("game/gameConfig.json", "JS_VERSION"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 核查app客户端版本信息
	 */
	public void checkApplicationVersion() {
		// Cache root is a "KillGameMobile" folder in external or internal app storage, plus a
		// slash; if getFilePath fails it returns "", giving "/", which searchUpdateZip treats as
		// having no cache.
		preloadPath = getFilePath(this, "KillGameMobile") + "/";
		// The page URL is used only to derive the cache subfolder and to pass on in the launch
		// parameters.
		gameUrl = serverUrl + "/killGameH5Native/index.html";
		SharedPreferences preferences = getSharedPreferences("gameVersion", Context.MODE_PRIVATE);
		old_install_Code = preferences.getInt("old_install_Code", -1);
		current_install_Code = getJsonWithVersion("game/gameConfig.json", "Local_Version");
		// Example: stored 5 and bundled 6 stores 6 and wipes the cache; a first install, where
		// nothing is stored and -1 is read, also wipes it; equal or lower bundled versions keep
		// the cache.
		if (current_install_Code > old_install_Code || old_install_Code == -1) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("old_install_Code", current_install_Code);
			// commit writes synchronously, so the new install code is stored before the cache is
			// deleted.
			editor.commit();
			File file = new File(preloadPath);
			// Wiping the cache removes gameInfo.json, which sends searchUpdateZip down the branch
			// that compares against the bundled versions.
			deleteDirWithFile(file);
		}
		// 获取服务列表信息
		getServerInfoThread = new GetServerInfoThread();
		// Network requests run on this background thread; the rest of the chain continues from it.
		getServerInfoThread.start();
	}

	/**
	 * 递归删除缓存文件
	 */
	public void deleteDirWithFile(File dir) {
		// Returns without effect for null, a missing path or a plain file.
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}

		// list() returns null when the directory cannot be read, and the children are then
		// skipped.
		if (dir.list() != null) {
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					deleteDirWithFile(file); // 递规的方式删除文件夹
				}
			}
		}
		// File.delete removes a directory only when it is empty, so any child that failed to
		// delete leaves the directory in place; failures are not reported.
		dir.delete();// 删除目录本身
	}

	/**
	 * 获取文件的存取路径
	 */
	public static String getFilePath(Context context, String dir) {
		String directoryPath = "";
		try {
			// Uses app-specific external storage when it is mounted, otherwise a folder under the
			// internal files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 判断SD卡是否已挂载
				// If this throws, for example because no external directory is returned, the catch
				// leaves directoryPath as "".
				directoryPath = context.getExternalFilesDir(dir).getAbsolutePath();
			} else {// 若没有SD卡，直接返回手机内部空间路径
				directoryPath = context.getFilesDir() + File.separator + dir;
			}
			File file = new File(directoryPath);
			if (!file.exists()) {// 判断文件目录是否存在
				// Creates the folder when it is missing, so callers get an existing path whenever
				// the call succeeds.
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return directoryPath;
	}

	/**
	 * 判断本地缓存跟远程版本信息比较
	 */
	public void searchUpdateZip() {
		// Called on GetUploadListThread, so any view change must go through the handler rather
		// than touching views directly.
		Message msg = Message.obtain();
		if (msg != null) {
			msg.what = SEARCH_UPLOAD_CODE;
			handler.sendMessage(msg);
		}

		try {
			// 无法获取缓存路径时直接返回
			if (preloadPath.equals("/")) {
				return;
			} else {
				String dir = preloadPath + getFileDirByUrl(gameUrl);
				String gameInfoPath = dir + "gameInfo.json";

				File preFile = new File(gameInfoPath);

				// With no gameInfo.json, as after a wipe or on first run, the bundled versions
				// serve as the local side of the comparison.
				if (!preFile.exists()) {// preload文件不存在
					// 检测服务器端是否有版本更新
					List<ResourceGroupInfo> updateList = checkWebWithLocalInfo(resourceLocalVersionList, resourceWebVersionList);
					// The bundled versions are written as the starting record before any download,
					// so updatePreloadPlistInfo has a file to raise versions in.
					if (updateList != null && updateList.size() > 0) {
						File dirFile = new File(dir);

						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
						// 创建preload存储文件
						if (!preFile.exists()) {
							preFile.createNewFile();
						}
						// FileWriter truncates the file, so it holds only the bundled map
						// afterwards.
						FileWriter fw = new FileWriter(preFile);
						BufferedWriter writer = new BufferedWriter(fw);
						writer.write(resourceLocalVersionList.toString());
						writer.close();
						// 下载压缩文件并解压
						downloadGameResourceZip(updateList, dir, gameInfoPath);
					} else {
						// 直接跳转游戏界面
						startGameAcitivity("0");
					}
				} else {
					// An existing record includes versions raised by earlier downloads, so only
					// groups still behind the server are fetched again.
					JSONObject preList = getJsonFromFile(preFile);
					if (preList != null && preList.length() > 0) {
						// 检测服务器端是否有版本更新
						List<ResourceGroupInfo> updateList = checkWebWithLocalInfo(preList, resourceWebVersionList);
						if (updateList != null && updateList.size() > 0) {
							// 下载压缩文件并解压
							downloadGameResourceZip(updateList, dir, gameInfoPath);
						} else {
							// 直接跳转游戏界面
							startGameAcitivity("1");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取json字符串，以JSONObject返回
	 */
	public JSONObject getJsonFromFile(File file) {
		// Joins lines without separators, which does not change the parsed JSON; returns null on a
		// read or parse failure, and also if closing the reader fails.
		BufferedReader reader = null;
		String tempString = "";
		String data = "";
		JSONObject preList;
		try {
			FileReader fr = new FileReader(file);
			reader = new BufferedReader(fr);
			while ((tempString = reader.readLine()) != null) {
				data += tempString;
			}
			preList = new JSONObject(data);
		} catch (JSONException e1) {
			preList = null;
			e1.printStackTrace();
		} catch (Exception e2) {
			preList = null;
			e2.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e3) {
					e3.printStackTrace();
					return null;
				}
			}
		}
		return preList;
	}

	/**
	 * 判断本地缓存跟远程列表信息比较
	 */
	public List<ResourceGroupInfo> checkWebWithLocalInfo(JSONObject localVersionList, List<ResourceGroupInfo> compareVersionList) {
		// Returns an empty list when either side is null or empty, and null when a local value
		// cannot be read as an int.
		List<ResourceGroupInfo> updateList = new ArrayList<ResourceGroupInfo>();
		if (compareVersionList != null && compareVersionList.size() > 0) {
			if (localVersionList != null && localVersionList.length() > 0) {
				for (int i = 0; i < compareVersionList.size(); i++) {
					ResourceGroupInfo resourceGroupInfo = compareVersionList.get(i);
					if (resourceGroupInfo == null) {
						continue;
					}
					String webGroupName = resourceGroupInfo.getGroupName();
					int webGroupVersion = resourceGroupInfo.getGroupVersion();
					try {
						// Remote entries without a name or with a negative version are skipped.
						if (!webGroupName.equals("") && webGroupVersion > -1) {
							if (localVersionList.has(webGroupName)) {
								// Example: local "pet.res.json" 3 and remote 4 adds the group; 4
								// against 4 skips it; a local -1, meaning the bundled config
								// lacked the key, also skips it.
								int localGroupVersion = localVersionList.getInt(webGroupName);
								if (localGroupVersion > -1) {
									if (localGroupVersion < webGroupVersion) {// 本地版本较低，需要更新
										updateList.add(resourceGroupInfo);
									} else {
										continue;
									}
								}
							} else {
								// Groups absent from the local map are always downloaded.
								updateList.add(resourceGroupInfo);
							}
						} else {
							continue;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// One unreadable local value aborts the whole comparison with null rather
						// than a partial list.
						return null;
					}
				}
			}
		}
		return updateList;
	}

	/**
	 * 更新preload配置文件版本信息
	 */
	public void updatePreloadPlistInfo(String gameInfoPath, String fileName, int updateVersion) {
		// Called on a pool thread after each archive is unpacked; the whole file is read, one
		// version is raised and the whole file is rewritten.
		File preFile = new File(gameInfoPath);

		if (preFile.exists()) {// preload文件存在
			JSONObject preList = getJsonFromFile(preFile);
			// A file that cannot be parsed is left untouched rather than overwritten.
			if (preList == null) {// 无法解析时保留原文件
				return;
			}
			try {
				if (!fileName.equals("") && updateVersion > -1 && preList != null && preList.length() > 0) {
					if (preList.has(fileName)) {
						int preVersion = preList.getInt(fileName);
						if (preVersion > -1) {
							// Versions only move upward; example: recorded 3 and update 5 stores
							// 5, while an update of 2 keeps 3.
							if (updateVersion > preVersion) {
								preList.put(fileName, updateVersion);
							}
						}
					} else {
						// Group names not yet recorded are added with the downloaded version.
						preList.put(fileName, updateVersion);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Rewritten even when nothing changed; FileWriter truncates before the new text is
			// written.
			try {
				FileWriter fw = new FileWriter(preFile);
				BufferedWriter writer = new BufferedWriter(fw);
				writer.write(preList.toString());
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载压缩json图集和骨骼动画文件
	 */
	public void downloadGameResourceZip(final List<ResourceGroupInfo> updateList, final String targetDir, final String gameInfoPath) {
		// Drops the references to any earlier latch and executor before a new run replaces them.
		if (downLatch != null) {
			downLatch = null;
		}

		if (executor != null && !executor.isTerminated()) {
			executor = null;
		}
		// Number of archives, used both as the latch count and as the denominator in the progress
		// text.
		threadCount = updateList.size();
		// Counted down once for each archive unpacked successfully; with an empty list the count
		// is zero, the waiter returns at once and the success message is posted right away.
		downLatch = new CountDownLatch(threadCount);
		// With threadCore 1 the pool has two threads; the waiter submitted first occupies one for
		// the whole run, so archives download and unpack one after another on the other thread,
		// which also keeps the gameInfo.json rewrites from overlapping.
		executor = Executors.newFixedThreadPool(threadCore + 1);
		totalStartTime = System.currentTimeMillis();
		// The waiter is submitted before the downloads so it takes a thread first and blocks on
		// the latch.
		executor.submit(new UploadResultListener(downLatch, new OnAllThreadResultListener() {// 资源下载结果监听
			@Override
			public void onSuccess() {
				totalCurrentTime = System.currentTimeMillis();
				handler.sendEmptyMessage(THREAD_ALL_SUCCESS_CODE);
			}

			@Override
			public void onFailed() {
				// stop is set in onDestroy, so no error screen opens after the activity has been
				// destroyed.
				if (!stop) {
					showVersionTips("解析数据错误", "GetZipError");
				}
			}
		}));

		for (int i = 0; i < threadCount; i++) {
			// One Bundle per archive, reused for every message of that archive; it carries the
			// 1-based position, and each progress callback overwrites the percent.
			final Bundle bundle = new Bundle();
			bundle.putInt(THREAD_POSITION, i + 1);
			executor.submit(new UploadZipFile(downLatch, targetDir, updateList.get(i), new OnThreadResultListener() {// 资源下载结果监听
				@Override
				public void onProgressChange(int totalLength, int currentLength) {
					// Example: 2048 of 8192 bytes gives 25.0, sent as 25; an unknown length,
					// reported as -1, gives 0.
					float per = totalLength > 0 ? (float) currentLength / totalLength * 100 : 0;					
					bundle.putInt(THREAD_PERCENT, (int) per);
					Message msg = Message.obtain(handler, THREAD_PROGRESS_CODE, bundle);
					msg.sendToTarget();
				}

				@Override
				public void onFinish(String fileName, int fileVersion) {
					// 更新preload文件信息
					updatePreloadPlistInfo(gameInfoPath, fileName, fileVersion);
					Message msg = Message.obtain(handler, THREAD_FINISH_CODE, bundle);
					msg.sendToTarget();

				}

				@Override
				public void onError(String errorMsg) {
					// shutdownNow interrupts the pool threads, including the waiter blocked in
					// await, which then reports onFailed and opens the error screen.
					executor.shutdownNow();
				}
			}));
		}
		// Accepts no further tasks, but the queued downloads still run in order.
		executor.shutdown();
	}

	/**
	 * 开始游戏
	 */
	public void startGameAcitivity(String updateFlg) {
		// The launch parameters travel as one JSON string in a MessageEvent; the cache root, page
		// URL and the update flag ("0" when nothing was downloaded, "1" after an update pass) are
		// all included.
		try {
			JSONObject obj = new JSONObject();
			obj.put("preloadPath", preloadPath);
			obj.put("gameUrl", gameUrl);
			obj.put("updateFlg", updateFlg);
			EventBus.getDefault().post(new MessageEvent(obj.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示错误提示
	 */
	private void showVersionTips(String tipsStr, String errorFlg) {
		// 关闭进度条
		destroyProgressTimer();
		isPause = true;
		AppConst.warnStr = tipsStr;
		Intent intent = new Intent();
		intent.setClass(UploadActivity.this, VersionTipsActivity.class);
		intent.putExtra("errorFlg", errorFlg);
		startActivity(intent);
	}

	/**
	 * 销毁进度条Timer
	 */
	public void destroyProgressTimer() {
		// Cancels and nulls both, so the handler's lazy branch can create a fresh timer later.
		try {
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
			if (progressTimerTask != null) {
				progressTimerTask.cancel();
				progressTimerTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Activity重启时调用
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Activity暂停状态时会调用
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Activity停止时调用
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Activity销毁状态时会调用
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppConst.removeActivity(this);
		try {
			// Set first so the download loop and the failure callback see the activity as
			// finished.
			stop = true;
			// 清除下载和更新缓存操作
			clearInfoCache();
			// 关闭进度条
			destroyProgressTimer();
			isPause = true;
			if (viewHandler != null) {
				// Drops any timer ticks still queued before the handler is released.
				viewHandler.removeMessages(2);
				viewHandler = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 屏蔽系统Back键监控
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches the default handling: mode "0" exits the app, and any other mode
		// returns to the consent screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(keydownFlg.equals("0")){
				// 关闭进度条
				destroyProgressTimer();
				isPause = true;
				AppConst.exit();
				return true;
			}else{
				showYinsigaiyaoview();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 下载和更新清掉缓存操作
	 */
	private void clearInfoCache() {
		// Interrupts the running download and the latch waiter; pending tasks are discarded.
		if (executor != null && !executor.isTerminated()) {
			executor.shutdownNow();
			executor = null;
		}
		if (downLatch != null) {
			downLatch = null;
		}
		resourceWebVersionList = null;
		resourceLocalVersionList = null;
		getUploadListThread = null;
		getServerInfoThread = null;
	}

	/**
	 * 获取解压路径
	 */
	private static String getFileDirByUrl(String urlString) {
		int lastSlash = urlString.lastIndexOf('/');
		return urlString.substring(0, lastSlash + 1).replaceFirst("://", "/").replace(":", "#0A");
	}

	/**
	 * 获取gameConfig.json的值
	 */
	public String getJsonWithInfo(String resPath, String name) {
		// Reads the whole asset into one string and returns the named string value, or "" when the
		// asset cannot be read or the key is missing.
		BufferedReader bf = null;
		InputStreamReader is = null;
		StringBuffer stringBuffer = new StringBuffer();
		String string;
		String host = "";
		try {
			AssetManager am = getAssets();
			is = new InputStreamReader(am.open(resPath));
			bf = new BufferedReader(is);
			while ((string = bf.readLine()) != null) {
				stringBuffer.append(string);
			}
			JSONObject json = new JSONObject(stringBuffer.toString());
			host = json.getString(name);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				bf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return host;
	}

	/**
	 * 获取gameConfig.json的int值
	 */
	public int getJsonWithVersion(String resPath, String name) {
		// Same reading as getJsonWithInfo but returns the named int, or -1 when the asset cannot
		// be read or the value is missing or not numeric.
		BufferedReader bf = null;
		InputStreamReader is = null;
		StringBuffer stringBuffer = new StringBuffer();
		String string;
		int version = -1;
		try {
			AssetManager am = getAssets();
			is = new InputStreamReader(am.open(resPath));
			bf = new BufferedReader(is);
			while ((string = bf.readLine()) != null) {
				stringBuffer.append(string);
			}
			JSONObject json = new JSONObject(stringBuffer.toString());
			version = json.getInt(name);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				bf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	/**
	 * Posts an XML request with the game name, client type and game version from gameConfig.json,
	 * then reads serveUrl and message from the XML reply and either launches the game or starts
	 * the version-list request.
	 */
	public class GetServerInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			String path = serverUrl + "/web/GetIOSServerInfo.do";
			String gameName = getJsonWithInfo("game/gameConfig.json", "GAME_NAME");
			String runMobileOS = getJsonWithInfo("game/gameConfig.json", "RUN_MOBILE_OS");
			String gameVersion = getJsonWithInfo("game/gameConfig.json", "GAME_VERSION");
			String tempXML_xml = "<ROOT><getServerInfo>" + "<gameName>" + gameName + "</gameName>" + "<clientType>" + runMobileOS + "</clientType>" + "<gameVersion>" + gameVersion + "</gameVersion>" + "</getServerInfo></ROOT>";
			InputStream is = null;
			HttpURLConnection conn = null;
			boolean finish = false;
			String message = null;
			try {
				URL url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");// 设置请求方式
				conn.setConnectTimeout(30 * 1000);// 设置超时时间
				conn.setReadTimeout(30 * 1000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("contentType", "application/x-www-form-urlencoded;charset=UTF-8;text/html");
				OutputStream out = conn.getOutputStream();
				// String.getBytes uses the platform default charset, which is UTF-8 on Android.
				out.write(tempXML_xml.getBytes());
				out.flush();
				int code = conn.getResponseCode();
				// 请求失败时提示错误并返回
				if (200 != code) {
					showVersionTips("下载数据错误!", "GetJSInfoError");
					return;
				}
				// 获得服务器返回的数据
				is = conn.getInputStream();
				// 解析xml数据
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(is, "UTF-8");
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (xmlPullParser.getName().equals("serveUrl")) {
							// nextText reads the element's text and leaves the parser on its end
							// tag.
							webServerUrl = xmlPullParser.nextText();
						} else if (xmlPullParser.getName().equals("message")) {
							message = xmlPullParser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.CDSECT:
						break;
					}
					eventType = xmlPullParser.next();
				}
				// Set only after the whole reply has been parsed without an exception.
				finish = true;
			} catch (SocketTimeoutException e1) {
				showVersionTips("连接超时", "GetJSInfoError");
				e1.printStackTrace();
			} catch (IOException e1) {
				showVersionTips("请检查您的网络连接", "GetJSInfoError");
				e1.printStackTrace();
			} catch (NumberFormatException e1) {
				showVersionTips("解析数据错误!", "GetJSInfoError");
				e1.printStackTrace();
			} catch (Exception e1) {
				showVersionTips("解析数据错误", "GetJSInfoError");
				e1.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (finish) {
				// A non-empty message launches the game at once with updateFlg "0" and skips the
				// version check.
				if (message != null && !"".equals(message)) {
					startGameAcitivity("0");
				} else {
					// An empty serveUrl falls back to the configured server.
					if ("".equals(webServerUrl)) {
						webServerUrl = serverUrl;
					}
					// Publishes the chosen server base in AppConst for use outside this class.
					AppConst.serverUrl = webServerUrl;
					// 开始访问资源服务器，获取最新版本列表
					getUploadListThread = new GetUploadListThread();
					// The version-list request runs on a new thread started from this one.
					getUploadListThread.start();
				}
			}
		}
	}

	/**
	 * 获取服务器端游戏版本信息列表
	 */
	private class GetUploadListThread extends Thread {
		@Override
		public void run() {
			super.run();
			// A random number is added as the v parameter so each request URL differs.
			String path = webServerUrl + "/web/KillGame/GetKillMobileNativeVersionInfo.do?v=" + Math.random();
			InputStream is = null;
			HttpURLConnection conn = null;
			boolean finish = false;
			try {
				URL url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				int code = conn.getResponseCode();
				// 请求失败时提示错误并返回
				if (200 != code) {
					showVersionTips("下载数据错误!", "GetJSInfoError");
					return;
				}
				// 获得服务器返回的数据
				is = conn.getInputStream();
				// 解析xml数据
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(is, "UTF-8");
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// Each of the three group tags starts a new entry; JSGameVersion uses
						// jsName and jsVersion where the others use groupName and groupVersion.
						if (xmlPullParser.getName().equals("ResourceGroupInfo")) {
							resourceWebVersionInfo = new ResourceGroupInfo();
						} else if (xmlPullParser.getName().equals("JSGameVersion")) {
							resourceWebVersionInfo = new ResourceGroupInfo();
						} else if (xmlPullParser.getName().equals("ResourceGroupMC")) {
							resourceWebVersionInfo = new ResourceGroupInfo();
						}
						if (resourceWebVersionInfo != null) {
							if (xmlPullParser.getName().equals("groupName")) {
								resourceWebVersionInfo.setGroupName(xmlPullParser.nextText());
							} else if (xmlPullParser.getName().equals("groupVersion")) {
								// A non-numeric version throws NumberFormatException, which ends
								// the parse and opens the error screen.
								resourceWebVersionInfo.setGroupVersion(Integer.parseInt(xmlPullParser.nextText()));
							} else if (xmlPullParser.getName().equals("jsName")) {
								resourceWebVersionInfo.setGroupName(xmlPullParser.nextText());
							} else if (xmlPullParser.getName().equals("jsVersion")) {
								resourceWebVersionInfo.setGroupVersion(Integer.parseInt(xmlPullParser.nextText()));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (xmlPullParser.getName().equals("ResourceGroupInfo") || xmlPullParser.getName().equals("JSGameVersion") || xmlPullParser.getName().equals("ResourceGroupMC")) {
							// The entry is appended when its group tag closes, then cleared so
							// stray child tags outside a group are ignored.
							resourceWebVersionList.add(resourceWebVersionInfo);
							resourceWebVersionInfo = null;
						}
						break;
					case XmlPullParser.START_DOCUMENT:
						// The parser reports START_DOCUMENT first, so the list exists before any
						// entry is appended.
						resourceWebVersionList = new ArrayList<ResourceGroupInfo>();
						break;
					}
					eventType = xmlPullParser.next();
				}
				finish = true;
			} catch (SocketTimeoutException e1) {
				showVersionTips("连接超时", "GetJSInfoError");
				e1.printStackTrace();
			} catch (IOException e1) {
				showVersionTips("请检查您的网络连接", "GetJSInfoError");
				e1.printStackTrace();
			} catch (NumberFormatException e1) {
				showVersionTips("解析数据错误!", "GetJSInfoError");
				e1.printStackTrace();
			} catch (Exception e1) {
				showVersionTips("解析数据错误", "GetJSInfoError");
				e1.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (finish) {
				// Compares and downloads on this same background thread; searchUpdateZip reaches
				// the UI only through the handler.
				searchUpdateZip();
			}
		}
	}

	public interface OnThreadResultListener {
		void onFinish(String fileName, int fileVersion);

		void onError(String msg);

		void onProgressChange(int totalLength, int currentLength);
	}

	/**
	 * Downloads one group's zip into the cache subfolder, reports progress per chunk, unpacks it
	 * in place, then counts the latch down and reports the group and version.
	 */
	public class UploadZipFile implements Runnable {
		private CountDownLatch downLatch;
		private String targetDir;
		private OnThreadResultListener listener;
		private String fileName;
		private int fileVersion;
		private String groupName;

		public UploadZipFile(CountDownLatch downLatch, String targetDir, ResourceGroupInfo resourceGroupInfo, OnThreadResultListener listener) {
			this.downLatch = downLatch;
			this.groupName = resourceGroupInfo.getGroupName();
			// Archive name is the group name plus ".zip", for example "pet.res.json.zip".
			this.fileName = resourceGroupInfo.getGroupName() + ".zip";
			this.fileVersion = resourceGroupInfo.getGroupVersion();
			this.targetDir = targetDir;
			this.listener = listener;
		}

		public void run() {
			try {
				boolean finish = false;
				String tempZipFileName = targetDir + fileName;
				File file = new File(tempZipFileName);
				// A leftover file is removed first, so the append-mode stream below starts from an
				// empty file.
				if (file.exists()) {// 缓存文件存在，先删除
					file.delete();
				}
				HttpURLConnection connection = null;
				OutputStream output = null;
				BufferedInputStream bis = null;
				InputStream is = null;
				try {
					String path = jsPath + "/" + fileName + "?v=" + fileVersion;
					URL url = new URL(path);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(30 * 1000);// 设置超时时间
					connection.setReadTimeout(30 * 1000);

					if (connection.getResponseCode() == 200) {// 请求数据成功

						is = connection.getInputStream();
						// getContentLength returns -1 when the server sends no length, which the
						// progress callback turns into 0%.
						int totalLength = connection.getContentLength();// 文件总长度
						bis = new BufferedInputStream(is);
						output = new FileOutputStream(file, true);
						byte[] buffer = new byte[1024 * 4];
						int currentLength = 0;
						int j = 0;
						long startTime = 0;
						long currentTime = 0;
						int dt;
						startTime = System.currentTimeMillis();

						while ((j = bis.read(buffer)) != -1) {
							// Checked once per 4 KB chunk; on destroy the partial file is deleted
							// and the loop ends, and unpacking is skipped further down because
							// stop is set.
							if (stop) {
								file.delete();
								break;
							}
							output.write(buffer, 0, j);
							currentLength += j;
							currentTime = System.currentTimeMillis();
							// Whole seconds elapsed, raised to 1 when under a second, so the
							// division below never divides by zero.
							dt = (int) ((currentTime - startTime) / 1000);// 用去多少秒
							if (dt == 0)// 时间太快的话为1
								dt = 1;

							int rate = currentLength / dt / 1024;// 一秒内下载速度
							// Reports after every chunk, so the main thread receives one progress
							// message per 4 KB.
							listener.onProgressChange(totalLength, currentLength);
						}
						finish = true;
					} else {
						// A non-200 status reports an error, which shuts the pool down.
						listener.onError("下载数据错误!");
					}
				} catch (SocketTimeoutException e) {
					listener.onError("连接超时");
				} catch (java.io.IOException e) {
					listener.onError("请检查您的网络连接");
				} catch (java.lang.NumberFormatException e) {
					listener.onError("解析数据错误!");

				} catch (Exception e) {
					listener.onError("解析数据错误!");
				} finally {
					try {
						if (bis != null) {
							bis.close();
						}
						if (output != null) {
							output.close();
						}
						if (is != null) {
							is.close();
						}
						if (connection != null) {
							connection.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				// Unpacks only when the whole stream was read and the activity has not been
				// destroyed.
				if (finish) {
					if (!stop) {
						unzip(file);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		private void unzip(File zipFile) {
			int BUFFER = 4096;
			String strEntry;
			// Entries are written into the folder that holds the zip, which is the cache subfolder
			// that gameInfo.json sits in.
			String the_targetDir = zipFile.getParent() + "/";
			BufferedOutputStream dest = null;
			ZipInputStream zis = null;
			try {
				FileInputStream fis = new FileInputStream(zipFile.getAbsolutePath());
				zis = new ZipInputStream(new BufferedInputStream(fis));
				// Canonical form of the target folder, compared against each entry's canonical
				// path below.
				String baseCanonical = new File(the_targetDir).getCanonicalPath();
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {

					try {
						int count;
						byte data[] = new byte[BUFFER];

						strEntry = entry.getName();
						File entryFile = new File(the_targetDir + strEntry);
						String entryCanonical = entryFile.getCanonicalPath();
						// Entries whose resolved path falls outside the target folder are skipped;
						// example: "../x.json" resolves above the folder and is not written.
						if (!entryCanonical.equals(baseCanonical) && !entryCanonical.startsWith(baseCanonical + File.separator)) {
							continue;
						}
						File entryDir = new File(entryFile.getParent());
						// A name ending in "/" marks a directory entry, which is only created.
						if (strEntry.endsWith("/")) {
							entryFile.mkdirs();
							continue;
						} else {
							if (!entryDir.exists()) {
								entryDir.mkdirs();
							}
						}
						FileOutputStream fos = new FileOutputStream(entryFile);
						dest = new BufferedOutputStream(fos, BUFFER);

						// Reading returns -1 at the end of the current entry, not the end of the
						// archive.
						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();

						dest.close();
					} catch (Exception ex) {
						ex.printStackTrace();
						// A failed entry reports an error and returns without counting the latch
						// down.
						listener.onError("解析数据错误!");
						return;
					}
				}

				zis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				listener.onError("解析数据错误!");
				return;
			} finally {
				// 出错时也关闭压缩包和正在写入的文件
				try {
					if (dest != null) {
						dest.close();
					}
					if (zis != null) {
						zis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The zip is removed only after every entry is written; then the latch is counted down
			// and the group's version is reported for recording.
			zipFile.delete();
			downLatch.countDown();
			listener.onFinish(this.groupName, this.fileVersion);
		}
	}

	public interface OnAllThreadResultListener {
		void onSuccess();

		void onFailed();
	}

	/**
	 * Runs on a pool thread, waiting on the shared latch and reporting success when it reaches
	 * zero or failure when the wait is interrupted.
	 */
	public class UploadResultListener implements Runnable {
		private OnAllThreadResultListener listener;
		private CountDownLatch downLatch;

		public UploadResultListener(CountDownLatch downLatch, OnAllThreadResultListener listener) {
			this.downLatch = downLatch;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				// Returns once every archive has counted down; the shutdownNow in onError
				// interrupts this wait and leads to onFailed.
				downLatch.await();
				listener.onSuccess();
			} catch (InterruptedException e) {
				e.printStackTrace();
				listener.onFailed();
			}
		}
	}

	/**
	 * Parses the HTML string and replaces each link span with a click handler keyed on the link's
	 * href, "yinsi", "xieyi", "child" or "third", each opening a page in a WebView.
	 */
	private void setURL(TextView tf, String info) {
		final Spanned str = Html.fromHtml(info);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
		URLSpan[] urls = spannableStringBuilder.getSpans(0, str.length(), URLSpan.class);
		for (final URLSpan uri : urls) {
			int start = spannableStringBuilder.getSpanStart(uri);
			int end = spannableStringBuilder.getSpanEnd(uri);
			int flags = spannableStringBuilder.getSpanFlags(uri);
			final String link = uri.getURL();

			// The original URLSpan is removed so its default handling does not run, and the new
			// span takes the same range and flags.
			spannableStringBuilder.removeSpan(uri);
			spannableStringBuilder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (link.equals("yinsi")) {
						// Replaces the whole screen with the page layout; its back icon rebuilds
						// the consent screen through showYinsigaiyaoview.
						setContentView(R.layout.loadhtml);
						TextView tablename = (TextView) findViewById(R.id.tablename);
						tablename.setText("示例公司·隐私政策");
						ImageView fanhui = (ImageView) findViewById(R.id.fanhui);
						fanhui.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								showYinsigaiyaoview();
							}
						});
						WebView viewtml = (WebView) findViewById(R.id.webview1);
						viewtml.loadUrl("http://www.company.example/site/html/mobileyinsi2022531.html");
						// Switches Back to returning to the consent screen instead of exiting.
						keydownFlg = "1";
					} else if (link.equals("xieyi")) {
						setContentView(R.layout.loadhtml);
						TextView tablename = (TextView) findViewById(R.id.tablename);
						tablename.setText("示例公司·用户协议");
						ImageView fanhui = (ImageView) findViewById(R.id.fanhui);
						fanhui.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								showYinsigaiyaoview();
							}
						});
						WebView viewtml = (WebView) findViewById(R.id.webview1);
						viewtml.loadUrl("http://www.company.example/site/html/mobilexieyi.html");
						keydownFlg = "1";
					} else if (link.equals("child")) {
						setContentView(R.layout.loadhtml);
						TextView tablename = (TextView) findViewById(R.id.tablename);
						tablename.setText("示例公司·儿童隐私保护指引");
						ImageView fanhui = (ImageView) findViewById(R.id.fanhui);
						fanhui.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								showYinsigaiyaoview();
							}
						});
						WebView viewtml = (WebView) findViewById(R.id.webview1);
						viewtml.loadUrl("http://www.company.example/site/html/childernYinsi2022531.html");
						keydownFlg = "1";
					} else if (link.equals("third")) {
						setContentView(R.layout.loadhtml);
						TextView tablename = (TextView) findViewById(R.id.tablename);
						tablename.setText("示例公司·第三方服务共享清单");
						ImageView fanhui = (ImageView) findViewById(R.id.fanhui);
						fanhui.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								showYinsigaiyaoview();
							}
						});
						WebView viewtml = (WebView) findViewById(R.id.webview1);
						viewtml.loadUrl("http://www.company.example/site/html/thirdservice2022531.html");
						keydownFlg = "1";
					}
				}
			}, start, end, flags);
		}
		// 重点代码实现点击选项
		tf.setLinksClickable(true);
		// 重点代码使文本可点击
		tf.setMovementMethod(LinkMovementMethod.getInstance());
		// 这段代码切勿少，否则点击无效果
		tf.setText(spannableStringBuilder);
	}

	/**
	 * Builds the consent screen: two link texts, an agree button that stores consent and moves on
	 * to the progress layout, and a disagree button that exits.
	 */
	private void showYinsigaiyaoview() {
		// Restores Back to exiting the app while the consent screen is showing.
		keydownFlg = "0";
		setContentView(R.layout.yinsi);
		TextView tf1 = (TextView) findViewById(android.support.v4.R.id.info);
		tf1.setMovementMethod(LinkMovementMethod.getInstance());
		String info = getResources().getString(R.string.info);
		TextView tf2 = (TextView) findViewById(R.id.info1);
		tf2.setMovementMethod(LinkMovementMethod.getInstance());
		String info1 = getResources().getString(R.string.info1);
		// Both texts go through setURL so their links open the in-app pages rather than a browser.
		setURL(tf1, info);
		setURL(tf2, info1);
		Button disagreeButton = (Button) findViewById(R.id.bty);
		Button agreeButton = (Button) findViewById(R.id.ty);

		disagreeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Declining exits through AppConst, so no download ever starts.
				AppConst.exit();
			}
		});

		agreeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 记录已同意，下次启动直接进入启动界面
				getSharedPreferences("CheckXieYiFile", Context.MODE_PRIVATE).edit().putString("checkXieYi", "1").commit();
				// Agreeing starts the update chain in this same session.
				changeContentView();
			}
		});
	}
}
