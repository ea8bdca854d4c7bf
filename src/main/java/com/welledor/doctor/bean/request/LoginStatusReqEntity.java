/*
 * Request body for checking a phone number's account state. It carries the phone, login date, OS
 * version and app version. Subclasses reuse these fields and replace requestUrl.
 */
package com.welledor.doctor.bean.request;

/**
 * 账号状态查询
 *
 */
public class LoginStatusReqEntity extends BaseReqEntity {

	public LoginStatusReqEntity(){
		requestUrl = "DocLogin/status";
	}

	private String mobilePhone;

	private String loginDate;

	private String osVersoin;

	private String softVersion;

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	public void setOsVersoin(String osVersoin) {
		this.osVersoin = osVersoin;
	}

	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}
}
