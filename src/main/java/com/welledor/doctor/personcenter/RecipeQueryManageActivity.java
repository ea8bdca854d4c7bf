/*
 * Lets a doctor search prescription records by date range, patient name and payment status, shown
 * in a paged list with pull-to-refresh. initWidgetAciotns reads the logged-in doctor's id, and the
 * category and patient id from the launch intent. It then fills both date fields with today and
 * starts the first query. Each query goes through loadData to the shared request queue, and the
 * answer comes back later as a broadcast that handleReceiver picks out by request code "0038".
 * onRefresh, onLoadMore and the receiver share pageIndex: they reset it, advance it or roll it
 * back, and the adapter replaces or appends rows depending on whether page 0 came back.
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
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.RecipeMainReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.bean.response.RecipeMainEntity;
import com.welledor.doctor.bean.response.RecipeMainRespEntity;
import com.welledor.doctor.common.base.CCPClearEditText;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.DateUtil;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.view.XListView;
import com.welledor.doctor.selcom.HistoryRecipeDetailActivity;
import com.welledor.doctor.threadManage.ReqThread;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @className: RecipeQueryManageActivity
 * @description: 处方查询
 */
public class RecipeQueryManageActivity extends BaseComActivity implements XListView.IXListViewListener, View.OnClickListener {


    /**
     * Request tags passed to openTimeSet so the shared date listener knows which field to fill.
     * They are final with constant values, which lets the listener's switch use them as case
     * labels, and they must stay distinct.
     */
    private final int startRequest = 17;
    private final int endRequest = 18;
    /**
     * Intent extra keys written by startWindow and read back in initWidgetAciotns, so both sides
     * must use the same strings.
     */
    private static final String patientIdKey = "patientId";
    private static final String categoryKey = "category";


    private String doctorId;
    /**
     * 诊疗类型（西医/中医）
     */
    private int category;
    /**
     * Patient filter taken from the launch intent and sent unchanged with every query.
     */
    private String patientId;

    /**
     * Labels and query flags are paired by index: choice i shows operStatusShowArray[i] and sends
     * operStatusArray[i]. The two arrays must keep the same length and order.
     */
    private String[] operStatusShowArray = new String[]{"全部", "已支付", "超时未支付"};
    private int[] operStatusArray = new int[]{0, 29, 20};

    private RecipeRecordAdapter adapter;

    /**
     * Opens the screen for one category and patient; both values travel as intent extras.
     */
    public static void startWindow(Activity context, int category, String patientId) {
        Intent intent = new Intent(context, RecipeQueryManageActivity.class);
        intent.putExtra(categoryKey, category);
        intent.putExtra(patientIdKey, patientId);
        context.startActivity(intent);
    }

    TextView tvTitle;
    ImageView btnBack;
    Button btnQuery;
    XListView lvData;
    RelativeLayout rlStartDate;
    RelativeLayout rlEndDate;
    RelativeLayout rlUserName;
    private CCPClearEditText etUserName;
    RelativeLayout rlOperStatus;

    private TextView tvStartDate;
    private TextView tvEndDate;
    private TextView tvOperStatus;

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        btnQuery = getButton(R.id.toptitlebar_btn_right);
        lvData = findViewById(R.id.lv_recipequerymanage_data);
        rlStartDate = getRelativeLayout(R.id.rl_recipequerymanage_startDate);
        rlEndDate = getRelativeLayout(R.id.rl_recipequerymanage_endDate);
        rlUserName = getRelativeLayout(R.id.rl_recipequerymanage_userName);
        rlOperStatus = getRelativeLayout(R.id.rl_recipequerymanage_operStatus);

        btnBack.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        rlEndDate.setOnClickListener(this);
        rlStartDate.setOnClickListener(this);
        rlOperStatus.setOnClickListener(this);

        btnQuery.setVisibility(View.VISIBLE);
        btnQuery.setText("查询");

        // Each filter row reuses a shared row layout whose name and value TextViews are filled
        // through setTextViewContent. The patient-name row uses an edit field instead and gets no
        // click listener.
        setTextViewContent("开始日期", rlStartDate, R.id.tv_showlinebutton_name);
        tvStartDate = setTextViewContent("", rlStartDate, R.id.tv_showlinebutton_value);
        setTextViewContent("结束日期", rlEndDate, R.id.tv_showlinebutton_name);
        tvEndDate = setTextViewContent("", rlEndDate, R.id.tv_showlinebutton_value);
        setTextViewContent("患者姓名", rlUserName, R.id.tv_showeditlinenobutton_name);
        etUserName = rlUserName.findViewById(R.id.et_showeditlinenobutton_value);
        etUserName.setHint("请输入患者姓名");
        setTextViewContent("支付状态", rlOperStatus, R.id.tv_showlinebutton_name);
        tvOperStatus = setTextViewContent("", rlOperStatus, R.id.tv_showlinebutton_value);


        // Load-more starts off and is switched on only when the first page reports more than one
        // page.
        lvData.setPullLoadEnable(false);
        lvData.setXListViewListener(this);
        adapter = new RecipeRecordAdapter(this);
        lvData.setAdapter(adapter);
        lvData.setPullRefreshEnable(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Subscribes to the response broadcast that carries query results to handleReceiver.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }


    @Override
    protected void initWidgetAciotns() {
        // The doctor id comes from the login info saved in preferences and is sent with every
        // query.
        LoginRespEntity loginRespEntity = GJsonUtil.jsonToBean(ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), ""), LoginRespEntity.class);
        doctorId = loginRespEntity.getId();
        Intent intent = getIntent();
        // Category falls back to the 西医 ordinal when the extra is missing. Any value other than
        // the two known ordinals leaves the title as it is.
        category = intent.getIntExtra(categoryKey, ENums.ECategory.西医.ordinal());
        patientId = intent.getStringExtra(patientIdKey);
        if (category == ENums.ECategory.西医.ordinal()) {
            tvTitle.setText("西医处方查询");
        } else if (category == ENums.ECategory.中医.ordinal()) {
            tvTitle.setText("中医处方查询");
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so month index 2 becomes 3, which changeTimeStyle then
        // pads to "03".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateStr = year + "-" + changeTimeStyle(month) + "-" + changeTimeStyle(day);
        tvStartDate.setText(dateStr);
        tvEndDate.setText(dateStr);

        // The default filter is the first pair. The flag is kept as the view's tag so that
        // onRefresh and onLoadMore can read it back.
        tvOperStatus.setText(operStatusShowArray[0]);
        tvOperStatus.setTag(operStatusArray[0]);

        // The first load uses an empty name and pageIndex, still 0. The progress dialog closes
        // when the response broadcast arrives.
        showCommonProcessDialog();
        loadData("", dateStr, dateStr, pageIndex, operStatusArray[0]);
    }

    /**
     * Builds a query for 20 rows per page and queues it. The result comes back asynchronously
     * through handleReceiver, not as a return value. The yyyy-MM-dd text from the date fields is
     * sent with its dashes removed.
     */
    private void loadData(String userName, String startDate, String endDate, int pageIndex, int operStatus) {
        //startDate:yyyyMMdd
        RecipeMainReqEntity mainReqEntity = new RecipeMainReqEntity();
        mainReqEntity.setQueryFlag(operStatus);
        mainReqEntity.setPatientId(patientId);
        mainReqEntity.setDoctorId(doctorId);
        mainReqEntity.setCategory(category);
        mainReqEntity.setPageIndex(pageIndex);
        mainReqEntity.setPageSize(20);
        mainReqEntity.setUserName(userName);
        mainReqEntity.setStartDate(startDate.replace("-", ""));
        mainReqEntity.setEndDate(endDate.replace("-", ""));
        ReqThread.getInstance(getApplicationContext()).questQueue("0038", mainReqEntity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
            // The title-bar query button reruns the search from page 0 with the current filters,
            // the same path as pull-to-refresh.
            case R.id.toptitlebar_btn_right:
                showCommonProcessDialog();
                onRefresh();
                break;
            case R.id.rl_recipequerymanage_endDate:
                openTimeSet(endRequest);
                break;
            case R.id.rl_recipequerymanage_operStatus:
                openOperStatus();
                break;
            case R.id.rl_recipequerymanage_startDate:
                openTimeSet(startRequest);
                break;
        }
    }

    /**
     * Picking an item only updates the label and tag; no query runs until the user taps query or
     * pulls to refresh. The highlighted choice always opens at index 0.
     */
    private void openOperStatus() {
        new AlertDialog.Builder(this).setTitle("状态选择").setIcon(android.R.drawable.ic_dialog_info).
                setSingleChoiceItems(operStatusShowArray, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvOperStatus.setTag(operStatusArray[which]);
                        tvOperStatus.setText(operStatusShowArray[which]);

                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }


    /**
     * Opens a date picker preset to today. The request tag chosen in onClick decides which field
     * receives the picked date.
     */
    protected void openTimeSet(final int request) {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so it is incremented before padding.
                String dateStr = year + "-" + changeTimeStyle(monthOfYear + 1) + "-" + changeTimeStyle(dayOfMonth);

                switch (request) {
                    case startRequest:
                        tvStartDate.setText(dateStr);
                        break;
                    case endRequest:
                        tvEndDate.setText(dateStr);
                        break;
                    default:
                        break;
                }
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), day);
        dialog.show();
    }

    /**
     * Zero-pads to two digits: 7 gives "07", while 12 stays "12".
     */
    private String changeTimeStyle(int time) {
        if (time > 9) {
            return String.valueOf(time);
        } else {
            return "0" + String.valueOf(time);
        }
    }

    /**
     * pageIndex is zero-based and shared. onRefresh sets it to 0, onLoadMore advances it before
     * sending, and handleReceiver steps it back on failure. totalPages is set only from the
     * response to page 0.
     */
    private int pageIndex = 0;
    private int totalPages = 0;

    @Override
    public void onRefresh() {
        pageIndex = 0;
        // The status flag comes from the tag set at start-up or by openOperStatus.
        int operStatus = Integer.valueOf(tvOperStatus.getTag().toString());
        loadData(etUserName.getText().toString(), tvStartDate.getText().toString(), tvEndDate.getText().toString(), pageIndex, operStatus);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request, so handleReceiver sees a non-zero page and appends rows
        // instead of replacing them.
        pageIndex += 1;
        int operStatus = Integer.valueOf(tvOperStatus.getTag().toString());
        loadData(etUserName.getText().toString(), tvStartDate.getText().toString(), tvEndDate.getText().toString(), pageIndex, operStatus);
    }


    @Override
    protected void handleReceiver(Context context, Intent intent) {
        // Only responses to request code 0038 are handled here. The progress dialog is closed for
        // every outcome.
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String reqCode = intent.getStringExtra("requestCode");
            boolean isReqSuccess = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");
            if (reqCode.equals("0038")) {
                dismissCommonPostingDialog();
                // On a failed request or a non-"000" code, both list spinners stop and pageIndex
                // steps back, floored at 0, so the next load-more asks for the same page again.
                // For example, failing while loading page 2 returns pageIndex to 1.
                if (!isReqSuccess) {
                    lvData.stopRefresh();
                    lvData.stopLoadMore();
                    pageIndex = Math.max(0, pageIndex - 1);
                    ECAlertDialog.buildPositiveAlert(RecipeQueryManageActivity.this, responseJson, null).show();
                    return;
                }
                if (!responseCode.equals("000")) {
                    lvData.stopRefresh();
                    lvData.stopLoadMore();
                    pageIndex = Math.max(0, pageIndex - 1);
                    ECAlertDialog.buildPositiveAlert(RecipeQueryManageActivity.this, "查询失败:" + responseJson, null).show();
                    return;
                }
                RecipeMainRespEntity respEntity = GJsonUtil.jsonToBean(responseJson, RecipeMainRespEntity.class);
                // A body that does not parse only stops the spinners; pageIndex is not rolled back
                // on this path.
                if (respEntity == null) {
                    lvData.stopRefresh();
                    lvData.stopLoadMore();
                    return;
                }
                // Page 0 replaces the list and decides whether more pages exist; for example,
                // totalPages 3 turns load-more on.
                if (pageIndex == 0) {
                    totalPages = respEntity.getTotalPages();
                    lvData.setPullLoadEnable(totalPages > 1);
                    adapter.setData(respEntity.getRecordList(), false);
                    lvData.stopRefresh();
                    lvData.setRefreshTime(DateUtil.sFormatNowDate(new Date()));
                } else {
                    // Load-more turns off after the last page. With totalPages 3 the last
                    // zero-based index is 2, and 2 + 1 == 3.
                    if (pageIndex + 1 == totalPages) {
                        lvData.setPullLoadEnable(false);
                    }
                    adapter.setData(respEntity.getRecordList(), true);
                    lvData.stopLoadMore();
                }
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipe_query_manage;
    }


    /**
     * Passes resource id 0 to ArrayAdapter because getView inflates its own row layout.
     */
    private class RecipeRecordAdapter extends ArrayAdapter<RecipeMainEntity> {
        private RecipeRecordAdapter(Context context) {
            super(context, 0);
        }

        /**
         * With isMore false the list is cleared first (refresh); with true, rows are appended
         * (load more). A null or empty list still triggers a notify, so a cleared list redraws
         * empty.
         */
        public void setData(List<RecipeMainEntity> recipeList, boolean isMore) {
            if (!isMore) {
                clear();
            }
            if (recipeList != null && recipeList.size() > 0) {
                addAll(recipeList);
            }
            notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // Rows are recycled: a view is inflated only when none is supplied, and its TextViews
            // are cached in a HolderView stored as the tag.
            if (convertView == null) {
                convertView = View.inflate(RecipeQueryManageActivity.this, R.layout.list_historyrecipe_item, null);
                holderView = new HolderView();
                holderView.tvUserName = convertView.findViewById(R.id.tv_list_item_historyrecipe_userName);
                holderView.tvRecipeDate = convertView.findViewById(R.id.tv_list_item_historyrecipe_date);
                holderView.tvDiagonsis = convertView.findViewById(R.id.tv_list_item_historyrecipe_diagnosis);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            final RecipeMainEntity model = getItem(position);
            holderView.tvUserName.setText(model.getPatientName());
            holderView.tvRecipeDate.setText(model.getCreatetime());
            holderView.tvDiagonsis.setText(model.getDiagnosis());
            // The listener is set again on each bind, so a recycled row opens the record it
            // currently shows. The amount is turned into a string by concatenation.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HistoryRecipeDetailActivity.startWindow(RecipeQueryManageActivity.this, model.getRecipeId(), model.getAmount() + "", model.getUsage(), category, model.getCreatetime(), model.getDiagnosis());
                }
            });
            return convertView;
        }

        private class HolderView {
            TextView tvUserName;
            TextView tvRecipeDate;
            TextView tvDiagonsis;
        }
    }

}
