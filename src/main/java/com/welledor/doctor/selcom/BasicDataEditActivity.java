/*
 * Lets a doctor enter one piece of basic disease data: an allergy history, a clinical diagnosis or
 * a drug usage, chosen by the operation code passed to startWindow. It then queues that entry as
 * an add request. startWindow packs the operation code, doctor id and category into the Intent,
 * and initWidgetAciotns reads them back to set the title, the hint and whether the category row
 * shows. save checks the input, builds the request entity that matches the operation code and
 * hands it to ReqThread. handleReceiver picks up the broadcast reply for that same code. The
 * chosen category lives in etCategory's tag, and needToRefresh, set by any successful save,
 * decides whether back() returns result code 18.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.AllergyAddReqEntity;
import com.welledor.doctor.bean.request.BaseReqEntity;
import com.welledor.doctor.bean.request.DiagnosisAddReqEntity;
import com.welledor.doctor.bean.request.DrugUsageAddReqEntity;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

/**
 * 疾病相关基础信息录入页面
 */

public class BasicDataEditActivity extends BaseComActivity implements View.OnClickListener {
    //返回码
    public static final int resultCode = 18;
    //修改编号
    private String operCode = "";
    //医生编号
    private String doctorId = "";
    //类别
    private int category = 0;
    //保存按钮
    Button btnSave;
    //返回按钮
    ImageView btnBack;
    //标题
    TextView tvTitle;
    //编辑内容
    EditText etContent;
    //类别
    EditText etCategory;
    /**
     * The whole category row; save() only insists on a category while this row is visible.
     */
    LinearLayout llyCategory;
    /**
     * The tappable part of the category row, which opens the picker through onClick.
     */
    RelativeLayout rlCategory;



    //是否可以刷新
    private boolean needToRefresh = false;

    /**
     * 开启窗口
     * @param activity
     */
    public static void startWindow(Activity activity,String operCode,String doctorId,int category,int requstCode)
    {
        // The three extras are read back under the same keys in initWidgetAciotns; requstCode is
        // the caller's own code for matching the result 18 set in back().
        Intent intent = new Intent(activity, BasicDataEditActivity.class);
        intent.putExtra(operCodeKey,operCode);
        intent.putExtra(doctorIdKey,doctorId);
        intent.putExtra(categoryKey,category);
        activity.startActivityForResult(intent,requstCode);
    }


    /**
     * Keys shared by startWindow and initWidgetAciotns; renaming one side alone makes the reads
     * return null or the default.
     */
    private final static String doctorIdKey = "doctorId";
    private final static String categoryKey = "category";
    private final static String operCodeKey = "operCode";


    //类别数组
    private String[] categoryArray = new String[]{"西医","中医"};

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_basic_data_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {

        //绑定视图
        btnSave = getButton(R.id.toptitlebar_btn_right);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        etContent = getEditText(R.id.et_basicdataedit_content);
        llyCategory = getLinearLayout(R.id.lly_basicdataedit_category);
        rlCategory = getRelativeLayout(R.id.rl_basicdataedit_category);
        etCategory = getEditText(R.id.et_showeditlinebutton_value);

        //设置属性
        setTextViewContent("类别",llyCategory,R.id.tv_showeditlinebutton_name);
        // The shared title bar's right button serves as the save button on this screen, so it is
        // made visible.
        btnSave.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        rlCategory.setOnClickListener(this);
        // Not focusable, so the category can only be set through the picker in openCategory and
        // never by typing.
        etCategory.setFocusable(false);

    }

    @Override
    protected void initWidgetAciotns()
    {
        Intent intent = getIntent();
        doctorId = intent.getStringExtra(doctorIdKey);
        // A missing category extra falls back to 全部, the value that means no category is fixed
        // yet: the row shows "请选择" and save refuses until one is picked.
        category = intent.getIntExtra(categoryKey,ENums.ECategory.全部.ordinal());
        // operCode is dereferenced with equals just below and in save and handleReceiver, so
        // callers must pass a non-null code.
        operCode = intent.getStringExtra(operCodeKey);

        //注册监听
        registerReceiver(new String[]{"doctor.response.action.brocast"});

        // Codes 0021, 0024 and 0027 select allergy history, clinical diagnosis and drug usage; the
        // same three codes pick the request entity in save and filter replies in handleReceiver,
        // and any other code leaves the title and hint empty.
        String title = "";

        //依据不同的操作编号设置不同的hint
        if(operCode.equals("0021"))
        {
            etContent.setHint("请输入过敏史");
            title = "过敏史";
        }else if(operCode.equals("0024")) {
            etContent.setHint("请输入临床诊断");
            title = "临床诊断";
        }else if(operCode.equals("0027")) {
            etContent.setHint("请输入药品用法");
            title = "药品用法";
        }

        //类别为2且不是过敏史时显示类别选择
        if(category == ENums.ECategory.全部.ordinal() && !operCode.equals("0021"))
            llyCategory.setVisibility(View.VISIBLE);

        /**
         * 设置类别
         */
        if(category == ENums.ECategory.全部.ordinal())
            etCategory.setText("请选择");
        else
            etCategory.setText(categoryArray[category]);
        // The tag, not the text, carries the category as an Integer: save compares its string form
        // with the 全部 ordinal and parses it back with Integer.valueOf, while a fixed category
        // indexes categoryArray directly, so 0 shows 西医 and 1 shows 中医.
        etCategory.setTag(category);

        tvTitle.setText(title);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            //返回按钮
            case R.id.toptitlebar_btn_back:
                back();
                break;
            //保存按钮
            case R.id.toptitlebar_btn_right:
                save();
                break;
            //打开类别选择器
            case R.id.rl_basicdataedit_category:
                openCategory();
                break;
        }
    }




    /**
     * 打开类别选择框
     */
    private void openCategory()
    {
        // The picker always opens with the first entry preselected, whatever the current tag;
        // picking stores the index (0 or 1) as the tag, and cancelling keeps the previous choice.
        new AlertDialog.Builder(this)
                .setTitle("类别选择")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(categoryArray, 0, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        etCategory.setTag(which);
                        etCategory.setText(categoryArray[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null).show();
    }



    /**
     * 保存
     */
    private void save()
    {

        //获取输入框文字
        String content = etContent.getText().toString();

        //查看是否选择类别
        if(llyCategory.getVisibility() == View.VISIBLE)
        {
            // Example: for allergy history started with 全部 the row stays hidden, so the tag still
            // holding 全部 passes here, which works because the allergy request carries no category.
            if(etCategory.getTag().toString().equals(""+ ENums.ECategory.全部.ordinal()))
            {
                ToastUtil.showMessage("请选择类别");
                return;
            }
        }

        //数据判空
        if(TextUtils.isEmpty(content))
        {
            // Checked after the category, so a missing category is reported before empty content.
            ToastUtil.showMessage("请输入相应内容");
            return;
        }

        BaseReqEntity reqEntity = null;

        //依据不同的操作编号构建不同的请求
        if(operCode.equals("0021"))
        {
            // Allergy entries send only the doctor id and the text, with no category.
            AllergyAddReqEntity entity = new AllergyAddReqEntity();
            reqEntity = entity;
            entity.setDoctorId(doctorId);
            entity.setAllergy(content);
            
        }else if(operCode.equals("0024")) {
            DiagnosisAddReqEntity entity = new DiagnosisAddReqEntity();
            reqEntity = entity;
            entity.setDoctorId(doctorId);
            entity.setDiagnosis(content);
            // Turns the tag's string form back into the int chosen in openCategory or passed in at
            // start.
            entity.setCategory(Integer.valueOf(etCategory.getTag().toString()));
            
        }else if(operCode.equals("0027")) {
            DrugUsageAddReqEntity entity = new DrugUsageAddReqEntity();
            reqEntity = entity;
            entity.setDoctorId(doctorId);
            entity.setUsage(content);
            entity.setCategory(Integer.valueOf(etCategory.getTag().toString()));
        }


        // The request is answered asynchronously through a broadcast that handleReceiver matches
        // by operation code, and handleReceiver is where this progress dialog is closed.
        showCommonProcessDialog();

        //发起保存请求
        ReqThread.getInstance(getApplicationContext()).questQueue(operCode, reqEntity);

    }

    /**
     * 监听广播
     * @param context
     * @param intent
     */
    @Override
    protected void handleReceiver(Context context, Intent intent)
    {
        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction()))
        {
            String requestCode = intent.getStringExtra("requestCode");
            boolean isSuccess = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");

            // Replies whose requestCode differs from this screen's operCode are skipped, and the
            // progress dialog stays open for them.
            if (!requestCode.equals(operCode))
                return;

            dismissCommonPostingDialog();

            // There are two failure levels. If requestStatus is false the request itself failed
            // and responseJson is shown as is; a delivered reply whose responseCode is not "000"
            // is shown with a failure prefix. Both keep the typed text.
            if (!isSuccess)
            {
                // 失败
                ECAlertDialog dialog = ECAlertDialog.buildPositiveAlert(this, responseJson, null);
                dialog.show();
                return;
            }

            if (!responseCode.equals("000"))
            {
                //请求失败
                ECAlertDialog dialog = ECAlertDialog
                        .buildPositiveAlert(this, "请求失败:" + responseJson, null);
                dialog.show();
                return;
            } else {
                // On success the caller is flagged for refresh and the text box is emptied so
                // another entry can be added; the category choice is kept for the next entry.
                needToRefresh = true;

                //置空
                etContent.setText("");

                ToastUtil.showMessage("操作成功!");
            }

        }
    }
    
    
    
    @Override
    protected void back()
    {
        // Result 18 is set only after at least one successful save during this visit; otherwise no
        // result code is set here.
        if(needToRefresh)
            this.setResult(resultCode);
        super.back();
    }
    
    
    
}
