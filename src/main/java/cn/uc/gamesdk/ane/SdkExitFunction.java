/*
 * Forwards the ActionScript exit call to the SDK's exit method with the current extension
 * context's activity; any exception is printed and null is returned.
 */
package cn.uc.gamesdk.ane;

import cn.uc.gamesdk.UCGameSdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * AS对应的sdkExit方法提供.
 */
public class SdkExitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		try {
			// 调用exit接口.
			UCGameSdk.defaultSdk().exit(UCGameSDKExtension.freContext.getActivity(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
