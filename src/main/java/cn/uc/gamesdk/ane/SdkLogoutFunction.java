package cn.uc.gamesdk.ane;

import cn.uc.gamesdk.UCGameSdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * AS对应的sdkLogout方法提供.
 */
public class SdkLogoutFunction implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		// Any exception from the logout call is only printed, so ActionScript always receives null.
		try {
			// 调用logout接口.
			UCGameSdk.defaultSdk().logout(UCGameSDKExtension.freContext.getActivity(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
