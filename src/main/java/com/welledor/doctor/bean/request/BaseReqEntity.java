/*
 * Fields shared by every request. Each subclass sets requestUrl in its constructor, and callers
 * set timestamp and token before sending.
 */
package com.welledor.doctor.bean.request;

/**
 * 请求实体基类：请求路径（不随请求内容发送）、时间戳与令牌
 */
public class BaseReqEntity {

	protected transient String requestUrl;

	private String timestamp;

	private String token;

	public String getRequestUrl() {
		return requestUrl;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
