/*
 * Shows the item lines of one inspection order. startWindow packs the inspection id, patient name,
 * diagnosis and total expense into the intent. initWidgetAciotns fills the header, binds the list
 * columns and calls loadData, which opens a progress dialog and queues request "0053" through
 * ReqThread. The reply arrives as a broadcast in handleReceiver, which closes the dialog, shows
 * any failure in an alert, and otherwise turns the JSON array into one map per row. Tapping a
 * row's view button opens that row's report image full screen, or shows an alert if the row has no
 * report URL.
 */
package com.welledor.doctor.personcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.InspectionDetailReqEntity;
import com.welledor.doctor.bean.response.InspectionQueryDtlEntity;
import com.welledor.doctor.common.base.CommonPoPWindow;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.ImageLoader;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询检验单详情
 */
public class InspectionQueryDtlActivity extends BaseComActivity implements View.OnClickListener, ListViewEx.IButtonClickEvent {
    /**
     * Intent extra keys written by startWindow and read back in initWidgetAciotns, so both sides
     * must use these same constants.
     */
    private static final String inspectionIdKey = "inspectionId";
    private static final String userNameKey = "userName";
    private static final String diagnosisKey = "diagnosis";
    private static final String totalExpenseKey = "totalExpense";
    TextView tvTitle;
    ImageView btnBack;
    TextView tvUserName;
    TextView tvDiagnosis;
    ListViewEx lvData;
    TextView tvTip;
    /**
     * Keys of each row map. The item name, price, content and number keys are bound to list
     * columns, while the report URL key is only kept in the map so click can find the image.
     */
    private final String itemNameKey = "itemName";
    private final String priceKey = "price";
    private final String contentKey = "content";
    private final String reportUrlKey = "reportUrl";
    private final String numberKey = "number";


    /**
     * Static entry point. The total expense is stored as a double extra.
     */
    public static void startWindow(Activity activity,int inspectionId,
                                   String userName,String diagnosis,double totalExpense){
        Intent intent =new Intent(activity,InspectionQueryDtlActivity.class);
        intent.putExtra(inspectionIdKey,inspectionId);
        intent.putExtra(userNameKey,userName);
        intent.putExtra(diagnosisKey,diagnosis);
        intent.putExtra(totalExpenseKey,totalExpense);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inspection_query_dtl;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
         tvTitle =getTextView(R.id.toptitlebar_tv_title);
         btnBack =getImageView(R.id.toptitlebar_btn_back);
         tvUserName = getTextView(R.id.tv_inspectionquerydtl_userName);
         tvDiagnosis= getTextView(R.id.tv_inspectionquerydtl_diagnosis);
         lvData =findViewById(R.id.lv_inspectionquerydtl_data);
         tvTip = getTextView(R.id.tv_inspectionquerydtl_tip);

        btnBack.setOnClickListener(this);

        tvTitle.setText("检验单详情");
        lvData.setScrollFlag(false);
    }

    @Override
    public void onResume(){
        super.onResume();
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns() {
        Intent intent =getIntent();
        // If the extra is missing, the id falls back to 0 and the request is sent with inspection
        // id 0.
        int inspectionId =intent.getIntExtra(inspectionIdKey,0);
        String userName =intent.getStringExtra(userNameKey);
        String diagnosis =intent.getStringExtra(diagnosisKey);
        tvUserName.setText(userName);
        tvDiagnosis.setText(diagnosis);

        // The key array and the first id array are parallel, so each key's value is shown in the
        // view at the same position. The last array names the per-row button whose taps reach
        // click.
        lvData.inital(R.layout.list_inspectionquerydtl_item,new String[]{itemNameKey,priceKey,contentKey,numberKey}
                ,new int[]{R.id.tv_list_item_inspectionquerydtl_name,R.id.tv_list_item_inspectionquerydtl_money,
                        R.id.tv_list_item_inspectionquerydtl_content,R.id.tv_list_item_inspectionquerydtl_number},
                new int[]{R.id.btn_list_item_inspectionquerydtl_view});
        // tvTip is shown in place of the list while it has no rows.
        lvData.setEmptyView(tvTip);
        lvData.setBtnClickEvent(this);
        loadData(inspectionId);
    }

    private void loadData(int inspectionId){
        InspectionDetailReqEntity reqEntity =new InspectionDetailReqEntity();
        reqEntity.setInspectionId(inspectionId);
        showCommonProcessDialog();
        // The request code "0053" must match the case in handleReceiver, or the reply is ignored
        // and the progress dialog stays open.
        ReqThread.getInstance(getApplicationContext()).questQueue("0053",reqEntity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toptitlebar_btn_back:
                back();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        // The base class handles the broadcast first, before this screen looks for its own request
        // code.
        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean status = intent.getBooleanExtra("requestStatus", false);
            String jsonStr = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");
            switch (requestCode){
                case "0053":
                    dismissCommonPostingDialog();
                    // When the request fails, jsonStr carries the error text, which is shown as
                    // is.
                    if (!status){//失败
                        ECAlertDialog.buildPositiveAlert(this, jsonStr, null).show();
                        return;
                    }
                    // "000" is the only success code. Any other code shows the body prefixed with
                    // a failure label.
                    if (!responseCode.equals("000")){
                        ECAlertDialog.buildPositiveAlert(this, "请求失败:" + jsonStr, null).show();
                        return;
                    }
                    List<Map<String,Object>> dataSource =new ArrayList<>();
                    List<InspectionQueryDtlEntity> inspectionList = GJsonUtil.jsonToList(jsonStr,new TypeToken<List< InspectionQueryDtlEntity>>(){}.getType());
                    // A null or empty result leaves dataSource empty, but that empty list is still
                    // passed to lvData.add.
                    if (inspectionList !=null && inspectionList.size() > 0){
                        // Numbering assumes rows of the same id come next to each other. The
                        // counter restarts at 1 whenever the id changes. For example, ids 5, 5, 7
                        // with picture counts 2, 2, 1 give "1/2", "2/2", "1/1". Because number
                        // starts at 1, the first row reads 1 even if its id is 0.
                        int currentId =0;
                        int number =1;
                        for(InspectionQueryDtlEntity item : inspectionList){
                            Map<String,Object> data = new HashMap<>();
                            if (item.getId() != currentId){
                                currentId = item.getId();
                                number =1;
                            }
                            data.put(itemNameKey,item.getCheckItem());
                            data.put(priceKey,item.getCheckMoney());
                            data.put(contentKey,item.getCheckContent());
                            data.put(reportUrlKey,item.getReportImgUrl());
                            data.put(numberKey,number + "/" + item.getPicCount());
                            dataSource.add(data);
                            number++;
                        }
                    }
                    lvData.add(dataSource);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void click(View v) {
            // The tag on the tapped button is parsed as the row's index in the list.
            int index =Integer.parseInt(v.getTag().toString());
            Map<String,Object> value =lvData.GetValue(index);
            // A row whose report URL is null gets the "not uploaded" alert instead of the popup.
            if (value.get(reportUrlKey) !=null){
                final String imgUrl =value.get(reportUrlKey).toString();
                CommonPoPWindow popWindow =new CommonPoPWindow(this, new CommonPoPWindow.PopCallback() {
                    @Override
                    public View getPopWindowChildView(View view) {
                        PhotoView ivImg =view.findViewById(R.id.iv_hospitalinfoimg_img);
                        ImageLoader.getInstance().displayImage(imgUrl,InspectionQueryDtlActivity.this,ivImg,
                                R.drawable.image_icon,R.drawable.image_download_fail_icon);
                        return  null;
                    }
                },R.layout.hospital_info_img_view);
                popWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                popWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
                // The popup fills the screen and is anchored to the tapped button.
                popWindow.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
            }else{
                showAlertDialog(this,"报告还未上传");
            }
    }
}
