/*
 * Handles the ActionScript role-report call by reading six arguments over defaults, converting
 * them to the types the SDK role parameters use, and submitting them with the current context's
 * activity.
 */
package cn.uc.gamesdk.ane;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.param.SDKParams;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * AS对应的sdkSaveRoleInfo方法提供.
 */
public class SdkSaveRoleInfoFunction implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		
		String roleId = "";
		String roleName = "";
		int roleLevel = 1;
		int serverId = 1;
		String serverName = "";
		String roleCreateTime = "0";
		
		// Reading stops at the first failure and keeps what was already read; e.g. with only three
		// arguments, roleId, roleName and roleLevel are set while serverId stays 1, serverName ""
		// and roleCreateTime "0".
		try {
			// 角色ID.
			roleId = args[0].getAsString();
			// 角色名.
			roleName = args[1].getAsString();
			// 等级.
			roleLevel = args[2].getAsInt();
			// 所在区服的数字ID.
			serverId = args[3].getAsInt();
			// 区服名称.
			serverName = args[4].getAsString();
			// 角色创建时间.
			roleCreateTime = args[5].getAsString();
			
		} catch (Exception e){}
		
		// 角色相关数据.
		SDKParams roleParams = new SDKParams();
		roleParams.put("roleId", roleId);
		roleParams.put("roleName", roleName);
		roleParams.put("roleLevel", (long) roleLevel);
		// The numeric server ID is sent as text, e.g. 12 becomes "12".
		roleParams.put("zoneId", String.valueOf(serverId));
		roleParams.put("zoneName", serverName);
		// roleCreateTime is a decimal string; the default "0", or text that is not a number, gives 0.
		long roleCTime = 0;
		try {
			roleCTime = Long.valueOf(roleCreateTime);
		} catch (NumberFormatException e){}
		roleParams.put("roleCTime", roleCTime);
		
		// Only these two SDK exceptions are caught and printed.
		try {
			// 调用数据推送接口.
			UCGameSdk.defaultSdk().submitRoleData(UCGameSDKExtension.freContext.getActivity(), roleParams);
		} catch (AliNotInitException e2) {
			e2.printStackTrace();
		} catch (AliLackActivityException e2) {
			e2.printStackTrace();
		}
		
		return null;
	}

}
