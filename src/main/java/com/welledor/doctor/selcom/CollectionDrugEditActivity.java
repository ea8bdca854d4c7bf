/*
 * Adds one drug to the doctor's collection. Tapping the name row opens SysDrugSelectorActivity,
 * and the picked drug's name, id, spec and unit come back through onActivityResult. confrim sends
 * the id kept in etDrug's tag, together with the doctor id, under operation code 0031 via
 * ReqThread, and handleReceiver matches the broadcast reply by that code. A success clears the
 * form and sets needToRefresh, which makes back() return resCode 17 to the caller; category is
 * only passed through to the selector.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.CollectDrugAddReqEntity;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

/**
 * 收藏药品增加
 */

public class CollectionDrugEditActivity extends BaseComActivity implements View.OnClickListener
{

    /**
     * Set by back() only after at least one successful add, for the caller to compare against.
     */
    public final static int resCode = 17;
    Button btnConfirm;
    TextView tvTitle;
    ImageView btnBack;
    RelativeLayout rlName;
    RelativeLayout rlSpec;
    RelativeLayout rlUnit;

    /**
     * Shows the picked drug's name while its tag holds that drug's id, which confrim sends.
     */
    private EditText etDrug;//药品名称
    private TextView tvSpec;//规格
    private TextView tvUnit;//单位

    /**
     * Keys shared by startWindow and initWidgetAciotns; renaming one side alone makes the reads
     * return null or the default.
     */
    private final static String doctorIdKey = "doctorId";
    private final static String categoryKey = "category";


    //医生编号
    private String doctorId = "";
    //渠道
    private int category = 0;

    //请求编号
    private final int drugRequest = 34;

    //是否能够刷新
    private boolean needToRefresh = false;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_collection_drug_edit;
    }

    /**
     * requstCode is the caller's own code, later paired with resCode 17 from back().
     */
    public static void startWindow(Activity activity, String doctorId,
                                   int category, int requstCode)
    {
        Intent intent = new Intent(activity, CollectionDrugEditActivity.class);
        intent.putExtra(doctorIdKey, doctorId);
        intent.putExtra(categoryKey, category);
        activity.startActivityForResult(intent, requstCode);
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        btnConfirm = getButton(R.id.toptitlebar_btn_right);
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        rlName = getRelativeLayout(R.id.rl_collectiondrugedit_name);
        rlSpec = getRelativeLayout(R.id.rl_collectiondrugedit_spec);
        rlUnit = getRelativeLayout(R.id.rl_collectiondrugedit_unit);


        tvTitle.setText("收藏药品");
        btnBack.setOnClickListener(this);
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setText("添加");
        btnConfirm.setOnClickListener(this);
        rlName.setOnClickListener(this);


        //设置属性
        setTextViewContent("药品名称", rlName, R.id.tv_showeditlinebutton_name);
        // The name row reuses the edit-line layout, so its EditText is looked up inside rlName.
        // The spec and unit rows reuse a plain line layout, and the returned value views are kept
        // to fill in after a pick.
        etDrug = getEditText(rlName, R.id.et_showeditlinebutton_value);

        setTextViewContent("规格", rlSpec, R.id.tv_showlinenobutton_name);
        tvSpec = setTextViewContent("", rlSpec, R.id.tv_showlinenobutton_value);

        setTextViewContent("单位", rlUnit, R.id.tv_showlinenobutton_name);
        tvUnit = setTextViewContent("", rlUnit, R.id.tv_showlinenobutton_value);

        // Not focusable, so the name can only arrive from the selector together with its id tag.
        etDrug.setFocusable(false);

        etDrug.setHint("请选择药品");

    }

    /**
     * The response receiver is registered each time the screen resumes, including on return from
     * the drug selector.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        //注册监听
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns()
    {
        Intent intent = getIntent();
        doctorId = intent.getStringExtra(doctorIdKey);
        // A missing category falls back to 全部; the value is only forwarded to the drug selector.
        category = intent.getIntExtra(categoryKey, ENums.ECategory.全部.ordinal());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            //返回按钮
            case R.id.toptitlebar_btn_back:
                back();
                break;
            //确认按钮
            case R.id.toptitlebar_btn_right:
                confrim();
                break;
            //打开药品选择页面
            case R.id.rl_collectiondrugedit_name:
                // Request code 34 lets onActivityResult recognise the selector's answer.
                SysDrugSelectorActivity.startWindow(this, doctorId, category, drugRequest);
                break;
        }
    }

    /**
     * 药品选择返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this selector's answer with its own resultCode is applied; any other result keeps
        // the current pick, and with that code the Intent is read for all four extras.
        if (requestCode == drugRequest && resultCode == SysDrugSelectorActivity.resultCode)
        {
            String resValue = data.getStringExtra("resValue");
            String resName = data.getStringExtra("resName");
            String resSpec = data.getStringExtra("resSpec");
            String resUnit = data.getStringExtra("resUnit");

            etDrug.setText(resName);
            // resValue goes into the tag and becomes the drug id in confrim.
            etDrug.setTag(resValue);
            tvSpec.setText(resSpec);
            tvUnit.setText(resUnit);
        }
    }


    /**
     * 添加收藏
     */
    private void confrim()
    {
        //数据判空
        if (TextUtils.isEmpty(etDrug.getText().toString()))
        {
            // Emptiness is checked on the displayed name, which onActivityResult sets together
            // with the id tag and a success clears with it.
            showAlertDialog(this, "请选择药品!");
            return;
        }

        CollectDrugAddReqEntity entity = new CollectDrugAddReqEntity();
        // The tag's string form is sent as the drug id.
        entity.setDrugId(etDrug.getTag().toString());
        entity.setDoctorId(doctorId);
        showCommonProcessDialog();
        // Queued under operation code 0031; handleReceiver accepts only replies with that same
        // code and closes this progress dialog for them.
        ReqThread.getInstance(getApplicationContext()).questQueue("0031", entity);

    }


    /**
     * 监听广播
     *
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

            if (!requestCode.equals("0031"))
                return;


            dismissCommonPostingDialog();

            // If requestStatus is false, responseJson is shown as is; a reply whose responseCode
            // is not "000" is shown with a failure prefix. Both keep the picked drug.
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
                // After a success the name, id tag, spec and unit are all reset so the next add
                // needs a fresh pick, and needToRefresh makes back() report the change.
                needToRefresh = true;

                //置空
                etDrug.setText("");
                etDrug.setTag("");
                tvUnit.setText("");
                tvSpec.setText("");

                ToastUtil.showMessage("操作成功!");
            }

        }
    }


    @Override
    protected void back()
    {
        // resCode 17 is set only when at least one add succeeded during this visit; otherwise no
        // result code is set here.
        if (needToRefresh)
            this.setResult(resCode);
        super.back();
    }

}
