/*
 * Keeps the current user's name and avatar in one in-memory singleton, while the user id is read
 * fresh from the saved login JSON on each call. getUserId parses that JSON with GJsonUtil into
 * LoginRespEntity and returns its mobile number. Name and avatar are plain fields that start null
 * and are never persisted here.
 */
package com.welledor.doctor.login;

import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;

/**
 * 当前用户（内存中）：姓名、头像；用户id为登录手机号
 */
public class UserInfo {

    private static UserInfo instance;

    private String name;
    private String avatar;

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    /** 用户id：保存的登录信息中的手机号，没有登录信息返回"" */
    public String getUserId() {
        String json = ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), "");
        LoginRespEntity entity = GJsonUtil.jsonToBean(json, LoginRespEntity.class);
        // A null entity or a null mobile gives "", so this method never returns null.
        return entity == null || entity.getMobile() == null ? "" : entity.getMobile();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
