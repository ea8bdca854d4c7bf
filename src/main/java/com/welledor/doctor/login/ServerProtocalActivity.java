/*
 * Shows a document in a WebView whose address and title come from Intent extras set by
 * startWindow. The overload without a title supplies a default one. initWidgetAciotns sets the
 * title bar, wires the back button, and loads the url after NetUtils.serverUrl has applied any
 * doctor.server override.
 */
package com.welledor.doctor.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.common.utils.NetUtils;

/**
 * 协议页面：显示给定地址的协议内容
 */
public class ServerProtocalActivity extends BaseComActivity {

    public static void startWindow(Activity context, String url) {
        startWindow(context, url, "服务协议");
    }

    public static void startWindow(Activity context, String url, String title) {
        Intent intent = new Intent(context, ServerProtocalActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_protocal;
    }

    @Override
    protected void initWidgetAciotns() {
        getTextView(R.id.toptitlebar_tv_title).setText(getIntent().getStringExtra("title"));
        getImageView(R.id.toptitlebar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        WebView webView = findViewById(R.id.wv_serverprotocal);
        // Passing the url through serverUrl sends these pages to the same host as the POST
        // requests whenever the override is set.
        webView.loadUrl(NetUtils.serverUrl(getIntent().getStringExtra("url")));
    }
}
