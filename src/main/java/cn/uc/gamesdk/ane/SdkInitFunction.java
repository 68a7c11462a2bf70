/*
 * Handles the ActionScript init call by showing a short permission notice, building one shared SDK
 * event receiver the first time, registering it on every call, then reading five arguments into
 * game parameters and starting SDK initialisation. The receiver's methods are picked by the event
 * numbers on them and turn SDK callbacks into status events on the extension context, so
 * ActionScript learns of init, login, logout, exit and order results asynchronously.
 */
package cn.uc.gamesdk.ane;

import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AS对应的sdkInit方法提供.
 */
public class SdkInitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		
		Toast.makeText(UCGameSDKExtension.freContext.getActivity(), "温馨提示:为了正常游戏,请您授权游戏的所有权限", Toast.LENGTH_SHORT).show();
		
		// 对应运营监听接口.
		if(AppConstants.sdkEventReceiver == null){
			// Built only once and kept in AppConstants, so later calls reuse the same object; it
			// is still registered again below on every call, including after the context
			// unregisters it when the activity is destroyed.
			AppConstants.sdkEventReceiver = new SDKEventReceiver() {
				
				@Subscribe(event = 1)
				private void onInitSucc() {
					// 回调 初始化成功.
					UCGameSDKExtension.freContext.dispatchStatusEventAsync(
							DefinitionEventName.INIT_SDK_SUCCESS_EVENT, "");
				}

				@Subscribe(event = 2)
				private void onInitFailed(String desc) {
					// 回调 初始化失败.
					UCGameSDKExtension.freContext.dispatchStatusEventAsync(
							DefinitionEventName.INIT_SDK_FAILURE_EVENT, "");
				}

				@Subscribe(event = 4)
				private void onLoginSucc(String sid) {
					
					// The session id is wrapped as a JSON object, e.g. sid "abc" gives
					// {"sid":"abc"}; a JSONException is ignored and leaves the object empty.
					JSONObject json = new JSONObject();
					try {
						json.put("sid", sid);
					} catch (JSONException e) {}
					
					// 回调 登陆成功.
					UCGameSDKExtension.freContext.dispatchStatusEventAsync(
							DefinitionEventName.LOGIN_SUCCESS_EVENT, json.toString());
					
				}

				@Subscribe(event = 5)
				private void onLoginFailed(String desc) {
					// Login failure sends no status event; it only shows the SDK's description
					// text to the player.
					Toast.makeText(UCGameSDKExtension.freContext.getActivity(), desc,
							Toast.LENGTH_SHORT).show();
				}

				@Subscribe(event = 13)
				private void onLogoutSucc() {
					// 回调 退出账号成功.
					UCGameSDKExtension.freContext.dispatchStatusEventAsync(
							DefinitionEventName.LOGOUT_SUCCESS_EVENT, "退出豌豆荚成功");
				}

				@Subscribe(event = 14)
				private void onLogoutFailed() {
					// 退出账号失败，暂时不用处理.
				}

				@Subscribe(event = 15)
				private void onExit(String desc) {
					// 回调 退出游戏.
					UCGameSDKExtension.freContext.dispatchStatusEventAsync(
							DefinitionEventName.EXIT_EVENT, "");
				}

				@Subscribe(event = 16)
				private void onExitCanceled(String desc) {
					// 取消退出，暂时不用处理.
				}

				@Subscribe(event = 7)
				private void onCreateOrderSucc(OrderInfo order) {
					// A null order sends nothing; otherwise a pay-complete event with an empty
					// payload is dispatched.
					if (order != null) {
						UCGameSDKExtension.freContext.dispatchStatusEventAsync(
								DefinitionEventName.PAY_COMPLETE_EVENT, "");
					}
				}

				@Subscribe(event = 8)
				private void onPayUserExit(OrderInfo order) {
					// 用户退出支付，暂时不用处理.
				}
				
			};
		}
		
		// 注册回调.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(AppConstants.sdkEventReceiver);
		
		// Expects at least five arguments in order: three ints for cpId, gameId and serverId, then
		// the portrait and debug flags; a missing or wrongly typed argument throws, the exception
		// is printed and initSdk is skipped, though the receiver is already registered.
		try {
			int cpId = args[0].getAsInt();
			int gameId = args[1].getAsInt();
			int serverId = args[2].getAsInt();
			boolean isPortrait = args[3].getAsBool();
			boolean isDebug = args[4].getAsBool();
			
			GameParamInfo gpi = new GameParamInfo();
			gpi.setCpId(cpId);
			gpi.setGameId(gameId);
			gpi.setServerId(serverId);
			
			// Any false value selects landscape; no other orientation can be chosen.
			if (isPortrait) {
				gpi.setOrientation(UCOrientation.PORTRAIT);
			} else {
				gpi.setOrientation(UCOrientation.LANDSCAPE);
			}
			
			SDKParams params = new SDKParams();
			params.put("gameParams", gpi);
			params.put("debugMode", isDebug);
			
			// 初始化SDK.
			UCGameSdk.defaultSdk().initSdk(UCGameSDKExtension.freContext.getActivity(), params);
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
