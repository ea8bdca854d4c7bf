/*
 * Lists clock times in half-hour steps for one period of the day and returns the tapped one with
 * result code 18. The period ordinal from the launch intent selects a row of hourRange.
 * initWidgetAciotns builds timeList from that row and shows it in a plain ListView. onItemClick
 * reads the same list by position, so the adapter and timeList have to hold the same entries.
 */
package com.welledor.doctor.workstation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐诊时间选择：按时段（上午/下午/晚上）列出半点时间，选中后以resultCode 18返回"resName"
 */
public class WorkTimeSelectorAcvitity extends BaseComActivity implements AdapterView.OnItemClickListener {

    private static final String periodKey = "period";
    public static final int resultCode = 18;
    public static final String ResNameKey = "resName";
    // 各时段的起止小时：上午6-12点，下午12-18点，晚上18-23点
    private static final int[][] hourRange = {{6, 12}, {12, 18}, {18, 23}};

    /**
     * Built once in initWidgetAciotns and indexed directly by the tapped position in onItemClick.
     */
    private List<String> timeList;

    /**
     * @param period 时段，ENums.ESchedulingType的序号
     */
    public static void startWindow(Activity activity, int requestCode, int period) {
        Intent intent = new Intent(activity, WorkTimeSelectorAcvitity.class);
        intent.putExtra(periodKey, period);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_time_selector;
    }

    @Override
    protected void initWidgetAciotns() {
        // A missing extra gives the 上午 ordinal, and an out-of-range value is reset to it, so
        // hourRange[period] stays within its three rows.
        int period = getIntent().getIntExtra(periodKey, ENums.ESchedulingType.上午.ordinal());
        if (period < 0 || period >= hourRange.length) {
            period = ENums.ESchedulingType.上午.ordinal();
        }
        // The title is the period's enum name followed by "时间".
        getTextView(R.id.toptitlebar_tv_title).setText(ENums.ESchedulingType.values()[period] + "时间");
        ImageView btnBack = getImageView(R.id.toptitlebar_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        timeList = new ArrayList<>();
        // Both end hours are included, and a half hour is added after every hour except the last:
        // {6, 12} gives 06:00, 06:30 … 11:30, 12:00, which is 13 entries, and {18, 23} gives 11.
        for (int hour = hourRange[period][0]; hour <= hourRange[period][1]; hour++) {
            timeList.add(String.format("%02d:00", hour));
            if (hour < hourRange[period][1]) {
                timeList.add(String.format("%02d:30", hour));
            }
        }
        ListView lvData = findViewById(R.id.lv_worktimeselector_data);
        lvData.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, timeList));
        lvData.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The result is the tapped "HH:mm" text under "resName".
        intent.putExtra(ResNameKey, timeList.get(position));
        setResult(resultCode, intent);
        back();
    }
}
