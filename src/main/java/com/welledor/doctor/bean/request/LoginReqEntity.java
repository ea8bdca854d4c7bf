package com.welledor.doctor.bean.request;

/**
 * 登录
 *
 */
public class LoginReqEntity extends BaseReqEntity {

	public LoginReqEntity(){
		requestUrl = "DocLogin/login";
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
