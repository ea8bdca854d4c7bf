/*
 * Runs the first registration step: the user enters a mobile number, requests an SMS code, types
 * it in and ticks the agreement before continuing. Every server call is queued on ReqThread with a
 * request code. The reply arrives as a "doctor.response.action.brocast" broadcast, which
 * handleReceiver routes by code: "0048" delivers the SMS code and starts a countdown, "0002"
 * returns the account's audit status, and "0001" is the login call made when the status query does
 * not return "000". A successful "0001" reply, or a status of 0 or 1, opens
 * Register_step2Activity. A countdown thread posts ticks to MyHandler, which updates the send
 * button on the UI thread.
 */
package com.welledor.doctor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.LoginReqEntity;
import com.welledor.doctor.bean.request.LoginStatusReqEntity;
import com.welledor.doctor.bean.request.SmsSendReqEntity;
import com.welledor.doctor.bean.response.LoginStatusRespEntity;
import com.welledor.doctor.common.base.CCPClearEditText;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.DateUtil;
import com.welledor.doctor.common.utils.StrUtil;
import com.welledor.doctor.common.utils.UnitTransferUtil;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * 填写手机号验证码步骤(步骤1)
 */

public class Register_step1Activity extends BaseComActivity implements View.OnClickListener {

    /**
     * The agreement checkbox is a text view. Its tag holds 0 (unticked) or 1 (ticked) and is the
     * only record of the choice, read by agree() and confirm().
     */
    TextView tvAgree;
    TextView tvServerPotocal;
    TextView tvPrivatePotocal;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_step1;
    }

    /**
     * 启动窗体
     *
     * @param context
     */
    public static void startWindow(Activity context) {
        Intent intent = new Intent(context, Register_step1Activity.class);
        context.startActivity(intent);
    }

    //标题
    TextView tvTitle;

    ImageView btnBack;

    //手机号
    CCPClearEditText etMobile;

    //验证码
    CCPClearEditText etValidateCode;

    TextView tvSendValidateCode;

    Button btnConfrim;
    /**
     * Bundle key and message what-code shared by RefreshThread and MyHandler for countdown ticks.
     */
    private final String numberKey = "number";
    private final int refreshRequest = 34;

    private RefreshThread refreshThread;
    /**
     * exitRefresh sets this to stop the countdown loop. Nothing here resets it to false.
     */
    private boolean exitFlag = false;

    /**
     * The countdown thread waits on this lock between ticks, so exitRefresh can wake it with
     * notify instead of waiting out the full second.
     */
    private static final Object syncObject = new Object();

    private MyHandler updateUIHandler;


    @Override
    protected void initView(Bundle savedInstanceState) {

        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        etMobile = getCCPEditText(R.id.register_et_mobile);
        etValidateCode = getCCPEditText(R.id.register_et_validateCode);

        tvSendValidateCode = getTextView(R.id.register_tv_sendValidateCode);
        tvServerPotocal=getTextView(R.id.tv_register1_serverPotocal);
        tvPrivatePotocal=getTextView(R.id.tv_register1_privatePotocal);
        tvAgree=getTextView(R.id.tv_register1_agree);

        btnConfrim = getButton(R.id.register_btn_confirm);

        tvTitle.setText("执业医师认证");

        tvSendValidateCode.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnConfrim.setOnClickListener(this);

        // Created on the UI thread, so messages posted from RefreshThread are handled there.
        updateUIHandler = new MyHandler(this);
        tvAgree.setOnClickListener(this);
        // Starts unticked. agree() and confirm() parse this tag as an integer, so it has to be set
        // before any click.
        tvAgree.setTag(0);
        setAgreeStyle(R.drawable.gou_unselect);
        tvServerPotocal.setOnClickListener(this);
        tvPrivatePotocal.setOnClickListener(this);
    }

    @Override
    protected void initWidgetAciotns() {

    }

    private void setAgreeStyle(int srcID) {

        // setCompoundDrawables draws using the drawable's own bounds, so they are set to an 18dp
        // square first.
        Drawable drawableDown = getResources().getDrawable(srcID);
        drawableDown.setBounds(0, 0, UnitTransferUtil.dip2px(this, 18),
                UnitTransferUtil.dip2px(this, 18));
        tvAgree.setCompoundDrawables(drawableDown, null, null, null);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Registers for the response broadcast each time the screen resumes; handleReceiver
        // processes what arrives.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.register_btn_confirm:
                confirm();
                break;
            case R.id.register_tv_sendValidateCode:
                SendValidateCode();
                break;
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.tv_register1_agree:
                agree();
                break;
            case R.id.tv_register1_privatePotocal :
                ServerProtocalActivity.startWindow(Register_step1Activity.this,"http://protocol.example/protocal/privacyPolicy.html");
                break;
            case R.id.tv_register1_serverPotocal:
                ServerProtocalActivity.startWindow(Register_step1Activity.this,"http://protocol.example/protocal/doc.html");
                break;
        }

    }

    private void agree(){
        // Toggles the tag between 1 and 0 and swaps the tick icon to match.
        int state = Integer.valueOf(tvAgree.getTag().toString());
        if(state==1){
            setAgreeStyle(R.drawable.gou_unselect);
            tvAgree.setTag(0);
        }else{
            setAgreeStyle(R.drawable.gou_select);
            tvAgree.setTag(1);
        }

    }

    /**
     * Holds the body of a successful "0048" reply. It stays empty until an SMS has been sent, and
     * confirm() treats empty as "no code requested yet".
     */
    private String sysValidateCode = "";

    private void confirm() {

        String mobile = etMobile.getText().toString().trim();
        String valiCode = etValidateCode.getText().toString().trim();

        // Checks run in this order, and each failure shows one toast and stops: valid number, code
        // requested, code entered, code matches the stored one, agreement ticked. Only after all
        // of them pass is the status query sent.
        if (!inputValidate()) {
            return;
        }

        if(TextUtils.isEmpty(sysValidateCode)){
            ToastUtil.showMessage("请先获取验证码");
            return;
        }

        if(TextUtils.isEmpty(valiCode)){
            ToastUtil.showMessage("请输入验证码");
            return;
        }else{

            // The entered code is compared on the device with the code kept from the SMS reply,
            // before any request is made.
            if(!valiCode.equals(sysValidateCode)){
                ToastUtil.showMessage("输入的短信验证码不正确,请核对后重新输入!");
                return;
            }
        }

        int state = Integer.valueOf(tvAgree.getTag().toString());
        if(state==0){
            ToastUtil.showMessage("请先同意并接受服务协议!");
            return;
        }
        // This dialog is dismissed by handleReceiver on a failed request, on a "000" status reply,
        // or on the "0001" reply.
        showCommonProcessDialog();

        //	查询当前手机注册状态
        LoginStatusReqEntity reqEntity = new LoginStatusReqEntity();
        reqEntity.setMobilePhone(mobile);
        reqEntity.setLoginDate(DateUtil.sFormatNowDate(new Date()));

        reqEntity.setOsVersoin(Build.VERSION.RELEASE);
        reqEntity.setSoftVersion("1.13");

        // Queues the registration-status query under "0002". The result arrives later through
        // handleReceiver, not as a return value.
        ReqThread.getInstance(getApplicationContext()).questQueue("0002", reqEntity);

    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {

        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean status = intent.getBooleanExtra("requestStatus", false);
            final String jsonString = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");

            // Broadcasts for any other request code are ignored by this screen.
            if(!requestCode.equals("0002") && !requestCode.equals("0001")&& !requestCode.equals("0048")){
                return;
            }

            //错误响应处理
            if (status == false) {

                dismissCommonPostingDialog();

                final ECAlertDialog dialog = ECAlertDialog.buildPositiveAlert(
                        Register_step1Activity.this, jsonString, null);
                dialog.show();
                return;
            }

            if(requestCode.equals("0048")){
                //发送短信回来了
                //取消发送等待中
                dismissCommonPostingDialog();

                // Any response code other than "000" counts as a failed send, so the button is
                // re-enabled for an immediate retry.
                if(!responseCode.equals("000")){
                    tvSendValidateCode.setEnabled(true);
                    ECAlertDialog dialog = ECAlertDialog.buildPositiveAlert(
                            Register_step1Activity.this, "短信发送失败,请重试!"+jsonString, null);
                    dialog.show();
                    return ;
                }

                // On success the reply body itself is the verification code that confirm() later
                // compares with the user's entry.
                sysValidateCode = jsonString;
                ECAlertDialog dialog = ECAlertDialog.buildPositiveAlert(
                        Register_step1Activity.this, "系统已向您输入的手机号【"+etMobile.getText().toString()+"】发送短信,请输入短信中的验证码完成登录!", null);
                dialog.show();

                //	重新开启倒计时刷新
                startRefreshThread();

                return;
            }
            //如果是查询当前手机注册状态响应,那么判断如果有重复注册，则提示，没有则调用登录接口
            if (requestCode.equals("0002")) {
                if (responseCode.equals("000")) {
                    //取消发送等待中
                    dismissCommonPostingDialog();

                    LoginStatusRespEntity.setAccountInfo(jsonString);
                    LoginStatusRespEntity loginStatusRespEntity = LoginStatusRespEntity
                            .getInstance();
                    //如果登录状态没通过

                    if (loginStatusRespEntity.getAuditStatus() == 0
                            || loginStatusRespEntity.getAuditStatus() == 1) {

                        Register_step2Activity.startWindow(Register_step1Activity.this,false,etMobile.getText().toString());
                        back();
                        return;
                    } else if(loginStatusRespEntity.getAuditStatus() == 2){

                        final ECAlertDialog dialog = ECAlertDialog.buildPositiveAlert(
                                Register_step1Activity.this, "您的账号正在审核中，请耐心等候!", null);
                        dialog.show();
                        return;
                    }else {

                        if(loginStatusRespEntity.getDelTag()==1){
                            final ECAlertDialog dialog = ECAlertDialog.buildPositiveAlert(
                                    Register_step1Activity.this, "此账号已被禁用!", null);
                            dialog.show();
                        }else{
                            final ECAlertDialog dialog = ECAlertDialog.buildPositiveAlert(
                                    Register_step1Activity.this, "此账号已注册审核通过,可以正常使用,请误重复注册!", null);
                            dialog.show();
                        }

                        return;
                    }


                } else {
                    //调用登录接口
                    LoginReqEntity authCodeEntity = new LoginReqEntity();
                    // A non-"000" status reply leads to this "0001" call. The progress dialog
                    // stays open until that reply arrives.
                    authCodeEntity.setMobilePhone(etMobile.getText().toString());
                    authCodeEntity.setLoginDate(DateUtil
                            .dateFormatNowDate(new Date()));
                    authCodeEntity.setOsVersoin(Build.VERSION.RELEASE);
                    authCodeEntity.setSoftVersion("1.13");
                    ReqThread.getInstance(getApplicationContext()).questQueue("0001",
                            authCodeEntity);
                    return;
                }

            }
            else if (requestCode.equals("0001")) {
                // On "000" the login reply is stored through LoginStatusRespEntity, the same way
                // as a status reply, before moving on to step 2.
                dismissCommonPostingDialog();
                if (responseCode.equals("000")) {
                    LoginStatusRespEntity.setAccountInfo(jsonString);
                    Register_step2Activity.startWindow(Register_step1Activity.this,false,etMobile.getText().toString());

                    back();

                } else {
                    final ECAlertDialog dialog = ECAlertDialog.buildPositiveAlert(
                            Register_step1Activity.this, jsonString, null);
                    dialog.show();
                    return;
                }
            }


        }
    }

    /**
     * 点击“获取验证码”。调用接口
     */
    private void SendValidateCode() {
        // Same number check as confirm(). The button is disabled before the request is queued, so
        // further taps cannot queue another send while this one is pending.
        if (!inputValidate()) {
            return;
        }

        //手机号
        String mobile = etMobile.getText().toString();

        //开始按钮变灰
        tvSendValidateCode.setEnabled(false);
        showCommonProcessDialog("正在发送信息,请稍候...");
        //获取验证码
        SmsSendReqEntity reqEntity = new SmsSendReqEntity();
        reqEntity.setMobile(mobile);
        ReqThread.getInstance(getApplicationContext()).questQueue("0048",reqEntity);
    }

    private boolean inputValidate() {
        String mobile = etMobile.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showMessage("请输入手机号码");
            return false;
        }

        // StrUtil.isPhone decides which format is accepted. The text is not trimmed here, unlike
        // the number confirm() sends.
        if (!StrUtil.isPhone(mobile)) {
            ToastUtil.showMessage("请输入合法的手机号码");
            return false;
        }

        return true;
    }


    /**
     * 开启按钮倒计时刷新
     */
    private void startRefreshThread() {
        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so no further ticks are posted for this activity after it is
        // destroyed.
        exitRefresh();
    }

    /**
     * 结束刷新
     */
    private void exitRefresh() {
        // The flag is set before notify, so a thread woken from its wait sees exitFlag and leaves
        // the loop. join waits at most 500 ms, so onDestroy is not held up for long.
        exitFlag = true;
        synchronized (syncObject) {
            syncObject.notify();
        }

        if (null != refreshThread) {
            try {
                refreshThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        refreshThread = null;
    }

    /**
     * 倒计时刷新
     */
    private class RefreshThread extends Thread {

        /**
         * Counts from 60 down to 0 inclusive. The loop posts 60, 59, … 0, waiting up to one second
         * after each, and ends when num becomes -1: 61 ticks over about a minute. An early wake-up
         * from notify still decrements num, while an interrupt skips the decrement and repeats the
         * same value.
         */
        int num = 60;

        @Override
        public void run() {
            super.run();

            while (!exitFlag && num >= 0) {

                Message mData = updateUIHandler.obtainMessage();
                mData.what = refreshRequest;
                Bundle mBundle = new Bundle();
                mBundle.putInt(numberKey, num);
                mData.setData(mBundle);
                updateUIHandler.sendMessage(mData);
                // This second check skips the wait when exitRefresh ran while the message was
                // being posted.
                if (exitFlag) {
                    break;
                }
                try {
                    synchronized (syncObject) {
                        syncObject.wait(1000);
                    }
                    num--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    static class MyHandler extends Handler {

        /**
         * Held weakly so that queued tick messages do not keep a destroyed activity reachable.
         */
        WeakReference<Register_step1Activity> mActivity;

        MyHandler(Register_step1Activity activity){
            mActivity=new WeakReference<Register_step1Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Register_step1Activity theActivity=mActivity.get();

            int request = msg.what;
            Bundle mBundle = msg.getData();
            if(request == theActivity.refreshRequest){
                int number=mBundle.getInt(theActivity.numberKey);
                // A positive tick shows the remaining seconds, for example "45秒". The final 0 tick
                // restores "再次发送" and re-enables the button.
                if(number>0){
                    theActivity.tvSendValidateCode.setText(String.format("%s秒", number));
                }else{
                    theActivity.tvSendValidateCode.setText("再次发送");
                    theActivity.tvSendValidateCode.setEnabled(true);
                }
            }
        }
    }
}
