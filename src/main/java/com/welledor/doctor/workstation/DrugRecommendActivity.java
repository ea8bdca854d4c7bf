/*
 * Presents a seven-field form for recommending a drug and submits it with the logged-in doctor's
 * id and name. initView labels each reused label-and-input row and keeps its EditText, and
 * initWidgetAciotns reads the doctor from stored login info. The save button runs save, which
 * checks every field before queuing request "0040". The reply comes back as a broadcast that
 * handleReceiver matches by request code; on success the form is cleared for another entry.
 */
package com.welledor.doctor.workstation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.DrugRecommendReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class DrugRecommendActivity extends BaseComActivity implements View.OnClickListener {

    ImageView btnBack;
    TextView tvTitle;
    Button btnSave;

    /**
     * Each row uses the same label-and-input layout, so its child views share ids and must be
     * looked up inside the row rather than in the activity.
     */
    RelativeLayout rlDrugName;
    RelativeLayout rlProductFactory;
    RelativeLayout rlSpec;
    RelativeLayout rlMaterilaType;
    RelativeLayout rlRetailPrice;
    RelativeLayout rlSalesMan;
    RelativeLayout rlSalesTel;

    private EditText etDrugName;
    private EditText etProduceFactory;
    private EditText etSpec;
    private EditText etMaterialType;
    private EditText etRetailPrice;
    private EditText etSalesMan;
    private EditText etSalesTel;

    /**
     * These stay empty strings until initWidgetAciotns fills them from login info; both go into
     * every request.
     */
    private String doctorId = "";
    private String doctorName = "";

    /**
     * Opened with no extras, since the form's data comes from the user and the stored login info.
     */
    public static void startWindow(Activity context) {

        Intent intent = new Intent(context, DrugRecommendActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = this.getTextView(R.id.toptitlebar_tv_title);
        btnBack = this.getImageView(R.id.toptitlebar_btn_back);
        btnSave = this.getButton(R.id.toptitlebar_btn_right);
        rlDrugName = this.getRelativeLayout(R.id.rl_drugrecomment_drugName);
        rlProductFactory = this.getRelativeLayout(R.id.rl_drugrecomment_produceFactory);
        rlSpec = this.getRelativeLayout(R.id.rl_drugrecomment_spec);
        rlMaterilaType = this.getRelativeLayout(R.id.rl_drugrecomment_materialType);
        rlRetailPrice = this.getRelativeLayout(R.id.rl_drugrecomment_retailPrice);
        rlSalesMan = this.getRelativeLayout(R.id.rl_drugrecomment_salesMan);
        rlSalesTel = this.getRelativeLayout(R.id.rl_drugrecomment_salesTel);

        tvTitle.setText("药品推荐");
        btnBack.setOnClickListener(this);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText("保存");
        btnSave.setOnClickListener(this);

        // setTextViewContent sets the row's label; the input is then fetched from the same row by
        // the shared id.
        this.setTextViewContent("药品名称", rlDrugName, R.id.tv_showeditlinenobutton_name);
        etDrugName = getEditText(rlDrugName, R.id.et_showeditlinenobutton_value);
        etDrugName.setHint("请输入药品名称");

        this.setTextViewContent("生产企业", rlProductFactory, R.id.tv_showeditlinenobutton_name);
        etProduceFactory = getEditText(rlProductFactory, R.id.et_showeditlinenobutton_value);
        etProduceFactory.setHint("请输入生产企业");

        this.setTextViewContent("规格", rlSpec, R.id.tv_showeditlinenobutton_name);
        etSpec = getEditText(rlSpec, R.id.et_showeditlinenobutton_value);
        etSpec.setHint("请输入规格");

        this.setTextViewContent("剂型(形态)", rlMaterilaType, R.id.tv_showeditlinenobutton_name);
        etMaterialType = getEditText(rlMaterilaType, R.id.et_showeditlinenobutton_value);
        etMaterialType.setHint("请输入剂型");

        this.setTextViewContent("零售价", rlRetailPrice, R.id.tv_showeditlinenobutton_name);
        etRetailPrice = getEditText(rlRetailPrice, R.id.et_showeditlinenobutton_value);
        etRetailPrice.setHint("请输入零售价");
        // The two flags are separate bits, so adding them equals OR-ing them: a numeric keyboard
        // that also allows a decimal point.
        etRetailPrice.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);

        this.setTextViewContent("销售业务员", rlSalesMan, R.id.tv_showeditlinenobutton_name);
        etSalesMan = getEditText(rlSalesMan, R.id.et_showeditlinenobutton_value);
        etSalesMan.setHint("请输入销售业务员");

        this.setTextViewContent("业务员电话", rlSalesTel, R.id.tv_showeditlinenobutton_name);
        etSalesTel = getEditText(rlSalesTel, R.id.et_showeditlinenobutton_value);
        etSalesTel.setHint("请输入业务员电话");
        etSalesTel.setInputType(InputType.TYPE_CLASS_PHONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replies from the request thread arrive as broadcasts with this action, so the receiver
        // must be registered for the "0040" result to reach handleReceiver.
        String[] action = {"doctor.response.action.brocast"};
        registerReceiver(action);
    }

    @Override
    protected void initWidgetAciotns() {
        // Login info is stored as JSON in shared preferences; the id and user name are copied out
        // once here.
        SharedPreferences sp = ECPreferences.getSharedPreferences();
        String loginInfo = sp.getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), "");
        LoginRespEntity loginBean = GJsonUtil.jsonToBean(loginInfo,
                LoginRespEntity.class);
        doctorId = loginBean.getId();
        doctorName = loginBean.getUserName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.toptitlebar_btn_right:
                this.save();
                break;
        }
    }

    /**
     * Fields are checked top to bottom, and the first empty one shows its alert and stops the
     * save. Whitespace-only text counts as filled, because TextUtils.isEmpty only tests for null
     * or zero length.
     */
    private void save() {

        if (TextUtils.isEmpty(etDrugName.getText().toString())) {
            showAlertDialog(this, "请输入药品名称");
            return;
        }

        if (TextUtils.isEmpty(etProduceFactory.getText().toString())) {
            showAlertDialog(this, "请输入生产企业");
            return;
        }

        if (TextUtils.isEmpty(etSpec.getText().toString())) {
            showAlertDialog(this, "请输入药品规格");
            return;
        }

        if (TextUtils.isEmpty(etMaterialType.getText().toString())) {
            showAlertDialog(this, "请输入剂型");
            return;
        }

        if (TextUtils.isEmpty(etRetailPrice.getText().toString())) {
            showAlertDialog(this, "请输入零售价");
            return;
        }

        if (TextUtils.isEmpty(etSalesMan.getText().toString())) {
            showAlertDialog(this, "请输入销售业务员");
            return;
        }

        if (TextUtils.isEmpty(etSalesTel.getText().toString())) {
            showAlertDialog(this, "请输入业务员电话");
            return;
        }

        // Maps form fields to the request: etMaterialType feeds drugType and etProduceFactory
        // feeds manufacturer, while the price and phone are sent as the entered text.
        DrugRecommendReqEntity reqData = new DrugRecommendReqEntity();
        reqData.setDoctorId(doctorId);
        reqData.setDoctorName(doctorName);
        reqData.setDrugName(etDrugName.getText().toString());
        reqData.setDrugType(etMaterialType.getText().toString());
        reqData.setManufacturer(etProduceFactory.getText().toString());
        reqData.setRetailPrice(etRetailPrice.getText().toString());
        reqData.setSalesman(etSalesMan.getText().toString());
        reqData.setSalesmanTel(etSalesTel.getText().toString());
        reqData.setSpec(etSpec.getText().toString());

        // The dialog is dismissed in handleReceiver when the "0040" reply arrives.
        showCommonProcessDialog();
        ReqThread.getInstance(this.getApplicationContext()).questQueue("0040", reqData);
    }


    @Override
    protected void handleReceiver(Context context, Intent intent) {
        // The base handler runs first; after that, only replies for "0040" are acted on.
        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean isSuccess = intent.getBooleanExtra("requestStatus", false);
            String message = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");

            switch (requestCode) {
                case "0040":
                    dismissCommonPostingDialog();
                    // A failed request shows its message as is, and a reply whose code is not
                    // "000" is shown with a prefix. In both cases the fields keep their text, so
                    // the doctor can retry.
                    if (!isSuccess) {
                        ECAlertDialog.buildPositiveAlert(this, message, null).show();
                        return;
                    }
                    if (!responseCode.equals("000")) {
                        ECAlertDialog.buildPositiveAlert(this, "上传失败:" + message, null).show();
                        return;
                    }
                    ToastUtil.showMessage("药品推荐成功");
                    // Clearing every field after success leaves the form ready for the next
                    // recommendation. A second tap on save then stops at the first empty-field
                    // check instead of sending the same drug again.
                    etDrugName.setText("");
                    etProduceFactory.setText("");
                    etSpec.setText("");
                    etRetailPrice.setText("");
                    etMaterialType.setText("");
                    etSalesMan.setText("");
                    etSalesTel.setText("");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drug_recommend;
    }
}
