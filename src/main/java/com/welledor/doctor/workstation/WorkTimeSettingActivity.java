/*
 * Lets a doctor edit six working-hour boundaries, a start and an end for each of the morning,
 * afternoon and evening sections, and save them to the server. A caller opens it through
 * startWindow with the current values. Each row opens WorkTimeSelectorAcvitity with its own
 * request code, and onActivityResult writes the chosen value into the matching TextView. Saving
 * queues request "0043" on ReqThread, using the doctor id read from the stored login info. The
 * reply arrives as a broadcast, registered in onResume and handled in handleReceiver; on success
 * the six values go back to the caller under result code 34 and the screen closes.
 */
package com.welledor.doctor.workstation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.WorkingTimeSettingReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class WorkTimeSettingActivity extends BaseComActivity implements View.OnClickListener {

    /**
     * These extra keys are used both for the input in startWindow and for the result intent built
     * in handleReceiver, so a caller reads the saved values back with the same constants.
     */
    public static final String amStartTimeKey = "amStartTime";
    public static final String amEndTimeKey = "amEndTime";
    public static final String pmStartTimeKey = "pmStartTime";
    public static final String pmEndTimeKey = "pmEndTime";
    public static final String eveningStartTimeKey = "eveningStartTime";
    public static final String eveningEndTimeKey = "eveningEndTime";

    public static final int resCode = 34;

    /**
     * Request codes 17 to 22 identify which of the six rows opened the selector. They must stay
     * distinct, because onActivityResult picks the TextView to update by matching on them. Being
     * final constants also lets them serve as case labels.
     */
    private final int amStartRequest = 17;
    private final int amEndRequest = 18;

    private final int pmStartRequest = 19;
    private final int pmEndRequest = 20;

    private final int eveningStartRequest = 21;
    private final int eveningEndRequest = 22;

    /**
     * Despite its name, resultCode is passed to startActivityForResult as the request code. Any
     * time left null or empty keeps the layout's default text, because initWidgetAciotns skips
     * empty extras.
     */
    public static void startWindow(Activity activity , String amStartTime ,String amEndTime , String pmStartTime , String pmEndTime , String eveningStartTime , String eveningEndTime , int resultCode) {
        Intent intent = new Intent(activity, WorkTimeSettingActivity.class);
        intent.putExtra(amStartTimeKey,amStartTime);
        intent.putExtra(amEndTimeKey,amEndTime);
        intent.putExtra(pmStartTimeKey,pmStartTime);
        intent.putExtra(pmEndTimeKey,pmEndTime);
        intent.putExtra(eveningStartTimeKey,eveningStartTime);
        intent.putExtra(eveningEndTimeKey,eveningEndTime);
        activity.startActivityForResult(intent, resultCode);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_time_setting;
    }

    TextView tvTitle;
    ImageView btnBack;
    Button btnSave;

    TextView tvAmStart;
    TextView tvAmEnd;
    TextView tvPmStart;
    TextView tvPmEnd;
    TextView tvEveningStart;
    TextView tvEveningEnd;

    /**
     * These six rows are the click targets. Each one maps to one request code and one TextView.
     */
    LinearLayout llyAmStartTime,llyAmEndTime,llyPmStartTime,llyPmEndTime,llyEveningStartTime,llyEveningEndTime;

    /**
     * Filled in initWidgetAciotns from the stored login info and sent by save, so it must be set
     * before the user can save.
     */
    private String doctorId;



    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = this.getTextView(R.id.toptitlebar_tv_title);
        btnBack = this.getImageView(R.id.toptitlebar_btn_back);
        btnSave = this.getButton(R.id.toptitlebar_btn_right);

        tvAmStart = this.getTextView(R.id.tv_worktimesetting_amStart);
        tvAmEnd = this.getTextView(R.id.tv_worktimesetting_amEnd);
        tvPmStart = this.getTextView(R.id.tv_worktimesetting_pmStart);
        tvPmEnd = this.getTextView(R.id.tv_worktimesetting_pmEnd);
        tvEveningStart = this.getTextView(R.id.tv_worktimesetting_eveningStart);
        tvEveningEnd = this.getTextView(R.id.tv_worktimesetting_eveningEnd);

        llyAmStartTime = this.getLinearLayout(R.id.lly_worktimesetting_amStartTime);
        llyAmEndTime = this.getLinearLayout(R.id.lly_worktimesetting_amEndTime);
        llyPmStartTime = this.getLinearLayout(R.id.lly_worktimesetting_pmStartTime);
        llyPmEndTime = this.getLinearLayout(R.id.lly_worktimesetting_pmEndTime);
        llyEveningStartTime = this.getLinearLayout(R.id.lly_worktimesetting_eveningStartTime);
        llyEveningEndTime = this.getLinearLayout(R.id.lly_worktimesetting_eveningEndTime);

        tvTitle.setText("坐诊时间设置");

        btnBack.setOnClickListener(this);
        // The shared title bar's right button is shown here and reused as the save button.
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText("保存");
        btnSave.setOnClickListener(this);

        llyAmStartTime.setOnClickListener(this);
        llyAmEndTime.setOnClickListener(this);
        llyPmStartTime.setOnClickListener(this);
        llyPmEndTime.setOnClickListener(this);
        llyEveningStartTime.setOnClickListener(this);
        llyEveningEndTime.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for the response broadcast on every resume. handleReceiver only ever sees a
        // save reply while this registration is active.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns() {

        // The login info is stored as JSON in preferences and parsed to get the doctor id. The
        // screen therefore expects a logged-in session.
        SharedPreferences pref= ECPreferences.getSharedPreferences();
        String loginInfo=pref.getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId() , "");
        LoginRespEntity loginRespEntity = GJsonUtil.jsonToBean(loginInfo, LoginRespEntity.class);
        doctorId = loginRespEntity.getId();

        Intent intent = getIntent();
        String amStartTime = intent.getStringExtra(amStartTimeKey);
        String amEndTime = intent.getStringExtra(amEndTimeKey);
        String pmStartTime = intent.getStringExtra(pmStartTimeKey);
        String pmEndTime = intent.getStringExtra(pmEndTimeKey);
        String eveningStartTime = intent.getStringExtra(eveningStartTimeKey);
        String eveningEndTime = intent.getStringExtra(eveningEndTimeKey);

        // Each empty or missing value keeps the text from the layout. Otherwise the caller's value
        // is shown.
        if (!TextUtils.isEmpty(amStartTime)) {
            tvAmStart.setText(amStartTime);
        }
        if (!TextUtils.isEmpty(amEndTime)) {
            tvAmEnd.setText(amEndTime);
        }
        if (!TextUtils.isEmpty(pmStartTime)) {
            tvPmStart.setText(pmStartTime);
        }
        if (!TextUtils.isEmpty(pmEndTime)) {
            tvPmEnd.setText(pmEndTime);
        }
        if (!TextUtils.isEmpty(eveningStartTime)) {
            tvEveningStart.setText(eveningStartTime);
        }
        if (!TextUtils.isEmpty(eveningEndTime)) {
            tvEveningEnd.setText(eveningEndTime);
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // The last argument selects the time section: 0 morning, 1 afternoon, 2 evening
        switch (vid) {
            case R.id.toptitlebar_btn_back: {
                this.back();
            }
            break;
            case R.id.toptitlebar_btn_right: {
                save();
            }
            break;
            // The start and end rows of one section pass the same section ordinal. Only the
            // request code tells the two apart when the result returns.
            case R.id.lly_worktimesetting_amStartTime:{
                WorkTimeSelectorAcvitity.startWindow(this,amStartRequest, ENums.ESchedulingType.上午.ordinal());
            }
            break;
            case R.id.lly_worktimesetting_amEndTime:{
                WorkTimeSelectorAcvitity.startWindow(this,amEndRequest, ENums.ESchedulingType.上午.ordinal());
            }
            break;
            case R.id.lly_worktimesetting_pmStartTime:{
                WorkTimeSelectorAcvitity.startWindow(this,pmStartRequest, ENums.ESchedulingType.下午.ordinal());
            }
            break;
            case R.id.lly_worktimesetting_pmEndTime:{
                WorkTimeSelectorAcvitity.startWindow(this,pmEndRequest, ENums.ESchedulingType.下午.ordinal());
            }
            break;
            case R.id.lly_worktimesetting_eveningStartTime:{
                WorkTimeSelectorAcvitity.startWindow(this,eveningStartRequest, ENums.ESchedulingType.晚上.ordinal());
            }
            break;

            case R.id.lly_worktimesetting_eveningEndTime:{
                WorkTimeSelectorAcvitity.startWindow(this,eveningEndRequest, ENums.ESchedulingType.晚上.ordinal());
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code. A result whose code is not the selector's resultCode
        // leaves the text unchanged, for example when the selector is closed with back. Example:
        // request 18 (amEndRequest) with a matching result code puts the "resName" extra into
        // tvAmEnd.
        switch (requestCode){
            case amStartRequest:{
                if (resultCode == WorkTimeSelectorAcvitity.resultCode) {
                    String name = data.getStringExtra("resName");
                    tvAmStart.setText(name);
                }
            }
            break;
            case amEndRequest:{
                if (resultCode == WorkTimeSelectorAcvitity.resultCode) {
                    String name = data.getStringExtra("resName");
                    tvAmEnd.setText(name);
                }
            }
            break;

            case pmStartRequest:{
                if (resultCode == WorkTimeSelectorAcvitity.resultCode) {
                    String name = data.getStringExtra("resName");
                    tvPmStart.setText(name);
                }
            }
            break;

            case pmEndRequest:{
                if (resultCode == WorkTimeSelectorAcvitity.resultCode) {
                    String name = data.getStringExtra("resName");
                    tvPmEnd.setText(name);
                }
            }
            break;

            case eveningStartRequest:{
                if (resultCode == WorkTimeSelectorAcvitity.resultCode) {
                    String name = data.getStringExtra("resName");
                    tvEveningStart.setText(name);
                }
            }
            break;

            case eveningEndRequest:{
                if (resultCode == WorkTimeSelectorAcvitity.resultCode) {
                    String name = data.getStringExtra("resName");
                    tvEveningEnd.setText(name);
                }
            }
            break;
        }
    }

    /**
     * Sends whatever the six TextViews currently show, including layout defaults for rows never
     * picked. The progress dialog opened here is dismissed in handleReceiver once a "0043" reply
     * arrives.
     */
    private void save() {
        showCommonProcessDialog();
        WorkingTimeSettingReqEntity reqEntity = new WorkingTimeSettingReqEntity();
        reqEntity.setDoctorId(doctorId);
        reqEntity.setAmWorkStartTime(tvAmStart.getText().toString());
        reqEntity.setAmWorkEndTime(tvAmEnd.getText().toString());
        reqEntity.setPmWorkStartTime(tvPmStart.getText().toString());
        reqEntity.setPmWorkEndTime(tvPmEnd.getText().toString());
        reqEntity.setEveningWorkStartTime(tvEveningStart.getText().toString());
        reqEntity.setEveningWorkEndTime(tvEveningEnd.getText().toString());
        // The code "0043" passed here comes back as the "requestCode" extra of the response
        // broadcast. handleReceiver filters on that code.
        ReqThread.getInstance(getApplicationContext()).questQueue("0043",reqEntity);
    }


    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // The broadcast carries the request code, a transport status, the response body and a
        // server response code. Each one is checked in turn below.
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
            String resJson = intent.getStringExtra("responseJson");
            String resCode = intent.getStringExtra("responseCode");
            // Replies to other request codes return before the dialog is dismissed. A broadcast
            // meant for another request therefore leaves this screen's progress dialog open.
            if (!requestCode.equals("0043")) {
                return;
            }
            dismissCommonPostingDialog();
            // A failed transport shows the response body as the alert text. A delivered reply
            // counts as success only when its response code is "000"; any other code shows the
            // body with a failure prefix.
            if (!requestStatus) {
                this.showAlertDialog(WorkTimeSettingActivity.this, resJson);
                return;
            }
            if (!resCode.equals("000")) {
                this.showAlertDialog(WorkTimeSettingActivity.this, "请求失败:" + resJson);
                return;
            }
            if (requestCode.equals("0043")) {
                ToastUtil.showMessage("设置成功");

                // The result intent reuses the startWindow keys and carries the values just saved,
                // so the caller can update its display without fetching them again.
                Intent resultIntent = new Intent();
                resultIntent.putExtra(amStartTimeKey,tvAmStart.getText().toString());
                resultIntent.putExtra(amEndTimeKey,tvAmEnd.getText().toString());
                resultIntent.putExtra(pmStartTimeKey,tvPmStart.getText().toString());
                resultIntent.putExtra(pmEndTimeKey,tvPmEnd.getText().toString());
                resultIntent.putExtra(eveningStartTimeKey,tvEveningStart.getText().toString());
                resultIntent.putExtra(eveningEndTimeKey,tvEveningEnd.getText().toString());
                setResult(WorkTimeSettingActivity.resCode,resultIntent);
                this.back();
            }
        }
    }



}
