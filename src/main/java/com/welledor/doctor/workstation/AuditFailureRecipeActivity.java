/*
 * Shows the logged-in doctor's rejected prescriptions as a paged, pull-to-refresh list and lets
 * the doctor open one for editing. Setup reads the doctor's id and computes a start date once.
 * loadData then queues request "0038" for one page of 20 records, and the reply arrives later as a
 * broadcast that handleReceiver matches by request code. pageIndex is shared by the refresh and
 * load-more callbacks and by the receiver, which uses it to decide whether a page replaces or
 * extends the adapter's rows. Editing a row comes back through onActivityResult, which reloads
 * from page 0.
 */
package com.welledor.doctor.workstation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.RecipeMainReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.bean.response.RecipeMainEntity;
import com.welledor.doctor.bean.response.RecipeMainRespEntity;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.DateUtil;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.view.XListView;
import com.welledor.doctor.recipe.WestRecipeManageActivity;
import com.welledor.doctor.threadManage.ReqThread;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AuditFailureRecipeActivity extends BaseComActivity implements View.OnClickListener, XListView.IXListViewListener {

    ImageView btnBack;
    TextView tvTitle;
    Button btnQuery;
    XListView lvData;

    private AuditFailureRecipeAdapter adapter;
    /**
     * Zero-based index of the page most recently requested. The receiver reads it to tell a first
     * page from an appended one, and rolls it back by one on a failed request so the next
     * load-more asks for the same page again.
     */
    private int pageIndex = 0;
    /**
     * Page count from the first page's reply. It is only read when page 0 loads, and is compared
     * against pageIndex + 1 to stop load-more after the last page.
     */
    private int totalPages = 0;
    private String doctorId;
    private String startDate;
    /**
     * Request code passed to the edit screen from a row click; onActivityResult refreshes only
     * when a result comes back with this code.
     */
    private final int recipeUpdateRequestCode = 34;


    public AuditFailureRecipeActivity() {
    }

    public static void startWindow(Activity context) {

        Intent intent = new Intent(context, AuditFailureRecipeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        btnBack = getImageView(R.id.toptitlebar_btn_back);
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnQuery = getButton(R.id.toptitlebar_btn_right);
        lvData = this.findViewById(R.id.lv_auditfailurerecipe_data);

        tvTitle.setText("驳回处方");
        btnQuery.setVisibility(View.VISIBLE);
        btnQuery.setText("查询");

        btnBack.setOnClickListener(this);
        btnQuery.setOnClickListener(this);

        // Load-more starts disabled and is switched on only after the first reply reports more
        // than one page.
        lvData.setPullLoadEnable(false);
        lvData.setXListViewListener(this);
        adapter = new AuditFailureRecipeAdapter(this);
        lvData.setAdapter(adapter);
        lvData.setPullRefreshEnable(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Replies from the shared request thread come back as broadcasts with this action, so the
        // receiver must be registered before a "0038" reply can reach handleReceiver.
        String[] action = {"doctor.response.action.brocast"};
        registerReceiver(action);
    }

    @Override
    protected void initWidgetAciotns() {

        // The login reply is stored as JSON in shared preferences, and its id becomes the doctorId
        // sent with every page request.
        SharedPreferences sp = ECPreferences.getSharedPreferences();
        String loginInfo = sp.getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), "");
        LoginRespEntity loginBean = GJsonUtil.jsonToBean(loginInfo,
                LoginRespEntity.class);
        doctorId = loginBean.getId();

        Calendar c = Calendar.getInstance();
        // Setting the day to -3 lets the lenient calendar roll back into the previous month: day 0
        // is that month's last day, so -3 lands three days earlier, for example the 28th when the
        // previous month has 31 days.
        c.set(Calendar.DAY_OF_MONTH, -3);
        int startYear = c.get(Calendar.YEAR);
        int startMonth = c.get(Calendar.MONTH) + 1;
        int startDay = c.get(Calendar.DAY_OF_MONTH);
        // Both parts are zero-padded and the dashes are then stripped, so the result has the form
        // yyyyMMdd; month 3 and day 28 contribute "0328".
        startDate = startYear + "-" + changeTimeStyle(startMonth) + "-" + changeTimeStyle(startDay);
        startDate = startDate.replace("-", "");

        // The progress dialog is dismissed in handleReceiver when the "0038" reply arrives,
        // whether or not it succeeded.
        showCommonProcessDialog();
        loadData(pageIndex);
    }

    /**
     * Pads to two digits: 7 becomes "07", while 10 and above are returned unchanged.
     */
    private String changeTimeStyle(int time) {
        if (time > 9) {
            return String.valueOf(time);
        } else {
            return "0" + time;
        }
    }


    /**
     * Queues one page of the query; nothing is returned here, and the result is delivered later to
     * handleReceiver under request code "0038". Query flag 12 and the ordinal of ECategory.全部 are
     * sent with an empty user name and an empty end date.
     */
    private void loadData(int pageIndex) {
        RecipeMainReqEntity reqData = new RecipeMainReqEntity();
        reqData.setQueryFlag(12);
        reqData.setDoctorId(doctorId);
        reqData.setCategory(ENums.ECategory.全部.ordinal());
        reqData.setPageIndex(pageIndex);
        reqData.setPageSize(20);
        reqData.setUserName("");
        reqData.setStartDate(startDate);
        reqData.setEndDate("");
        ReqThread.getInstance(this.getApplicationContext()).questQueue("0038", reqData);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                this.back();
                break;
            // The query button shows the progress dialog and reloads from page 0, taking the same
            // path as pull-to-refresh.
            case R.id.toptitlebar_btn_right: {
                showCommonProcessDialog();
                onRefresh();
            }
            break;

        }

    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the receiver replace the list and re-read totalPages.
        pageIndex = 0;
        this.loadData(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request so the receiver sees the page it is handling; a failed reply
        // moves it back.
        pageIndex++;
        loadData(pageIndex);
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean isSuccess = intent.getBooleanExtra("requestStatus", false);
            String message = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");

            // Only "0038" replies are handled here; replies for other request codes reach default
            // and are ignored.
            switch (requestCode) {
                case "0038":
                    dismissCommonPostingDialog();
                    if (!isSuccess) {
                        lvData.stopRefresh();
                        lvData.stopLoadMore();
                        // Undoes the increment from onLoadMore; after a failed refresh pageIndex
                        // is already 0 and stays there.
                        pageIndex = Math.max(0, pageIndex - 1);
                        ECAlertDialog.buildPositiveAlert(this, message, null).show();
                        return;
                    }
                    if (!responseCode.equals("000")) {
                        lvData.stopRefresh();
                        lvData.stopLoadMore();
                        pageIndex = Math.max(0, pageIndex - 1);
                        ECAlertDialog.buildPositiveAlert(this, "查询失败:" + message, null).show();
                        return;
                    }
                    RecipeMainRespEntity resp = GJsonUtil.jsonToBean(message, RecipeMainRespEntity.class);
                    if (resp == null) {
                        lvData.stopRefresh();
                        lvData.stopLoadMore();
                        return;
                    }
                    // Page 0 replaces the rows and sets totalPages, while later pages append. With
                    // totalPages 3, pages 0, 1 and 2 are fetched, and load-more is turned off
                    // after page 2 because 2 + 1 equals 3.
                    if (pageIndex == 0) {
                        totalPages = resp.getTotalPages();
                        lvData.setPullLoadEnable(totalPages > 1);
                        adapter.setData(resp.getRecordList(), false);
                        lvData.stopRefresh();
                        lvData.setRefreshTime(DateUtil.sFormatNowDate(new Date()));
                    } else {
                        if (pageIndex + 1 == totalPages) {
                            lvData.setPullLoadEnable(false);
                        }
                        adapter.setData(resp.getRecordList(), true);
                        lvData.stopLoadMore();

                    }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen opened from a row uses this request code; when it returns
        // WestRecipeManageActivity.resultCode, the list reloads from page 0.
        if (requestCode == recipeUpdateRequestCode && resultCode == WestRecipeManageActivity.resultCode) {
            onRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audit_failure_recipe;
    }

    /**
     * Caches a row's four text views in the row's tag so that recycled rows skip the view lookups.
     */
    class HolderView {
        TextView tvUserName;
        TextView tvRecipeDate;
        TextView tvDiagonsis;
        TextView tvReason;
    }

    private class AuditFailureRecipeAdapter extends ArrayAdapter<RecipeMainEntity> {

        private AuditFailureRecipeAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the ArrayAdapter's default view.
            super(context, 0);
        }

        /**
         * Without isLoadMore the existing rows are cleared first. A null or empty list then leaves
         * the adapter empty on refresh, or unchanged on load-more.
         */
        public void setData(List<RecipeMainEntity> data, boolean isLoadMore) {
            if (!isLoadMore) {
                clear();
            }

            if (data != null && data.size() > 0) {
                addAll(data);
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            HolderView holder = null;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                view = View.inflate(AuditFailureRecipeActivity.this, R.layout.list_auditfailurerecipe_item, null);
                holder = new HolderView();

                holder.tvUserName = view.findViewById(R.id.tv_list_item_auditfailurerecipe_userName);
                holder.tvRecipeDate = view.findViewById(R.id.tv_list_item_auditfailurerecipe_date);
                holder.tvDiagonsis = view.findViewById(R.id.tv_list_item_auditfailurerecipe_diagnosis);
                holder.tvReason = view.findViewById(R.id.tv_list_item_auditfailurerecipe_reason);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HolderView) view.getTag();
            }

            final RecipeMainEntity model = this.getItem(position);
            holder.tvUserName.setText(model.getPatientName());
            holder.tvRecipeDate.setText(model.getCreatetime());
            holder.tvDiagonsis.setText(model.getDiagnosis());

            holder.tvReason.setText(model.getRemark());

            // The listener is set again on every bind, so a recycled row always opens the record
            // it currently shows.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A record with a non-empty usage opens as ECategory.中医, otherwise as
                    // ECategory.西医. The whole record is passed as JSON with request code 34, so
                    // the return lands in onActivityResult.
                    int category = ENums.ECategory.西医.ordinal();
                    if (!TextUtils.isEmpty(model.getUsage())) {
                        category = ENums.ECategory.中医.ordinal();
                    }
                    WestRecipeManageActivity.startWindow(AuditFailureRecipeActivity.this, GJsonUtil.objectToJson(model), category, recipeUpdateRequestCode);
                }

            });

            return view;
        }

    }

}
