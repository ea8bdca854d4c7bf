/*
 * Lets the user choose between the current patient and one of that patient's family members, and
 * returns the choice to the caller as string extras. startWindow passes the patient as JSON.
 * initWidgetAciotns parses it to fill the header, registers for the response broadcast and queues
 * request "0017" with that patient's id. handleReceiver turns the reply's family list into row
 * maps for lvData. Tapping the header calls confirm(-1) and tapping a row calls confirm with its
 * index; confirm sets the result and closes the page.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.PatientFamilyReqEntity;
import com.welledor.doctor.bean.response.PatientFamilyRespEntity;
import com.welledor.doctor.bean.response.PatientInfoRespEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.threadManage.ReqThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：患者家人
 */

public class PatientFamilySelectorActivity extends BaseComActivity implements View.OnClickListener {

    /**
     * Private because only startWindow writes this extra and initWidgetAciotns reads it, so
     * callers must launch through startWindow; the public keys below name the extras confirm puts
     * in the result intent.
     */
    private static final String patientJsonKey = "patientJson";
    public static final String patientNameKey = "patientName";
    public static final String birthdayKey = "birthday";
    public static final String allergyKey = "allgery";
    public static final String patientIdKey = "patientId";
    public static final String relationShipKey = "relationShip";
    public static final String sexKey = "sex";
    /**
     * confirm sets this result code on every pick, whether the header or a row was chosen.
     */
    public static final int resultCode = 0x11;

    TextView tvTitle;
    ListViewEx lvData;
    ImageView btnBack;
    TextView tvEmptyView;
    TextView tvName;
    TextView tvSex;
    TextView tvBirthday;
    LinearLayout llyCurrentUser;

    /**
     * Any index other than -1 makes confirm read the row from lvData's current selection; the
     * index value itself is not used there.
     */
    private ListViewEx.ISingleClickEvent singleClickEvent = new ListViewEx.ISingleClickEvent() {
        @Override
        public void OnSingleClick(int i) {
            confirm(i);
        }
    };

    /**
     * 启动页面
     */
    public static void startWindow(Activity activity, String patientJson, int requestCode) {
        Intent intent = new Intent(activity, PatientFamilySelectorActivity.class);
        intent.putExtra(patientJsonKey, patientJson);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_family_selector;
    }

    @Override
    protected void initView(Bundle bundle) {

        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        llyCurrentUser = getLinearLayout(R.id.lly_patientfamilyselector_currentUser);
        tvName = getTextView(R.id.tv_patientfamilyselector_name);
        tvSex = getTextView(R.id.tv_patientfamilyselector_sex);
        tvBirthday = getTextView(R.id.tv_patientfamilyselector_birthday);
        tvEmptyView = getTextView(R.id.tv_patientfamilyselector_empty);
        lvData = findViewById(R.id.lv_patientfamilyselector_data);

        tvTitle.setText("患者家人");

        btnBack.setOnClickListener(this);
        llyCurrentUser.setOnClickListener(this);
        // Each key names the map entry shown in the view id at the same position, so these strings
        // must match the keys handleReceiver puts into each row.
        lvData.inital(R.layout.list_patientfamilyselector_item,
                new String[]{"patientName", "sex", "birthday", "relationShip"},
                new int[]{R.id.tv_list_item_patientfamilyselector_name,
                        R.id.tv_list_item_patientfamilyselector_sex,
                        R.id.tv_list_item_patientfamilyselector_birthday,
                        R.id.tv_list_item_patientfamilyselector_relatonship});

        lvData.setOnSingleClick(singleClickEvent);
        lvData.setEmptyView(tvEmptyView);
    }

    @Override
    protected void initWidgetAciotns() {

        Intent intent = getIntent();
        String patientJson = intent.getStringExtra(patientJsonKey);
        //本用户信息
        PatientInfoRespEntity infoEntity = GJsonUtil.jsonToBean(patientJson, PatientInfoRespEntity.class);
        tvName.setText(infoEntity.getUserName());
        // Only the ordinal of 男 maps to 男; every other int, including unexpected codes, is shown
        // as 女.
        ENums.ESex curSex = infoEntity.getSex() == ENums.ESex.男.ordinal() ? ENums.ESex.男 : ENums.ESex.女;
        tvSex.setText(curSex.toString());
        tvBirthday.setText(infoEntity.getBirthday());

        // Registered before the request is queued so the reply broadcast can reach handleReceiver.
        registerReceiver(new String[]{"doctor.response.action.brocast"});

        //请求家人列表数据
        PatientFamilyReqEntity familyReqEntity = new PatientFamilyReqEntity();
        familyReqEntity.setPatientId(infoEntity.getPatientId());
        // The dialog shown here is dismissed in handleReceiver when the "0017" reply arrives,
        // whatever its status.
        showCommonProcessDialog();
        ReqThread.getInstance(getApplicationContext()).questQueue("0017", familyReqEntity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;

            case R.id.lly_patientfamilyselector_currentUser:
                confirm(-1);
                break;
        }
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");

            // Only replies to this page's request code are handled; broadcasts for other request
            // codes fall through untouched.
            if (requestCode.equals("0017")) {
                dismissCommonPostingDialog();
                // Two failure paths: a failed request shows the raw response text, while a
                // completed request whose code is not "000" shows it with a failure prefix.
                if (requestStatus) {
                    if (responseCode.equals("000")) {
                        List<Map<String, Object>> data = new ArrayList<>();
                        //解析家人列表数据
                        Type type = new TypeToken<List<PatientFamilyRespEntity>>() {
                        }.getType();
                        List rsl = GJsonUtil.jsonToList(responseJson, type);
                        if (rsl != null && rsl.size() > 0) {
                            for (Object obj : rsl) {
                                Map<String, Object> item = new HashMap<>();
                                PatientFamilyRespEntity entity = (PatientFamilyRespEntity) obj;
                                item.put("patientName", entity.getName());
                                // Same mapping as the header, so a family member with any sex
                                // value other than the ordinal of 男 is shown as 女.
                                ENums.ESex curSex = entity.getSex() == ENums.ESex.男.ordinal() ? ENums.ESex.男 : ENums.ESex.女;
                                item.put("sex", curSex.toString());
                                item.put("relationShip", entity.getRelationShip());
                                item.put("birthday", entity.getBirthday());
                                // patientId and allgery are not bound to any list column but
                                // travel in the row map so confirm can return them.
                                item.put("patientId", entity.getId());
                                item.put("allgery", entity.getAllergy());
                                data.add(item);
                            }
                        }
                        // Called even when parsing yields no rows, in which case an empty list is
                        // passed.
                        lvData.add(data);
                    } else {
                        showAlertDialog(this, "请求失败:" + responseJson);
                    }
                } else {
                    showAlertDialog(this, responseJson);
                }
            }
        }
    }

    /**
     * 确定
     */
    private void confirm(int i) {

        // Empty defaults are overwritten by whichever branch runs below.
        String patientId = "";
        String patientName = "";
        String sex = "";
        String birthDay = "";
        String relationShip = "";
        String allgery = "";
        // -1 stands for the current-user header: the result carries empty id, name, sex, birthday
        // and allergy, and only the relationship is set, to 本人.
        if (i == -1) {
            patientId = "";
            patientName = "";
            sex = "";
            birthDay = "";
            relationShip = ENums.ERelationShip.本人.toString();
            allgery = "";
        } else {
            // The row values are read from lvData's selected map by the same keys handleReceiver
            // stored, each turned into a string with toString.
            Map<String, Object> selValue = lvData.GetSelValue();
            patientId = selValue.get("patientId").toString();
            patientName = selValue.get("patientName").toString();
            sex = selValue.get("sex").toString();
            birthDay = selValue.get("birthday").toString();
            relationShip = selValue.get("relationShip").toString();
            allgery = selValue.get("allgery").toString();
        }
        Intent intent = new Intent();
        intent.putExtra(patientIdKey, patientId);
        intent.putExtra(patientNameKey, patientName);
        intent.putExtra(sexKey, sex);
        intent.putExtra(birthdayKey, birthDay);
        intent.putExtra(relationShipKey, relationShip);
        intent.putExtra(allergyKey, allgery);
        // setResult is called before back so the result is set before the page closes.
        setResult(resultCode, intent);
        back();
    }
}
