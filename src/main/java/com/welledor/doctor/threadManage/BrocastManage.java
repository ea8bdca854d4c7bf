/*
 * Turns request results and upgrade status into broadcast intents that only this app's own package
 * receives. sendReqRes sends a request outcome under one action, and sendUpgrade sends an int
 * status under another. Receivers read the values through the public extra-key constants.
 */
package com.welledor.doctor.threadManage;

import android.content.Context;
import android.content.Intent;

public class BrocastManage{

	public static final String RESPONSE_ACTION_BROCAST = "doctor.response.action.brocast";
	public static final String RESPONSE_ACTION_UPGRADE = "doctor.response.action.upgrade";

	private Context context;
	public BrocastManage(Context context){
		this.context = context;
	}

	/* brocast相关 */
	public final static String REFRESHBYHAND = "refreshByHand"; // 是否手动刷新数据，跟主页面相匹配，匹配成功则进行刷型
	public final static String REQUESTCODE = "requestCode"; // 请求码
	public final static String RESPONSECODE = "responseCode"; // 请求状态码
	public final static String RESPONSEJSON = "responseJson"; // 请求状态码对应的文字描述
	public final static String REQUESTSTATUS = "requestStatus"; // 是否异常，true-请求，返回数据均正常，支持做进一步业务判断，false - 服务器或者数据回传异常

	/**
	 * reqStatus false means the server reply was missing or unreadable. In that case resCode and
	 * resDesc hold whatever the caller filled in.
	 */
	public void sendReqRes(String reqCode, boolean refreshByHand,
			boolean reqStatus, String resCode, String resDesc) {
		Intent i = new Intent(RESPONSE_ACTION_BROCAST);
		// Setting the package limits delivery to receivers inside this app rather than any app
		// registered for the action.
		i.setPackage(context.getPackageName());
		i.putExtra(REQUESTCODE, reqCode);
		i.putExtra(RESPONSEJSON, resDesc);
		i.putExtra(REQUESTSTATUS, reqStatus);
		i.putExtra(REFRESHBYHAND, refreshByHand);
		i.putExtra(RESPONSECODE, resCode);
		context.sendBroadcast(i);
	}


	/* upgrade相关 */
	public final static String UPGRADE_STATUS = "upgradeStatus";

	public void sendUpgrade(int status){
		Intent i = new Intent(RESPONSE_ACTION_UPGRADE);
		i.setPackage(context.getPackageName());
		i.putExtra(UPGRADE_STATUS, status);
		context.sendBroadcast(i);
	}
}
