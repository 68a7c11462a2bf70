package cn.uc.gamesdk.ane;

/**
 * 自定义事件名.
 */
public class DefinitionEventName {
	
	/**
	 * 初始化成功的事件名称.
	 */
	public static final String INIT_SDK_SUCCESS_EVENT = "init_sdk_success_event";
	
	/**
	 * 初始化失败的事件名称.
	 */
	public static final String INIT_SDK_FAILURE_EVENT = "init_sdk_failure_event";
	
	/**
	 * 登录成功的事件名称.
	 */
	public static final String LOGIN_SUCCESS_EVENT = "login_success_event";
	
	/**
	 * 注销成功的事件名称.
	 */
	public static final String LOGOUT_SUCCESS_EVENT = "logout_success_event";
	
	/**
	 * 退出游戏的事件名称.
	 */
	public static final String EXIT_EVENT = "exit_event";
	
	/**
	 * 支付完成的事件名称.
	 */
	public static final String PAY_COMPLETE_EVENT = "pay_complete_event";
	
}
