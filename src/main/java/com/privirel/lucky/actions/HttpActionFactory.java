/*
 * Creates actions by reflection from fully qualified class names; the constants hold those names,
 * so a caller passes, for example, HttpActionFactory.TaskOverAction and gets back a TaskOverAction
 * typed as HttpAction, then sets its parameters and calls get or post on it.
 */
package com.privirel.lucky.actions;

/**
 * 创建HTTP ACTION的工厂类型， 调用者必须只能通过 java.lang.Class或此工厂类创建 HTTP ACTION，也必须是其子类
 * 
 */
public class HttpActionFactory {

	public static final String ChannelAction = "com.privirel.lucky.actions.ChannelAction";//积分墙通道接口
	public static final String BackAction = "com.privirel.lucky.actions.BackAction";
	public static final String SignTaskAction = "com.privirel.lucky.actions.SignTaskAction";// 每日签到
	public static final String TaskDetailAction = "com.privirel.lucky.actions.TaskDetailAction";
	public static final String TaskOverAction = "com.privirel.lucky.actions.TaskOverAction";
	public static final String IgnoreTaskAction = "com.privirel.lucky.actions.IgnoreTaskAction";
	public static final String DownloadAppAction = "com.privirel.lucky.actions.DownloadAppAction";// apk包下载支持分段
	public static final String GetTaskDataAction = "com.privirel.lucky.actions.GetTaskDataAction";
	public static final String UnfinishedTaskAction = "com.privirel.lucky.actions.UnfinishedTaskAction";
	public static final String LoginLogAction = "com.privirel.lucky.actions.LoginLogAction";

	public static final String GetShareUrlAction = "com.privirel.lucky.actions.GetShareUrlAction";
	public static final String ShareSuccessAction = "com.privirel.lucky.actions.ShareSuccessAction";
	public static final String ChannelAdSuccessAction = "com.privirel.lucky.actions.ChannelAdSuccessAction";//提交完成通道到服务器
	
	public static final String InviteInfoAction = "com.privirel.lucky.actions.InviteInfoAction";
	public static final String InviteListAction = "com.privirel.lucky.actions.InviteListAction";


	/**
	 * Class.forName and newInstance need the named class to exist, to have a public no-argument
	 * constructor and to extend HttpAction; any failure, including a missing class or a failed
	 * cast, is printed and null is returned, so callers must check the result.
	 */
	public static HttpAction getInstance(String className) {
		HttpAction action = null;
		try {
			Class<?> cls = Class.forName(className);
			action = (HttpAction) cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return action;
	}
}
