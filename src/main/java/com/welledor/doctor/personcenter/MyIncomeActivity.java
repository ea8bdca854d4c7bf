/*
 * Shows the doctor's account balance and links to the income and withdrawal screens.
 * initWidgetAciotns takes the mobile number from the login JSON saved in preferences and calls
 * loadBalance, which queues the "0002" login-status request. handleReceiver answers that request
 * by writing the balance both as "¥" text and as the TextView's tag. The withdraw button reads the
 * tag back and opens WithawalMoneyActivity with request code 17. When that screen returns its own
 * result code, the balance is loaded again. The right title button opens a dropdown that leads to
 * income or withdrawal records.
 */
package com.welledor.doctor.personcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.LoginStatusReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.bean.response.LoginStatusRespEntity;
import com.welledor.doctor.common.base.CommonPoPWindow;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.DateUtil;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.UnitTransferUtil;
import com.welledor.doctor.threadManage.ReqThread;

import java.util.Date;

/**
 * 个人收入
 */
public class MyIncomeActivity extends BaseComActivity implements View.OnClickListener {
    /**
     * Request code handed to WithawalMoneyActivity and checked in onActivityResult.
     */
    private static final int withawalMoneyRequest =17;
    private String loginPhone;
    /**
     * Kept in a field so popClickEvent can dismiss the menu after a choice.
     */
    private CommonPoPWindow poPWindow;

    TextView tvTitle;
    TextView tvRight;
    ImageView btnBack;
    TextView tvBalance;  //余额
    TextView tvIncomeDetail;
    Button btnWithawMoney;


    public static void startWindow(Activity activity){
        activity.startActivity(new Intent(activity,MyIncomeActivity.class));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_myincome;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle =getTextView(R.id.toptitlebar_tv_title);
        tvRight =getTextView(R.id.toptitlebar_tv_right);
        btnBack =getImageView(R.id.toptitlebar_btn_back);
        tvIncomeDetail =getTextView(R.id.tv_myincome_incomdeDetail);
        tvBalance =getTextView(R.id.tv_myincome_balance);
        btnWithawMoney = getButton(R.id.btn_myincome_withawMoney);

        // The bounds must be set before setCompoundDrawables, because that call draws the drawable
        // at its own bounds. Here they are 20 by 8 dp, converted to pixels.
        Drawable drawable= getResources().getDrawable(R.drawable.top_setting);
        drawable.setBounds(0, 0, UnitTransferUtil.dip2px(this, 20),UnitTransferUtil.dip2px(this, 8));
        tvRight.setCompoundDrawables(null, null, drawable, null);

        btnBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        btnWithawMoney.setOnClickListener(this);
        tvIncomeDetail.setOnClickListener(this);

        tvRight.setVisibility(View.VISIBLE);
        tvTitle.setText("我的收入");
    }

    /**
     * loginPhone has to be set here before loadBalance runs, because the request sends it as the
     * mobile number.
     */
    @Override
    protected void initWidgetAciotns() {
        //获取登录账户信息
        loginPhone= GJsonUtil.jsonToBean(ECPreferences.getSharedPreferences()
                .getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), ""),LoginRespEntity.class).getMobile();
        loadBalance();
    }

    @Override
    public void onResume(){
        super.onResume();
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    /**
     * The balance comes from the login-status request. It sends the phone, today's formatted date,
     * the OS release and a fixed software version string.
     */
    private void loadBalance(){
        showCommonProcessDialog();
        LoginStatusReqEntity reqEntity =new LoginStatusReqEntity();
        reqEntity.setMobilePhone(loginPhone);
        reqEntity.setLoginDate(DateUtil.dateFormatNowDate(new Date()));
        reqEntity.setOsVersoin(Build.VERSION.RELEASE);
        reqEntity.setSoftVersion("1.13");
        ReqThread.getInstance(getApplicationContext()).questQueue("0002",reqEntity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the withdrawal screen with its own result code triggers a reload. Any
        // other result leaves the shown balance unchanged.
        if (withawalMoneyRequest ==requestCode && WithawalMoneyActivity.resultCode==resultCode){
            loadBalance();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.toptitlebar_tv_right:
                showFunctionPop();
                break;
            case R.id.tv_myincome_incomdeDetail: //收入明细
                IncomeRecordActivity.startWindow(this);
                break;
            case R.id.btn_myincome_withawMoney: //我要提现
                // The balance stays 0 until a successful "0002" reply has set the tag.
                double balance =0;
                if (tvBalance.getTag() !=null){
                    balance =Double.valueOf(tvBalance.getTag().toString());
                }
                WithawalMoneyActivity.startWindow(this, balance,withawalMoneyRequest);
                break;
            default:
                break;
        }
    }

    private void showFunctionPop(){
        poPWindow = new CommonPoPWindow(mContext, new CommonPoPWindow.PopCallback() {
            @Override
            public View getPopWindowChildView(View v) {
                v.findViewById(R.id.tv_queryfunction_incomeRecord).setOnClickListener(popClickEvent);
                v.findViewById(R.id.tv_queryfunction_withawalRecord).setOnClickListener(popClickEvent);
                return v;
            }
        }, R.layout.withawal_query_function);
        // The menu drops down under the right title button, 5 px lower.
        poPWindow.showAsDropDown(tvRight, 0, 5);
    }

    private View.OnClickListener popClickEvent =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_queryfunction_incomeRecord:
                    IncomeRecordActivity.startWindow(MyIncomeActivity.this);
                    break;
                case R.id.tv_queryfunction_withawalRecord:
                    WithdrawRecordActivity.startWindow(MyIncomeActivity.this);
                    break;
                default:
                    break;
            }
            // The menu is dismissed after any tap inside it, including taps on unmatched ids.
            poPWindow.dismiss();
        }
    };

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean status = intent.getBooleanExtra("requestStatus", false);
            String jsonStr = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");
            switch (requestCode){
                case "0002":
                    dismissCommonPostingDialog();
                    if (!status){//失败
                        ECAlertDialog.buildPositiveAlert(this, jsonStr, null).show();
                        return;
                    }
                    // Any response code other than "000" shows the body after a query-failed
                    // label.
                    if (!responseCode.equals("000")){
                        ECAlertDialog.buildPositiveAlert(this, "查询失败:" + jsonStr, null).show();
                        return;
                    }
                    // An empty body returns after the dialog is closed, so the balance and tag
                    // keep their old values.
                    if (TextUtils.isEmpty(jsonStr)){
                        return;
                    }
                    LoginStatusRespEntity resp =GJsonUtil.jsonToBean(jsonStr,LoginStatusRespEntity.class);
                    // The text and the tag hold the same value. If getBalance gives 120.5, the
                    // view shows "¥120.5", and the withdraw button later parses the tag back to
                    // 120.5.
                    tvBalance.setText(String.format("¥%s",resp.getBalance()));
                    tvBalance.setTag(resp.getBalance());
                    break;
                default:
                    break;
            }
        }
    }
}
