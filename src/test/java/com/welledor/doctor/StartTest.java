/*
 * Covers the app's first run: the privacy screen leading through the splash to the phone check, a
 * new phone receiving a code and reaching the profile form, an empty phone and a wrong code being
 * refused, and an approved doctor reaching the main screen. Tests start from AppTestBase helpers
 * and check both the screens and the test server's records.
 */
package com.welledor.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welledor.doctor.bean.response.LoginStatusRespEntity;
import com.welledor.doctor.login.PrivacyPolicyActivity;
import com.welledor.doctor.login.Register_step1Activity;
import com.welledor.doctor.login.Register_step2Activity;
import com.welledor.doctor.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: privacy screen, phone check, registration of a new phone, and the approved doctor's main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void agreeingLeadsThroughSplashToThePhoneCheck() {
        // On a fresh start, the first screen shown is the privacy policy.
        Activity privacy = startApp();
        assertTrue(privacy instanceof PrivacyPolicyActivity);
        privacy.findViewById(R.id.tv_privacypolicy_agree).performClick();
        Activity splash = next(privacy);
        assertTrue(splash instanceof SplashActivity);
        // The splash hands on to the phone check, since no doctor has signed in yet.
        assertTrue(next(splash) instanceof Register_step1Activity);
    }

    @Test
    public void newPhoneGetsACodeIsLoggedInAndFillsItsProfile() {
        Register_step1Activity step1 = phoneCheck("13912345678");
        // peekNextStartedActivity leaves the intent queued, so next can still take it.
        waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
        assertTrue(next(step1) instanceof Register_step2Activity);
        // A newly created account reports auditStatus 0 and is sent to the profile form.
        assertEquals(0, LoginStatusRespEntity.getInstance().getAuditStatus());
        assertEquals("13912345678", server.state().find("doctors", "mobile", "13912345678").get("mobile").getAsString());
    }

    @Test
    public void wrongCodeAndEmptyPhoneAreRefused() {
        // Starts step 1 directly with an empty intent, so no phone is prefilled.
        Register_step1Activity step1 = start(Register_step1Activity.class, new Intent());
        step1.findViewById(R.id.register_tv_sendValidateCode).performClick();
        // Asking for a code with no phone number is refused before any request is sent.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) step1.findViewById(R.id.register_et_mobile)).setText("13912345679");
        // 没有通用码：未取短信验证码时，什么码都不放行；取了以后，只认短信里的码
        ((EditText) step1.findViewById(R.id.register_et_validateCode)).setText("980848");
        // Ticks the agreement so that only the code check can refuse the confirm.
        step1.findViewById(R.id.tv_register1_agree).performClick();
        step1.findViewById(R.id.register_btn_confirm).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        step1.findViewById(R.id.register_tv_sendValidateCode).performClick();
        waitFor(() -> server.state().smsCode("13912345679") != null);
        ((EditText) step1.findViewById(R.id.register_et_validateCode)).setText("980848".equals(server.state().smsCode("13912345679")) ? "111111" : "980848");
        step1.findViewById(R.id.register_btn_confirm).performClick();
        assertEquals("输入的短信验证码不正确,请核对后重新输入!", ShadowToast.getTextOfLatestToast());
        // A refused confirm starts no next screen.
        assertEquals(null, shadowOf(step1).peekNextStartedActivity());
    }

    @Test
    public void approvedDoctorOpensTheMainScreenOnBothTabs() {
        // The approved seeded doctor lands on the workbench tab, and the 个人中心 tab shows the
        // doctor's name.
        MainActivity main = startAsDoctor();
        assertTrue(main.findViewById(R.id.tv_workbench_scheduling).isShown());
        main.findViewById(R.id.tv_main_my).performClick();
        assertEquals("李明", ((TextView) main.findViewById(R.id.tv_my_name)).getText().toString());
    }
}
