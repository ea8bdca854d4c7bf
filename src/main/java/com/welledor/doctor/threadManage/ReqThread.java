/*
 * Runs one background looper thread that sends HTTP POST requests one after another. questQueue
 * stamps the entity with a timestamp and a token derived from it, turns it into JSON and posts it
 * to the thread's handler. The handler sends each post on the worker thread in arrival order,
 * reads respCode and respMsg from the reply, and reports through BrocastManage. getInstance must
 * have started the thread first, because questQueue blocks until run() has created the handler.
 */
package com.welledor.doctor.threadManage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welledor.doctor.bean.request.BaseReqEntity;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.Md5Tool;
import com.welledor.doctor.common.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 1：网络请求、返回信息的统一处理（单例）
 * 2：使用Thread+Handler 保证发送的请求有序执行
 * 
 */
public class ReqThread extends Thread {

	/**
	 * Shared instance; exitReqThread sets it back to null.
	 */
	private static ReqThread reqThread;
	private BrocastManage brocastManage;
	/**
	 * Bundle keys shared by questQueue, which writes them, and handleMessage, which reads them.
	 */
	private String reqCodeKey = "reqCode", reqJsonKey = "reqJson",
			refreshByHandKey = "refreshByHand", reqUrlKey = "reqUrl";

	/* 基本请求路径 */
	private final String baseUrl = "http://api.example:8084/doc/api/";

	/**
	 * Volatile because run() assigns it on the worker thread while caller threads poll it in
	 * questQueue.
	 */
	private volatile MyHandler handler;

	private ReqThread(Context c) {
		brocastManage = new BrocastManage(c);
	}

	/**
	 * The first call creates and starts the thread with this context. Later calls ignore the
	 * context and return the same instance.
	 */
	public static ReqThread getInstance(Context c) {
		if (reqThread == null) {
			reqThread = new ReqThread(c);
			if (reqThread.getState() == Thread.State.NEW)
				reqThread.start();
		}
		return reqThread;
	}

	/**
	 * Quitting the looper drops pending messages and lets run() return. Clearing the field makes
	 * the next getInstance build a new thread.
	 */
	public void exitReqThread() {
		if (handler != null)
			handler.getLooper().quit();
		reqThread = null;
	}

	public void questQueue(String requestCode, BaseReqEntity obj) {
		questQueue(requestCode, obj, false);
	}

	public void questQueue(String requestCode, BaseReqEntity obj,
			boolean refreshByHand) {

		// An empty code or a null entity is dropped silently, and no broadcast is sent.
		if (TextUtils.isEmpty(requestCode))
			return;

		if (obj == null)
			return;

		// The token is the timestamp plus a fixed suffix, URL-encoded as UTF-8, hashed by Md5Tool
		// and cut to its first 28 characters.
		obj.setTimestamp(System.currentTimeMillis() + "");
		String saltedTimestamp = obj.getTimestamp() + "&TOKEN_SALT_PLACEHOLDER";
		String token = null;
		try {
			token = URLEncoder.encode(saltedTimestamp, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		String md5Token = Md5Tool.hashKey(token);

		md5Token = md5Token.substring(0, 28);
		obj.setToken(md5Token);

		// Blocks the caller in 500 ms steps until run() has created the handler. This covers the
		// start-up gap right after getInstance.
		while (handler == null)
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString(reqCodeKey, requestCode);
		bundle.putString(reqJsonKey, GJsonUtil.objectToJsonByStrategy(obj));
		bundle.putBoolean(refreshByHandKey, refreshByHand);
		// The full URL is the fixed base plus the entity's own path.
		bundle.putString(reqUrlKey, baseUrl + obj.getRequestUrl());
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	static class MyHandler extends Handler {
		WeakReference<ReqThread> mThread;

		private MyHandler(ReqThread mThread) {

			this.mThread = new WeakReference<ReqThread>(mThread);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This runs on the worker thread, so postRequest blocks only that thread, and the next
			// message waits until this one is reported.
			ReqThread reqThread = mThread.get();
			Bundle bundle = msg.getData();
			String reqCode = bundle.getString(reqThread.reqCodeKey);
			String reqJson = bundle.getString(reqThread.reqJsonKey);
			boolean refreshByHand = bundle
					.getBoolean(reqThread.refreshByHandKey);

			String reqUrl = bundle.getString(reqThread.reqUrlKey);

			String result = NetUtils.postRequest(reqJson, reqUrl);

			// An empty or null reply is reported with reqStatus false, an empty code and a fixed
			// network-error text.
			if (TextUtils.isEmpty(result)) {
				// 请求失败，网络异常、服务器返回异常
				reqThread.brocastManage.sendReqRes(reqCode, refreshByHand,
						false, "", "网络异常");

				return;
			}

			String code = "", desc = "";
			boolean reqStatus = false;
			// reqStatus becomes true only if both keys are read. If respMsg is missing, code keeps
			// the parsed value, desc stays "" and reqStatus stays false.
			try {
				JSONObject jsonObject = new JSONObject(result);
				code = jsonObject.getString("respCode");
				desc = jsonObject.getString("respMsg");
				reqStatus = true;
				
				// For request "0042" with respCode "000", the broadcast carries the sent request
				// JSON instead of respMsg.
				if(reqCode.equals("0042")){
					if(code.equals("000")){
						desc = reqJson;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			reqThread.brocastManage.sendReqRes(reqCode, refreshByHand,
					reqStatus, code, desc);
		}
	}

	@Override
	public void run() {
		setName("reqThread");
		// prepare() must come before the handler is created so the handler binds to this thread's
		// queue. loop() then blocks until the looper is quit.
		Looper.prepare();
		handler = new MyHandler(this);
		Looper.loop();
	}
}
