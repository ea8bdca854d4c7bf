/*
 * Shows the consent text for the service agreement and privacy policy before the app starts, with
 * two tappable ranges that open ServerProtocalActivity. Acceptance is stored as the string "yes"
 * under POLICY_FLAG in the "policy_agree_flag" preferences. onCreate reads that value, and if it
 * is already set the screen closes itself and opens SplashActivity, so it appears only until the
 * user agrees. Tapping agree writes the value and takes the same route, while cancel just closes
 * the screen without storing anything.
 */
package com.welledor.doctor.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.welledor.doctor.DemoApplication;
import com.welledor.doctor.R;
import com.welledor.doctor.SplashActivity;

/**
 * 隐私政策
 */

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener {

    /**
     * Preference key for the agreement. onCreate and agree() must use the same key and file name,
     * or the skip check never sees the stored answer.
     */
    private static final String POLICY_FLAG = "policy_flag";
    private TextView btnCancel;
    private TextView btnAgree;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        btnCancel = findViewById(R.id.tv_privacypolicy_cancel);
        btnCancel.setOnClickListener(this);
        btnAgree = findViewById(R.id.tv_privacypolicy_agree);
        btnAgree.setOnClickListener(this);

        tvContent = findViewById(R.id.tv_privacypolicy_content);
        SpannableStringBuilder spanBul = new SpannableStringBuilder();
        spanBul.append("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向您提供即时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在“设置”中查看、变更、删除个人信息并管理您的授权。您可阅读《掌上诊室互联网医疗平台注册及服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");
        // Offsets are character indexes into the text above: 112–132 and 133–139 are the two
        // linked ranges. The colour spans reuse the same pairs, so any edit to the text means
        // moving all four pairs together.
        spanBul.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // 在这里处理点击事件,比如跳转到新的Activity
                ServerProtocalActivity.startWindow(PrivacyPolicyActivity.this,"http://protocol.example/protocal/doc.html");
            }
        }, 112, 132, 33);

        spanBul.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // 在这里处理点击事件,比如跳转到新的Activity
                ServerProtocalActivity.startWindow(PrivacyPolicyActivity.this, "http://protocol.example/protocal/privacyPolicy.html","隐私政策");
            }
        }, 133, 139, 33);
        // These spans only add colour; the ClickableSpans make the text tappable. The ranges must
        // match theirs so that the coloured text is exactly the text that responds to taps.
        spanBul.setSpan(new ForegroundColorSpan(Color.parseColor("#ff169aff")), 112, 132, 33);
        spanBul.setSpan(new ForegroundColorSpan(Color.parseColor("#ff169aff")), 133, 139, 33);

        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spanBul);

        // Mode 0 is Context.MODE_PRIVATE. Any stored value other than "yes" keeps this screen
        // open, including the "" default on a first launch.
        SharedPreferences sharedPre = DemoApplication.instance()
                .getSharedPreferences("policy_agree_flag", 0);
        String flag = sharedPre.getString(POLICY_FLAG, "");
        if (flag.equals("yes")) {
            finish();
            startActivity(new Intent(this, SplashActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacypolicy_cancel:
                finish();
                break;
            case R.id.tv_privacypolicy_agree:
                agree();
                break;
        }
    }

    private void agree() {
        SharedPreferences sharedPre = DemoApplication.instance()
                .getSharedPreferences("policy_agree_flag", 0);
        SharedPreferences.Editor e = sharedPre.edit();
        e.putString(POLICY_FLAG, "yes");
        // commit() writes synchronously before the screen is left, so the check in onCreate on the
        // next launch already sees "yes".
        e.commit();
        finish();
        startActivity(new Intent(this, SplashActivity.class));
    }
}
