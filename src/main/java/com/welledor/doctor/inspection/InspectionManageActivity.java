/*
 * Builds and shows one inspection order for a patient, either from a mobile number (which loads
 * the patient with request 0047) or from a saved order's JSON (which fills the form and loads its
 * items with request 0053). ReqThread replies come back as a broadcast. handleReceiver lets
 * through only codes 0047, 0051 and 0053 and fills patientModel, patientId or itemList from them.
 * editRecipe checks the form, serialises it to InspectionEditActivity, and onActivityResult
 * rebuilds the item list, total and record id from what that screen returns. back() reports
 * resultCode to the caller only when needFresh was set along the way.
 */
package com.welledor.doctor.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.InspectionDetailReqEntity;
import com.welledor.doctor.bean.request.InspectionItemEntity;
import com.welledor.doctor.bean.request.InspectionReqEntity;
import com.welledor.doctor.bean.request.PatientInfoReqEntity;
import com.welledor.doctor.bean.response.InspectionDtlEntity;
import com.welledor.doctor.bean.response.InspectionManEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.bean.response.PatientInfoRespEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.AgeUtil;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.ImageLoader;
import com.welledor.doctor.recipe.CurrentPatientInfoActivity;
import com.welledor.doctor.selcom.SimpleDataActivity;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description=检验（检查）界面
 **/
public class InspectionManageActivity extends BaseComActivity implements View.OnClickListener {
    /**
     * Sent to the caller by back() when needFresh is true. Inside onActivityResult the parameter
     * of the same name hides this field.
     */
    public static final int resultCode = 51;
    ImageView btnBack;
    TextView tvTitle, tvSex;
    Button btnNew, btnView, btnEdit;
    CheckBox cbReason, cbHealExam, cbOther;
    RelativeLayout rlSex, rlDepartment, rlDiagnosis;
    EditText etDiagnosis, etDepartment;

    TextView tvPatientName, tvTotalMoney;
    ImageView ivSignature;
    ListViewEx lvData;
    /**
     * selSex holds the ESex label text and is mapped back to 0 or 1 in editRecipe. selMobile is
     * set only by setPatientText, so it stays empty when the form is opened from JSON.
     */
    private String selSex = "", selRelationShip = "", selMobile = "";
    //医生ID
    private String doctorId = "";
    private int centerId = 0;
    /**
     * Tell apart the three child screens whose answers arrive in onActivityResult.
     */
    private final int diagnosisRequestCode = 20, inspectionEditRequest = 34, departRequest = 38;
    /**
     * Map keys for each list row. initView binds them, in this order, to the name, content and
     * money views of list_inspection_item.
     */
    private final String itemNameKey = "itemName", contentKey = "content", priceKey = "price";
    /**
     * Reset to zero and summed again every time the item list is rebuilt, so it always matches the
     * shown rows.
     */
    private double totalMoney = 0;
    /**
     * "0" marks an order that is not saved yet. It is parsed as an int in editRecipe and replaced
     * by the returned "recordId" after a save.
     */
    private String inspectionId = "0";
    /**
     * Empty until the 0047 reply or the JSON load sets it. editRecipe refuses to continue while it
     * is empty.
     */
    private String patientId = "";
    /**
     * Set after a save or a 0051 success. back() reads it to decide whether the caller gets
     * resultCode.
     */
    private boolean needFresh = false;
    /**
     * Null until the 0047 reply arrives. The view-patient button checks for this before using it.
     */
    private PatientInfoRespEntity patientModel;

    /**
     * Each startWindow overload puts only one of these extras, and initWidgetAciotns picks its
     * path by which one is present.
     */
    private static final String mobileKey = "mobile", inspectionJsonKey = "inspectionJson";
    /**
     * Null until editRecipe or the 0053 reply creates it. It holds the items sent to the edit
     * screen and shown in lvData.
     */
    private List<InspectionItemEntity> itemList;

    /**
     * Opens by patient mobile through startActivity. No request code is used, so the result set in
     * back() reaches no caller on this path.
     */
    public static void startWindow(Context ctx, String mobile) {
        Intent intent = new Intent(ctx, InspectionManageActivity.class);
        intent.putExtra(mobileKey, mobile);
        ctx.startActivity(intent);
    }

    /**
     * Opens an existing order for a result, so the caller's onActivityResult can see resultCode
     * when needFresh was set.
     */
    public static void startWindow(Activity ctx, String inspectionJson, int requestCode) {
        Intent intent = new Intent(ctx, InspectionManageActivity.class);
        intent.putExtra(inspectionJsonKey, inspectionJson);
        ctx.startActivityForResult(intent, requestCode);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_inspection_manage;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnNew = getButton(R.id.toptitlebar_btn_right);
        rlSex = getRelativeLayout(R.id.in_inspectionmanage_sex);
        rlDepartment = getRelativeLayout(R.id.in_inspectionmanage_belongDepartment);
        cbReason = findViewById(R.id.cb_inspectionmanage_checkReason);
        cbHealExam = findViewById(R.id.cb_inspectionmanage_healthExam);
        cbOther = findViewById(R.id.cb_inspectionmanage_other);
        rlDiagnosis = getRelativeLayout(R.id.in_inspectionmanage_diagnosis);
        tvPatientName = getTextView(R.id.tv_inspectionmanage_patientName);
        btnView = getButton(R.id.btn_inspectionmanage_view);
        btnEdit = getButton(R.id.btn_inspectionmanage_edit);
        tvTotalMoney = getTextView(R.id.tv_inspectionmanage_totalMoneyValue);
        ivSignature = getImageView(R.id.iv_inspectionmanage_signature);
        lvData = findViewById(R.id.lv_inspectionmanage_data);

        btnBack.setOnClickListener(this);
        tvTitle.setText("检验检查");
        btnNew.setText("新增");

        // setTextViewContent returns the value TextView, which is kept as tvSex for the sex and
        // age text and its age tag.
        setTextViewContent("性别年龄", rlSex, R.id.tv_showlinenobutton_name);
        tvSex = setTextViewContent("", rlSex, R.id.tv_showlinenobutton_value);

        setTextViewContent("项目类别", rlDepartment, R.id.tv_showeditlinebutton_name);
        etDepartment = getEditText(rlDepartment, R.id.et_showeditlinebutton_value);
        // Not focusable, so a tap opens the selector instead of the keyboard. The text changes
        // only through onActivityResult or the JSON load.
        etDepartment.setFocusable(false);
        etDepartment.setHint("请点击选择科室");
        etDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDepartmentSelector();
            }
        });

        setTextViewContent("临床诊断", rlDiagnosis, R.id.tv_showeditlinebutton_name);
        etDiagnosis = getEditText(rlDiagnosis, R.id.et_showeditlinebutton_value);
        etDiagnosis.setFocusable(false);
        etDiagnosis.setHint("请点击选择或编辑添加临床诊断");
        etDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDiagnosisSelector();
            }
        });

        // The whole row and the inner EditText both lead to the same selector, so a tap anywhere
        // on the row works.
        rlDepartment.setOnClickListener(this);
        rlDiagnosis.setOnClickListener(this);
        btnView.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnNew.setOnClickListener(this);

        // The key array and the id array are matched by position. Reordering one without the other
        // puts values in the wrong views.
        lvData.setScrollFlag(false);
        lvData.inital(R.layout.list_inspection_item, new String[]{itemNameKey, contentKey, priceKey},
                new int[]{R.id.tv_list_item_inspectionitem_name, R.id.tv_list_item_inspectionitem_content,
                        R.id.tv_list_item_inspectionitem_money});
    }


    @Override
    protected void initWidgetAciotns() {

        // Reads the login JSON from preferences. When it is missing, doctorId stays "" and
        // centerId stays 0.
        String logMessage = ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), "");
        if (!TextUtils.isEmpty(logMessage)) {
            LoginRespEntity loginResp = GJsonUtil.jsonToBean(logMessage, LoginRespEntity.class);
            doctorId = loginResp.getId();
            centerId = loginResp.getCenterId();
            ImageLoader.getInstance().displayImage(loginResp.getSignatureImgUrl(), mContext, ivSignature);
        }

        Intent intent = getIntent();
        String mobile = intent.getStringExtra(mobileKey);
        if (!TextUtils.isEmpty(mobile)) {
            PatientInfoReqEntity patientInfoReq = new PatientInfoReqEntity();
            patientInfoReq.setMobile(mobile);
            // The progress dialog is closed in handleReceiver when the 0047 reply comes back.
            showCommonProcessDialog();
            ReqThread.getInstance(getApplicationContext()).questQueue("0047", patientInfoReq);
        }
        String jsonMessage = intent.getStringExtra(inspectionJsonKey);
        if (!TextUtils.isEmpty(jsonMessage)) {
            InspectionManEntity entity = GJsonUtil.jsonToBean(jsonMessage, InspectionManEntity.class);
            // Sex code 0 maps to 男 and any other value to 女. editRecipe maps back the same way, so
            // a loaded record round-trips.
            selSex=entity.getPatientSex()==0? ENums.ESex.男.toString():ENums.ESex.女.toString();
            tvPatientName.setText(entity.getPatientName());
            tvSex.setText(String.format("%s   %s%s", selSex, entity.getPatientAge(), entity.getPatientAgeUnit()));
            // Stores age and unit joined, for example 35 and "岁" give "35岁". editRecipe splits
            // this tag back apart.
            tvSex.setTag(entity.getPatientAge() + entity.getPatientAgeUnit());
            selRelationShip = entity.getRelationship();
            etDiagnosis.setText(entity.getDiagnosis());
            etDepartment.setText(entity.getBelongDepart());
            // Stores the department id as an Integer here. A pick in onActivityResult stores a
            // String instead.
            etDepartment.setTag(entity.getBelongDepartId());

            if (!TextUtils.isEmpty(entity.getCheckPurpose())) {
                String[] checkPurposes = entity.getCheckPurpose().split(",");
                for (String ck : checkPurposes) {
                    if ("查因".equals(ck)) {
                        cbReason.setChecked(true);
                    } else if ("体检".equals(ck)) {
                        cbHealExam.setChecked(true);
                    } else if ("其它".equals(ck)) {
                        cbOther.setChecked(true);
                    }
                }
            }
            // The ids are turned into strings to match the string fields. inspectionId is parsed
            // back to an int for the 0053 request below and in editRecipe.
            inspectionId = entity.getId() + "";
            patientId = entity.getUserId() + "";
            // Hidden on this path because the view button needs patientModel, and only the mobile
            // path loads it.
            btnView.setVisibility(View.GONE);
            btnEdit.setText("修改检验单");
            showCommonProcessDialog();
            InspectionDetailReqEntity inDetailReq = new InspectionDetailReqEntity();
            // The 0053 reply fills itemList, the list view and the total in handleReceiver.
            inDetailReq.setInspectionId(Integer.parseInt(inspectionId));
            ReqThread.getInstance(getApplicationContext()).questQueue("0053", inDetailReq);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ReqThread replies arrive as this broadcast action. handleReceiver filters them by
        // request code.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.toptitlebar_btn_right:
                newAddRecipe();
                break;
            case R.id.in_inspectionmanage_diagnosis:
                openDiagnosisSelector();
                break;
            case R.id.in_inspectionmanage_belongDepartment:
                openDepartmentSelector();
                break;
            case R.id.btn_inspectionmanage_view:
                if (patientModel == null) {
                    showAlertDialog(InspectionManageActivity.this, "患者信息未加载成功,请退出刷新!");
                    return;
                }
                CurrentPatientInfoActivity.startWindow(this, patientModel.getMobile());
                break;
            case R.id.btn_inspectionmanage_edit:
                // The edit button shows a notice first. editRecipe runs only when its confirm
                // button is pressed.
                ECAlertDialog.buildAlert(InspectionManageActivity.this,
                        "如果患者不是在你的线下实体诊室就诊，将无法采集患者的样本，请不要开检验（化验）项目，你可预约患者面诊取样开单；医技项目请告知患者付费后及时去平台合作检查点去检查。",
                        "继续编辑检查单",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editRecipe();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    private void openDepartmentSelector() {
        // The pick comes back under departRequest with "resName" as the text and "resValue" as the
        // id.
        SimpleDataActivity.startWindow(this, "0007", "0", departRequest);
    }


    /**
     * 新增检验单
     */
    private void newAddRecipe() {
        // Resets to an unsaved order (id "0") with no items or total. Patient, department,
        // purposes and diagnosis are kept, and editRecipe runs straight away with them.
        btnNew.setVisibility(View.GONE);
        inspectionId = "0";
        itemList.clear();
        lvData.clear();
        tvTotalMoney.setText("");
        btnEdit.setVisibility(View.VISIBLE);
        editRecipe();
    }

    /**
     * 编辑检验单
     */
    private void editRecipe() {
        // Checks run in order. The first one that fails shows its alert and stops, so only one
        // message appears at a time.
        if (TextUtils.isEmpty(patientId)) {
            showAlertDialog(InspectionManageActivity.this, "患者信息未加载成功,请退出刷新!");
            return;
        }
        if (TextUtils.isEmpty(etDepartment.getText().toString())) {
            showAlertDialog(InspectionManageActivity.this, "请选择科室!");
            return;
        }
        if (!cbReason.isChecked() && !cbHealExam.isChecked() && !cbOther.isChecked()) {
            showAlertDialog(InspectionManageActivity.this, "请至少选择一项检查目的!");
            return;
        }
        if (TextUtils.isEmpty(etDiagnosis.getText().toString())) {
            showAlertDialog(InspectionManageActivity.this, "请选择临床诊断!");
            return;
        }
        // setDtlList gets this list, and it is serialised to JSON below before any later change,
        // so the edit screen receives a snapshot.
        if (itemList == null) {
            itemList = new ArrayList<InspectionItemEntity>();
        }
        InspectionReqEntity inspectionReq = new InspectionReqEntity();
        inspectionReq.setInspectionId(Integer.parseInt(inspectionId));
        inspectionReq.setBelongDepart(etDepartment.getText().toString());

        // The department tag is an int id when the form is loaded from JSON (initWidgetAciotns)
        // and a string "resValue" after a pick (onActivityResult). toString() covers both, but
        // either way it must parse as an integer.
        inspectionReq.setBelongDepartId(Integer.parseInt(etDepartment.getTag().toString()));
        inspectionReq.setDiagnosis(etDiagnosis.getText().toString());
        // doctorId from the login info. An empty value (no login data) makes parseInt throw here.
        inspectionReq.setDoctorId(Integer.parseInt(doctorId));
        inspectionReq.setDtlList(itemList);
        String age = tvSex.getTag().toString();
        // The age tag must be digits followed by exactly one unit character. For example, "35岁"
        // gives age 35 and unit "岁". The tag is written in initWidgetAciotns (age plus unit) or in
        // setPatientText (the AgeUtil result), and both must keep this shape.
        inspectionReq.setPatientAge(Integer.valueOf(age.substring(0, age.length() - 1)));
        inspectionReq.setPatientAgeUnit(age.substring(age.length() - 1));
        inspectionReq.setPatientId(Integer.parseInt(patientId));
        inspectionReq.setPatientName(tvPatientName.getText().toString());
        inspectionReq.setPatientMobile(selMobile);
        // Purposes are joined with commas in the fixed order 查因, 体检, 其它. Checking the first and
        // last boxes gives "查因,其它". initWidgetAciotns splits on the same comma and matches the
        // same literals, so changing a label or the separator breaks reloading.
        String checkPurpose = cbReason.isChecked()?"查因":"";
        if(cbHealExam.isChecked()){
            if(TextUtils.isEmpty(checkPurpose)){
                checkPurpose="体检";
            }else{
                checkPurpose+=",体检";
            }
        }
        if(cbOther.isChecked()){
            if(TextUtils.isEmpty(checkPurpose)){
                checkPurpose="其它";
            }else{
                checkPurpose+=",其它";
            }
        }
        inspectionReq.setCheckPurpose(checkPurpose);
        // Reverse of the loading mapping: the 男 label sends 0, and any other label sends 1.
        inspectionReq.setPatientSex(selSex.equals(ENums.ESex.男.toString())?0:1);
        inspectionReq.setRelationship(selRelationShip);

        //跳转到编辑界面
        InspectionEditActivity.startWindow(this, centerId, GJsonUtil.objectToJson(inspectionReq), inspectionEditRequest);
    }

    /**
     * 选择临床诊断
     */
    private void openDiagnosisSelector() {
        // doctorId is passed on to the selector. The chosen text returns as "resName" under
        // diagnosisRequestCode.
        SimpleDataActivity.startWindow(this, "0023", doctorId, "", diagnosisRequestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case diagnosisRequestCode:
                // SimpleDataActivity answers with its resCode when a value is selected. Any other
                // code leaves the field untouched.
                if (resultCode == SimpleDataActivity.resCode) {
                    String diagnosis = data.getStringExtra("resName");
                    etDiagnosis.setText(diagnosis);
                }
                break;
            case inspectionEditRequest:
                // InspectionEditActivity.resultCode comes from the edit screen after a save. An
                // empty "itemsJson" returns before the current list is cleared, so the shown items
                // stay as they were.
                if (resultCode == InspectionEditActivity.resultCode) {
                    String itemsJson = data.getStringExtra("itemsJson");
                    if (TextUtils.isEmpty(itemsJson)) {
                        return;
                    }

                    // Clears the current list only after the JSON is known to be non-empty. The
                    // list is then filled again from the returned items.
                    this.itemList.clear();
                    List<InspectionItemEntity> tempItemList = GJsonUtil.jsonToList(itemsJson, new TypeToken<List<InspectionItemEntity>>() {
                    }.getType());
                    List<Map<String, Object>> mapList = new ArrayList<>();
                    totalMoney = 0;
                    // Rows are numbered from 1. The third item with name X is shown as "3.X".
                    int index = 1;
                    if (tempItemList != null && tempItemList.size() > 0) {
                        for (InspectionItemEntity item : tempItemList) {
                            this.itemList.add(item);
                            mapList.add(getMap(index, item));
                            totalMoney += item.getCheckMoney();
                            index++;
                        }
                    }
                    lvData.add(mapList);
                    // A zero total shows an empty field. A total of 120 is formatted through %s as
                    // "120.0元", because totalMoney is a double.
                    if (totalMoney > 0) {
                        tvTotalMoney.setText(String.format("%s元", totalMoney));
                    } else {
                        tvTotalMoney.setText("");
                    }
                    //是否需要刷新检验单列表
                    needFresh = data.getBooleanExtra("operFlag", false);
                    //检验单ID
                    inspectionId = data.getStringExtra("recordId");
                    // After a save, editing is swapped for "新增", which starts a fresh order
                    // through newAddRecipe.
                    btnEdit.setVisibility(View.GONE);
                    btnNew.setVisibility(View.VISIBLE);

                }
                break;
            case departRequest:
                if (resultCode == SimpleDataActivity.resCode) {
                    String department = data.getStringExtra("resName");
                    etDepartment.setText(department);
                    // The id arrives as a String here. editRecipe uses toString() on the tag, so
                    // it accepts this as well as the Integer set when loading.
                    etDepartment.setTag(data.getStringExtra("resValue"));
                }
                break;
        }
    }


    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        String action = intent.getAction();
        if ("doctor.response.action.brocast".equals(action)) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");
            // Replies for other request codes are ignored, so the progress dialog stays open for
            // them.
            if (!requestCode.equals("0047") && !requestCode.equals("0051") && !requestCode.equals("0053")) {
                return;
            }
            dismissCommonPostingDialog();

            // On a transport failure, responseJson carries the message text and is shown as is.
            if (!requestStatus) {
                this.showAlertDialog(InspectionManageActivity.this, responseJson);
                return;
            }
            // "000" is the only success code. Any other code shows the raw reply after "请求失败:".
            if (!responseCode.equals("000")) {
                this.showAlertDialog(InspectionManageActivity.this, "请求失败:" + responseJson);
                return;
            }
            switch (requestCode) {
                case "0047":
                    // Fills patientModel and patientId, so the view button and editRecipe can
                    // proceed, and shows the patient on the form.
                    patientModel = GJsonUtil.jsonToBean(responseJson, PatientInfoRespEntity.class);
                    patientId = patientModel.getPatientId();
                    setPatientText(patientModel);
                    break;
                case "0051":
                    // On a 0051 success the list is cleared, needFresh is set so back() reports
                    // resultCode, and the screen closes.
                    ToastUtil.showMessage("检验单操作成功");
                    itemList.clear();
                    needFresh = true;
                    back();
                    break;
                case "0053":
                    // Each detail entity is copied field by field into an InspectionItemEntity,
                    // the type editRecipe sends. The commission points are copied too, so they go
                    // along with the next edit.
                    if (itemList == null) {
                        itemList = new ArrayList<InspectionItemEntity>();
                    }
                    List<Map<String, Object>> mapList = new ArrayList<>();
                    List<InspectionDtlEntity> dtltemList = GJsonUtil.jsonToList(responseJson, new TypeToken<List<InspectionDtlEntity>>() {
                    }.getType());
                    totalMoney = 0;
                    int index = 1;
                    if (dtltemList != null && dtltemList.size() > 0) {
                        for (InspectionDtlEntity dtlItem : dtltemList) {
                            InspectionItemEntity item = new InspectionItemEntity();
                            item.setCheckContent(dtlItem.getCheckContent());
                            item.setCheckItem(dtlItem.getCheckItem());
                            item.setCheckItemId(dtlItem.getCheckItemId());
                            item.setCheckMoney(dtlItem.getCheckMoney());
                            item.setCourierCommissionPoint(dtlItem.getCourierCommissionPoint());
                            item.setDoctorComissionPoint(dtlItem.getDoctorComissionPoint());
                            item.setPartnerCommissionPoint(dtlItem.getPartnerCommissionPoint());
                            item.setSalesmanCommissionPoint(dtlItem.getSalesmanCommissionPoint());
                            itemList.add(item);
                            totalMoney += item.getCheckMoney();
                            mapList.add(getMap(index, item));
                            index++;
                        }
                    }
                    lvData.add(mapList);
                    if (totalMoney > 0) {
                        tvTotalMoney.setText(String.format("%s元", totalMoney));
                    } else {
                        tvTotalMoney.setText("");
                    }
                    break;
            }
        }
    }

    /**
     * Builds one row for lvData. Index 2 with item X, content Y and money 50 gives "2.X", "采样内容：Y"
     * and 50 under the three keys.
     */
    private Map<String, Object> getMap(int index, InspectionItemEntity item) {
        Map<String, Object> map = new HashMap<>();
        map.put(itemNameKey, index + "." + item.getCheckItem());
        map.put(contentKey, String.format("采样内容：%s", item.getCheckContent()));
        map.put(priceKey, item.getCheckMoney());
        return map;
    }

    /**
     * 设置患者信息
     */
    private void setPatientText(PatientInfoRespEntity patientModel) {
        // Uses the current patient's fields, not the account holder's. Sex code 0 maps to 男 and
        // any other code to 女, as on the JSON path.
        selSex = patientModel.getCurrentPatientSex()==0? ENums.ESex.男.toString():ENums.ESex.女.toString();
        String birthday = patientModel.getCurrentPatientBirthday();
        tvPatientName.setText(patientModel.getCurrentPatient());
        tvPatientName.setTag(patientModel.getCurrentPatientId());

        // The AgeUtil text is both shown and stored as the tag. editRecipe needs it to end in
        // exactly one unit character after the digits.
        String age = AgeUtil.getAge(birthday);
        tvSex.setText(String.format("%s   %s", selSex, age));
        tvSex.setTag(age);

        selRelationShip = patientModel.getCurrentRelationShip();
        // The account mobile is sent as patientMobile by editRecipe.
        selMobile = patientModel.getMobile();
    }

    @Override
    protected void back() {
        // The result is set only when something changed, so the caller refreshes its list only
        // after a save or a 0051 success.
        if (needFresh) {
            InspectionManageActivity.this.setResult(resultCode);
        }
        super.back();
    }

}
