/*
 * Lists a patient's or family member's uploaded hospital records, and opens a record's image full
 * screen when its row button is pressed. The caller sets the ids with initValue and then calls
 * loadData, which queues request "0018" through ReqThread. setListviewSource takes the reply JSON,
 * turns each record into a row map of name, time and image URL, and hands the rows to the list.
 * onCreateView must run first, because lvData is bound there and both setListviewSource and click
 * use it.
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
import com.welledor.doctor.bean.request.PatientHospitalInfoReqEntity;
import com.welledor.doctor.bean.response.PatientHospitalInfoRespEntity;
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

public class PatientHospitalInfoFragment extends Fragment implements ListViewEx.IButtonClickEvent {
    private View view;
    private ListViewEx lvData;

    private final String nameKey = "name";
    private final String timeKey = "time";
    private final String imgUrlKey = "imgUrl";

    /**
     * 0 means the record owner is the patient. Any other value selects familyId, and the value
     * itself is sent as the user type.
     */
    private int relationShip=0;
    private String patientId="";
    private String familyId="";
    /**
     * Set by setListviewSource even when the reply is empty, so the owner can tell a load has
     * finished.
     */
    public boolean isLoad =false;

    public PatientHospitalInfoFragment() {

    }

    public void initValue( String patientId, String familyId, int relationShip) {
        this.patientId = patientId;
        this.familyId = familyId;
        this.relationShip = relationShip;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_patient_hospital_info,container,false);

        lvData=view.findViewById(R.id.lv_fragmentpatienthospitalinfo_data);    //列表数据框
        // Only name and time are bound to TextViews. imgUrl stays in each row map so click can
        // read it back by position.
        lvData.inital(R.layout.list_patienthospitalinfo_item, new String[]{ nameKey, timeKey },
                new int[]{ R.id.tv_list_item_patienthospitalinfo_name, R.id.tv_list_item_patienthospitalinfo_time },
                new int[]{ R.id.btn_list_item_patienthospitalinfo_view });
        lvData.setBtnClickEvent(this);

        return view;
    }

    public void loadData(){
        PatientHospitalInfoReqEntity req=new PatientHospitalInfoReqEntity();
        // For example, relationShip 0 sends patientId with user type 0, and relationShip 1 sends
        // familyId with user type 1.
        String userId = relationShip ==0 ? patientId : familyId;
        req.setUserId(userId);
        req.setUserType(relationShip);

        // getActivity() must be non-null here, so this is only valid while the fragment is
        // attached.
        ReqThread.getInstance(getActivity().getApplicationContext()).questQueue("0018", req);
    }

    public void setListviewSource(String Result) {
        isLoad=true;
        List<Map<String, Object>> list = new ArrayList<>();
        // An empty reply skips parsing, and the list then receives an empty row list.
        if (!TextUtils.isEmpty(Result)) {
            List<?> records = GJsonUtil.jsonToList(Result,new TypeToken<List<PatientHospitalInfoRespEntity>>() {}.getType());
            if (records != null && records.size() > 0) {
                for (Object item : records) {
                    Map<String, Object> map = new HashMap<>();
                    PatientHospitalInfoRespEntity hospitalInfoEntity = (PatientHospitalInfoRespEntity) item;
                    map.put(nameKey, hospitalInfoEntity.getUploadDataName());
                    // A 19-character value such as "yyyy-MM-dd HH:mm:ss" is cut to its first 16
                    // characters, "yyyy-MM-dd HH:mm", which drops the seconds. Any other length is
                    // shown as is.
                    if(hospitalInfoEntity.getCreatetime().length()==19)
                        map.put(timeKey, hospitalInfoEntity.getCreatetime().substring(0,16));//只要时间，去掉秒
                    else
                        map.put(timeKey, hospitalInfoEntity.getCreatetime());
                    map.put(imgUrlKey, hospitalInfoEntity.getDataImgUrl());

                    list.add(map);
                }
            }
        }
        lvData.add(list);
    }

    @Override
    public void click(View v) {
        // The pressed button's tag is read as the row index, and that index is then used to fetch
        // the row's image URL from the list.
        int position = Integer.parseInt(v.getTag().toString());
        final String imgUrl = lvData.GetValue(position).get(imgUrlKey).toString();

        // The popup inflates hospital_info_img_view. The callback loads the URL into its
        // PhotoView, showing a placeholder image while loading and a failure image if the load
        // fails.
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
