/*
 * Picks the first real screen from the saved account. Doctors with audit status above 2 and a
 * delTag other than 1 go to the main screen; all others go to phone verification.
 */
package com.welledor.doctor;

import android.app.Activity;
import android.os.Bundle;

import com.welledor.doctor.bean.response.LoginStatusRespEntity;
import com.welledor.doctor.login.Register_step1Activity;
import com.welledor.doctor.main.MainActivity;

/**
 * 启动：审核通过的医生进入主界面，其他人进入手机号验证
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginStatusRespEntity account = LoginStatusRespEntity.getInstance();
        // 与 Register_step1Activity 相同：0、1 待完善资料，2 审核中，其余为审核通过
        if (account.getAuditStatus() > 2 && account.getDelTag() != 1) {
            MainActivity.startWindow(this);
        } else {
            Register_step1Activity.startWindow(this);
        }
        // Finishing here removes the splash, so Back from the next screen leaves the app instead
        // of returning to it.
        finish();
    }
}
