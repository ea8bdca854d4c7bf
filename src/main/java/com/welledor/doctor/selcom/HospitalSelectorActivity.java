/*
 * Lets the user pick a hospital from a list that is loaded from the server and narrowed by an
 * in-memory text search. initWidgetAciotns registers for reply broadcasts and queues request 0006.
 * handleReceiver fills both the list view and workUnitList, the copy that the search listener
 * filters by substring of full name or address. Choosing a row returns the hospital's name and id
 * as strings with result code 17.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.WorkUnitReqEntity;
import com.welledor.doctor.bean.response.WorkUnitRespEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.view.SearchEditText;
import com.welledor.doctor.threadManage.ReqThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalSelectorActivity extends BaseComActivity implements View.OnClickListener {
    /**
     * Row-map keys. Name and address are shown, and the hospital id is kept for confirm.
     */
    private final String nameKey = "name";
    private final String addresKey = "addres";
    private final String hospitalIdKey = "hospital";
    /**
     * Unfiltered entries from the load reply. Each search starts from this list, not from the
     * visible rows.
     */
    private List<WorkUnitRespEntity> workUnitList;

    /**
     * Result extra names: resName holds the full hospital name, resValue its id as text.
     */
    public static final String resNameKey = "resName";
    public static final String resValueKey = "resValue";

    public static final int resultCode = 17;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hospital_selector;
    }

    public static void startWindow(Activity context, int requestCode) {
        Intent intent = new Intent(context, HospitalSelectorActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    //<editor-fold desc="初始化">
    TextView tvTitle;
    ImageView btnBack;
    TextView tvTip;
    ListViewEx lvData;
    SearchEditText etSearch;

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        lvData = findViewById(R.id.lv_hospitalselector_data);
        etSearch = findViewById(R.id.search);
        tvTip = getTextView(R.id.tv_hospitalselector_tip);

        lvData.inital(R.layout.list_hospitalselector_item, new String[]{nameKey, addresKey}, new int[]{R.id.tv_listhospitalselectoritem_name, R.id.tv_listhospitalselectoritem_address});

        lvData.setOnSingleClick(singleClickEvent);
        lvData.setEmptyView(tvTip);

        btnBack.setOnClickListener(this);
        tvTitle.setText("医院");

        // Created in initView, before any search can run, so the size check in the listener has a
        // list to test.
        workUnitList = new ArrayList<WorkUnitRespEntity>();

        etSearch.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(String keyword) {
                // Before data arrives, or after a failed or empty load, searching does nothing.
                if (workUnitList.size() == 0)
                    return;

                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                List<WorkUnitRespEntity> matches=new ArrayList<WorkUnitRespEntity>();
                // A case-sensitive contains on both fields: a keyword matches any hospital whose
                // full name or address includes it. An empty keyword restores all entries.
                if(!TextUtils.isEmpty(keyword)){
                    for(WorkUnitRespEntity entity:workUnitList){
                        if(entity.getHpFullName().contains(keyword)||entity.getAddress().contains(keyword))
                            matches.add(entity);
                    }
                }else{
                    matches.addAll(workUnitList);
                }

                if (matches.size() > 0) {
                    Map<String, Object> map;
                    for (WorkUnitRespEntity entity : matches) {
                        map = new HashMap<String, Object>();
                        map.put(nameKey, entity.getHpFullName());
                        map.put(addresKey, entity.getAddress());
                        map.put(hospitalIdKey, entity.getId());

                        list.add(map);
                    }
                }

                // An empty match list is still handed to lvData.
                lvData.add(list);
                // Focus goes back to the search box after each search.
                etSearch.requestFocus();
            }
        });
    }

    private ListViewEx.ISingleClickEvent singleClickEvent = new ListViewEx.ISingleClickEvent() {
        @Override
        public void OnSingleClick(int pos) {
            // A tap confirms straight away, reading the row through GetSelValue rather than from
            // the tapped position.
            confirm();
        }
    };

    @Override
    protected void initWidgetAciotns() {
        // Registered before the request is queued, so the receiver is already in place when the
        // reply is broadcast.
        String[] actions = new String[]{"doctor.response.action.brocast"};
        registerReceiver(actions);

        // No fields are set on this request.
        WorkUnitReqEntity reqEntity = new WorkUnitReqEntity();

        showCommonProcessDialog("正在加载数据...");
        ReqThread.getInstance(getApplicationContext()).questQueue("0006", reqEntity);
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
        // Nothing to confirm while the list is empty.
        if (lvData.getCount() == 0)
            return;
        Map map = lvData.GetSelValue();
        // With no selected row, a prompt is shown and no result is set.
        if (map == null) {
            ECAlertDialog.buildPositiveAlert(this, "请选择一条记录:", null).show();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(resNameKey, map.get(nameKey).toString());
        // The id goes through toString, so the caller receives it as a String whatever its stored
        // type.
        intent.putExtra(resValueKey, map.get(hospitalIdKey).toString());
        this.setResult(resultCode, intent);
        back();
    }

    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String reqCode = intent.getStringExtra("requestCode");
            boolean reqStatus = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String reqResult = intent.getStringExtra("responseCode");

            // Only the 0006 reply is handled; the progress dialog is dismissed for it whatever the
            // outcome.
            if (!reqCode.equals("0006"))
                return;
            dismissCommonPostingDialog();
            if (reqStatus == false) {
                ECAlertDialog.buildPositiveAlert(this, responseJson, null).show();
                return;
            }

            // Any response code other than 000 is shown as a load failure with the raw JSON.
            if (!reqResult.equals("000")) {
                ECAlertDialog.buildPositiveAlert(this, "加载失败:" + responseJson, null).show();
                return;
            }

            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Type type = new TypeToken<List<WorkUnitRespEntity>>() {
            }.getType();
            List<WorkUnitRespEntity> result = GJsonUtil.jsonToList(responseJson, type);

            if (result != null && result.size() > 0) {
                Map<String, Object> map;

                for (WorkUnitRespEntity entity : result) {
                    map = new HashMap<String, Object>();
                    map.put(nameKey, entity.getHpFullName());
                    map.put(addresKey, entity.getAddress());
                    map.put(hospitalIdKey, entity.getId());

                    list.add(map);
                    // Kept alongside the visible rows so that later searches can filter the full
                    // set.
                    workUnitList.add(entity);
                }
            }

            lvData.add(list);
        }
    }
}
