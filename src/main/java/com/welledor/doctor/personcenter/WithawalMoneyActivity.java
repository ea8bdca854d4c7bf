/*
 * Lets the doctor withdraw part or all of an income balance passed in by the caller. The balance
 * is kept both as display text and as the tip view's tag. The "all" shortcut copies the tag,
 * withawApply checks amounts against it, and handleReceiver lowers it after a successful
 * withdrawal. withawApply queues request 0045, and the answer arrives as a broadcast to
 * handleReceiver. After a success, back reports resultCode to the caller.
 */
package com.welledor.doctor.personcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.WithdrawalReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.StrUtil;
import com.welledor.doctor.threadManage.ReqThread;

import java.math.BigDecimal;

public class WithawalMoneyActivity extends BaseComActivity implements View.OnClickListener {


    private static final String balanceKey = "balance";
    /**
     * Started for a result so the caller can learn, through resultCode, that a withdrawal went
     * through.
     */
    public static void startWindow(Activity context, double balance, int requestCode) {
        Intent intent = new Intent(context, WithawalMoneyActivity.class);
        intent.putExtra(balanceKey, balance);
        context.startActivityForResult(intent, requestCode);
    }

    ImageView btnBack;
    TextView tvTitle;
    EditText etBalance;
    TextView tvTip;
    TextView tvAll;
    Button btnConfrim;

    /**
     * Set once a withdrawal succeeds; back reads it to decide whether to report resultCode.
     */
    private boolean needToRefresh = false;

    public static final int resultCode = 34;

    @Override
    protected void initView(Bundle savedInstanceState) {
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        etBalance = getEditText(R.id.et_withawalmoney_balance);
        tvTip = getTextView(R.id.tv_withawalmoney_tip);
        tvAll = getTextView(R.id.tv_withawalmoney_all);
        btnConfrim = getButton(R.id.btn_withawal_confirm);

        btnBack.setOnClickListener(this);
        btnConfrim.setOnClickListener(this);
        tvAll.setOnClickListener(this);

        tvTitle.setText("收入提现");
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns() {
        LoginRespEntity loginRespEntity = GJsonUtil.jsonToBean(ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), ""), LoginRespEntity.class);
        doctorId = loginRespEntity.getId();

        Intent intent = getIntent();
        // A missing extra gives 0, and then every positive amount fails the balance check.
        double tip = intent.getDoubleExtra(balanceKey, 0);
        tvTip.setText(String.format("本次可提现%s元", tip));
        tvTip.setTag(tip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.tv_withawalmoney_all:
                // Fills the input with the full balance held in the tag.
                etBalance.setText(tvTip.getTag().toString());
                break;
            case R.id.btn_withawal_confirm:
                withawApply();
                break;
        }
    }


    private String doctorId = "";

    /**
     * Checks run in order: not empty, numeric per StrUtil.isNumber, greater than 0, and not above
     * the balance tag. With a balance of 100.5, an amount of 100.6 is rejected and 100.5 is
     * accepted. Only then is the progress dialog shown and the request queued.
     */
    private void withawApply() {
        if (TextUtils.isEmpty(etBalance.getText().toString())) {
            showAlertDialog(this, "请输入提现金额");
            return;
        }
        String money = etBalance.getText().toString();
        if (!StrUtil.isNumber(money)) {
            showAlertDialog(this, "请输入正确的提现金额");
            return;
        }
        double moneyDob = Double.valueOf(money);
        if (moneyDob <= 0) {
            showAlertDialog(this, "提现金额必须大于0");
            return;
        }
        if (moneyDob > Double.valueOf(tvTip.getTag().toString())) {
            showAlertDialog(this, "输入的提现金额超过收入余额");
            return;
        }
        showCommonProcessDialog();

        WithdrawalReqEntity reqEntity = new WithdrawalReqEntity();
        reqEntity.setDoctorId(doctorId);
        reqEntity.setWithdrawalMoney(moneyDob);
        ReqThread.getInstance(getApplicationContext()).questQueue("0045", reqEntity);
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String reqCode = intent.getStringExtra("requestCode");
            boolean isReqSuccess = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");
            // Only responses to 0045 are handled; the progress dialog closes on both success and
            // failure.
            if (reqCode.equals("0045")) {
                dismissCommonPostingDialog();
                if (!isReqSuccess) {
                    ECAlertDialog.buildPositiveAlert(WithawalMoneyActivity.this, responseJson, null).show();
                    return;
                }
                if (!responseCode.equals("000")) {
                    ECAlertDialog.buildPositiveAlert(WithawalMoneyActivity.this, "查询失败:" + responseJson, null).show();
                    return;
                }
                needToRefresh = true;
                showAlertDialog(this, "操作成功");
                // The amount is read back from the input, so the input must still hold the
                // submitted value when the response arrives. BigDecimal keeps the new balance
                // decimal-exact: 0.3 minus 0.1 gives 0.2, where plain double subtraction gives
                // 0.19999999999999998.
                double moneyDob = Double.valueOf(etBalance.getText().toString());
                double currentTip = BigDecimal.valueOf(Double.valueOf(tvTip.getTag().toString())).subtract(BigDecimal.valueOf(moneyDob)).doubleValue();
                tvTip.setText(String.format("本次可提现%s元", currentTip));
                tvTip.setTag(currentTip);
                etBalance.setText("");
            }
        }
    }

    @Override
    protected void back() {
        // The result is set only after a withdrawal; otherwise the caller receives the default
        // result.
        if (needToRefresh) {
            setResult(resultCode);
        }
        super.back();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withawal_money;
    }
}
