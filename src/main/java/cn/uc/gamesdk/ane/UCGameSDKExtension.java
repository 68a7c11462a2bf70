/*
 * Creates the extension context and keeps the latest one in a static field, through which the
 * function handlers here reach the activity and dispatch events.
 */
package cn.uc.gamesdk.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * ANE中的扩展类.
 */
public class UCGameSDKExtension implements FREExtension {

	/**
	 * 当前ANE上下文的全局引用.
	 */
	public static UCGameSDKContext freContext;

	@Override
	public FREContext createContext(String type) {
		UCGameSDKExtension.freContext = new UCGameSDKContext();
		return UCGameSDKExtension.freContext;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

}
