/*
 * Names the string keys under which ECPreferences stores local settings.
 */
package com.welledor.doctor.common.utils;

/**
 * 本地保存的设置项（键名）
 */
public enum ECPreferenceSettings {

    /** 登录信息（LoginRespEntity的json串），与LoginStatusRespEntity.PER_ACCOUNT_MODEL同一键 */
    SETTINGS_LOGININFO("per_account_model"),
    /** 自动登录标记，退出登录时清空 */
    SETTINGS_REGIST_AUTO("settings_regist_auto"),
    /** 已下载的升级包路径 */
    SETTINGS_UPGRADE_APK_NAME("settings_upgrade_apk_name");

    /**
     * The key actually written. Changing it orphans values already saved under the old key.
     */
    private final String id;

    ECPreferenceSettings(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
