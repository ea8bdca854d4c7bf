/*
 * Shows a doctor's income records for a chosen date range as a paged pull-to-refresh list, with
 * the period's total money above it. Both dates start as today and are changed through date
 * pickers. The query button or a pull-down reloads from page 0, and a pull-up asks for the next
 * page. loadData only queues request 0044 on the shared request thread; the answer comes back as a
 * broadcast that handleReceiver reads through the receiver registered in onResume. The pageIndex
 * and totalPages fields carry paging state from each request to its response.
 */
package com.welledor.doctor.personcenter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.IncomeDetailReqEntity;
import com.welledor.doctor.bean.response.IncomeDetailEntity;
import com.welledor.doctor.bean.response.IncomeDetailRespEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.DateUtil;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.view.XListView;
import com.welledor.doctor.threadManage.ReqThread;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IncomeRecordActivity extends BaseComActivity implements XListView.IXListViewListener, View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_record;
    }

    public static void startWindow(Activity activity) {
        activity.startActivity(new Intent(activity, IncomeRecordActivity.class));
    }

    TextView tvTitle;
    ImageView btnBack;
    Button btnQuery;
    RelativeLayout rlStartDate;
    RelativeLayout rlEndDate;
    TextView tvTotalMoney;
    XListView lvData;

    private IncomeRecordAdapter adapter;

    private TextView tvStartDate;
    private TextView tvEndDate;

    /**
     * Tags passed to openTimeSet and compared in its date listener to decide whether the picked
     * date goes into the start field or the end field; only their being different matters.
     */
    private final int startRequest = 17;
    private final int endRequest = 18;

    /**
     * Zero-based page number. It is reset to 0 on refresh, incremented before each load-more
     * request and stepped back when that request fails, and handleReceiver reads it when a response
     * arrives to decide between replacing and appending rows.
     */
    private int pageIndex = 0;
    /**
     * Page count taken from the first page's response, kept so later load-more responses can tell
     * when the last page has arrived and switch pulling up off.
     */
    private int totalPages = 0;

    private String doctorId = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        btnQuery = getButton(R.id.toptitlebar_btn_right);
        rlStartDate = getRelativeLayout(R.id.rl_incomerecord_startDate);
        rlEndDate = getRelativeLayout(R.id.rl_incomerecord_endDate);
        tvTotalMoney = getTextView(R.id.tv_incomerecord_totalMoney);
        lvData = findViewById(R.id.lv_incomerecord_data);

        btnBack.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        rlStartDate.setOnClickListener(this);
        rlEndDate.setOnClickListener(this);

        tvTitle.setText("收入明细");
        btnQuery.setVisibility(View.VISIBLE);
        btnQuery.setText("查询");
        setTextViewContent("开始日期", rlStartDate, R.id.tv_showlinebutton_name);
        tvStartDate = setTextViewContent("", rlStartDate, R.id.tv_showlinebutton_value);

        setTextViewContent("结束日期", rlEndDate, R.id.tv_showlinebutton_name);
        tvEndDate = setTextViewContent("", rlEndDate, R.id.tv_showlinebutton_value);

        lvData.setPullLoadEnable(false);
        lvData.setXListViewListener(this);
        adapter = new IncomeRecordAdapter(this);
        lvData.setAdapter(adapter);
        lvData.setPullRefreshEnable(true);
    }

    @Override
    protected void initWidgetAciotns() {
        // The login response saved in preferences is parsed back into a LoginRespEntity to get the
        // doctor id, so a stored login entry must exist before this screen opens.
        doctorId = GJsonUtil.jsonToBean(ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), ""), LoginRespEntity.class).getId();
        Calendar c = Calendar.getInstance();
        int yerSet = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the calendar month; changeTimeStyle
        // then pads it, giving "03" for March and "12" for December.
        int monthSet = c.get(Calendar.MONTH) + 1;
        int daySet = c.get(Calendar.DAY_OF_MONTH);
        String dateString = yerSet + "-" + changeTimeStyle(monthSet) + "-" + changeTimeStyle(daySet);
        tvStartDate.setText(dateString);
        tvEndDate.setText(dateString);
        tvTotalMoney.setText("");

        showCommonProcessDialog();
        loadData(doctorId, tvStartDate.getText().toString(), tvEndDate.getText().toString(), pageIndex);
    }

    private String changeTimeStyle(int time) {
        return time > 9 ? String.valueOf(time) : ("0" + time);
    }

    /**
     * Builds the income query for one page of 20 rows and queues it without waiting; the rows
     * arrive later through handleReceiver under request code 0044. Hyphens are stripped from the
     * shown dates, so a field reading yyyy-MM-dd is sent as the eight digits yyyyMMdd.
     */
    private void loadData(String doctorId, String startDate, String endDate, int pageIndex) {
        IncomeDetailReqEntity reqEntity = new IncomeDetailReqEntity();
        reqEntity.setDoctorId(doctorId);
        reqEntity.setStartDate(startDate.replace("-", ""));
        reqEntity.setEndDate(endDate.replace("-", ""));
        reqEntity.setPageIndex(pageIndex);
        reqEntity.setPageSize(20);
        ReqThread.getInstance(getApplicationContext()).questQueue("0044", reqEntity);
    }

    /**
     * Ignores every request code except 0044 and closes the progress dialog for it. A transport
     * failure or a response code other than 000 stops both list indicators, steps pageIndex back
     * one and shows the returned text in an alert. On success the pageIndex left by the request
     * decides: page 0 replaces the rows and records totalPages, and a later page is appended.
     */
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        String actString = intent.getAction();
        if ("doctor.response.action.brocast".equals(actString)) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean requesrStatus = intent.getBooleanExtra("requestStatus", false);
            String json = intent.getStringExtra("responseJson");
            String respCode = intent.getStringExtra("responseCode");

            if (requestCode.equals("0044")) {
                dismissCommonPostingDialog();
                if (!requesrStatus) {
                    lvData.stopRefresh();
                    lvData.stopLoadMore();
                    // Undoes the increment made by onLoadMore so the same page is asked for next
                    // time; Math.max keeps a failed refresh at 0 instead of -1.
                    pageIndex = Math.max(0, pageIndex - 1);
                    ECAlertDialog.buildPositiveAlert(IncomeRecordActivity.this, json, null).show();
                    return;
                }
                if (!respCode.equals("000")) {
                    lvData.stopRefresh();
                    lvData.stopLoadMore();
                    pageIndex = Math.max(0, pageIndex - 1);
                    ECAlertDialog.buildPositiveAlert(IncomeRecordActivity.this, "查询失败:" + json, null).show();
                } else {
                    IncomeDetailRespEntity respEntity = GJsonUtil.jsonToBean(json, IncomeDetailRespEntity.class);
                    tvTotalMoney.setText("" + respEntity.getTotalMoney());
                    if (pageIndex == 0) {
                        totalPages = respEntity.getTotalPages();
                        lvData.setPullLoadEnable(totalPages > 1);
                        adapter.setData(respEntity.getRecordList(), false);
                        lvData.stopRefresh();
                        lvData.setRefreshTime(DateUtil.sFormatNowDate(new Date()));
                    } else {
                        // Pages count from 0, so the last one is totalPages - 1: with totalPages
                        // 3, receiving page 2 gives 2 + 1 == 3 and pull-up is switched off.
                        if (pageIndex + 1 == totalPages) {
                            lvData.setPullLoadEnable(false);
                        }
                        adapter.setData(respEntity.getRecordList(), true);
                        lvData.stopLoadMore();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so that responses to requests queued by loadData reach
        // handleReceiver while this screen is in front.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    /**
     * 想要获取到起始时间、结束时间
     *
     * @param timetype
     */
    protected void openTimeSet(final int timetype) {
        // 获取当前时间。作为DatePickerDialog控件的默认时间展示
        Calendar c = Calendar.getInstance();
        final int yearSet = c.get(Calendar.YEAR);
        final int monthSet = c.get(Calendar.MONTH);
        final int daySet = c.get(Calendar.DAY_OF_MONTH);
        // The picker's monthOfYear counts from 0 like Calendar.MONTH, hence the +1. Picking a date
        // only changes the shown field; no query is sent until the query button is pressed or the
        // list is pulled.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String dateString = year + "-" + changeTimeStyle(monthOfYear + 1) + "-"
                        + changeTimeStyle(dayOfMonth);
                switch (timetype) {
                    case startRequest:
                        tvStartDate.setText(dateString);
                        break;
                    case endRequest:
                        tvEndDate.setText(dateString);
                        break;
                }
            }
        };
        // 显示控制框
        new DatePickerDialog(this, dateListener, yearSet, monthSet, daySet).show();
    }

    @Override
    public void onRefresh() {
        // Restarts at page 0 and reads the date fields at call time, so dates picked since the
        // last query take effect; handleReceiver then replaces the rows.
        pageIndex = 0;
        loadData(doctorId, tvStartDate.getText().toString(), tvEndDate.getText().toString(), pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so handleReceiver sees a non-zero page and appends; a
        // failed response steps it back.
        pageIndex++;
        loadData(doctorId, tvStartDate.getText().toString(), tvEndDate.getText().toString(), pageIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.toptitlebar_btn_right:
                showCommonProcessDialog();
                onRefresh();
                break;
            case R.id.rl_incomerecord_startDate:
                openTimeSet(startRequest);
                break;
            case R.id.rl_incomerecord_endDate:
                openTimeSet(endRequest);
                break;
        }
    }

    private class IncomeRecordAdapter extends ArrayAdapter<IncomeDetailEntity> {

        private IncomeRecordAdapter(Context context) {
            super(context, 0);
        }


        @SuppressWarnings("unchecked")
        public void setData(List<IncomeDetailEntity> data, boolean appenddata) {
            if (!appenddata) {
                clear();
            }
            if (data != null && data.size() > 0) {
                addAll(data);
            }
            notifyDataSetChanged();
        }

        private class HolderView {
            TextView tvType;
            TextView tvTime;
            TextView tvMoney;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            if (convertView == null) {
                convertView = View.inflate(IncomeRecordActivity.this, R.layout.list_incomerecord_item, null);
                holderView = new HolderView();
                holderView.tvType = convertView.findViewById(R.id.tv_list_item_incomerecord_type);
                holderView.tvTime = convertView.findViewById(R.id.tv_list_item_incomerecord_time);
                holderView.tvMoney = convertView.findViewById(R.id.tv_list_item_incomerecord_money);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            final IncomeDetailEntity entity = getItem(position);
            String type = "";
            // Category 1 is labelled as inspection (检验); every other value is labelled as
            // treatment (诊疗).
            if (entity.getCategory() == 1) {
                type = "检验";
            } else {
                type = "诊疗";
            }
            holderView.tvType.setText(type);
            holderView.tvTime.setText(entity.getCreatetime());
            // The amount is commission plus subsidy with a leading plus sign, and a positive
            // subsidy is appended as a note: commission 50 with subsidy 10 shows a total of 60
            // followed by a note that 10 of it is subsidy.
            String moneyString = String.format("+%s", entity.getCommissionMoney() + entity.getSubsidy());
            if (entity.getSubsidy() > 0) {
                moneyString += String.format("(其中补贴:%s)", entity.getSubsidy());
            }
            holderView.tvMoney.setText(moneyString);
            final int category = entity.getCategory();
            final int recordId = entity.getRecipeId();
            // A new listener is set on every bind because rows are recycled; it captures this
            // row's recipe id and category so a reused view opens the record it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncomeDtlActivity.startWindow(IncomeRecordActivity.this, recordId, category);
                }
            });
            return convertView;
        }

    }
}
