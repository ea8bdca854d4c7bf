/*
 * Lets a doctor search the drug catalogue and pick one drug, which goes back to the caller with
 * result code 17. initWidgetAciotns reads the doctor id and category from the intent and sends a
 * first query with the search box's current text, and each press of the search key sends another.
 * loadData queues request "0029" on ReqThread behind a loading dialog. The answer comes back as a
 * broadcast, which handleReceiver turns into row maps for the list. Tapping a row returns that
 * row's fields, and the button inside a row opens the drug's description images by its id.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.SysDrugReqEntity;
import com.welledor.doctor.bean.response.SysDrugRespEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.view.SearchEditText;
import com.welledor.doctor.threadManage.ReqThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 药品选择：按输入的字符查询药品("0029")，选中一行后返回药品信息；行内按钮查看药品说明书
 */
public class SysDrugSelectorActivity extends BaseComActivity implements View.OnClickListener {

    // -----返回参数(与收藏药品选择相同)------
    public static final int resultCode = 17;
    /**
     * Result keys; resValueKey carries the drug id as text.
     */
    public static final String resNameKey = "resName";
    public static final String resValueKey = "resValue";
    public static final String resSpecKey = "resSpec";
    public static final String resUnitKey = "resUnit";
    public static final String resPriceKey = "resPrice";
    public static final String resAttributeKey = "resAttribute";

    // -------启动参数-----
    private static final String doctorIdKey = "doctorId";
    private static final String categoryKey = "category";

    // -------列表项key-----
    private final String drugIdKey = "drugId";
    private final String drugNameKey = "drugName";
    private final String specKey = "spec";
    private final String unitKey = "unit";
    private final String priceKey = "price";
    private final String attributeKey = "attribute";

    TextView tvTitle;
    ImageView btnBack;
    SearchEditText etSearch;
    ListViewEx lvData;
    TextView tvTip;

    private String doctorId = "";
    /**
     * Stays the 全部 ordinal when the intent has no category.
     */
    private int category = ENums.ECategory.全部.ordinal();

    public static void startWindow(Activity context, String doctorId, int category, int requestCode) {
        Intent intent = new Intent(context, SysDrugSelectorActivity.class);
        intent.putExtra(doctorIdKey, doctorId);
        intent.putExtra(categoryKey, category);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sysdrug_selector;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        etSearch = findViewById(R.id.search);
        lvData = findViewById(R.id.lv_sysdrugselector_data);
        tvTip = getTextView(R.id.tv_sysdrugselector_tip);

        tvTitle.setText("选择药品");
        btnBack.setOnClickListener(this);

        // Binds the name, spec, unit and price keys, in order, to the row's four text views and
        // routes the row's description button to btnClickEvent; drugId and attribute stay in the
        // map without being shown.
        lvData.inital(R.layout.list_sysdrug_item,
                new String[]{drugNameKey, specKey, unitKey, priceKey},
                new int[]{R.id.tv_list_item_sysdrug_name, R.id.tv_list_item_sysdrug_spec,
                        R.id.tv_list_item_sysdrug_unit, R.id.tv_list_item_sysdrug_price},
                new int[]{R.id.btn_list_item_sysdrug_desc});
        lvData.setOnSingleClick(singleClickEvent);
        lvData.setBtnClickEvent(btnClickEvent);
        // tvTip shows in place of the list when it has no rows.
        lvData.setEmptyView(tvTip);

        // 每次搜索都向服务器查询
        etSearch.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(String keyword) {
                loadData(keyword);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Answers to the 0029 query reach handleReceiver as broadcasts with this action, so the
        // screen must be registered when they arrive.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns() {
        Intent intent = getIntent();
        // Becomes null if the caller passed no doctor id.
        doctorId = intent.getStringExtra(doctorIdKey);
        category = intent.getIntExtra(categoryKey, ENums.ECategory.全部.ordinal());
        // 首次以空字符查询全部药品
        loadData(etSearch.getText().toString());
    }

    private void loadData(String search) {
        SysDrugReqEntity reqEntity = new SysDrugReqEntity();
        reqEntity.setDoctorId(doctorId);
        reqEntity.setCategory(category);
        reqEntity.setSearch(search);
        // The dialog stays up until handleReceiver gets the 0029 answer.
        showCommonProcessDialog("正在加载数据...");
        // "0029" is the request code that handleReceiver filters on.
        ReqThread.getInstance(getApplicationContext()).questQueue("0029", reqEntity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
        }
    }

    private ListViewEx.ISingleClickEvent singleClickEvent = new ListViewEx.ISingleClickEvent() {
        @Override
        public void OnSingleClick(int pos) {
            // pos is ignored; confirm reads the row through the list's GetSelValue instead.
            confirm();
        }
    };

    /**
     * 查看说明书：按钮的tag是行号
     */
    private ListViewEx.IButtonClickEvent btnClickEvent = new ListViewEx.IButtonClickEvent() {
        @Override
        public void click(View view) {
            // The tag holds the row index as text, which is parsed back to look up that row's map.
            int index = Integer.parseInt(view.getTag().toString());
            Map<String, Object> map = lvData.GetValue(index);
            if (map == null) {
                return;
            }
            // Opens the description images using the drugId stored for that row in handleReceiver.
            DrugDescImgActivity.startWindow(SysDrugSelectorActivity.this, (Integer) map.get(drugIdKey));
        }
    };

    private void confirm() {
        // With no rows, a tap returns nothing and shows nothing.
        if (lvData.getCount() == 0) {
            return;
        }
        Map<String, Object> map = lvData.GetSelValue();
        if (map == null) {
            // With no selected row, an alert is shown and no result is set.
            ECAlertDialog.buildPositiveAlert(this, "请选择一条记录:", null).show();
            return;
        }
        Intent intent = new Intent();
        // Each field is sent as its toString text, so the caller reads the id, the price and the
        // rest back as strings.
        intent.putExtra(resNameKey, map.get(drugNameKey).toString());
        intent.putExtra(resValueKey, map.get(drugIdKey).toString());
        intent.putExtra(resSpecKey, map.get(specKey).toString());
        intent.putExtra(resUnitKey, map.get(unitKey).toString());
        intent.putExtra(resPriceKey, map.get(priceKey).toString());
        intent.putExtra(resAttributeKey, map.get(attributeKey).toString());
        setResult(resultCode, intent);
        back();
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // After the base handling, only this action and request code 0029 are acted on; answers to
        // other requests are skipped.
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");

            if (!requestCode.equals("0029")) {
                return;
            }
            // The dialog is dismissed before the status checks, so it also closes when the request
            // fails.
            dismissCommonPostingDialog();
            if (!requestStatus) {
                // A failed request shows responseJson as the alert text, just as it is.
                ECAlertDialog.buildPositiveAlert(this, responseJson, null).show();
                return;
            }
            // Only "000" counts as success; any other code shows responseJson after "加载失败:".
            if (!responseCode.equals("000")) {
                ECAlertDialog.buildPositiveAlert(this, "加载失败:" + responseJson, null).show();
                return;
            }

            // Each parsed drug becomes one row map; if parsing gives null, the list stays empty
            // and is still handed to the list view.
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            List<SysDrugRespEntity> drugs = GJsonUtil.jsonToList(responseJson, new TypeToken<List<SysDrugRespEntity>>() {
            }.getType());
            if (drugs != null) {
                for (SysDrugRespEntity drug : drugs) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put(drugIdKey, drug.getId());
                    item.put(drugNameKey, drug.getDrugName());
                    item.put(specKey, drug.getSpec());
                    item.put(unitKey, drug.getUnit());
                    item.put(priceKey, drug.getPrice());
                    item.put(attributeKey, drug.getAttribute());
                    list.add(item);
                }
            }
            lvData.add(list);
            // Focus goes back to the search box, ready for the next query.
            etSearch.requestFocus();
        }
    }
}
