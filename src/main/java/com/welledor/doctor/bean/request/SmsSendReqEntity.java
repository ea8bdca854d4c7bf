/*
 * Request to send a text message to the mobile number set here, which is null until set.
 */
package com.welledor.doctor.bean.request;

/**
 * 发送验证短信
 *
 */
public class SmsSendReqEntity extends BaseReqEntity {
	public SmsSendReqEntity(){
		requestUrl = "Sms/send";
	}

	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
