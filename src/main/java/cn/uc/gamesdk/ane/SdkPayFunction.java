/*
 * Handles the ActionScript pay call by reading seven string arguments in a fixed order, copying
 * them into SDK parameters and opening the SDK payment flow with the current context's activity.
 */
package cn.uc.gamesdk.ane;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.param.SDKParams;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * AS对应的sdkPay方法提供.
 */
public class SdkPayFunction implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		// Fewer than seven arguments or a failed string read throws; the exception is printed and
		// pay is never called.
		try {
			
			// 回调信息.
			String callbackInfo = args[0].getAsString();
			// 支付金额.
			String price = args[1].getAsString();
			// 订单消息推送地址.
			String pushUrl = args[2].getAsString();
			// CP订单号.
			String cpOrderNo = args[3].getAsString();
			// 玩家账号ID.
			String uid = args[4].getAsString();
			// 签名类型.
			String signMethod = args[5].getAsString();
			// 签名.
			String sign = args[6].getAsString();
			
			SDKParams params = new SDKParams();
			// The callback info, notify address and CP order number are put only when non-null and
			// non-empty, so "" leaves the key out; amount, accountId, signType and sign are always
			// put as given.
			if(callbackInfo != null && !"".equals(callbackInfo)){
				// 回调信息，为空则不传.
				params.put("callbackInfo", callbackInfo);
			}
			// 支付金额(必传).
			params.put("amount", price);
			if(pushUrl != null && !"".equals(pushUrl)){
				// 游戏服务器接收订单消息的地址，为空则不传.
				params.put("notifyUrl", pushUrl);
			}
			if(cpOrderNo != null && !"".equals(cpOrderNo)){
				// CP订单号，为空则不传.
				params.put("cpOrderId", cpOrderNo);
			}
			// 玩家唯一标识(一定要传).
			params.put("accountId", uid);
			// 签名类型(必传).
			params.put("signType", signMethod);
			// 签名(必传).
			params.put("sign", sign);
			
			// 调用支付接口.
			UCGameSdk.defaultSdk().pay(UCGameSDKExtension.freContext.getActivity(), params);
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
