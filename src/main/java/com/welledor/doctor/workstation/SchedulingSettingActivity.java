/*
 * Lets the logged-in doctor view and edit per-day scheduling statuses for the rest of a month and
 * see the am, pm and evening working hours. On start it reads the doctor id and phone from the
 * stored login JSON, then queues request "0041" for the start day through month end and "0002" for
 * login status. Replies arrive as broadcasts in handleReceiver, which fills the adapter or the
 * working-hour labels. Tapping a status button opens a single-choice dialog, and a changed choice
 * queues "0042" and records the row in operItemIndex so the reply can update that row. The start
 * date lives in tvDate's tag, shared by loadData and the reply handler.
 */
package com.welledor.doctor.workstation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.LoginStatusReqEntity;
import com.welledor.doctor.bean.request.SchedulingOperReqEntity;
import com.welledor.doctor.bean.request.SchedulingReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.bean.response.LoginStatusRespEntity;
import com.welledor.doctor.bean.response.SchedulingRespEntity;
import com.welledor.doctor.common.controls.HorizontalListView;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.DateUtil;
import com.welledor.doctor.common.utils.DensityUtil;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.threadManage.ReqThread;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchedulingSettingActivity extends BaseComActivity  implements View.OnClickListener,SchedulingAdapter.IItemButtonClick {
    ImageView btnBack;
    TextView tvTitle;
    Button btnSave;
    HorizontalListView lvData;
    RelativeLayout llyDate;
    TextView tvDate;
    TextView tvAmWorkTime;
    TextView tvPmWorkTime;
    TextView tvEveningWorkTime;
    Button btnWorkTimeSet;
    private SchedulingAdapter adapter;
    /**
     * Request code passed to WorkTimeSettingActivity and matched again in onActivityResult.
     */
    private final int workTimeSettingRequest=18;
    /*登录用户信息*/
    private String doctorId;
    private String loginPhone;
    /**
     * Working hours shown in the three labels. They are filled from the "0002" reply or from
     * WorkTimeSettingActivity's result, and passed back to that screen when it is reopened. They
     * stay null until one of those arrives.
     */
    private String amStartTime;
    private String amEndTime;
    private String pmStartTime;
    private String pmEndTime;
    private String eveningStartTime;
    private String eveningEndTime;
    /**
     * The chosen index, not the string, is sent as the status, and the adapter reads statuses as
     * ESchedulingStatus ordinals, so the order of this array carries meaning.
     */
    private String[] schedulingStatusArray={ENums.ESchedulingStatus.休息.toString(),ENums.ESchedulingStatus.网上.toString(),ENums.ESchedulingStatus.医院.toString()};

    /**
     * Row of the status change awaiting its reply. It is set just before "0042" is queued and read
     * when the reply arrives. Only one pending row is remembered, so a later change overwrites it.
     */
    private int operItemIndex=-1;

    public SchedulingSettingActivity(){

    }

    public static void  startWindow(Activity activity){
        activity.startActivity(new Intent(activity,SchedulingSettingActivity.class));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnSave=getButton(R.id.toptitlebar_btn_right);
        lvData= findViewById(R.id.lv_schedulingsetting_data);
        llyDate=getRelativeLayout(R.id.lly_schedulingsetting_date);
        tvDate=getTextView(R.id.tv_schedulingsetting_date);

        tvAmWorkTime=getTextView(R.id.tv_schedulingsetting_amWorkTime);
        tvPmWorkTime=getTextView(R.id.tv_schedulingsetting_pmWorkTime);
        tvEveningWorkTime=getTextView((R.id.tv_schedulingsetting_eveningWorkTime));
        btnWorkTimeSet=getButton(R.id.tv_schedulingsetting_workTimeSet);

        tvTitle.setText("每周排班");
        llyDate.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(this);
        btnSave.setText("排班确认");
        // Widens the title bar's right button to 70 dp, converted to pixels.
        ViewGroup.LayoutParams lp= btnSave.getLayoutParams();
        lp.width = DensityUtil.dip2px(70);
        btnSave.setLayoutParams(lp);

        btnWorkTimeSet.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scheduling_setting;
    }

    @Override
    protected void initWidgetAciotns() {
        // Expects a login JSON stored earlier. The parsed entity supplies the doctor id used in
        // every request and the phone for the login-status request.
        String loginInfo=ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), "");
        LoginRespEntity entity=GJsonUtil.jsonToBean(loginInfo,LoginRespEntity.class);
        doctorId=entity.getId();
        loginPhone=entity.getMobile();

        adapter = new SchedulingAdapter(this, this);
        lvData.setAdapter(adapter);

        // The first range starts today, not on the 1st: on the 20th of a 30-day month, for
        // example, the list covers days 20 to 30. Calendar.MONTH is zero-based, hence the +1.
        Calendar c = Calendar.getInstance();
        int currentYear=c.get(Calendar.YEAR);
        int month=(c.get(Calendar.MONTH)+1);
        int currentDay=c.get(Calendar.DAY_OF_MONTH);
        String firstDay=currentYear+"-"+changeTimeStyle(month)+"-"+changeTimeStyle(currentDay);
        String showTime=currentYear+"年"+month+"月";//展示时间
        tvDate.setText(showTime);
        // The tag holds the padded yyyy-MM-dd start day, which the "0041" handler reads back to
        // rebuild the range; the visible text shows only year and month.
        tvDate.setTag(firstDay);
        loadData(firstDay);

        // The reply to this login-status request carries the three working-hour ranges that the
        // handler writes into the labels.
        LoginStatusReqEntity req=new LoginStatusReqEntity();
        req.setMobilePhone(loginPhone);
        req.setLoginDate(DateUtil.dateFormatNowDate(new Date()));
        req.setOsVersoin(Build.VERSION.RELEASE);
        req.setSoftVersion("1.13");
        ReqThread.getInstance(getApplicationContext()).questQueue("0002", req);
    }

    /**
     * Requests the range from firstDay to the last day of its month. The progress dialog shown
     * here is dismissed in handleReceiver when any of the three handled codes replies.
     */
    private void loadData(String firstDay){
        showCommonProcessDialog();
        SchedulingReqEntity req=new SchedulingReqEntity();
        req.setDoctorId(doctorId);
        req.setStartDate(firstDay);
        req.setEndDate(DateUtil.getLastDayOfMonth(firstDay));
        ReqThread.getInstance(getApplicationContext()).questQueue("0041", req);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Replies are handled only through this broadcast action, and the registration is repeated
        // on each resume.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
            String responseJson= intent.getStringExtra("responseJson");
            String responseCode= intent.getStringExtra("responseCode");
            // Only these three codes are handled. A transport failure shows responseJson as the
            // message, and a response code other than "000" shows it after an upload-failed
            // prefix; both cases stop processing.
            if(requestCode.equals("0041") || requestCode.equals("0042") || requestCode.equals("0002")){
                dismissCommonPostingDialog();
                if(!requestStatus){
                    ECAlertDialog.buildPositiveAlert(this, responseJson,null).show();
                    return;
                }else{
                    if(!responseCode.equals("000")){
                        ECAlertDialog.buildPositiveAlert(this,"上传失败:"+responseJson,null).show();
                        return ;
                    }else{
                        if(requestCode.equals("0042")){
                            // The reply is parsed as the same operation entity that was sent, so
                            // the type and status applied to row operItemIndex come from the
                            // server's echo.
                            SchedulingOperReqEntity schedulingOperReqEntity=GJsonUtil.jsonToBean(responseJson,SchedulingOperReqEntity.class);
                            adapter.updateView(operItemIndex,schedulingOperReqEntity.getSchedulingType(),schedulingOperReqEntity.getSchedulingStatus());
                        }else if(requestCode.equals("0002")){
                            // An empty reply leaves the labels unchanged.
                            if (TextUtils.isEmpty(responseJson)) {
                                return;
                            }
                            LoginStatusRespEntity loginStatusRespEntity=GJsonUtil.jsonToBean(responseJson,LoginStatusRespEntity.class);
                            amStartTime=loginStatusRespEntity.getAmWorkStartTime();
                            amEndTime=loginStatusRespEntity.getAmWorkEndTime();
                            pmStartTime=loginStatusRespEntity.getPmWorkStartTime();
                            pmEndTime=loginStatusRespEntity.getPmWorkEndTime();
                            eveningStartTime=loginStatusRespEntity.getEveningWorkStartTime();
                            eveningEndTime=loginStatusRespEntity.getEveningWorkEndTime();
                            tvAmWorkTime.setText(String.format("上午:%s-%s",amStartTime,amEndTime));
                            tvPmWorkTime.setText(String.format("下午:%s-%s",pmStartTime,pmEndTime));
                            tvEveningWorkTime.setText(String.format("晚上:%s-%s",eveningStartTime,eveningEndTime));
                        }else if(requestCode.equals("0041")){ //排班列表
                            List<SchedulingRespEntity> data=new ArrayList<SchedulingRespEntity>();
                            // Server rows are indexed by date string so that each day of the range
                            // can be looked up; a later duplicate date replaces an earlier one.
                            Map<String,SchedulingRespEntity> entityByDate=new HashMap<String,SchedulingRespEntity>();
                            if(!TextUtils.isEmpty(responseJson)){
                                List<SchedulingRespEntity> reps=GJsonUtil.jsonToList(responseJson, new TypeToken<List<SchedulingRespEntity>>() {}.getType());
                                if(reps!=null && reps.size()>0){
                                    for(SchedulingRespEntity entity:reps){
                                        entityByDate.put(entity.getSchedulingDate(),entity);
                                    }
                                }
                            }
                            // Walks day by day from the start day in tvDate's tag to month end. It
                            // uses the server row for a day when one exists, and otherwise a
                            // placeholder with all three slots set to 休息, so the list gets one row
                            // per day. For example, starting on the 28th of a 31-day month with
                            // server rows only for the 30th gives four rows, three of them
                            // placeholders.
                            String curDay=tvDate.getTag().toString();
                            String lastDay=DateUtil.getLastDayOfMonth(curDay);
                            Calendar c = Calendar.getInstance();
                            c.setTime(DateUtil.getYearFormatDate(curDay));
                            while (true){
                                if(entityByDate.containsKey(curDay)){
                                    data.add(entityByDate.get(curDay));
                                }else{
                                    SchedulingRespEntity schedulingEntity=new SchedulingRespEntity();
                                    schedulingEntity.setSchedulingDate(curDay);
                                    schedulingEntity.setAmSchedulingStatus(ENums.ESchedulingStatus.休息.ordinal());
                                    schedulingEntity.setPmSchedulingStatus(ENums.ESchedulingStatus.休息.ordinal());
                                    schedulingEntity.setEveningSchedulingStatus(ENums.ESchedulingStatus.休息.ordinal());
                                    data.add(schedulingEntity);
                                }
                                if(curDay.equals(lastDay)){
                                    adapter.addSource(data);
                                    return;
                                }
                                // roll changes only the day field and wraps within the month,
                                // leaving month and year alone. The loop exits once curDay equals
                                // lastDay, before the day would wrap back to the 1st, which relies
                                // on yearFormatNowDate and getLastDayOfMonth producing the same
                                // string form.
                                c.roll(Calendar.DAY_OF_MONTH, 1);
                                curDay=DateUtil.yearFormatNowDate(c.getTime());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.lly_schedulingsetting_date:
                openTimeSet();
                break;
            case R.id.tv_schedulingsetting_workTimeSet:
                // Opens the working-hour editor with the current values, which are still null if
                // no "0002" reply has arrived.
                WorkTimeSettingActivity.startWindow(this,amStartTime,amEndTime,pmStartTime,pmEndTime,eveningStartTime,eveningEndTime,workTimeSettingRequest);
                break;
            case R.id.toptitlebar_btn_right:
                // The confirm button sends no request; each status change was sent on its own when
                // it was chosen.
                showAlertDialog(this,"保存成功!");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying WorkTimeSettingActivity.resCode replaces the six times; any other
        // result leaves them unchanged.
        if(requestCode==workTimeSettingRequest && resultCode==WorkTimeSettingActivity.resCode){
            amStartTime=data.getStringExtra("amStartTime");
            amEndTime=data.getStringExtra("amEndTime");
            pmStartTime=data.getStringExtra("pmStartTime");
            pmEndTime=data.getStringExtra("pmEndTime");
            eveningStartTime=data.getStringExtra("eveningStartTime");
            eveningEndTime=data.getStringExtra("eveningEndTime");
            tvAmWorkTime.setText(String.format("上午:%s-%s",amStartTime,amEndTime));
            tvPmWorkTime.setText(String.format("下午:%s-%s",pmStartTime,pmEndTime));
            tvEveningWorkTime.setText(String.format("晚上:%s-%s",eveningStartTime,eveningEndTime));
        }
    }

    /**
     * 获取日期日历
     */
    protected void openTimeSet(){
        Calendar c = Calendar.getInstance();
        int currentYear=c.get(Calendar.YEAR);
        int currentMonth=c.get(Calendar.MONTH);
        int currentDay=c.get(Calendar.DAY_OF_MONTH);
        // The picker opens on today. The picked day becomes the new start day, and, as on launch,
        // the list runs from it to the end of that month.
        DatePickerDialog dialog=new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so the seventh month arrives as 6 and becomes "07" in
                // the string.
                String firstDay=year+"-"+changeTimeStyle(monthOfYear+1)+"-"+changeTimeStyle(dayOfMonth);
                String showTime=year+"年"+(monthOfYear+1)+"月";//展示时间
                tvDate.setText(showTime);
                tvDate.setTag(firstDay);
                loadData(firstDay);
            }
        },currentYear,currentMonth,currentDay);
        dialog.show();
    }

    /**
     * Left-pads to two digits so that dates match the yyyy-MM-dd keys: 7 gives "07" and 12 gives
     * "12".
     */
    private String changeTimeStyle(int value){
        return (value > 9) ? String.valueOf(value) : ("0" + value);
    }



    @Override
    public void onButtonClick(View v) {
        // The row position comes from the tag the adapter set while binding, and the view id picks
        // the slot. Clicks on views other than the three status buttons do nothing.
        int index=Integer.parseInt(v.getTag().toString());
        int currentType=0; //当前时段类型
        if(v instanceof Button){
            Button tempBtn=(Button)v;
            switch (tempBtn.getId()){
                case R.id.btn_list_item_schedulingsetting_amWorkStatus:
                    currentType= ENums.ESchedulingType.上午.ordinal();
                    openSchedulingStatus(tempBtn.getText().toString(),index,currentType);
                    break;
                case R.id.btn_list_item_schedulingsetting_pmWorkStatus:
                    currentType= ENums.ESchedulingType.下午.ordinal();
                    openSchedulingStatus(tempBtn.getText().toString(),index,currentType);
                    break;
                case R.id.btn_list_item_schedulingsetting_eveningWorkStatus:
                    currentType= ENums.ESchedulingType.晚上.ordinal();
                    openSchedulingStatus(tempBtn.getText().toString(),index,currentType);
                    break;
                }
        }
    }


    /**
     * The button's current label is passed in so that picking the status already shown sends
     * nothing. The list opens with the first entry checked, whatever the current status is.
     */
    private void openSchedulingStatus(final String initValue,final int position,final int schedulingType){
        new AlertDialog.Builder(this)
                .setTitle("排班状态选择")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(schedulingStatusArray, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Compares the label text with the chosen entry's string form; the dialog
                        // is dismissed first in either case.
                        if(initValue.equals(schedulingStatusArray[which])){
                            return ;
                        }
                        showCommonProcessDialog();
                        // Reads the row's date at tap time; the row itself changes only once the
                        // "0042" reply arrives.
                        SchedulingRespEntity schedulingRespEntity=adapter.getValueByPosition(position);
                        SchedulingOperReqEntity req=new SchedulingOperReqEntity();
                        req.setDoctorId(doctorId);
                        req.setSchedulingDate(schedulingRespEntity.getSchedulingDate());
                        req.setSchedulingStatus(which);
                        req.setSchedulingType(schedulingType);
                        operItemIndex=position;
                        ReqThread.getInstance(getApplicationContext()).questQueue("0042", req);
                    }
                })
                .setNegativeButton("取消", null).show();
    }


}
