/*
 * Shows a patient's records in a two-page ViewPager, with reports at index 0 and hospital info at
 * index 1. Tab labels and a sliding underline follow the selected page. onCreate reads patientId,
 * familyId and a relationship string from the intent, reduces the relationship to 0 for 本人 or 1
 * otherwise, and passes all three to the hospital fragment while building the pager. The hospital
 * page loads lazily: while its isLoad flag is false, selecting it opens a progress dialog and
 * calls loadData. InternalReceiver closes the dialog on a 0018 broadcast and, if the hospital page
 * is still current, passes it the JSON.
 */
package com.welledor.doctor.recipe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.dialog.ECProgressDialog;
import com.welledor.doctor.recipe.fragment.MyFragmentPagerAdapter;
import com.welledor.doctor.recipe.fragment.PatientHospitalInfoFragment;
import com.welledor.doctor.recipe.fragment.PatientReportFragment;

import java.util.ArrayList;

/**
 * 患者档案页面
 */
public class PatientMedicalRecordActivity extends FragmentActivity {
    TextView tvReport;
    TextView tvHospital;
    ViewPager mPager;
    ImageView btnBack;
    TextView tvTitle;

    private Resources resources;
    ImageView ivBottomLine;
    private int position_one;
    /**
     * Page shown before the latest change; it is used both as the animation start and to decide
     * where a 0018 result goes.
     */
    private int currIndex = 0;

    /**
     * 0 when the relationship string is 本人, 1 for any other value; set in initValue.
     */
    private int relationShip=0;//默认为本人
    /**
     * The empty defaults are replaced in initValue by the intent extras.
     */
    private String patientId="";
    private String familyId="";

    private ArrayList<Fragment> fragmentsList;

    /**
     * Created and registered on the first onResume only; later resumes see it non-null and skip
     * registration.
     */
    public InternalReceiver internalReceiver;

    //关键字控制
    private static final String relationShipKey="relationShip";
    private static final String patientIdKey="patientId";
    private static final String familyIdKey="familyId";

    //创建一个成员变量
    private ECProgressDialog mPostingdialog;
    private TextView[] titleArray;
    /**
     * 启动器
     *
     * @param context
     */
    public static void startWindow(Activity context, String patientId,String familyId,String relationShip) {
        // relationShip travels as a string and is compared in initValue with
        // ERelationShip.本人.toString().
        Intent intent=new Intent(context,PatientMedicalRecordActivity.class);
        intent.putExtra(patientIdKey,patientId);
        intent.putExtra(familyIdKey,familyId);
        intent.putExtra(relationShipKey,relationShip);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_medical_record);
        resources = this.getResources();
        // initValue must run before initView, which passes patientId, familyId and relationShip to
        // the hospital fragment.
        initValue();
        InitWidth();
        initView();
    }
    private void initValue(){
        Intent intent=getIntent();
        String relationShipStr=intent.getStringExtra(relationShipKey);
        // Only an exact match with 本人's toString() gives 0; any other string gives 1.
        relationShip=relationShipStr.equals(ENums.ERelationShip.本人.toString())?0:1;
        patientId=intent.getStringExtra(patientIdKey);
        familyId=intent.getStringExtra(familyIdKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("doctor.response.action.brocast");//只有持有相同的action的接受者才能接收此广播
        if(internalReceiver==null){
            internalReceiver = new InternalReceiver();
            // RECEIVER_NOT_EXPORTED means only broadcasts from within this app are delivered.
            ContextCompat.registerReceiver(this, internalReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
    /**
     * 接受线程返回数据
     */
    private class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("doctor.response.action.brocast".equals(action)){
                String requestCode=intent.getStringExtra("requestCode");//请求码
                boolean requestStatus=intent.getBooleanExtra("requestStatus",false);//请求状态
                String responseJson=intent.getStringExtra("responseJson");//json字符串
                String responseCode = intent.getStringExtra("responseCode");//结果码
                /**
                 * 加载成功后，或者加载失败后，提示取消 消息框
                 */
                if(!(requestCode.equals("0018"))){//关闭的操作码,
                    // Any code other than 0018 returns before the dialog is dismissed.
                    return;
                }

                dismissCommonPostingDialog();
               // A failed request shows responseJson as the alert text. A non-000 result code
               // shows it with the 加载失败 prefix.
               if(!requestStatus){
                   ECAlertDialog.buildPositiveAlert(PatientMedicalRecordActivity.this,responseJson,null).show();
                   return;
               }
               if(!responseCode.equals("000")){
                   ECAlertDialog.buildPositiveAlert(PatientMedicalRecordActivity.this,"加载失败:"+responseJson,null).show();
                   return;
               }
                // A 0018 result that arrives while the report page is showing is dropped once the
                // dialog has closed.
                if(currIndex==1){
                    PatientHospitalInfoFragment tmpFragment =(PatientHospitalInfoFragment)fragmentsList.get(currIndex);
                    tmpFragment.setListviewSource(responseJson);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made in onResume.
        unregisterReceiver(internalReceiver);
    }

    private TextView getTextView(int id){
        return findViewById(id);
    }
    private ImageView getImageView(int id){
        return findViewById(id);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        tvReport=getTextView(R.id.tv_patientmedicalrecord_report);
        tvHospital=getTextView(R.id.tv_patientmedicalrecord_hospital);
        mPager=findViewById(R.id.vp_patientmedicalrecord_page);
        ivBottomLine=getImageView(R.id.iv_patientmedicalrecord_line);

        tvTitle.setText("患者资料");

        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvReport.setOnClickListener(new MyOnClickListener(0));
        tvHospital.setOnClickListener(new MyOnClickListener(1));

        // Label order matches the fragment order and the click indices, so entry i styles page i.
        titleArray=new TextView[]{
                tvReport,
                tvHospital
        };
        fragmentsList = new ArrayList<>();
        PatientReportFragment reportFragment = new PatientReportFragment();
        PatientHospitalInfoFragment hospitalFragment=new PatientHospitalInfoFragment();
        // The fragment receives the ids and the 0/1 relationship before it is handed to the
        // adapter. The report fragment gets no such values here.
        hospitalFragment.initValue(patientId,familyId,relationShip);
        fragmentsList.add(reportFragment);
        fragmentsList.add(hospitalFragment);
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentsList));
        mPager.setCurrentItem(0);
        // Loading of page 1 starts only from this listener, so nothing is requested while the
        // report page is first shown.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public MyOnPageChangeListener() {
        }

        @Override
        public void onPageSelected(int position) {
            // The old currIndex is passed as lastIndex before being overwritten, so the underline
            // starts from the tab being left.
            setTitleStyle(position,currIndex);
            currIndex = position;
            if(currIndex==1){
                PatientHospitalInfoFragment tmpFragment =(PatientHospitalInfoFragment)fragmentsList.get(currIndex);
                // While isLoad stays false, each visit to page 1 opens a dialog and calls loadData
                // again. The dialog stays up until a 0018 broadcast is handled.
                if(!tmpFragment.isLoad){
                    showCommonProcessDialog("请稍候...");
                    tmpFragment.loadData();
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
/**
 * 变更头部样式
 */
private void setTitleStyle(int index,int lastIndex){
    int length=titleArray.length;
    TextView textV;
    for(int i=0;i<length;i++){
        textV=titleArray[i];
        if(i==index){
            // The selected tab turns lightBlue and every other tab turns gray.
            textV.setTextColor(resources.getColor(R.color.lightBlue));
        }else{
            textV.setTextColor(resources.getColor(R.color.gray));
        }
    }
    // For example, on a 720 px wide screen position_one is 360. Going from page 1 back to 0 slides
    // the line from x 360 to 0 over 300 ms.
    Animation animation = new TranslateAnimation(position_one*lastIndex, position_one*index, 0, 0);//平移动画
    animation.setFillAfter(true);// True:图片停在动画结束位置
    animation.setDuration(300);//设置动画时间
    ivBottomLine.startAnimation(animation);//是用imageview来显示动画的
}
    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        private MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; restyling and lazy loading follow through onPageSelected.
            mPager.setCurrentItem(index);//ViewPager 内容区域滚动监听时对应响应
        }
    }

    /**
     * 初始化一个可以获取屏幕基本参数的类
     */
    private void InitWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Two tabs each take half the width; integer division drops an odd pixel.
        position_one = dm.widthPixels / 2;//获取分辨率宽度
    }
    /**
     * 动画加载数据
     *
     * @param context
     */
    public void showCommonProcessDialog(String context) {
        //创建对象
        mPostingdialog = new ECProgressDialog(this, context);
        //展示加载对话框
        mPostingdialog.show();
    }

    /**
     * 动画关闭数据
     */
    public void dismissCommonPostingDialog() {

        // Clearing the reference makes repeated calls do nothing until a new dialog is shown.
        if(mPostingdialog != null && mPostingdialog.isShowing()) {
            mPostingdialog.dismiss();
            mPostingdialog = null;
        }
    }

}
