/*
 * Base for the app's screens. onCreate sets the subclass layout and then runs initView and
 * initWidgetAciotns in that order, so views exist before listeners are attached. A subclass that
 * calls registerReceiver gets each matching broadcast passed to handleReceiver. The saved action
 * list lets onResume register again after onPause has dropped the receiver, so broadcasts arrive
 * only while the screen is in the foreground. Typed findViewById helpers save casts, and one
 * loading dialog at a time is tracked in mPostingdialog.
 */
package com.welledor.doctor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledor.doctor.common.base.CCPClearEditText;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.dialog.ECProgressDialog;

/**
 * 界面基类：布局、控件查找、请求结果广播、加载与提示对话框
 */
public abstract class BaseComActivity extends Activity {

    protected Context mContext;
    private ECProgressDialog mPostingdialog;
    private BroadcastReceiver internalReceiver;
    private String[] receiverActions;

    protected abstract int getLayoutId();

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initWidgetAciotns() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        initView(savedInstanceState);
        initWidgetAciotns();
    }

    /**
     * 注册广播，结果交给handleReceiver；界面暂停时注销，恢复时重新注册
     */
    protected void registerReceiver(String[] actions) {
        // The actions are saved before the early return so that onResume can rebuild the filter
        // from them. A call made while a receiver is live changes the saved list but not the live
        // filter.
        receiverActions = actions;
        // Stops a second registration, for example when a subclass registers in onCreate and the
        // first onResume then calls this again.
        if (internalReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        internalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(context, intent);
            }
        };
        // From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from inside this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(internalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(internalReceiver, filter);
        }
    }

    /**
     * Ignores broadcasts by default; subclasses override it to act on the actions they registered.
     */
    protected void handleReceiver(Context context, Intent intent) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (receiverActions != null) {
            registerReceiver(receiverActions);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the field to null after unregistering lets the next onResume pass the guard in
        // registerReceiver and register again.
        if (internalReceiver != null) {
            unregisterReceiver(internalReceiver);
            internalReceiver = null;
        }
    }

    protected void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through back(), so a subclass overrides one method to change what leaving the
        // screen does.
        back();
    }

    public TextView getTextView(int id) {
        return findViewById(id);
    }

    public ImageView getImageView(int id) {
        return findViewById(id);
    }

    public Button getButton(int id) {
        return findViewById(id);
    }

    public EditText getEditText(int id) {
        return findViewById(id);
    }

    public EditText getEditText(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * 设置行内文本控件的内容
     */
    public TextView setTextViewContent(String content, View parent, int id) {
        // Searches inside parent rather than the whole activity, so the same id can be set in each
        // inflated row. It throws if parent has no view with that id.
        TextView textView = parent.findViewById(id);
        textView.setText(content);
        return textView;
    }

    public CCPClearEditText getCCPEditText(int id) {
        return findViewById(id);
    }

    public RelativeLayout getRelativeLayout(int id) {
        return findViewById(id);
    }

    public LinearLayout getLinearLayout(int id) {
        return findViewById(id);
    }

    public void showCommonProcessDialog() {
        showCommonProcessDialog("正在加载,请稍候...");
    }

    public void showCommonProcessDialog(String context) {
        // Any dialog still open is closed first, so repeated calls leave only the newest one
        // showing.
        dismissCommonPostingDialog();
        mPostingdialog = new ECProgressDialog(this, context);
        mPostingdialog.show();
    }

    public void dismissCommonPostingDialog() {
        if (mPostingdialog != null && mPostingdialog.isShowing()) {
            mPostingdialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so each show call builds a
        // fresh dialog.
        mPostingdialog = null;
    }

    public void showAlertDialog(Context context, String msg) {
        ECAlertDialog.buildPositiveAlert(context, msg, null).show();
    }
}
