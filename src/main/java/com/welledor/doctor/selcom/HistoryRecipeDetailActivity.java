/*
 * Shows the drugs of one past prescription and, when it is opened for a result, hands them back to
 * the caller. A caller fills the intent through one of the startWindow overloads.
 * initWidgetAciotns reads those extras, picks a row layout by category and queues request 0039 for
 * the prescription id. The reply arrives as a broadcast in handleReceiver, which fills both the
 * list view and drugList, the field that confirm later serialises to JSON. The count and usage
 * strings never come from the server: they travel in from the caller and are returned unchanged.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.RecipeDetailReqEntity;
import com.welledor.doctor.bean.response.RecipeDetailRespEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.threadManage.ReqThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryRecipeDetailActivity extends BaseComActivity implements View.OnClickListener {
    /**
     * These extra names are used only between startWindow and initWidgetAciotns, so their text
     * just has to match on both sides.
     */
    private static final String recordIdKey = "recordId";
    private static final String countKey = "count";
    private static final String usageKey = "usage";
    private static final String categoryKey = "categroy";
    private static final String diagnosisKey = "diagnosis";
    private static final String isSelectKey="isSelect";
    /**
     * Row-map keys. The same strings go to lvData.inital next to the view ids and are used again
     * when handleReceiver builds each row map.
     */
    private final String drugNameKey = "drugName";
    private final String specKey = "spec";
    private final String countUnitKey = "countUnit";
    private final String moneyKey="money";
    private static final String recipeDateKey="recipeDat";
    /**
     * Result extra names read by HistoryRecipeSelectorActivity after confirm.
     */
    public static String drugJsonKey = "drugJson";
    public static String chCountKey = "chCount";
    public static String chUsageKey = "chUsage";
    /**
     * Result code set by confirm. HistoryRecipeSelectorActivity tests for it, and it equals that
     * class's own resultCode 17.
     */
    public static final int resultCode = 17;

    /**
     * Dose count and usage for a Chinese prescription, as passed in by the caller. They are shown
     * only for 中医 prescriptions and are returned by confirm.
     */
    private String chCount = "",chUsage="";
    private int category=0;
    /**
     * Entities from the reply. If the list is empty, confirm refuses with an alert.
     */
    private List<RecipeDetailRespEntity> drugList;
    /**
     * False when the screen is opened through the seven-argument startWindow, which hides the 选择
     * button.
     */
    private boolean isSelect=true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_recipe_detail;
    }

    /**
     * Opens the screen for a result. isSelectKey is not put here, so initWidgetAciotns reads its
     * default of true and the 选择 button stays visible.
     */
    public static void startWindow(Activity context, String recordId,String count,String usage,int category,String recipeDat,String diagnosis, int requestCode) {
        Intent intent = new Intent(context, HistoryRecipeDetailActivity.class);
        intent.putExtra(recordIdKey, recordId);
        intent.putExtra(countKey,count);
        intent.putExtra(usageKey,usage);
        intent.putExtra(categoryKey,category);
        intent.putExtra(recipeDateKey,recipeDat);
        intent.putExtra(diagnosisKey,diagnosis);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Read-only variant: it sets isSelectKey to false and starts without a result, so the button
     * that leads to confirm is hidden.
     */
    public static void startWindow(Activity context, String recordId,String count,String usage,int category,String recipeDat,String diagnosis) {
        Intent intent = new Intent(context, HistoryRecipeDetailActivity.class);
        intent.putExtra(recordIdKey, recordId);
        intent.putExtra(countKey,count);
        intent.putExtra(usageKey,usage);
        intent.putExtra(categoryKey,category);
        intent.putExtra(recipeDateKey,recipeDat);
        intent.putExtra(diagnosisKey,diagnosis);
        intent.putExtra(isSelectKey,false);
        context.startActivity(intent);
    }

    //<editor-fold desc="初始化">
    TextView tvTitle;
    ImageView btnBack;
    Button btnConfirm;
    TextView tvRecipeDate,tvDiagnosis, tvTip, tvChCount,tvChUsage;
    ListViewEx lvData;

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        btnConfirm=getButton(R.id.toptitlebar_btn_right);
        tvRecipeDate=getTextView(R.id.tv_historyrecipedetail_date);
        tvDiagnosis=getTextView(R.id.tv_historyrecipedetail_diagnosis);
        lvData = findViewById(R.id.lv_historyrecipedetail_data);
        tvTip = getTextView(R.id.tv_historyrecipedetail_tip);
        tvChCount = getTextView(R.id.tv_historyrecipedetail_chCount);
        tvChUsage = getTextView(R.id.tv_historyrecipedetail_chUsage);

        // Made visible unconditionally here. initWidgetAciotns later hides it for read-only
        // openings, using the reference set here.
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setText("选择");

        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        tvTitle.setText("处方详情");
        lvData.setScrollFlag(false);
    }

    public void onResume() {
        super.onResume();
        // Replies to the request queued in loadData arrive on this action.
        String[] actions=new String[]{"doctor.response.action.brocast"};
        registerReceiver(actions);
    }

    @Override
    protected void initWidgetAciotns() {
        drugList=new ArrayList<RecipeDetailRespEntity>();
        Intent intent = this.getIntent();
        // Defaults to true when the extra is absent, as it is with the requestCode overload of
        // startWindow.
        isSelect=intent.getBooleanExtra(isSelectKey,true);
        if(!isSelect)
            btnConfirm.setVisibility(View.GONE);

        String recordId = intent.getStringExtra(recordIdKey);
        chCount=intent.getStringExtra(countKey);
        chUsage=intent.getStringExtra(usageKey);
        // When no category extra is present, the prescription is treated as 西医.
        category=intent.getIntExtra(categoryKey, ENums.ECategory.西医.ordinal());
        String date=intent.getStringExtra(recipeDateKey);
        String diagnosis=intent.getStringExtra(diagnosisKey);

        tvRecipeDate.setText(date);
        tvDiagnosis.setText(diagnosis);

        // Western prescriptions get five columns, including spec and usage. Any other ordinal, 全部
        // included, falls to the three-column Chinese layout.
        if(category==ENums.ECategory.西医.ordinal()) {
            lvData.inital(R.layout.list_recipe_item, new String[]{drugNameKey, specKey, countUnitKey, moneyKey,usageKey}, new int[]{R.id.tv_list_item_recipeitem_drugName, R.id.tv_list_item_recipeitem_spec, R.id.tv_list_item_recipeitem_unitCount, R.id.tv_list_item_recipeitem_money,R.id.tv_list_item_recipeitem_usage});
        }
        else {
            lvData.inital(R.layout.list_recipechinese_item, new String[]{drugNameKey,countUnitKey, moneyKey}, new int[]{R.id.tv_list_item_recipechinese_drugName, R.id.tv_list_item_recipechinese_countUnit, R.id.tv_list_item_recipechinese_money});
        }

        // tvTip is registered as the list's empty view, so it covers the time before any rows are
        // added.
        lvData.setEmptyView(tvTip);

        // Runs last, so the layout columns are already set before a reply can add rows.
        loadData(recordId);
    }
    //</editor-fold>

    //<editor-fold desc="加载数据">
    private void loadData(String recordId) {
        // Only the prescription id goes into the request. The reply is matched back by request
        // code 0039 in handleReceiver.
        RecipeDetailReqEntity reqEntity=new RecipeDetailReqEntity();
        reqEntity.setRecipeId(recordId);

        // The progress dialog stays up until handleReceiver sees the 0039 reply.
        showCommonProcessDialog();

        ReqThread.getInstance(getApplicationContext()).questQueue("0039",reqEntity);
    }
    //</editor-fold>

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.toptitlebar_btn_right:
                confirm();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        // Stops confirmation before data has loaded, or after a failed or empty reply, when there
        // is nothing to return.
        if(drugList.size()==0) {
            showAlertDialog(this,"未能获取到处方信息,请重试!");
            return;
        }

        Intent intent = new Intent();
        // The whole entity list goes back as one JSON string under drugJsonKey. The selector
        // forwards it untouched.
        intent.putExtra(drugJsonKey, GJsonUtil.objectToJson(drugList));
        intent.putExtra(chCountKey,chCount);
        intent.putExtra(chUsageKey,chUsage);
        this.setResult(resultCode,intent);
        back();
    }

    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // All reply broadcasts land here. The request-code check below drops replies to other
        // requests.
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String reqCode = intent.getStringExtra("requestCode");
            boolean reqStatus = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String reqResult = intent.getStringExtra("responseCode");

            if (!reqCode.equals("0039"))
                return;
            // The dialog is dismissed on every 0039 outcome, before the status checks, so a
            // failure does not leave it open.
            dismissCommonPostingDialog();
            if (reqStatus == false) {
                // On transport failure, responseJson carries the message shown to the user.
                ECAlertDialog.buildPositiveAlert(this, responseJson, null).show();
                return;
            }

            // A request that got through can still carry a server-side failure. Any response code
            // other than 000 shows the JSON as the error text.
            if (!reqResult.equals("000")) {
                ECAlertDialog.buildPositiveAlert(this, "请求失败:" + responseJson, null).show();
                return;
            }

            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            // TypeToken keeps the generic element type, so Gson builds RecipeDetailRespEntity
            // objects rather than generic maps.
            Type type = new TypeToken<List<RecipeDetailRespEntity>>() {
            }.getType();
            List<RecipeDetailRespEntity> result = GJsonUtil.jsonToList(responseJson, type);

            // A null or empty parse leaves list empty. lvData.add still runs with it below.
            if (result != null && result.size() > 0) {
                Map<String, Object> map;
                double amount,price;

                for (RecipeDetailRespEntity recipe : result) {
                    map = new HashMap<String, Object>();
                    map.put(drugNameKey, recipe.getDrugName());
                    map.put(specKey, recipe.getSpec());
                    map.put(countUnitKey, recipe.getAmount() + recipe.getUnit());
                    amount=recipe.getAmount();
                    price=recipe.getPrice();
                    // Line total. For example, amount 3 at price 2.5 gives 7.5, stored as a boxed
                    // Double.
                    map.put(moneyKey, amount*price);
                    // Usage is stored for every row, but only the western layout binds a column to
                    // it.
                    map.put(usageKey, recipe.getUsage());

                    list.add(map);
                    // drugList gains each parsed entity in the same order as the rows, and confirm
                    // later returns it.
                    drugList.add(recipe);
                }
            }
            lvData.add(list);

            // The dose-count and usage lines appear only for 中医 prescriptions that returned at
            // least one drug.
            if(category==ENums.ECategory.中医.ordinal()&& list.size()>0) {
                tvChCount.setVisibility(View.VISIBLE);
                tvChUsage.setVisibility(View.VISIBLE);
                tvChCount.setText(String.format("药剂数量：%s",chCount));
                tvChUsage.setText(String.format("用法：%s",chUsage));
            }
        }
    }
}
