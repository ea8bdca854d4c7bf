/*
 * Result screen shown after a registration is submitted. It has a title bar whose back arrow is
 * hidden and whose right-hand button becomes a close button, plus a notice that the account can
 * only be used after review. The layout comes from getLayoutId(), the views are bound in initView,
 * and the tip text is set in initWidgetAciotns.
 */
package com.welledor.doctor.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;

/**
 * 提交注册结果
 */
public class RegisterSuccessActivity extends BaseComActivity implements View.OnClickListener {
    
    TextView tvImportantTip;

    //标题
    TextView tvTitle;

    ImageView btnBack;

    Button btnExit;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_success;
    }

    /**
     * 启动窗体
     * 
     * @param context
     */
    public static void startWindow(Activity context) {
        Intent intent = new Intent(context, RegisterSuccessActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    protected void initView(Bundle savedInstanceState) {
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnExit = getButton(R.id.toptitlebar_btn_right);

        tvImportantTip = getTextView(R.id.tv_registersuccess_importantTip);

        // Back is hidden, so the title bar's right-hand button, relabelled as close, is the exit
        // this screen offers.
        btnBack.setVisibility(View.GONE);
        tvTitle.setText("注册结果");
        btnExit.setVisibility(View.VISIBLE);
        btnExit.setText("关闭");
        btnExit.setOnClickListener(this);
    }

    @Override
    protected void initWidgetAciotns() {

        // Html.fromHtml renders only the "重要提示：" prefix in red; the rest stays in the view's
        // default colour.
        tvImportantTip.setText(Html.fromHtml("<font color=#FF0000 >重要提示：</font>"
                + "审核通过后才能正常使用。我们将会尽快审核您的资料，审核完成后将会发送短信提醒，请耐心等待。"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_right:
                back();
                break;
        }
    }
}
