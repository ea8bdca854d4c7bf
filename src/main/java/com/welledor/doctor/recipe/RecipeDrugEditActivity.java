/*
 * Edits the amount and usage of one prescription drug, then returns them to the screen that opened
 * it, keyed by the row position it was given. startWindow packs the drug JSON, position, doctor id
 * and category into the intent. initView looks up and labels the rows, and initWidgetAciotns fills
 * them from the intent, so it must run after initView. Usage is chosen in a separate picker whose
 * reply arrives in onActivityResult. confirm checks the inputs and returns position, amount and
 * usage under result code 17.
 */
package com.welledor.doctor.recipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.welledor.doctor.bean.request.RecipeOperDrugEntity;
import com.welledor.doctor.common.base.CCPClearEditText;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.selcom.SimpleDataActivity;

public class RecipeDrugEditActivity extends BaseComActivity implements View.OnClickListener {
    /**
     * Request code for the usage picker; its reply is only taken when it comes back with
     * SimpleDataActivity.resCode.
     */
    private final int usageRequest=34;

    TextView tvTitle;
    ImageView btnBack;
    Button btnConfrim;
    RelativeLayout rlDrugName,rlSpec,rlUnit,rlPrice,rlCount,rlUsage;
    LinearLayout llUsage;
    /**
     * Replaced from the intent in initWidgetAciotns, where a missing extra gives 0 rather than
     * this -1.
     */
    private int position=-1;
    private TextView tvDrugName,tvSpec,tvUnit,tvPrice;
    private CCPClearEditText etCount;
    private EditText etUsage;
    /**
     * Holds the ECategory ordinal passed by the caller; a missing extra becomes 2 in
     * initWidgetAciotns. It decides whether usage is shown and required.
     */
    private int category=0;
    private String doctorId="";

    /**
     * Callers should match this code in their onActivityResult and then read positionKey,
     * amountKey and usageKey from the returned intent.
     */
    public final static int resultCode=17;
    public static final String positionKey="position",amountKey="amount",usageKey="usage";
    private final static String drugJsonKey="drugJson",doctorIdKey="doctorId",categoryKey="category";
    /**
     * The caller's requestCode is passed through unchanged, so the caller tells this screen's
     * reply apart by that code together with resultCode.
     */
    public static void startWindow(Activity currentActivity, String drugJson,String doctorId,int category, int position, int requestCode){
        Intent intent = new Intent(currentActivity,RecipeDrugEditActivity.class);
        intent.putExtra(drugJsonKey,drugJson);
        intent.putExtra(positionKey,position);
        intent.putExtra(doctorIdKey,doctorId);
        intent.putExtra(categoryKey,category);
        currentActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipe_drug_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle=getTextView(R.id.toptitlebar_tv_title);
        btnBack=getImageView(R.id.toptitlebar_btn_back);
        btnConfrim=findViewById(R.id.toptitlebar_btn_right);

        rlDrugName=getRelativeLayout(R.id.rl_recipedrugedit_drugName);
        rlSpec=getRelativeLayout(R.id.rl_recipedrugedit_spec);
        rlUnit=getRelativeLayout(R.id.rl_recipedrugedit_unit);
        rlPrice=getRelativeLayout(R.id.rl_recipedrugedit_price);
        rlCount=getRelativeLayout(R.id.rl_recipedrugedit_count);

        llUsage=getLinearLayout(R.id.lly_recipedrugedit_usage);
        rlUsage=getRelativeLayout(R.id.rl_recipedrugedit_usage);


        tvTitle.setText("药品修改");
        btnBack.setOnClickListener(this);
        btnConfrim.setOnClickListener(this);
        btnConfrim.setVisibility(View.VISIBLE);
        btnConfrim.setText("确认");


        rlUsage.setOnClickListener(this);

        setTextViewContent("药品名称",rlDrugName,R.id.tv_showlinenobutton_name);
        tvDrugName= setTextViewContent("",rlDrugName,R.id.tv_showlinenobutton_value);

        setTextViewContent("规格",rlSpec,R.id.tv_showlinenobutton_name);
        tvSpec=       setTextViewContent("",rlSpec,R.id.tv_showlinenobutton_value);

        setTextViewContent("单位",rlUnit,R.id.tv_showlinenobutton_name);
        tvUnit=       setTextViewContent("",rlUnit,R.id.tv_showlinenobutton_value);

        setTextViewContent("价格",rlPrice,R.id.tv_showlinenobutton_name);
        tvPrice=      setTextViewContent("",rlPrice,R.id.tv_showlinenobutton_value);

        setTextViewContent("数量",rlCount,R.id.tv_showeditlinenobutton_name);
        // The count field is looked up directly inside its row, because its type is
        // CCPClearEditText rather than the plain EditText that getEditText returns.
        etCount= rlCount.findViewById(R.id.et_showeditlinenobutton_value);


        setTextViewContent("用法",llUsage,R.id.tv_showeditlinebutton_name);
        etUsage=getEditText(llUsage,R.id.et_showeditlinebutton_value);
        // Not focusable, so the keyboard cannot type into it. Its text comes only from the drug
        // JSON or from the usage picker's reply.
        etUsage.setFocusable(false);

        // Limits the keyboard to digits, so the amount comes back as a digit string that is never
        // parsed here.
        etCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        etCount.setHint("请输入药品数量");
    }

    @Override
    protected void initWidgetAciotns() {
        Intent intent = getIntent();
        String drugJson =intent.getStringExtra(drugJsonKey);

        position =intent.getIntExtra(positionKey,0);
        doctorId=intent.getStringExtra(doctorIdKey);
        category=intent.getIntExtra(categoryKey,2);

        // The entity is read only to prefill the screen. What confirm returns is the edited text
        // of the fields, not this object.
        RecipeOperDrugEntity entity= GJsonUtil.jsonToBean(drugJson,RecipeOperDrugEntity.class);
        tvDrugName.setText(entity.getDrugName());
        tvSpec.setText(entity.getSpec());
        tvUnit.setText(entity.getUnit());
        // Concatenating with an empty string turns the price and amount into display text.
        tvPrice.setText(""+entity.getPrice());
        etCount.setText(""+entity.getAmount());
        etUsage.setText(entity.getUsage());


        // For the 中医 category the usage row is hidden and the count row is relabelled. confirm
        // also skips the usage check, because that check runs only for 西医.
        if(category== ENums.ECategory.中医.ordinal()){
            llUsage.setVisibility(View.GONE);
            setTextViewContent("实用量",rlCount,R.id.tv_showeditlinenobutton_name);
            etCount.setHint("请输入实用量");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toptitlebar_btn_back:
                back();
                break;

            case R.id.toptitlebar_btn_right:
                confirm();
                break;

            case R.id.rl_recipedrugedit_usage:
                // The doctor id and category, sent as a string, go to the picker. Its reply is
                // recognised by usageRequest in onActivityResult.
                SimpleDataActivity.startWindow(this,"0026",doctorId,""+category,usageRequest);
                break;
        }
    }

    private void confirm() {
        // Only emptiness is checked here; the numeric input type already keeps out non-digits.
        if (TextUtils.isEmpty(etCount.getText().toString())){
            showAlertDialog(this,"请输入药品数量");
            return;
        }
        // Usage is required only for 西医. Other categories may return whatever usage text was
        // prefilled, including an empty one.
        if(category== ENums.ECategory.西医.ordinal()) {
            if (TextUtils.isEmpty(etUsage.getText().toString())) {
                showAlertDialog(this, "请选择药品用法");
                return;
            }
        }
        Intent intent=new Intent();
        intent.putExtra(positionKey,position);
        // The amount is returned as a String, and the caller has to parse it.
        intent.putExtra(amountKey,etCount.getText().toString());
        intent.putExtra(usageKey,etUsage.getText().toString());

        // The result is set before back() is called, so it is in place when the screen closes.
        setResult(resultCode,intent);
        back();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // data is read only when the picker answers with SimpleDataActivity.resCode, and the
        // chosen text is taken from "resName".
        if (requestCode == usageRequest && resultCode == SimpleDataActivity.resCode) {
            String resName = data.getStringExtra("resName");
            etUsage.setText(resName);
        }
    }
}
