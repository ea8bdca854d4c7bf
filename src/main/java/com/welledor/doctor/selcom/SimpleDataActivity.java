/*
 * Shows one kind of doctor reference data (departments, job titles, expert categories, allergy
 * histories, clinical diagnoses or drug usages), chosen by the operation code in the launching
 * Intent, and can hand the tapped row back to the caller. initWidgetAciotns reads the launch
 * extras, sets the title and, for codes 0020, 0023 and 0026, enables the add button and long-press
 * delete; refreshData then queues a request on ReqThread under that same code. Replies come back
 * as broadcasts to handleReceiver, which either removes the row at delIndex after a delete or
 * turns the JSON list into row maps. confirm packs the selected row into a result Intent, and
 * BasicDataEditActivity results with resCode trigger a reload.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.AllergyDelReqEntity;
import com.welledor.doctor.bean.request.AllergyReqEntity;
import com.welledor.doctor.bean.request.BaseReqEntity;
import com.welledor.doctor.bean.request.DepartReqEntity;
import com.welledor.doctor.bean.request.DiagnosisDelReqEntity;
import com.welledor.doctor.bean.request.DiagnosisReqEntity;
import com.welledor.doctor.bean.request.DrugUsageDelReqEntity;
import com.welledor.doctor.bean.request.DrugUsageReqEntity;
import com.welledor.doctor.bean.request.ExpertCategoryReqEntity;
import com.welledor.doctor.bean.request.JobTitleReqEntity;
import com.welledor.doctor.bean.response.AllergyRespEntity;
import com.welledor.doctor.bean.response.DepartRespEntity;
import com.welledor.doctor.bean.response.DiagnosisRespEntity;
import com.welledor.doctor.bean.response.DrugUsageRespEntity;
import com.welledor.doctor.bean.response.ExpertCategoryRespEntity;
import com.welledor.doctor.bean.response.JobTitleRespEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.threadManage.ReqThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单添加/查询-医生基础数据
 */
public class SimpleDataActivity extends BaseComActivity implements View.OnClickListener {
    ImageView btnBack;
    TextView tvTitle;
    Button btnRight;

    ListViewEx lvData;
    TextView tvTip;

    // 操作码
    private String operCode = "";
    /**
     * Keys of each row map. itemShowKey is the text bound to the row layout, itemKey and
     * itemValueKey are the name and id returned to the caller, and itemOtherKey holds the
     * category, which is filled only for diagnosis and drug-usage rows.
     */
    private final String itemShowKey = "itemShow";
    private final String itemKey = "item";
    private final String itemValueKey = "itemValue";
    private final String itemOtherKey = "itemOther"; // 扩展数据

    // -------启动参数-----
    private static final String operCodeKey = "operCode"; // 操作码
    /**
     * condition1 carries the hospital id for departments and the doctor id for allergy, diagnosis
     * and drug-usage data; condition2 carries a category number as a string.
     */
    private static final String condition1Key = "condition1";
    private static final String condition2Key = "condition2";
    /**
     * When this extra is absent, isSelector reads as true, so the first two overloads always open
     * a selector.
     */
    private static final String isSelectorKey = "isSelector"; // 是否选择窗口

    // -----返回参数------
    public static final int resCode = 18;
    /**
     * Extra names of the result Intent built in confirm; resOtherKey is present only when the
     * chosen row had an itemOtherKey entry.
     */
    public static final String resNameKey = "resName";
    public static final String resValueKey = "resValue";
    public static final String resOtherKey = "resOther";

    private String condition1 = "";
    private String condition2 = "";
    private boolean isSelector = true;

    // -------请求码------
    public static final int allergyRequest = 19; // 过敏史
    /**
     * Request codes for startActivityForResult; onActivityResult reloads for any of the three when
     * the result code equals resCode.
     */
    public static final int diagnosisRequest = 20; // 临床诊断
    public static final int drugUsageRequest = 21;// 药品用法

    /**
     * No condition2 is put here, so it reads back as null and the category later falls back to the
     * 全部 ordinal.
     */
    public static void startWindow(Activity context, String operCode, String condition1, int requestCode) {
        Intent goIntent = new Intent(context, SimpleDataActivity.class);
        goIntent.putExtra(operCodeKey, operCode);
        goIntent.putExtra(condition1Key, condition1);
        context.startActivityForResult(goIntent, requestCode);
    }

    public static void startWindow(Activity context, String operCode, String condition1, String condition2, int requestCode) {
        Intent goIntent = new Intent(context, SimpleDataActivity.class);
        goIntent.putExtra(operCodeKey, operCode);
        goIntent.putExtra(condition1Key, condition1);
        goIntent.putExtra(condition2Key, condition2);
        context.startActivityForResult(goIntent, requestCode);
    }

    /**
     * Uses startActivity, so no result ever reaches the caller; with isSelector false, tapping a
     * row does nothing.
     */
    public static void startWindow(Activity context, String operCode, String condition1, String condition2, boolean isSelector) {
        Intent goIntent = new Intent(context, SimpleDataActivity.class);
        goIntent.putExtra(operCodeKey, operCode);
        goIntent.putExtra(condition1Key, condition1);
        goIntent.putExtra(condition2Key, condition2);
        goIntent.putExtra(isSelectorKey, isSelector);
        context.startActivity(goIntent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnRight = getButton(R.id.toptitlebar_btn_right);
        tvTip = getTextView(R.id.tv_simpledata_tip);
        lvData = findViewById(R.id.lv_simpledata_data);
        // Only itemShowKey is bound to the row's text view; the other map entries travel with the
        // row unseen and are read back through GetSelValue and GetValue.
        lvData.inital(R.layout.list_simpledata_item, new String[]{itemShowKey},
                new int[]{R.id.tv_listsimpledataitem_1});
        lvData.setOnSingleClick(singleClickEvent);
        // The tip view is shown in place of the list when it has no rows.
        lvData.setEmptyView(tvTip);

        btnBack.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnRight.setText("添加");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the response broadcast that ReqThread replies are delivered on; those are
        // handled in handleReceiver.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns() {
        Intent intent = this.getIntent();
        operCode = intent.getStringExtra(operCodeKey);
        condition1 = intent.getStringExtra(condition1Key);
        condition2 = intent.getStringExtra(condition2Key);
        isSelector = intent.getBooleanExtra(isSelectorKey, true);

        String title = "";
        // operCode must be non-null here; a code that matches none of the branches leaves the
        // title blank.
        if (operCode.equals("0007")) {
            title = "科室";
        } else if (operCode.equals("0020")) {
            // Only the three editable kinds get the add button and long-press delete; departments,
            // job titles and expert categories are read-only.
            btnRight.setVisibility(View.VISIBLE);
            lvData.setOnLongClick(longClickEvent);
            title = "过敏史";
        } else if (operCode.equals("0023")) {
            btnRight.setVisibility(View.VISIBLE);
            lvData.setOnLongClick(longClickEvent);
            title = "临床诊断";
        } else if (operCode.equals("0026")) {
            btnRight.setVisibility(View.VISIBLE);
            lvData.setOnLongClick(longClickEvent);
            title = "药品用法";
        } else if (operCode.equals("0005")) {
            title = "职称";
        } else if (operCode.equals("0008")) {
            title = "专家类别";
        }
        tvTitle.setText(title);

        refreshData();
    }

    private void refreshData() {
        // Builds the request entity for the current operCode, passing condition1 as hospital id or
        // doctor id depending on the kind.
        BaseReqEntity baseReqEntity = null;
        if (operCode.equals("0007")) {
            baseReqEntity = new DepartReqEntity();
            DepartReqEntity req = (DepartReqEntity) baseReqEntity;
            req.setHospitalId(condition1);
        } else if (operCode.equals("0020")) { // 过敏史
            baseReqEntity = new AllergyReqEntity();
            AllergyReqEntity req = (AllergyReqEntity) baseReqEntity;
            req.setDoctorId(condition1);
        } else if (operCode.equals("0023")) { // 临床诊断
            baseReqEntity = new DiagnosisReqEntity();
            DiagnosisReqEntity req = (DiagnosisReqEntity) baseReqEntity;
            req.setDoctorId(condition1);
            // 未指定时的默认类别
            int category = ENums.ECategory.全部.ordinal();
            if (!TextUtils.isEmpty(condition2)) {
                category = Integer.valueOf(condition2);
            }
            req.setCategory(category);
        } else if (operCode.equals("0026")) { // 药品用法
            baseReqEntity = new DrugUsageReqEntity();
            DrugUsageReqEntity req = (DrugUsageReqEntity) baseReqEntity;
            req.setDoctorId(condition1);
            // 未指定时的默认类别
            int category = ENums.ECategory.全部.ordinal();
            if (!TextUtils.isEmpty(condition2)) {
                category = Integer.valueOf(condition2);
            }
            req.setCategory(category);
        } else if (operCode.equals("0005")) {
            baseReqEntity = new JobTitleReqEntity();
        } else if (operCode.equals("0008")) {
            baseReqEntity = new ExpertCategoryReqEntity();
        }

        // The progress dialog stays up until handleReceiver receives a reply whose request code
        // passes its filter.
        this.showCommonProcessDialog("正在加载数据...");
        // The request is queued under operCode itself, which is why handleReceiver treats a reply
        // with requestCode equal to operCode as a list load.
        ReqThread.getInstance(getApplicationContext()).questQueue(operCode, baseReqEntity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.toptitlebar_btn_right:
                add();
                break;
        }
    }

    /**
     * 单击确认
     */
    private void confirm() {
        // Returns without feedback when the window is not a selector or the list is empty; only a
        // missing selection shows an alert.
        if (!isSelector) { // 不是选择窗口
            return;
        }

        if (lvData.getCount() == 0) { // 没有数据
            return;
        }

        Map<String, Object> valueMap = lvData.GetSelValue();
        if (valueMap == null) {
            ECAlertDialog.buildPositiveAlert(this, "请选择一条记录:", null).show();
            return;
        }

        Intent backIntent = new Intent();
        // itemKey and itemValueKey are filled for every row kind, so toString cannot meet a
        // missing key here.
        backIntent.putExtra(resNameKey, valueMap.get(itemKey).toString());
        backIntent.putExtra(resValueKey, valueMap.get(itemValueKey).toString());
        if (valueMap.containsKey(itemOtherKey)) {
            backIntent.putExtra(resOtherKey, valueMap.get(itemOtherKey).toString());
        }
        // Uses the custom result code resCode (18), not RESULT_OK, so callers must compare against
        // resCode.
        this.setResult(SimpleDataActivity.resCode, backIntent);
        back();
    }

    /**
     * 添加数据
     */
    private void add() {
        // 操作码
        String operCode = "";
        // 扩展数据，不同的operCode不同意义，默认为诊断类别
        int category = ENums.ECategory.全部.ordinal();

        // 临床诊断
        if (this.operCode.equals("0023")) {
            // Maps the list code to its add code: diagnosis 0023 becomes 0024, drug usage 0026
            // becomes 0027, and anything else becomes the allergy add code 0021.
            operCode = "0024";
        } else if (this.operCode.equals("0026")) {
            operCode = "0027";
        } else {
            operCode = "0021";
        }

        // Passes the list's category filter on to the editor, for example condition2 "2" gives
        // category 2; with no filter, the 全部 ordinal is sent.
        if (!TextUtils.isEmpty(condition2)) {
            category = Integer.valueOf(condition2);
        }
        // The editor is always launched with allergyRequest, and onActivityResult reloads the list
        // when it returns resCode.
        BasicDataEditActivity.startWindow(this, operCode, condition1, category, SimpleDataActivity.allergyRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the user backing out of the editor, leaves the list
        // unchanged.
        switch (requestCode) {
            case SimpleDataActivity.allergyRequest: // 过敏史
                if (resultCode == SimpleDataActivity.resCode) {
                    this.refreshData();
                }
                break;
            case SimpleDataActivity.diagnosisRequest: // 临床诊断
                if (resultCode == SimpleDataActivity.resCode) {
                    this.refreshData();
                }
                break;
            case SimpleDataActivity.drugUsageRequest: // 药品用法
                if (resultCode == SimpleDataActivity.resCode) {
                    this.refreshData();
                }
                break;
        }
    }

    /**
     * 选择
     */
    private ListViewEx.ISingleClickEvent singleClickEvent = new ListViewEx.ISingleClickEvent() {
        @Override
        public void OnSingleClick(int index) {
            confirm();
        }
    };

    /**
     * 长按删除提示
     */
    private int delIndex = -1;
    private ListViewEx.ILongClickEvent longClickEvent = new ListViewEx.ILongClickEvent() {
        @Override
        public void OnLongClick(int index) {
            delIndex = index;
            ECAlertDialog.buildAlert(SimpleDataActivity.this, "确认要删除吗?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is read when the user confirms, using the index stored by the long
                    // press.
                    Map<String, Object> itemMap = lvData.GetValue(delIndex);
                    BaseReqEntity reqEntity = null;
                    String requestCode = "";

                    // itemValueKey holds the entity id put there in handleReceiver, which is sent
                    // as the record id to delete.
                    String recordId = itemMap.get(itemValueKey).toString();
                    // 过敏史
                    if (operCode.equals("0020")) {
                        reqEntity = new AllergyDelReqEntity();
                        ((AllergyDelReqEntity) reqEntity).setDoctorId(condition1);
                        ((AllergyDelReqEntity) reqEntity).setRecordId(recordId);
                        requestCode = "0022";
                    } else if (operCode.equals("0023")) { // 临床诊断
                        reqEntity = new DiagnosisDelReqEntity();
                        ((DiagnosisDelReqEntity) reqEntity).setDoctorId(condition1);
                        ((DiagnosisDelReqEntity) reqEntity).setRecordId(recordId);
                        requestCode = "0025";
                    } else if (operCode.equals("0026")) { // 药品用法
                        reqEntity = new DrugUsageDelReqEntity();
                        ((DrugUsageDelReqEntity) reqEntity).setDoctorId(condition1);
                        ((DrugUsageDelReqEntity) reqEntity).setRecordId(recordId);
                        requestCode = "0028";
                    }

                    showCommonProcessDialog();
                    ReqThread.getInstance(getApplicationContext()).questQueue(requestCode, reqEntity);
                }
            }).show();
        }
    };

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            // 请求码
            String requestCode = intent.getStringExtra("requestCode");
            // 请求结果状态
            boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
            // 请求结果JSON
            String responseJson = intent.getStringExtra("responseJson");
            // 业务响应码
            String responseCode = intent.getStringExtra("responseCode");

            // 过滤
            if (!requestCode.equals("0022") && !requestCode.equals("0025")
                    && !requestCode.equals("0028") && !requestCode.equals(operCode)) {
                return;
            }
            this.dismissCommonPostingDialog();

            // When the request itself failed, responseJson is shown as the error text.
            if (!requestStatus) { // 服务器请求异常
                ECAlertDialog.buildPositiveAlert(this, responseJson, null).show();
                return;
            }

            // Only "000" counts as business success; any other code shows the JSON after a failure
            // prefix.
            if (!responseCode.equals("000")) { // 业务请求异常
                ECAlertDialog.buildPositiveAlert(this, "请求失败:" + responseJson, null).show();
                return;
            }

            // 删除
            if (requestCode.equals("0022") || requestCode.equals("0025") || requestCode.equals("0028")) {
                lvData.delete(delIndex);
                return;
            }

            // datas stays null for a code that matches no branch, which leaves shows empty.
            List<Object> datas = null;

            List<Map<String, Object>> shows = new ArrayList<Map<String, Object>>();

            // 医生职称
            if (requestCode.equals("0005")) {
                datas = GJsonUtil.jsonToList(responseJson, new TypeToken<List<JobTitleRespEntity>>() {
                }.getType());
                // 科室
            } else if (requestCode.equals("0007")) {
                datas = GJsonUtil.jsonToList(responseJson, new TypeToken<List<DepartRespEntity>>() {
                }.getType());
                // 专家类别
            } else if (requestCode.equals("0008")) {
                datas = GJsonUtil.jsonToList(responseJson, new TypeToken<List<ExpertCategoryRespEntity>>() {
                }.getType());
            }
            // 过敏史
            else if (requestCode.equals("0020")) {
                datas = GJsonUtil.jsonToList(responseJson, new TypeToken<List<AllergyRespEntity>>() {
                }.getType());
            }
            // 临床诊断
            else if (requestCode.equals("0023")) {
                datas = GJsonUtil.jsonToList(responseJson, new TypeToken<List<DiagnosisRespEntity>>() {
                }.getType());
            }
            // 药品用法
            else if (requestCode.equals("0026")) {
                datas = GJsonUtil.jsonToList(responseJson, new TypeToken<List<DrugUsageRespEntity>>() {
                }.getType());
            }

            // Each entity becomes one row map; the display text and itemKey are the same except
            // for drug usages shown without a category filter.
            if (datas != null && datas.size() > 0) {
                for (Object obj : datas) {
                    Map<String, Object> show = new HashMap<String, Object>();
                    // 医生职称
                    if (requestCode.equals("0005")) {
                        JobTitleRespEntity jobTitle = (JobTitleRespEntity) obj;
                        show.put(itemShowKey, jobTitle.getJobTitleName());
                        show.put(itemKey, jobTitle.getJobTitleName());
                        show.put(itemValueKey, jobTitle.getId());
                    }
                    // 科室
                    else if (requestCode.equals("0007")) {
                        DepartRespEntity departRespEntity = (DepartRespEntity) obj;
                        show.put(itemShowKey, departRespEntity.getDepName());
                        show.put(itemKey, departRespEntity.getDepName());
                        show.put(itemValueKey, departRespEntity.getId());
                    }
                    // 专家类别
                    else if (requestCode.equals("0008")) {
                        ExpertCategoryRespEntity entity = (ExpertCategoryRespEntity) obj;
                        show.put(itemShowKey, entity.getCategoryName());
                        show.put(itemKey, entity.getCategoryName());
                        show.put(itemValueKey, entity.getId());
                    }
                    // 过敏史
                    else if (requestCode.equals("0020")) {
                        AllergyRespEntity entity = (AllergyRespEntity) obj;
                        show.put(itemShowKey, entity.getAllergy());
                        show.put(itemKey, entity.getAllergy());
                        show.put(itemValueKey, entity.getId());
                    }
                    // 临床诊断
                    else if (requestCode.equals("0023")) {
                        DiagnosisRespEntity entity = (DiagnosisRespEntity) obj;
                        show.put(itemShowKey, entity.getDiagnosis());
                        show.put(itemKey, entity.getDiagnosis());
                        show.put(itemValueKey, entity.getId());
                        show.put(itemOtherKey, entity.getCategory());
                    }
                    // 药品用法
                    else if (requestCode.equals("0026")) {
                        DrugUsageRespEntity entity = (DrugUsageRespEntity) obj;
                        // With no filter, or with the filter equal to the 全部 ordinal, a category
                        // prefix is added: a 西医 entry with usage text "口服" shows "西医-口服", and
                        // every other category shows the 中医 prefix.
                        if (TextUtils.isEmpty(condition2) || condition2.equals((ENums.ECategory.全部.ordinal()) + "")) {
                            show.put(itemShowKey, (entity.getCategory() == ENums.ECategory.西医.ordinal() ? "西医" : "中医") + "-" + entity.getUsageDesc());
                        } else {
                            show.put(itemShowKey, entity.getUsageDesc());
                        }
                        show.put(itemKey, entity.getUsageDesc());
                        show.put(itemValueKey, entity.getId());
                        show.put(itemOtherKey, entity.getCategory());
                    }
                    shows.add(show);
                }
            }
            // The mapped rows go to the list view even when empty, after the progress dialog has
            // already been dismissed above.
            lvData.add(shows);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_data;
    }
}
