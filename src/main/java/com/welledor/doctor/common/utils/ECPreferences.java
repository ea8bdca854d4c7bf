/*
 * Writes string settings, keyed by ECPreferenceSettings, into the private "accountInfo"
 * preferences file.
 */
package com.welledor.doctor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welledor.doctor.DemoApplication;

/**
 * 本地设置的读写，与注册时保存登录信息用同一个文件"accountInfo"
 */
public class ECPreferences {

    public static SharedPreferences getSharedPreferences() {
        // Looked up on each call through the application instance, so no Activity context is
        // needed.
        return DemoApplication.instance().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
    }

    /**
     * 保存设置
     * @param commit true同步写入，false异步写入
     */
    public static void savePreference(ECPreferenceSettings setting, String value, boolean commit) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(setting.getId(), value);
        if (commit) {
            // commit blocks until the write is done and returns a result that is ignored here.
            // apply returns at once.
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
