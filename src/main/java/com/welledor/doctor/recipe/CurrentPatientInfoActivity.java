/*
 * Shows one patient's record screen. onCreate reads the mobile extra and queues request 0049, then
 * measures half the screen width for the tab underline. It then builds the name, sex, birthday and
 * relationship rows and a two-page ViewPager, with a report fragment at index 0 and a
 * hospital-info fragment at index 1. InternalReceiver handles result broadcasts: a 0049 result
 * fills the rows and the hospital page, then reopens the dialog and asks the report fragment to
 * load. A 0054 result fills the report page. One progress dialog reference is shared by these
 * loading steps, and it is cleared whenever a 0049 or 0054 broadcast is handled.
 */
package com.welledor.doctor.recipe;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.CurrentPatientInfoReqEntity;
import com.welledor.doctor.bean.response.CurrentPatientInfoRespEntity;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.dialog.ECProgressDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.recipe.fragment.MyFragmentPagerAdapter;
import com.welledor.doctor.recipe.fragment.PatientHospitalInfoFragment;
import com.welledor.doctor.recipe.fragment.PatientReportFragment;
import com.welledor.doctor.threadManage.ReqThread;

import java.util.ArrayList;

/**
 * 就诊处理端点击具体用户，查看档案详情
 */
public class CurrentPatientInfoActivity extends FragmentActivity {
    RelativeLayout rlName;
    RelativeLayout rlSex;
    RelativeLayout rlBirthday;
    RelativeLayout rlRelationShip;
    TextView tvReport;
    TextView tvHospital;
    ViewPager mPager;
    ImageView btnBack;
    TextView tvTitle;

    private Resources resources;
    ImageView ivBottomLine;
    /**
     * Underline shift per tab in pixels, equal to half the screen width, set by InitWidth before
     * any page change can animate.
     */
    private int position_one;
    /**
     * Page shown before the latest change; onPageSelected reads it as the animation start and only
     * then overwrites it.
     */
    private int currIndex = 0;

    private ArrayList<Fragment> fragmentsList;
    private TextView tvName;
    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvRelationShip;
    /**
     * Created and registered on the first onResume only; later resumes find it non-null and skip
     * registration.
     */
    public InternalReceiver internalReceiver;
    /**
     * Extra key shared by startWindow and initValue, so both sides read and write the same entry.
     */
    private static final String mobileKey = "mobile";

    //创建一个成员变量
    private ECProgressDialog mPostingdialog;
    /**
     * Tab labels in the same order as fragmentsList and the MyOnClickListener indices, so entry i
     * is the label for page i.
     */
    private TextView[] titleArray;
    /**
     * 启动器
     *
     * @param context
     */
    public static void startWindow(Context context,String mobile) {
        Intent intent=new Intent(context,CurrentPatientInfoActivity.class);
        // The number goes into the intent so that initValue can read it back in the new activity's
        // onCreate.
        intent.putExtra(mobileKey,mobile);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_patient_info);
        resources = this.getResources();
        // The request is queued first, InitWidth then fills position_one, and initView builds the
        // views and fragments that the receiver later writes to.
        initValue();
        InitWidth();
        initView();
    }
    private void initValue(){
        String mobile = getIntent().getStringExtra(mobileKey);
        loadData(mobile);
    }
    /**
     * 加载数据
     */
    private void loadData(String mobile) {
        // The dialog stays up until the receiver handles a 0049 or 0054 broadcast.
        showCommonProcessDialog("正在加载数据,请稍候");
        CurrentPatientInfoReqEntity reqEntity=new CurrentPatientInfoReqEntity();
        reqEntity.setMobile(mobile);

        // Queued under code 0049; InternalReceiver picks results out by this same code.
        ReqThread.getInstance(getApplicationContext()).questQueue("0049", reqEntity);
    }
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("doctor.response.action.brocast");//只有持有相同的action的接受者才能接收此广播
        if(internalReceiver==null){
            internalReceiver = new InternalReceiver();
            // RECEIVER_NOT_EXPORTED means only broadcasts sent from within this app reach the
            // receiver.
            ContextCompat.registerReceiver(this, internalReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
    /**
     * 接受线程返回数据
     */
    private class InternalReceiver extends BroadcastReceiver{
        /**
         * Runs for each broadcast with the response action and reads the request code, success
         * flag, JSON body and result code from the extras.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("doctor.response.action.brocast".equals(action)){
                String requestCode=intent.getStringExtra("requestCode");//请求码
                boolean requestStatus=intent.getBooleanExtra("requestStatus",false);//请求状态
                String responseJson=intent.getStringExtra("responseJson");//json字符串
                String responseCode = intent.getStringExtra("responseCode");//结果码
                // Any other code returns before the dialog is dismissed, so results meant for
                // other requests leave this screen untouched.
                if(!(requestCode.equals("0049")||requestCode.equals("0054"))){//关闭的操作码
                    return;
                }
                dismissCommonPostingDialog();
               // A failed request shows responseJson itself as the alert text. A completed one
               // whose result code is not 000 gets the 加载失败 prefix instead. In both cases nothing
               // else on screen changes.
               if(!requestStatus){
                   ECAlertDialog.buildPositiveAlert(CurrentPatientInfoActivity.this,responseJson,null).show();
                   return;
               }
               if(!responseCode.equals("000")){
                   ECAlertDialog.buildPositiveAlert(CurrentPatientInfoActivity.this,"加载失败:"+responseJson,null).show();
                   return;
               }
                if(requestCode.equals("0049")){
                    // Fills the four value views kept by initView, so initView must already have
                    // run when this broadcast is handled.
                    CurrentPatientInfoRespEntity respEntity= GJsonUtil.jsonToBean(responseJson,CurrentPatientInfoRespEntity.class);
                    tvName.setText(respEntity.getName());
                    tvSex.setText(respEntity.getSex());
                    tvBirthday.setText(respEntity.getBirthday());
                    tvRelationShip.setText(respEntity.getRelationShip());

                    //填充默认的治疗记录
                    PatientHospitalInfoFragment hospitalFragment=(PatientHospitalInfoFragment)fragmentsList.get(1);
                    // hospitalInfo is turned back into JSON because setListviewSource takes a
                    // string; index 1 is the hospital page because of the list order set in
                    // initView.
                    hospitalFragment.setListviewSource(GJsonUtil.objectToJson(respEntity.getHospitalInfo()));//设置初始的信息
                    //加载报告
                    showCommonProcessDialog("正在加载数据,请稍候");
                    // The dialog reopened just above stays up until the next handled 0049 or 0054
                    // broadcast. Index 0 is the report page.
                    PatientReportFragment reportFragment=(PatientReportFragment)fragmentsList.get(0);
                    reportFragment.loadData(respEntity.getPatientId(),respEntity.getName());//加载报告

                }else if(requestCode.equals("0054")){//报告加载完成
                    PatientReportFragment reportFragment=(PatientReportFragment)fragmentsList.get(0);
                    // The raw report JSON goes straight to the report page, without being parsed
                    // here.
                    reportFragment.setListviewSource(responseJson);//报告信息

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

    /**
     * Searches viewId inside the given row rather than the whole activity, because all four rows
     * reuse the same child ids. For example, rlSex's tv_showlinenobutton_value is a different view
     * from rlName's.
     */
    private TextView setTextViewContent(String content,View view,int viewId) {
        TextView tv = view.findViewById(viewId);
        tv.setText(content);
        return tv;
    }
    private TextView getTextView(int id){
        return findViewById(id);
    }
    private ImageView getImageView(int id){
        return findViewById(id);
    }
    private RelativeLayout getRelativeLayout(int id){
        return findViewById(id);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        tvTitle = findViewById(R.id.toptitlebar_tv_title);
        rlName=getRelativeLayout(R.id.rl_currentpatientinfo_name);
        rlSex=getRelativeLayout(R.id.rl_currentpatientinfo_sex);
        rlBirthday=getRelativeLayout(R.id.rl_currentpatientinfo_birthday);
        rlRelationShip=getRelativeLayout(R.id.rl_currentpatientinfo_relationShip);

        tvReport=getTextView(R.id.tv_currentpatientinfo_report);
        tvHospital=getTextView(R.id.tv_currentpatientinfo_hospital);
        mPager=findViewById(R.id.vp_currentpatientinfo_page);
        ivBottomLine=getImageView(R.id.iv_currentpatientinfo_line);

        tvTitle.setText("患者资料");

        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each row gets a fixed label and an empty value view. The value view is kept so that the
        // 0049 handler can fill it later.
        setTextViewContent("姓名", rlName, R.id.tv_showlinenobutton_name);
        tvName=setTextViewContent("", rlName, R.id.tv_showlinenobutton_value);

        setTextViewContent("性别", rlSex,  R.id.tv_showlinenobutton_name);
        tvSex=setTextViewContent("", rlSex, R.id.tv_showlinenobutton_value);

        setTextViewContent("出生日期", rlBirthday, R.id.tv_showlinenobutton_name);
        tvBirthday=setTextViewContent("", rlBirthday, R.id.tv_showlinenobutton_value);

        setTextViewContent("与本人关系", rlRelationShip, R.id.tv_showlinenobutton_name);
        tvRelationShip=setTextViewContent("", rlRelationShip, R.id.tv_showlinenobutton_value);



        // Index 0 selects reports and 1 selects hospital info, matching the fragment order added
        // below.
        tvReport.setOnClickListener(new MyOnClickListener(0));
        tvHospital.setOnClickListener(new MyOnClickListener(1));

        titleArray=new TextView[]{
                tvReport,
                tvHospital
        };
        fragmentsList = new ArrayList<>();
        PatientReportFragment reportFragment = new PatientReportFragment();
        PatientHospitalInfoFragment hospitalFragment=new PatientHospitalInfoFragment();
        fragmentsList.add(reportFragment);
        fragmentsList.add(hospitalFragment);
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentsList));
        mPager.setCurrentItem(0);
        // Tab colours and the underline change only through this listener, so the starting look of
        // page 0 comes from the layout.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public MyOnPageChangeListener() {
        }

        @Override
        public void onPageSelected(int position) {
            // The old currIndex is passed as lastIndex so the underline starts from the tab being
            // left.
            setTitleStyle(position,currIndex);
            currIndex = position;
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
    // For example, on a 1080 px wide screen position_one is 540. Moving from page 0 to 1 slides
    // the line from x 0 to 540, and moving back reverses it.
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
            // Only moves the pager; the restyling follows through onPageSelected.
            mPager.setCurrentItem(index);//ViewPager 内容区域滚动监听时对应响应
        }
    }

    /**
     * 初始化一个可以获取屏幕基本参数的类
     */
    private void InitWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // With two tabs, each spans half the width. Integer division drops an odd pixel, so 1081
        // gives 540.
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

        // Clearing the reference after dismissing makes a second call, such as from a later
        // broadcast, do nothing.
        if(mPostingdialog != null && mPostingdialog.isShowing()) {
            mPostingdialog.dismiss();
            mPostingdialog = null;
        }
    }

}
