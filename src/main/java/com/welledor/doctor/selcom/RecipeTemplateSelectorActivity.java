/*
 * Lists a doctor's prescription templates, fetched through ReqThread as request "0033". The user
 * can add a template, delete one after confirming (request "0036"), or open its details. Results
 * return as broadcasts that handleReceiver routes by requestCode, either removing the remembered
 * row or building rows from the response. In selection mode, a result from the detail screen is
 * relabelled in onActivityResult and returned with this screen's resultCode. Launch extras set
 * doctorId, category and isSelect, and the result-returning overload leaves isSelect at its
 * default true.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.welledor.doctor.bean.request.RecipeTemplateDelReqEntity;
import com.welledor.doctor.bean.request.RecipeTemplateMainReqEntity;
import com.welledor.doctor.bean.response.RecipeTemplateMainRespEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.threadManage.ReqThread;
import com.welledor.doctor.workstation.RecipeTemplateEditActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处方模板列表("0033")：添加、长按删除("0036")、点击查看明细；
 * 选择模式下把明细页选中的药品转交给调用者
 */
public class RecipeTemplateSelectorActivity extends BaseComActivity implements View.OnClickListener {

    // -----返回参数(处方编辑页按这些key读取)------
    public static final int resultCode = 18;
    public static final String drugJsonKey = "drugJson";
    public static final String chAmountKey = "chAmount";
    public static final String chUsageKey = "chUsage";

    // -------启动参数-----
    private static final String doctorIdKey = "doctorId";
    private static final String categoryKey = "category";
    private static final String isSelectKey = "isSelect";

    // -------列表项key-----
    private final String recordIdKey = "recordId";
    private final String templateNameKey = "templateName";
    private final String categoryNameKey = "categoryName";
    /**
     * Same string as categoryKey, but used inside a row map, where its value is the template's own
     * category stored as an Integer.
     */
    private final String itemCategoryKey = "category";
    /**
     * Amount and usage are kept in each row only so they can be passed to the detail screen on
     * click.
     */
    private final String amountKey = "amount";
    private final String usageKey = "usage";

    // -------请求码------
    private final int addRequest = 0x21;
    private final int detailRequest = 0x22;

    TextView tvTitle;
    ImageView btnBack;
    Button btnAdd;
    ListViewEx lvData;
    TextView tvTip;

    private String doctorId = "";
    private int category = ENums.ECategory.全部.ordinal();
    /**
     * True unless the launcher passes false; the result-returning startWindow never sets the
     * extra, so that path is always in selection mode.
     */
    private boolean isSelect = true;

    /**
     * 查看/管理模板，不返回结果
     */
    public static void startWindow(Activity context, String doctorId, int category, boolean isSelect) {
        // With isSelect false, the flag is also handed to the detail screen, and onActivityResult
        // does not forward its result.
        Intent intent = new Intent(context, RecipeTemplateSelectorActivity.class);
        intent.putExtra(doctorIdKey, doctorId);
        intent.putExtra(categoryKey, category);
        intent.putExtra(isSelectKey, isSelect);
        context.startActivity(intent);
    }

    /**
     * 选择模板，结果以resultCode返回
     */
    public static void startWindow(Activity context, String doctorId, int category, int requestCode) {
        Intent intent = new Intent(context, RecipeTemplateSelectorActivity.class);
        intent.putExtra(doctorIdKey, doctorId);
        intent.putExtra(categoryKey, category);
        // The caller gets its requestCode back with resultCode 18 and the three drug extras only
        // after a template's detail screen returns a selection.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipe_template_selector;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        btnAdd = getButton(R.id.toptitlebar_btn_right);
        lvData = findViewById(R.id.lv_recipetemplateselector_data);
        tvTip = getTextView(R.id.tv_recipetemplateselector_tip);

        tvTitle.setText("处方模板");
        btnBack.setOnClickListener(this);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setText("添加");
        btnAdd.setOnClickListener(this);

        // Row maps bind templateNameKey and categoryNameKey to the two text views; the other keys
        // stay in the map without being displayed.
        lvData.inital(R.layout.list_recipetemplate_item,
                new String[]{templateNameKey, categoryNameKey},
                new int[]{R.id.tv_list_item_recipetemplate_name, R.id.tv_list_item_recipetemplate_category});
        lvData.setOnSingleClick(singleClickEvent);
        lvData.setOnLongClick(longClickEvent);
        lvData.setEmptyView(tvTip);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the broadcast action that handleReceiver checks for both request codes.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns() {
        Intent intent = getIntent();
        // loadData runs from here, and afterwards only when the add screen returns with its
        // resultCode.
        doctorId = intent.getStringExtra(doctorIdKey);
        category = intent.getIntExtra(categoryKey, ENums.ECategory.全部.ordinal());
        isSelect = intent.getBooleanExtra(isSelectKey, true);
        loadData();
    }

    private void loadData() {
        RecipeTemplateMainReqEntity reqEntity = new RecipeTemplateMainReqEntity();
        reqEntity.setDoctorId(doctorId);
        reqEntity.setCategory(category);
        // The progress dialog stays up until handleReceiver receives a "0033" or "0036" response.
        showCommonProcessDialog("正在加载数据...");
        ReqThread.getInstance(getApplicationContext()).questQueue("0033", reqEntity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.toptitlebar_btn_right:
                // Opened for a result, so onActivityResult can reload the list when the edit
                // screen returns its resultCode.
                RecipeTemplateEditActivity.startWindow(this, doctorId, category, addRequest);
                break;
        }
    }

    /**
     * 打开模板明细，中药模板带上剂数和用法
     */
    private ListViewEx.ISingleClickEvent singleClickEvent = new ListViewEx.ISingleClickEvent() {
        @Override
        public void OnSingleClick(int pos) {
            // A null row ends the click. Otherwise recordId and amount must be non-null because
            // toString is called on them, and usage is never null because handleReceiver stores ""
            // for it.
            Map<String, Object> map = lvData.GetValue(pos);
            if (map == null) {
                return;
            }
            RecipeTemplateDetailActivity.startWindow(RecipeTemplateSelectorActivity.this,
                    map.get(recordIdKey).toString(), map.get(amountKey).toString(), map.get(usageKey).toString(),
                    (Integer) map.get(itemCategoryKey), isSelect, detailRequest);
        }
    };

    /**
     * 长按删除
     */
    private int delIndex = -1;
    /**
     * delIndex holds the pressed row from the long press until the "0036" response, where the same
     * index is deleted from the list.
     */
    private ListViewEx.ILongClickEvent longClickEvent = new ListViewEx.ILongClickEvent() {
        @Override
        public void OnLongClick(int pos) {
            delIndex = pos;
            ECAlertDialog.buildAlert(RecipeTemplateSelectorActivity.this, "确认要删除吗?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RecipeTemplateDelReqEntity reqEntity = new RecipeTemplateDelReqEntity();
                    reqEntity.setDoctorId(doctorId);
                    // The record id is looked up when the user confirms, using the row index saved
                    // at the long press.
                    reqEntity.setRecordId(lvData.GetValue(delIndex).get(recordIdKey).toString());
                    showCommonProcessDialog();
                    ReqThread.getInstance(getApplicationContext()).questQueue("0036", reqEntity);
                }
            }).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's resultCode triggers a reload; leaving without it keeps the
        // current rows.
        if (requestCode == addRequest && resultCode == RecipeTemplateEditActivity.resultCode) {
            loadData();
        } else if (requestCode == detailRequest && resultCode == RecipeTemplateDetailActivity.resultCode && isSelect) {
            // 明细页的key与处方编辑页读取的key不同，这里转换
            Intent resultData = new Intent();
            // Detail extras drugJsonKey, chCountKey and chUsageKey are copied to drugJson,
            // chAmount and chUsage. data must be non-null whenever the detail resultCode matches.
            resultData.putExtra(drugJsonKey, data.getStringExtra(RecipeTemplateDetailActivity.drugJsonKey));
            resultData.putExtra(chAmountKey, data.getStringExtra(RecipeTemplateDetailActivity.chCountKey));
            resultData.putExtra(chUsageKey, data.getStringExtra(RecipeTemplateDetailActivity.chUsageKey));
            // Finishes with resultCode 18, handing the selection straight through to whoever
            // started this screen for a result.
            setResult(RecipeTemplateSelectorActivity.resultCode, resultData);
            back();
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

            // Responses to other requests on the same action are ignored, and the progress dialog
            // is left as it is.
            if (!requestCode.equals("0033") && !requestCode.equals("0036")) {
                return;
            }
            dismissCommonPostingDialog();
            // A failed request shows responseJson as the message. A successful request whose code
            // is not "000" shows the same text prefixed with 请求失败:.
            if (!requestStatus) {
                ECAlertDialog.buildPositiveAlert(this, responseJson, null).show();
                return;
            }
            if (!responseCode.equals("000")) {
                ECAlertDialog.buildPositiveAlert(this, "请求失败:" + responseJson, null).show();
                return;
            }
            // 删除
            if (requestCode.equals("0036")) {
                // Removes the remembered row locally instead of sending a new "0033" request.
                lvData.delete(delIndex);
                return;
            }

            // Each template becomes one row map. categoryName is 西医 for the 西医 ordinal and 中医 for
            // every other value, including 全部.
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            List<RecipeTemplateMainRespEntity> templates = GJsonUtil.jsonToList(responseJson,
                    new TypeToken<List<RecipeTemplateMainRespEntity>>() {
                    }.getType());
            if (templates != null) {
                for (RecipeTemplateMainRespEntity template : templates) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put(recordIdKey, template.getId());
                    item.put(templateNameKey, template.getTemplateName());
                    item.put(itemCategoryKey, template.getCategory());
                    item.put(categoryNameKey, template.getCategory() == ENums.ECategory.西医.ordinal()
                            ? ENums.ECategory.西医.toString() : ENums.ECategory.中医.toString());
                    item.put(amountKey, template.getAmount());
                    // A null usage is stored as "" so the detail click can call toString on it
                    // safely.
                    item.put(usageKey, template.getUsage() == null ? "" : template.getUsage());
                    list.add(item);
                }
            }
            lvData.add(list);
        }
    }
}
