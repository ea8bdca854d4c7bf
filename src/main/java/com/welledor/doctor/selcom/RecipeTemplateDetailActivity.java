/*
 * Shows the drugs of one prescription template and, when opened for selection, returns them to the
 * caller. startWindow packs the template id, dose count, usage, category and selection flag.
 * initWidgetAciotns reads them, picks a row layout by category and queues request "0034" for that
 * template id. handleReceiver turns the reply into display rows and also keeps each parsed entity
 * in drugList. confirm, fired from the right title-bar button, serializes drugList to JSON and
 * returns it with the launch-time count and usage.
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
import com.welledor.doctor.bean.request.RecipeTemplateDetailReqEntity;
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

/**
 * 功能描述：处方模板明细
 */

public class RecipeTemplateDetailActivity extends BaseComActivity implements View.OnClickListener {

    /**
     * Public result-extra keys that confirm writes and the caller reads back.
     */
    public static String drugJsonKey = "drugJsonKey";
    public static String chCountKey = "chCount";
    public static String chUsageKey = "chUsage";
    /**
     * 17 equals PatientFamilySelectorActivity.resultCode (0x11).
     */
    public static int resultCode = 17;

    private final String drugNameKey = "drugName";
    private final String specKey = "spec";
    private final String countUnitKey = "countUnit";
    private final String moneyKey = "money";
    /**
     * Launch-extra keys; startWindow writes them and initWidgetAciotns reads them.
     */
    private static final String usageKey = "usage";
    private static final String categoryKey = "category";
    private static final String recordIdKey = "recordId";
    private static final String countKey = "count";
    private static final String isSelectKey = "isSelect";

    /**
     * Filled only by handleReceiver, in step with the displayed rows; confirm refuses to return a
     * result while it is empty.
     */
    private List<RecipeDetailRespEntity> drugList;
    /**
     * chCount and chUsage are copied from the launch extras and handed back unchanged by confirm;
     * the server reply never alters them.
     */
    private String chCount = "";
    private String chUsage = "";
    /**
     * Replaced in initWidgetAciotns by the launch extra; it decides both the row layout and
     * whether the count and usage labels appear.
     */
    private int category = 0;

    TextView tvTitle;
    Button btnConfirm;
    ImageView btnBack;
    ListViewEx lvData;
    TextView tvTip;
    TextView tvChCount;
    TextView tvChUsage;

    /**
     * 启动页
     *
     * @param activity 父类Activity
     */
    public static void startWindow(Activity activity, String recordId, String count, String usage, int category, boolean isSelect, int requestCode) {
        Intent intent = new Intent(activity, RecipeTemplateDetailActivity.class);
        intent.putExtra(recordIdKey, recordId);
        intent.putExtra(countKey, count);
        intent.putExtra(usageKey, usage);
        intent.putExtra(categoryKey, category);
        intent.putExtra(isSelectKey, isSelect);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipe_template_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        btnConfirm = getButton(R.id.toptitlebar_btn_right);
        lvData = findViewById(R.id.lv_recipetemplatedetail_data);
        tvTip = getTextView(R.id.tv_recipetemplatedetail_tip);
        tvChCount = getTextView(R.id.tv_recipetemplatedetail_chCount);
        tvChUsage = getTextView(R.id.tv_recipetemplatedetail_chUsage);

        tvTitle.setText("处方模板明细");
        btnConfirm.setText("选择");
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        lvData.setScrollFlag(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns() {

        // Created before loadData so handleReceiver always has a list to append to.
        drugList = new ArrayList<>();
        Intent intent = getIntent();
        String recordId = intent.getStringExtra(recordIdKey);
        // Defaults to true, so a launch without this extra still shows the select button; false
        // leaves the button's visibility as the layout defines it.
        boolean isSelect = intent.getBooleanExtra(isSelectKey, true);
        if (isSelect)
            btnConfirm.setVisibility(View.VISIBLE);
        chCount = intent.getStringExtra(countKey);
        chUsage = intent.getStringExtra(usageKey);
        // A missing extra counts as 西医. Only 西医 gets the five-column layout with spec and usage;
        // every other category value gets the three-column layout, and the spec and usage stored
        // in each row are then not displayed.
        category = intent.getIntExtra(categoryKey, ENums.ECategory.西医.ordinal());
        if (category == ENums.ECategory.西医.ordinal()) {
            lvData.inital(R.layout.list_recipe_item,
                    new String[]{drugNameKey, specKey, countUnitKey, moneyKey, usageKey},
                    new int[]{R.id.tv_list_item_recipeitem_drugName, R.id.tv_list_item_recipeitem_spec, R.id.tv_list_item_recipeitem_unitCount, R.id.tv_list_item_recipeitem_money, R.id.tv_list_item_recipeitem_usage});
        } else {
            lvData.inital(R.layout.list_recipechinese_item,
                    new String[]{drugNameKey, countUnitKey, moneyKey},
                    new int[]{R.id.tv_list_item_recipechinese_drugName, R.id.tv_list_item_recipechinese_countUnit, R.id.tv_list_item_recipechinese_money});
        }
        lvData.setEmptyView(tvTip);
        loadData(recordId);
    }

    private void loadData(String recordId) {

        RecipeTemplateDetailReqEntity reqEntity = new RecipeTemplateDetailReqEntity();
        reqEntity.setTemplateId(recordId);
        // Dismissed in handleReceiver when the "0034" reply arrives, on success or failure.
        showCommonProcessDialog();
        ReqThread.getInstance(getApplicationContext()).questQueue("0034", reqEntity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;

            case R.id.toptitlebar_btn_right:
                confirm();
                break;
        }
    }

    /**
     * 选择
     */
    private void confirm() {

        // Also reached when the reply failed or held no drugs; no result is set and the page stays
        // open.
        if (drugList.size() == 0) {
            showAlertDialog(this, "未能获取到模板信息,请重试!");
            return;
        }

        Intent intent = new Intent();
        // The full parsed entities are serialized, not the display maps, so the caller receives
        // every field of each RecipeDetailRespEntity.
        String json = GJsonUtil.objectToJson(drugList);
        intent.putExtra(drugJsonKey, json);
        intent.putExtra(chCountKey, chCount);
        intent.putExtra(chUsageKey, chUsage);
        setResult(resultCode, intent);
        back();
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");

            // Replies to other request codes are ignored here.
            if (requestCode.equals("0034")) {
                dismissCommonPostingDialog();
                if (requestStatus) {
                    if (responseCode.equals("000")) {
                        List<Map<String, Object>> data = new ArrayList<>();
                        //解析数据
                        Type type = new TypeToken<List<RecipeDetailRespEntity>>() {
                        }.getType();
                        List rsl = GJsonUtil.jsonToList(responseJson, type);
                        if (rsl != null && rsl.size() > 0) {
                            for (Object obj : rsl) {
                                Map<String, Object> item = new HashMap<>();
                                RecipeDetailRespEntity entity = (RecipeDetailRespEntity) obj;
                                item.put(drugNameKey, entity.getDrugName());
                                item.put(specKey, entity.getSpec());
                                item.put(countUnitKey, entity.getAmount() + entity.getUnit());
                                // The price is a double, so the product keeps the fraction, e.g.
                                // 3 × 2.5 gives 7.5; the value is stored unformatted.
                                item.put(moneyKey, entity.getAmount() * entity.getPrice());
                                item.put(usageKey, entity.getUsage());
                                data.add(item);
                                // Appended in the same loop as the display rows, so entity n in
                                // drugList matches row n in the list.
                                drugList.add(entity);
                            }
                        }
                        lvData.add(data);

                        // The count and usage labels are filled and made visible only for 中医 with
                        // at least one row; other non-西医 categories use the herbal layout but
                        // these labels are not touched.
                        if (category == ENums.ECategory.中医.ordinal()) {
                            if (data.size() > 0) {
                                tvChCount.setVisibility(View.VISIBLE);
                                tvChUsage.setVisibility(View.VISIBLE);
                                tvChCount.setText(String.format("药剂数量：%s", chCount));
                                tvChUsage.setText(String.format("用法：%s", chUsage));
                            }
                        }
                    } else {
                        // A completed request whose code is not "000" shows the response with a
                        // failure prefix; the branch below shows the raw response when the request
                        // itself failed.
                        ECAlertDialog.buildPositiveAlert(this, "请求失败:" + responseJson, null).show();
                    }
                } else {
                    ECAlertDialog.buildPositiveAlert(this, responseJson, null).show();
                }
            }
        }
    }
}
