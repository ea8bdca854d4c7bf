/*
 * Ends the session from any Context by blanking the saved account info and clearing the cached
 * name and avatar, then reopening PrivacyPolicyActivity.
 */
package com.welledor.doctor;

import android.content.Context;
import android.content.Intent;

import com.welledor.doctor.bean.response.LoginStatusRespEntity;
import com.welledor.doctor.login.PrivacyPolicyActivity;
import com.welledor.doctor.login.UserInfo;

public class BaseActivity {

    /**
     * 退出登录：清除保存的登录信息，回到应用启动界面
     */
    public static void logout(Context context) {
        LoginStatusRespEntity.setAccountInfo("");
        UserInfo.getInstance().setName(null);
        UserInfo.getInstance().setAvatar(null);
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the old back
        // stack, so Back cannot return to logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
