/*
 * Lists a patient's check-report images, one row per image, and opens any image full screen from
 * its row button. loadData queues request "0054" with the numeric patient id and user name.
 * setListviewSource takes the reply JSON, numbers each image within its check item, trims the time
 * and adds the rows to lvData. onCreateView must run before setListviewSource and click, since
 * both use lvData.
 */
package com.welledor.doctor.recipe.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.UserCheckReportReqEntity;
import com.welledor.doctor.bean.response.UserCheckReportEntity;
import com.welledor.doctor.common.base.CommonPoPWindow;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.ImageLoader;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientReportFragment extends Fragment implements ListViewEx.IButtonClickEvent {
    private View view;
    private ListViewEx lvData;
    private final String nameKey = "name";
    private final String timeKey = "time";
    private final String imgUrlKey = "imgUrl";

    /**
     * Set by setListviewSource even for an empty reply, so the owner can tell a load has finished.
     */
    public boolean isLoad =false;

    public PatientReportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_patient_report,container,false);

        lvData=view.findViewById(R.id.lv_fragmentpatientreport_data);    //列表数据框
        // This reuses the hospital-info row layout. Only name and time are displayed, while imgUrl
        // stays in each row map for click.
        lvData.inital(R.layout.list_patienthospitalinfo_item, new String[]{ nameKey, timeKey },
                new int[]{ R.id.tv_list_item_patienthospitalinfo_name, R.id.tv_list_item_patienthospitalinfo_time },
                new int[]{ R.id.btn_list_item_patienthospitalinfo_view });
        lvData.setBtnClickEvent(this);

        return view;
    }

    public void loadData(String patientId, String userName){
        UserCheckReportReqEntity req=new UserCheckReportReqEntity();
        // patientId must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException before anything is queued.
        req.setUserId(Integer.parseInt(patientId));
        req.setUserName(userName);
        // getActivity() must be non-null here, so this is only valid while the fragment is
        // attached.
        ReqThread.getInstance(getActivity().getApplicationContext()).questQueue("0054", req);
    }

    public void setListviewSource(String Result) {
        isLoad=true;
        List<Map<String, Object>> list = new ArrayList<>();
        if (!TextUtils.isEmpty(Result)) {
            List<?> reports = GJsonUtil.jsonToList(Result,new TypeToken<List<UserCheckReportEntity>>() {}.getType());
            if (reports != null && reports.size() > 0) {
                // cownt numbers images within a run of rows that share a check item id, and it
                // restarts at 1 whenever the id differs from the previous row. For example, ids 5,
                // 5, 7 with picCount 2, 2, 1 give "(1/2)", "(2/2)", "(1/1)". A repeated id that is
                // not adjacent starts again at 1.
                int checkId=0,cownt=1;
                for (Object item : reports) {
                    Map<String, Object> map = new HashMap<>();
                    UserCheckReportEntity reportEntity = (UserCheckReportEntity) item;

                    if(reportEntity.getCheckItemId()!=checkId){
                        checkId=reportEntity.getCheckItemId();
                        cownt=1;
                    }

                    // The name reads "item(n/total)", where total is the report's picCount rather
                    // than the number of rows actually received.
                    map.put(nameKey, String.format("%s(%s/%s)",reportEntity.getCheckItem(),cownt,reportEntity.getPicCount()));
                    // A 19-character value such as "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd
                    // HH:mm". Any other length keeps its full text, with only the "T" replaced by
                    // a space.
                    if(reportEntity.getReportTime().length()==19)
                        map.put(timeKey, reportEntity.getReportTime().substring(0,16).replace("T"," "));//只要时间，去掉秒
                    else
                        map.put(timeKey, reportEntity.getReportTime().replace("T"," "));
                    map.put(imgUrlKey, reportEntity.getReportImgUrl());

                    list.add(map);
                    cownt++;
                }
            }
        }
        // An empty reply still reaches this call, with an empty row list.
        lvData.add(list);
    }

    @Override
    public void click(View v) {
        // The pressed button's tag is read as the row index, and that index is then used to fetch
        // the row's image URL from the list.
        int position = Integer.parseInt(v.getTag().toString());
        final String imgUrl = lvData.GetValue(position).get(imgUrlKey).toString();

        // The popup inflates hospital_info_img_view and loads the URL into its PhotoView, showing
        // a placeholder image while loading and a failure image if the load fails.
        CommonPoPWindow popWindow = new CommonPoPWindow(getActivity(), new CommonPoPWindow.PopCallback() {
            @Override
            public View getPopWindowChildView(View view) {
                PhotoView iv=view.findViewById(R.id.iv_hospitalinfoimg_img);
                ImageLoader.getInstance().displayImage(imgUrl,getContext(),iv,R.drawable.image_icon,R.drawable.image_download_fail_icon);

                return null;
            }
        }, R.layout.hospital_info_img_view);
        // The popup fills the screen and is anchored to the fragment's root view.
        popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
    }
}
