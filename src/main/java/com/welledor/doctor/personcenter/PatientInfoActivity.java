/*
 * Shows a patient's profile read-only, built from a JSON string passed in the intent. initView
 * puts a label into each RelativeLayout row through setTextViewContent and keeps the value
 * TextViews it returns. initWidgetAciotns writes into those views, so it depends on initView
 * having run first. It parses the JSON into PatientInfoRespEntity, fills the fields and keeps the
 * patient id. Tapping the family row opens FamilyOfPatientActivity with that id.
 */
package com.welledor.doctor.personcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.response.PatientInfoRespEntity;
import com.welledor.doctor.common.utils.GJsonUtil;

/**
 * 患者资料界面
 */
public class PatientInfoActivity extends BaseComActivity implements View.OnClickListener {

    /**
     * Extra key shared by startWindow and initWidgetAciotns. The value is the whole patient record
     * as JSON.
     */
    private static final String patientJsonStrKey ="patientJsonStr";
    TextView tvTitle;
    ImageView btnBack;

    RelativeLayout rlMobile; //手机号码
    RelativeLayout rlBirthday; //出生日期
    RelativeLayout rlName;//姓名
    RelativeLayout rlSex;//性别
    RelativeLayout rlCity;//所在城市
    RelativeLayout rlFamilyInfo; //家人信息

    private TextView tvName;
    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvMoible;
    private TextView tvCity;

    /**
     * Set only in initWidgetAciotns. It is passed on when the family row is tapped.
     */
    private String patientId;//患者id


    public static void startWindow(Activity activity, String patientJsonStr){
        Intent intent =new Intent(activity,PatientInfoActivity.class);
        intent.putExtra(patientJsonStrKey,patientJsonStr);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle =getTextView(R.id.toptitlebar_tv_title);
        btnBack =getImageView(R.id.toptitlebar_btn_back);
        rlName = getRelativeLayout(R.id.rl_patientInfo_name);
        rlSex = getRelativeLayout(R.id.rl_patientInfo_sex);
        rlBirthday = getRelativeLayout(R.id.rl_patientInfo_brithday);
        rlMobile = getRelativeLayout(R.id.rl_patientInfo_mobile);
        rlCity = getRelativeLayout(R.id.rl_patientInfo_city);
        rlFamilyInfo = getRelativeLayout(R.id.rl_patientInfo_familyInfo);

        btnBack.setOnClickListener(this);
        rlFamilyInfo.setOnClickListener(this);
        tvTitle.setText("患者资料");
        // Each row sets its label in the name view and keeps the returned value view for later
        // filling. The family row uses a different name id and has no value view.
        setTextViewContent("姓名",rlName, R.id.tv_showlinenobutton_name);
        tvName= setTextViewContent("",rlName,R.id.tv_showlinenobutton_value);
        setTextViewContent("性别",rlSex,R.id.tv_showlinenobutton_name);
        tvSex= setTextViewContent("",rlSex,R.id.tv_showlinenobutton_value);
        setTextViewContent("出生日期",rlBirthday,R.id.tv_showlinenobutton_name);
        tvBirthday = setTextViewContent("",rlBirthday,R.id.tv_showlinenobutton_value);
        setTextViewContent("手机号码",rlMobile,R.id.tv_showlinenobutton_name);
        tvMoible = setTextViewContent("",rlMobile,R.id.tv_showlinenobutton_value);
        setTextViewContent("所在城市",rlCity,R.id.tv_showlinenobutton_name);
        tvCity= setTextViewContent("",rlCity,R.id.tv_showlinenobutton_value);
        setTextViewContent("家人信息",rlFamilyInfo,R.id.tv_showlinebutton_name);
    }

    @Override
    protected void initWidgetAciotns() {
        String strJson = getIntent().getStringExtra(patientJsonStrKey);
        PatientInfoRespEntity item =GJsonUtil.jsonToBean(strJson,PatientInfoRespEntity.class);
        tvName.setText(item.getUserName());
        // Only the ordinal of 男 shows "男". Every other value shows "女".
        tvSex.setText(item.getSex() == ENums.ESex.男.ordinal()?"男":"女");
        tvBirthday.setText(item.getBirthday());
        tvMoible.setText(item.getMobile());
        // Province and city are joined with no separator, so "浙江省" and "杭州市" become "浙江省杭州市". A
        // null part prints as "null".
        tvCity.setText(String.format("%s%s",item.getProvince(),item.getCity()));
        patientId =item.getPatientId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_patientInfo_familyInfo:
                FamilyOfPatientActivity.startWindow(this,patientId);
                break;
            case R.id.toptitlebar_btn_back:
                back();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patientinfo;
    }
}
