/*
 * Lets a doctor search inspection orders by date range, patient name and payment status and browse
 * the results as a paged pull-to-refresh list. The filters start as today's date, no name and the
 * first status choice; date pickers and a single-choice dialog change them. The query button or a
 * pull-down sends page 0, and a pull-up sends the next page. loadData only queues request 0052,
 * and handleReceiver gets the broadcast result and uses pageIndex and totalPages to choose between
 * replacing and appending rows. The chosen status code is held in the status TextView's tag, which
 * every later request reads.
 */
package com.welledor.doctor.personcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.welledor.doctor.bean.request.InspectionMainReqEntity;
import com.welledor.doctor.bean.response.InspectionMainRespEntity;
import com.welledor.doctor.bean.response.InspectionManEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.common.base.CCPClearEditText;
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

public class InspectionQueryActivity extends BaseComActivity implements XListView.IXListViewListener, View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_inspection_query;
    }

    public static void startWindow(Activity activity) {
        activity.startActivity(new Intent(activity, InspectionQueryActivity.class));
    }

    TextView tvTitle;
    ImageView btnBack;
    Button btnQuery;
    XListView lvData;
    RelativeLayout rlStartDate;
    RelativeLayout rlEndDate;
    RelativeLayout rlUserName;
    RelativeLayout rlOperStatus;

    private InspectionRecordAdapter adapter;

    private TextView tvStartDate;
    private TextView tvEndDate;
    private CCPClearEditText etUserName;
    private TextView tvOperStatus;

    private final int startRequest = 17;
    private final int endRequest = 18;

    private int pageIndex = 0;
    private int totalPages = 0;
    private String doctorId;
    /**
     * Parallel arrays: the label at index i in operStatusShowArray stands for the code at index i
     * in operStatusArray, so both must keep the same length and order; the dialog's index picks
     * from both.
     */
    private String[] operStatusShowArray = new String[]{"全部", "未支付", "已支付"};
    private int[] operStatusArray = new int[]{0, 10, 20};

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        btnQuery = getButton(R.id.toptitlebar_btn_right);
        lvData = findViewById(R.id.lv_inspectionquery_data);
        rlStartDate = getRelativeLayout(R.id.rl_inspectionquery_startDate);
        rlEndDate = getRelativeLayout(R.id.rl_inspectionquery_endDate);
        rlUserName = getRelativeLayout(R.id.rl_inspectionquery_userName);
        rlOperStatus = getRelativeLayout(R.id.rl_inspectionquery_operStatus);

        btnBack.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        rlStartDate.setOnClickListener(this);
        rlEndDate.setOnClickListener(this);
        rlOperStatus.setOnClickListener(this);

        tvTitle.setText("检验单查询");
        btnQuery.setVisibility(View.VISIBLE);
        btnQuery.setText("查询");
        setTextViewContent("开始日期", rlStartDate, R.id.tv_showlinebutton_name);
        tvStartDate = setTextViewContent("", rlStartDate, R.id.tv_showlinebutton_value);

        setTextViewContent("结束日期", rlEndDate, R.id.tv_showlinebutton_name);
        tvEndDate = setTextViewContent("", rlEndDate, R.id.tv_showlinebutton_value);

        setTextViewContent("患者姓名", rlUserName, R.id.tv_showeditlinenobutton_name);
        etUserName = rlUserName.findViewById(R.id.et_showeditlinenobutton_value);
        etUserName.setHint("请输入患者姓名");

        setTextViewContent("支付状态", rlOperStatus, R.id.tv_showlinebutton_name);
        tvOperStatus = setTextViewContent("", rlOperStatus, R.id.tv_showlinebutton_value);

        lvData.setPullLoadEnable(false);
        lvData.setXListViewListener(this);
        adapter = new InspectionRecordAdapter(this);
        lvData.setAdapter(adapter);
        lvData.setPullRefreshEnable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns() {
        doctorId = GJsonUtil.jsonToBean(ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), ""), LoginRespEntity.class).getId();
        Calendar c = Calendar.getInstance();
        int yerSet = c.get(Calendar.YEAR);
        int monthSet = c.get(Calendar.MONTH) + 1;
        int daySet = c.get(Calendar.DAY_OF_MONTH);
        String dateString = yerSet + "-" + changeTimeStyle(monthSet) + "-" + changeTimeStyle(daySet);
        tvStartDate.setText(dateString);
        tvEndDate.setText(dateString);
        // The selected status code is kept as the TextView's tag rather than parsed from its
        // label; onRefresh and onLoadMore read it back, so it must be set before either runs.
        tvOperStatus.setText(operStatusShowArray[0]);
        tvOperStatus.setTag(operStatusArray[0]);

        showCommonProcessDialog();
        // The first load passes an empty patient name and the first status code directly instead
        // of reading them back from the widgets.
        loadData("", dateString, dateString, pageIndex, operStatusArray[0]);
    }

    /**
     * Builds the inspection query for one page of 20 rows and queues it under request code 0052;
     * the reply is delivered later to handleReceiver. Dates lose their hyphens, so yyyy-MM-dd is
     * sent as yyyyMMdd.
     */
    private void loadData(String patientName, String startDate, String endDate, int pageIndex, int operStatus) {
        InspectionMainReqEntity reqEntity = new InspectionMainReqEntity();
        // The request takes the doctor id as an int, so the stored login id must be a numeric
        // string or parseInt throws NumberFormatException.
        reqEntity.setDoctorId(Integer.parseInt(doctorId));
        reqEntity.setPageIndex(pageIndex);
        reqEntity.setPageSize(20);
        reqEntity.setPatientName(patientName);
        reqEntity.setOperStatus(operStatus);
        reqEntity.setStartDate(startDate.replace("-", ""));
        reqEntity.setEndDate(endDate.replace("-", ""));
        ReqThread.getInstance(getApplicationContext()).questQueue("0052", reqEntity);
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
            case R.id.rl_inspectionquery_startDate:
                openTimeSet(startRequest);
                break;
            case R.id.rl_inspectionquery_endDate:
                openTimeSet(endRequest);
                break;
            case R.id.rl_inspectionquery_operStatus:
                openOperStatus();
                break;
        }
    }

    private void openOperStatus() {
        // The dialog opens with the first entry checked every time, not the current choice.
        // Picking an entry stores its code in the tag, shows its label and closes the dialog; no
        // query is sent until the user asks for one.
        new AlertDialog.Builder(this).setTitle("状态选择").setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(operStatusShowArray, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tvOperStatus.setTag(operStatusArray[which]);
                        tvOperStatus.setText(operStatusShowArray[which]);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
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
        // monthOfYear counts from 0, so 1 is added before padding; the picked date only replaces
        // the text of the field that matches timetype.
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

    private String changeTimeStyle(int time) {
        return time > 9 ? String.valueOf(time) : ("0" + time);
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        // The tag holds an Integer taken from operStatusArray, turned back into an int through its
        // string form.
        int operStatus = Integer.valueOf(tvOperStatus.getTag().toString());
        loadData(etUserName.getText().toString(), tvStartDate.getText().toString(), tvEndDate.getText().toString(),
                pageIndex, operStatus);
    }

    @Override
    public void onLoadMore() {
        // Incremented before sending so the response is treated as a later page and appended; a
        // failed response steps it back.
        pageIndex++;
        int operStatus = Integer.valueOf(tvOperStatus.getTag().toString());
        loadData(etUserName.getText().toString(), tvStartDate.getText().toString(), tvEndDate.getText().toString(),
                pageIndex, operStatus);
    }

    /**
     * Reacts only to request 0052 and closes the progress dialog for it. On transport failure or a
     * response code other than 000 it stops both list indicators, rolls pageIndex back by one and
     * alerts with the returned text. On success, page 0 replaces the rows and sets totalPages,
     * enabling pull-up only when there is more than one page; later pages are appended.
     */
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        String actString = intent.getAction();
        if ("doctor.response.action.brocast".equals(actString)) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean requesrStatus = intent.getBooleanExtra("requestStatus", false);
            String json = intent.getStringExtra("responseJson");
            String respCode = intent.getStringExtra("responseCode");

            if (requestCode.equals("0052")) {
                dismissCommonPostingDialog();
                if (!requesrStatus) {
                    lvData.stopRefresh();
                    lvData.stopLoadMore();
                    // Math.max keeps a failed refresh at page 0 rather than -1.
                    pageIndex = Math.max(0, pageIndex - 1);
                    ECAlertDialog.buildPositiveAlert(InspectionQueryActivity.this, json, null).show();
                    return;
                }
                if (!respCode.equals("000")) {
                    lvData.stopRefresh();
                    lvData.stopLoadMore();
                    pageIndex = Math.max(0, pageIndex - 1);
                    ECAlertDialog.buildPositiveAlert(InspectionQueryActivity.this, "查询失败:" + json, null).show();
                } else {
                    InspectionMainRespEntity respEntity = GJsonUtil.jsonToBean(json, InspectionMainRespEntity.class);
                    // When parsing yields null, both indicators stop and the list and pageIndex
                    // are left as they were.
                    if (respEntity == null) {
                        lvData.stopRefresh();
                        lvData.stopLoadMore();
                        return;
                    }
                    if (pageIndex == 0) {
                        totalPages = respEntity.getTotalPages();
                        lvData.setPullLoadEnable(totalPages > 1);
                        adapter.setData(respEntity.getRecordList(), false);
                        lvData.stopRefresh();
                        lvData.setRefreshTime(DateUtil.sFormatNowDate(new Date()));
                    } else {
                        // With totalPages 4 the pages run from 0 to 3; receiving page 3 gives 3 +
                        // 1 == 4, and pull-up is turned off.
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


    private class InspectionRecordAdapter extends ArrayAdapter<InspectionManEntity> {

        private InspectionRecordAdapter(Context context) {
            super(context, 0);
        }


        @SuppressWarnings("unchecked")
        public void setData(List<InspectionManEntity> data, boolean appenddata) {
            // Replacing clears first, so an empty first page empties the list; appending an empty
            // or null page changes nothing but still notifies the list.
            if (!appenddata) {
                clear();
            }
            if (data != null && data.size() > 0) {
                addAll(data);
            }
            notifyDataSetChanged();
        }

        private class HolderView {
            TextView tvUserName;
            TextView tvDate;
            TextView tvCheckPurpose;
            TextView tvPayStatus;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            // Child views are looked up once per inflated row and kept in its tag, so a recycled
            // row skips the lookups.
            if (convertView == null) {
                convertView = View.inflate(InspectionQueryActivity.this, R.layout.list_inspectionquery_item, null);
                holderView = new HolderView();
                holderView.tvUserName = convertView.findViewById(R.id.tv_list_item_inspectionquery_userName);
                holderView.tvDate = convertView.findViewById(R.id.tv_list_item_inspectionquery_date);
                holderView.tvCheckPurpose = convertView.findViewById(R.id.tv_list_item_inspectionquery_checkPurpose);
                holderView.tvPayStatus = convertView.findViewById(R.id.tv_list_item_inspectionquery_payStatus);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            final InspectionManEntity model = getItem(position);
            holderView.tvUserName.setText(model.getPatientName());
            holderView.tvDate.setText(model.getCreatetime());
            holderView.tvCheckPurpose.setText(model.getCheckPurpose());
            // Status codes below 15 count as unpaid; 15 and above count as paid unless refundFlag
            // is 1, which shows refunded. Status 10 shows unpaid, and status 20 with refundFlag 1
            // shows refunded.
            if (model.getOperStatus() < 15) {//尚未支付
                holderView.tvPayStatus.setText("未支付");
            } else {
                if (model.getRefundFlag() == 1) {//已退费
                    holderView.tvPayStatus.setText("已退费");
                } else {
                    holderView.tvPayStatus.setText("已支付");
                }
            }

            // Set again on every bind because rows are recycled; the captured model sends this
            // row's id, patient name, diagnosis and total expense to the detail screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InspectionQueryDtlActivity.startWindow(InspectionQueryActivity.this, model.getId(), model.getPatientName(), model.getDiagnosis(), model.getTotalExpense());
                }
            });
            return convertView;
        }

    }
}
