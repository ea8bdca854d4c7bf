/*
 * Login request with the same fields as the status query. The parent constructor runs first, so
 * this path replaces the status path.
 */
package com.welledor.doctor.bean.request;

/**
 * 登录（新手机号建账号），内容与账号状态查询相同
 *
 */
public class LoginReqEntity extends LoginStatusReqEntity {

	public LoginReqEntity(){
		requestUrl = "DocLogin/login";
	}
}
