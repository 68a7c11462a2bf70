/*
 * Acts as the extension context that ActionScript calls into: it maps function names to their
 * handlers and listens to the AIR activity wrapper for results and lifecycle changes. Listeners
 * are attached in the constructor and removed in dispose, and when the activity is destroyed it
 * unregisters the shared SDK event receiver that SdkInitFunction registers.
 */
package cn.uc.gamesdk.ane;

import android.content.Intent;
import android.content.res.Configuration;

import cn.uc.gamesdk.UCGameSdk;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * ANE中的上下文.
 */
public class UCGameSDKContext extends FREContext implements ActivityResultCallback, StateChangeCallback {

	/**
	 * AS对应的sdkInit.
	 */
	public static final String KEY_FUNC_DO_SDK_INIT = "doSdkInit";
	
	/**
	 * AS对应的sdkLogin.
	 */
	public static final String KEY_FUNC_DO_SDK_LOGIN = "doSdkLogin";
	
	/**
	 * AS对应的sdkLogout.
	 */
	public static final String KEY_FUNC_DO_SDK_LOGOUT = "doSdkLogout";
	
	/**
	 * AS对应的sdkPay.
	 */
	public static final String KEY_FUNC_DO_SDK_PAY = "doSdkPay";
	
	/**
	 * AS对应的sdkExit.
	 */
	public static final String KEY_FUNC_DO_SDK_EXIT = "doSdkExit";
	
	/**
	 * AS对应的sdkSaveRoleInfo.
	 */
	public static final String KEY_FUNC_DO_SDK_SAVE_ROLE_INFO = "doSdkSaveRoleInfo";

	/**
	 * Activity包装类.
	 */
	private AndroidActivityWrapper aaw;

	/**
	 * Every created context is held by the wrapper as a listener until dispose removes it.
	 */
	public UCGameSDKContext() {
		this.aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		this.aaw.addActivityResultListener(this);
		this.aaw.addActivityStateChangeListner(this);
	}

	@Override
	public void dispose() {
		// The null check and clearing the field make a second dispose do nothing.
		if (this.aaw != null) {
			this.aaw.removeActivityResultListener(this); // 释放前要把引用清除，以免出现内存泄漏
			this.aaw.removeActivityStateChangeListner(this); // 释放前要把引用清除，以免出现内存泄漏
			this.aaw = null;
		}
	}

	/**
	 * Builds a new map with new handler instances on each call; the keys are the names
	 * ActionScript uses to invoke each function.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		// 暴露接口的映射集合.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		
		// 初始化.
		functions.put(KEY_FUNC_DO_SDK_INIT, new SdkInitFunction());
		
		// 登陆.
		functions.put(KEY_FUNC_DO_SDK_LOGIN, new SdkLoginFunction());
		
		// 注销账号.
		functions.put(KEY_FUNC_DO_SDK_LOGOUT, new SdkLogoutFunction());
		
		// 支付.
		functions.put(KEY_FUNC_DO_SDK_PAY, new SdkPayFunction());
		
		// 退出游戏.
		functions.put(KEY_FUNC_DO_SDK_EXIT, new SdkExitFunction());
		
		// 角色信息上报.
		functions.put(KEY_FUNC_DO_SDK_SAVE_ROLE_INFO, new SdkSaveRoleInfoFunction());

		return functions;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
		switch (state) {
		case DESTROYED:

			// 取消注册回调.
			if(AppConstants.sdkEventReceiver != null){
				// The receiver is unregistered but stays in AppConstants, so the next init call
				// re-registers the same object.
				UCGameSdk.defaultSdk().unregisterSDKEventReceiver(AppConstants.sdkEventReceiver);
			}
			
			break;
		default:
			break;
		}

	}

}
