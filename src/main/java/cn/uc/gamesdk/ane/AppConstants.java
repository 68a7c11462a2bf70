package cn.uc.gamesdk.ane;

import cn.uc.gamesdk.even.SDKEventReceiver;

/**
 * 自定义常量区.
 */
public class AppConstants {

	/**
	 * 用于存储当前sdkEventReceiver的引用.
	 */
	public static SDKEventReceiver sdkEventReceiver = null;

}
