/*
 * Lists one patient's past prescriptions for a doctor and relays the drugs of the one the user
 * picks back to its own caller. initWidgetAciotns reads the doctor, patient and recipe type from
 * the intent and queues request 0038. handleReceiver turns the reply's record list into row maps
 * that carry id, amount and usage in addition to the three shown columns. Tapping a row opens
 * HistoryRecipeDetailActivity for a result. onActivityResult then copies that screen's three
 * extras into a new intent under this class's own names and closes.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.RecipeMainReqEntity;
import com.welledor.doctor.bean.response.RecipeMainEntity;
import com.welledor.doctor.bean.response.RecipeMainRespEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.threadManage.ReqThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryRecipeSelectorActivity extends BaseComActivity implements View.OnClickListener {
    /**
     * Row-map keys. Only userName, recipeDate and diagnosis are bound to views; the rest ride
     * along for detailView.
     */
    private final String recordIdKey = "recordId";
    private final String userNameKey = "userName";
    private final String recipeDateKey = "recipeDate";
    private final String diagnosisKey = "diagnosis";
    private final String amountKey = "amount";
    private final String usageKey = "usage";
    /**
     * Extra names shared by startWindow and initWidgetAciotns.
     */
    private static final String doctorIdKey = "doctorId";
    private static final String patientIdKey = "patientId";
    private static final String recipeTypeKey = "recipeType";

    /**
     * Request code for the detail screen; onActivityResult accepts only results tagged with it.
     */
    private final int detailRequest = 34;
    public static String drugJsonKey = "drugJson";
    /**
     * Result extra names. chAmountKey carries what the detail screen returned under chCountKey.
     */
    public static String chAmountKey = "chAmount";
    public static String chUsageKey = "chUsage";
    public static final int resultCode = 17;

    /**
     * Recipe category from the intent. It is sent with the list request and passed on to the
     * detail screen, which uses it to choose its layout.
     */
    private int recipeType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_recipe_selector;
    }

    public static void startWindow(Activity context, String doctorId, String patientId, int recipeType, int requestCode) {
        Intent intent = new Intent(context, HistoryRecipeSelectorActivity.class);
        intent.putExtra(doctorIdKey, doctorId);
        intent.putExtra(patientIdKey, patientId);
        intent.putExtra(recipeTypeKey, recipeType);
        context.startActivityForResult(intent, requestCode);
    }

    //<editor-fold desc="初始化">
    TextView tvTitle;
    ImageView btnBack;
    TextView tvTip;
    ListViewEx lvData;


    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        lvData = findViewById(R.id.lv_historyrecipeselector_data);
        tvTip = getTextView(R.id.tv_historyrecipeselector_tip);

        tvTitle.setText("历史处方");
        btnBack.setOnClickListener(this);
        lvData.inital(R.layout.list_historyrecipe_item, new String[]{userNameKey, recipeDateKey, diagnosisKey}, new int[]{R.id.tv_list_item_historyrecipe_userName, R.id.tv_list_item_historyrecipe_date, R.id.tv_list_item_historyrecipe_diagnosis});

        // A single tap on a row opens that prescription's detail through detailView.
        lvData.setOnSingleClick(singleClickEvent);
        lvData.setEmptyView(tvTip);
    }

    private ListViewEx.ISingleClickEvent singleClickEvent = new ListViewEx.ISingleClickEvent() {
        @Override
        public void OnSingleClick(int pos) {
            detailView(pos);
        }
    };

    public void onResume() {
        super.onResume();
        String[] actions=new String[]{"doctor.response.action.brocast"};
        registerReceiver(actions);
    }

    @Override
    protected void initWidgetAciotns() {
        Intent intent = this.getIntent();
        String doctorId = intent.getStringExtra(doctorIdKey);
        String patientId = intent.getStringExtra(patientIdKey);
        // Defaults to 全部 when no type extra is given. The detail screen handles that like any
        // category other than 西医.
        recipeType = intent.getIntExtra(recipeTypeKey, ENums.ECategory.全部.ordinal());

        loadData(doctorId, patientId, recipeType);
    }
    //</editor-fold>

    //<editor-fold desc="加载数据">
    private void loadData(String doctorId, String patientId, int category) {
        RecipeMainReqEntity reqEntity = new RecipeMainReqEntity();
        reqEntity.setCategory(category);
        reqEntity.setDoctorId(doctorId);
        reqEntity.setPatientId(patientId);
        // Fixed to the first page of at most 50 records; this class requests no other page.
        reqEntity.setQueryFlag(0);
        reqEntity.setPageSize(50);
        reqEntity.setPageIndex(0);

        // Dismissed by handleReceiver when the 0038 reply arrives.
        showCommonProcessDialog("正在加载数据...");
        ReqThread.getInstance(getApplicationContext()).questQueue("0038", reqEntity);

    }
    //</editor-fold>

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
        }
    }

    private void detailView(int pos) {
        // With no rows there is nothing to open.
        if (lvData.getCount() == 0)
            return;

        // Reads the row map built in handleReceiver by the tapped position.
        Map map = lvData.GetValue(pos);

        if (map == null) {
            ECAlertDialog.buildPositiveAlert(this, "数据异常,请刷新", null).show();
            return;
        }

        String recordId = map.get(recordIdKey).toString();
        String count=map.get(amountKey).toString();
        // A record may lack usage, so a null value becomes an empty string.
        String usage=map.get(this.usageKey)==null?"":map.get(this.usageKey).toString();
        String recipeDat=map.get(this.recipeDateKey).toString();
        String diagnosis=map.get(this.diagnosisKey).toString();

        // Uses the requestCode overload, which keeps the detail screen's 选择 button visible so the
        // user can pick these drugs.
        HistoryRecipeDetailActivity.startWindow(this, recordId,count,usage,recipeType,recipeDat,diagnosis, detailRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and the detail screen's result code 17 must match. Leaving the
        // detail screen without confirming sets no result, so nothing is relayed.
        if (requestCode == detailRequest && resultCode == HistoryRecipeDetailActivity.resultCode) {
            String drugJson = data.getStringExtra(HistoryRecipeDetailActivity.drugJsonKey);
            String chAmount=data.getStringExtra(HistoryRecipeDetailActivity.chCountKey);
            String chUsage=data.getStringExtra(HistoryRecipeDetailActivity.chUsageKey);

            Intent resultData = new Intent();
            resultData.putExtra(drugJsonKey, drugJson);
            resultData.putExtra(chAmountKey,chAmount);
            resultData.putExtra(chUsageKey,chUsage);

            // Passes on the incoming result code 17, which equals this class's resultCode, so the
            // caller can test against either constant.
            this.setResult(resultCode, resultData);
            back();
        }
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // Same reply broadcast as the detail screen uses, filtered on request code 0038.
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String reqCode = intent.getStringExtra("requestCode");
            boolean reqStatus = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String reqResult = intent.getStringExtra("responseCode");

            if (!reqCode.equals("0038"))
                return;
            // Dismissed before the status checks, so the dialog closes on failure too.
            dismissCommonPostingDialog();
            if (reqStatus == false) {
                ECAlertDialog.buildPositiveAlert(this, responseJson, null).show();
                return;
            }

            // Any response code other than 000 is shown with the raw JSON appended.
            if (!reqResult.equals("000")) {
                ECAlertDialog.buildPositiveAlert(this, "请求失败:" + responseJson, null).show();
                return;
            }

            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            // This reply is a single object wrapping the record list, unlike the bare list parsed
            // by the detail screen.
            RecipeMainRespEntity respEntity = GJsonUtil.jsonToBean(responseJson, RecipeMainRespEntity.class);

            if (respEntity != null) {
                Map<String, Object> map;

                for (RecipeMainEntity recipe : respEntity.getRecordList()) {
                    map = new HashMap<String, Object>();
                    map.put(userNameKey, recipe.getPatientName());
                    map.put(recipeDateKey, recipe.getCreatetime());
                    map.put(recordIdKey, recipe.getRecipeId());
                    map.put(diagnosisKey, recipe.getDiagnosis());
                    // The amount becomes the count that the detail screen shows as the Chinese
                    // dose quantity and returns as chCount.
                    map.put(amountKey, recipe.getAmount());
                    map.put(usageKey, recipe.getUsage());

                    list.add(map);
                }
            }

            // Called even when parsing yields null, in which case it gets an empty list.
            lvData.add(list);
        }
    }
}
