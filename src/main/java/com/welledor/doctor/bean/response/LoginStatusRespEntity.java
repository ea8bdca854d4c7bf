/*
 * Keeps the current account status as one cached instance, backed by a JSON string in private
 * SharedPreferences. getInstance parses that string with Gson on first use and then returns the
 * same object. It keeps doing so until setAccountInfo stores a new string and clears the cache, so
 * the next getInstance call reads storage again. Both static methods are synchronized on the
 * class, so they run one at a time.
 */
package com.welledor.doctor.bean.response;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welledor.doctor.DemoApplication;

import java.io.Serializable;

/**
 * 描述： 账号登录状态实体
 */
public class LoginStatusRespEntity implements Serializable {
    /**
     * Key under which the JSON string is stored in the "accountInfo" preferences file. getInstance
     * and setAccountInfo must use the same key and the same file.
     */
    public static final String PER_ACCOUNT_MODEL = "per_account_model";
    /**
     * This field is static, so Java serialization skips it, and every caller in the process shares
     * it.
     */
    private static LoginStatusRespEntity accountInfo;

    private String userName;//姓名
    private int userStatus;//1：医生接单状态    2:不接单状态
    private String balance;//余额
    private String amWorkStartTime; //上午开始时间
    private String amWorkEndTime;//上午结束时间
    private String pmWorkStartTime;//下午开始时间
    private String pmWorkEndTime;//下午结束时间
    private String eveningWorkStartTime;//晚上开始时间
    private String eveningWorkEndTime;//晚上结束时间
    private int auditStatus; //查询审核：1 审核状态，2 未审核状态，3审核未通过
    private int delTag;
    private String failureReason;//不通过原因
    private String userSig;//im用户签名
    private String userSigExpireTime;

    public synchronized static LoginStatusRespEntity getInstance() {

        // When nothing is stored, the default "" reaches Gson, which returns null for empty input.
        // The check below then builds an empty instance with null strings and zero status codes.
        // Malformed JSON makes Gson throw instead, and the cache stays null.
        if (null == accountInfo) {
            SharedPreferences preferences = DemoApplication.instance().getSharedPreferences("accountInfo", Activity.MODE_PRIVATE);
            String info = preferences.getString(PER_ACCOUNT_MODEL, "");
            // Gson fills only the fields whose JSON keys match the field names. Fields with
            // missing keys stay null or 0.
            accountInfo = new Gson().fromJson(info, LoginStatusRespEntity.class);
            if (null == accountInfo) {
                accountInfo = new LoginStatusRespEntity();
            }
        }
        // Returns the shared cached object, not a copy. Any setter call on it is seen by every
        // later getInstance caller until setAccountInfo clears the cache.
        return accountInfo;
    }

    /**
     * Stores the raw JSON string as given and drops the cache. Setters called on an instance
     * change only memory, not the stored string. Synchronized with getInstance, so a parse of the
     * old string cannot refill the cache after it is dropped.
     */
    public synchronized static void setAccountInfo(String json) {
        SharedPreferences preferences = DemoApplication.instance().getSharedPreferences("accountInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PER_ACCOUNT_MODEL, json);
        // commit writes to storage before it returns, on the calling thread.
        editor.commit();
        accountInfo = null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAmWorkStartTime() {
        return amWorkStartTime;
    }

    public void setAmWorkStartTime(String amWorkStartTime) {
        this.amWorkStartTime = amWorkStartTime;
    }

    public String getAmWorkEndTime() {
        return amWorkEndTime;
    }

    public void setAmWorkEndTime(String amWorkEndTime) {
        this.amWorkEndTime = amWorkEndTime;
    }

    public String getPmWorkStartTime() {
        return pmWorkStartTime;
    }

    public void setPmWorkStartTime(String pmWorkStartTime) {
        this.pmWorkStartTime = pmWorkStartTime;
    }

    public String getPmWorkEndTime() {
        return pmWorkEndTime;
    }

    public void setPmWorkEndTime(String pmWorkEndTime) {
        this.pmWorkEndTime = pmWorkEndTime;
    }

    public String getEveningWorkStartTime() {
        return eveningWorkStartTime;
    }

    public void setEveningWorkStartTime(String eveningWorkStartTime) {
        this.eveningWorkStartTime = eveningWorkStartTime;
    }

    public String getEveningWorkEndTime() {
        return eveningWorkEndTime;
    }

    public void setEveningWorkEndTime(String eveningWorkEndTime) {
        this.eveningWorkEndTime = eveningWorkEndTime;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getDelTag() {
        return delTag;
    }

    public void setDelTag(int delTag) {
        this.delTag = delTag;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}
