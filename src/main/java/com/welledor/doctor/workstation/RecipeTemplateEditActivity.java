/*
 * Lets a doctor build a prescription template: choose a category, enter a condition name, add
 * drugs one at a time from a drug selector and a usage picker, then save the whole template as one
 * request. Each added drug is kept twice, as a RecipeOperDrugEntity in drugList and as a display
 * map in lvData, and add, edit and remove all change both at the same index so row positions match
 * list positions. The current category is stored as an int in tvCategory's tag, and validation,
 * drug selection, editing and saving all read it from there. Saving queues request "0035" on
 * ReqThread, and handleReceiver picks up the matching broadcast reply, then clears the form on
 * success. needRefresh then makes back() return resultCode to the caller.
 */
package com.welledor.doctor.workstation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.welledor.doctor.bean.request.RecipeTemplateOperReqEntity;
import com.welledor.doctor.common.base.CCPClearEditText;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.recipe.RecipeDrugEditActivity;
import com.welledor.doctor.selcom.SimpleDataActivity;
import com.welledor.doctor.selcom.SysDrugSelectorActivity;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处方模板保存
 * */
public class RecipeTemplateEditActivity extends BaseComActivity implements View.OnClickListener,ListViewEx.IButtonClickEvent{
    /**
     * Returned through setResult only when at least one template was saved during this visit;
     * otherwise back() sets no result.
     */
    public static final int resultCode=34;
    //控件
    Button btnSave;
    TextView tvTitle;
    ImageView btnBack;
    LinearLayout llyCategory;
    RelativeLayout rlCategory;
    RelativeLayout rlTemplateName;
    RelativeLayout rlDrugName;
    RelativeLayout rlSpec;
    RelativeLayout rlUnit;
    RelativeLayout rlPrice;
    RelativeLayout rlAmount;
    RelativeLayout rlUsage;
    LinearLayout llyUsage;
    Button btnAdd;
    LinearLayout llyChinese;
    RelativeLayout rlChUsage;
    /**
     * One row per entry in drugList, at the same index; click(View) reads that index from the row
     * button's tag.
     */
    ListViewEx lvData;
    private CCPClearEditText etTemplateName;
    private TextView tvCategory;
    private EditText etDrugName;
    private TextView tvSpec;
    private TextView tvUnit;
    private TextView tvPrice;
    private TextView tvAmount;
    private EditText etUsage;
    private CCPClearEditText etAmount;
    private EditText etChUsage;
    private CCPClearEditText etChAmount;

    //Key
    private static final String categoryKey="category";
    private static final String doctorIdKey="doctorId";
    //列表项key
    private final String drugNameKey="drugName";
    private final String specKey="spec";
    private final String countUnitKey="countUnit";
    private final String moneyKey="money";
    private final String usageKey="usage";

    //request code
    private final int drugRequest=0x34;
    /**
     * The request codes are distinct so onActivityResult can tell which child screen is answering;
     * the two usage pickers share one activity and differ only by this code.
     */
    private final int usageRequest=0x35;
    private final int chUsageRequest=0x36;
    private final int editRequest=0x37;

    //变量
    private List<RecipeOperDrugEntity> drugList;
    /**
     * openCategory stores the picked index of this array directly as the category tag, so this
     * order is what later comparisons with ECategory ordinals see.
     */
    private String[] categoryArray ={ENums.ECategory.西医.toString(),ENums.ECategory.中医.toString()};
    /**
     * Set once any save succeeds and never reset, so later saves in the same visit keep it true.
     */
    private boolean needRefresh=false;
    private String doctorId="";

    /**
     * category is an ECategory ordinal; passing the ordinal of 全部 lets the user pick the category
     * on this screen.
     */
    public static void startWindow(Activity activity, String doctorId, int category, int requestCode){
        Intent intent=new Intent(activity,RecipeTemplateEditActivity.class);
        intent.putExtra(doctorIdKey,doctorId);
        intent.putExtra(categoryKey,category);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The rows reuse shared line layouts, so the same child ids are looked up inside each row
        // container to reach that row's label and value views.
        btnSave=getButton(R.id.toptitlebar_btn_right);
        tvTitle=getTextView(R.id.toptitlebar_tv_title);
        btnBack=getImageView(R.id.toptitlebar_btn_back) ;
        llyCategory=getLinearLayout(R.id.lly_recipetemplateedit_category);
        rlCategory=getRelativeLayout(R.id.rl_recipetemplateedit_category);
        rlTemplateName=getRelativeLayout(R.id.rl_recipetemplateedit_templateName);
        rlDrugName=getRelativeLayout(R.id.rl_recipetemplateedit_drugName);
        rlSpec=getRelativeLayout(R.id.rl_recipetemplateedit_spec);
        rlUnit=getRelativeLayout(R.id.rl_recipetemplateedit_unit);
        rlPrice=getRelativeLayout(R.id.rl_recipetemplateedit_price);
        rlAmount=getRelativeLayout(R.id.rl_recipetemplateedit_amount);
        rlUsage=getRelativeLayout(R.id.rl_recipetemplateedit_usage);
        llyUsage=getLinearLayout(R.id.lly_recipetemplateedit_usage);
        btnAdd=getButton(R.id.btn_recipetemplateedit_add);
        llyChinese=getLinearLayout(R.id.lly_recipetemplateedit_chinese);
        rlChUsage=getRelativeLayout(R.id.rl_recipetemplateedit_chUsage);
        lvData=findViewById(R.id.lv_recipetemplateedit_data);

        tvTitle.setText("处方模板");
        btnBack.setOnClickListener(this);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText("保存");
        btnSave.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        rlCategory.setOnClickListener(this);
        rlDrugName.setOnClickListener(this);
        rlUsage.setOnClickListener(this);
        rlChUsage.setOnClickListener(this);
        //类别
        setTextViewContent("病症类别",rlCategory ,R.id.tv_showlinebutton_name);
        tvCategory=setTextViewContent("" ,rlCategory ,R.id.tv_showlinebutton_value);
        //病症名称
        setTextViewContent("病症名称",rlTemplateName ,R.id.tv_showeditlinenobutton_name);
        etTemplateName=rlTemplateName.findViewById(R.id.et_showeditlinenobutton_value);
        etTemplateName.setHint("请输入病症名称");
        //药品名称
        setTextViewContent("药品名称",rlDrugName ,R.id.tv_showeditlinebutton_name);
        etDrugName=getEditText(rlDrugName ,R.id.et_showeditlinebutton_value);
        etDrugName.setHint("请选择药品");
        // Not focusable, so the drug name can only come from the selector that opens when
        // rlDrugName is tapped; the usage fields below work the same way.
        etDrugName.setFocusable(false);
        //规格
        setTextViewContent("规格",rlSpec ,R.id.tv_showlinenobutton_name);
        tvSpec=setTextViewContent("" ,rlSpec ,R.id.tv_showlinenobutton_value);
        //单位
        setTextViewContent("单位",rlUnit ,R.id.tv_showlinenobutton_name);
        tvUnit=setTextViewContent("" ,rlUnit ,R.id.tv_showlinenobutton_value);
        //单价
        setTextViewContent("价格",rlPrice ,R.id.tv_showlinenobutton_name);
        tvPrice=setTextViewContent("" ,rlPrice ,R.id.tv_showlinenobutton_value);
        //数量
        tvAmount=setTextViewContent("数量",rlAmount ,R.id.tv_showeditlinenobutton_name);
        etAmount=rlAmount.findViewById(R.id.et_showeditlinenobutton_value);
        etAmount.setHint("请输入数量");
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        //用法
        setTextViewContent("用法",rlUsage ,R.id.tv_showeditlinebutton_name);
        etUsage=getEditText(rlUsage ,R.id.et_showeditlinebutton_value);
        etUsage.setHint("请选择药品用法");
        etUsage.setFocusable(false);
        //中药数量
        setTextViewContent("药剂数量",llyChinese,R.id.tv_showeditlinenobutton_name);
        etChAmount=llyChinese.findViewById(R.id.et_showeditlinenobutton_value);
        etChAmount.setHint("请输入药剂数量");
        etChAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        //中药用法
        setTextViewContent("用法",rlChUsage ,R.id.tv_showeditlinebutton_name);
        etChUsage=getEditText(rlChUsage ,R.id.et_showeditlinebutton_value);
        etChUsage.setHint("请选择药品用法");
        etChUsage.setFocusable(false);
        //列表
        lvData.setBtnClickEvent(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // handleReceiver only acts on this action and then only on replies to request "0035".
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns() {
        // drugList is created here; add, remove, edit and save all use it without a null check.
        drugList =new ArrayList<>();
        Intent intent=getIntent();
        doctorId=intent.getStringExtra(doctorIdKey);
        // A missing category extra falls back to the ordinal of 全部. In that case the chooser row
        // is shown with 西医 preselected; otherwise the given ordinal becomes the fixed tag.
        int category=intent.getIntExtra(categoryKey,ENums.ECategory.全部.ordinal());
        if (category==ENums.ECategory.全部.ordinal()) {
            llyCategory.setVisibility(View.VISIBLE);
            tvCategory.setText(ENums.ECategory.西医.toString());
            tvCategory.setTag(ENums.ECategory.西医.ordinal());
        } else {
            tvCategory.setTag(category);
        }
        // The tag may hold an Integer, so it is read back through toString and parsed; every later
        // category check uses the same conversion.
        int categoryOrdinal= Integer.valueOf(tvCategory.getTag().toString());
        uiShow(categoryOrdinal);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.rl_recipetemplateedit_category:
                openCategory();
                break;
            case R.id.rl_recipetemplateedit_usage:
                // Both usage pickers open the same list with the same data code and differ only in
                // the category ordinal passed and the request code, which decides which field gets
                // the answer.
                SimpleDataActivity.startWindow(this,"0026",doctorId,"" + ENums.ECategory.西医.ordinal(), usageRequest);
                break;
            case R.id.rl_recipetemplateedit_chUsage:
                SimpleDataActivity.startWindow(this,"0026",doctorId,"" + ENums.ECategory.中医.ordinal(), chUsageRequest);
                break;
            case R.id.rl_recipetemplateedit_drugName:
                //按当前类别选择药品
                int category=Integer.valueOf(tvCategory.getTag().toString());
                SysDrugSelectorActivity.startWindow(this,doctorId, category, drugRequest);
                break;
            case R.id.toptitlebar_btn_right:
                save();
                break;
            case R.id.btn_recipetemplateedit_add:
                add();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case drugRequest:
                // Fills the read-only drug fields and keeps the drug id in the name field's tag
                // for add. The amount is cleared so a quantity typed for an earlier drug is not
                // carried over.
                if (resultCode==SysDrugSelectorActivity.resultCode) {
                    String drugName=data.getStringExtra("resName");
                    String drugId=data.getStringExtra("resValue");
                    String drugUnit=data.getStringExtra("resUnit");
                    String drugSpec=data.getStringExtra("resSpec");
                    String drugPrice=data.getStringExtra("resPrice");
                    etDrugName.setText(drugName);
                    etDrugName.setTag(drugId);
                    tvSpec.setText(drugSpec);
                    tvUnit.setText(drugUnit);
                    tvPrice.setText(drugPrice);
                    etAmount.setText("");
                }
                break;
            case usageRequest:
                if (resultCode == SimpleDataActivity.resCode){
                    String viewText = data.getStringExtra("resName");
                    etUsage.setText(viewText);
                }
                break;
            case chUsageRequest:
                if (resultCode == SimpleDataActivity.resCode){
                    String viewText = data.getStringExtra("resName");
                    etChUsage.setText(viewText);
                }
                break;
            case editRequest:
                if (resultCode==RecipeDrugEditActivity.resultCode) {
                    // position is the index editRecipeDrug sent, echoed back. The amount comes
                    // back as a string and is parsed here.
                    int position=data.getIntExtra("position",0);
                    int amount=Integer.valueOf(data.getStringExtra("amount"));
                    String usage=data.getStringExtra("usage");
                    //重新设置list-key-value
                    RecipeOperDrugEntity drug= drugList.get(position);
                    drug.setAmount(amount);
                    drug.setUsage(usage);
                    Map<String, Object> map = lvData.GetValue(position);
                    map.put(countUnitKey, amount + drug.getUnit());
                    map.put(moneyKey, amount * drug.getPrice());
                    map.put(usageKey, usage);
                    lvData.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 打开类别选择框
     */
    private void openCategory() {
        // The category cannot change after drugs are added, because they were chosen from a
        // selector filtered by the old category.
        if (drugList.size()>0) {
            showAlertDialog(this,"已添加药品信息,不能选择类别!");
            return;
        }
        // The dialog always opens with index 0 checked, whatever the current tag is.
        new AlertDialog.Builder(this)
                .setTitle("类别选择")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(categoryArray,0,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog index becomes the category tag, and uiShow switches
                                // the form to match.
                                tvCategory.setTag(which);
                                tvCategory.setText(categoryArray[which]);
                                uiShow(which);
                                dialog.dismiss();
                            }
                        }
        )
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 根据类别控制显示对应的ui界面
     */
    private void uiShow(int category) {
        // 中医 mode hides the per-drug usage row, shows the dose-count and usage block for the whole
        // template, and uses a three-column row layout. Any other value uses the five-column
        // layout with per-drug usage.
        if (category==ENums.ECategory.中医.ordinal()){
            tvAmount.setText("实用量");
            etAmount.setHint("请输入实用量");
            llyUsage.setVisibility(View.GONE);
            llyChinese.setVisibility(View.VISIBLE);
            lvData.inital(R.layout.list_recipetemplateeditchinese_item, new String[]{drugNameKey, countUnitKey, moneyKey}, new int[]{R.id.tv_list_item_recipetemplateeditchinese_drugName, R.id.tv_list_item_recipetemplateeditchinese_unitCount, R.id.tv_list_item_recipetemplateeditchinese_money}, new int[]{R.id.btn_list_item_recipetemplateeditchinese_edit, R.id.btn_list_item_recipetemplateeditchinese_remove});
        }else {
            tvAmount.setText("数量");
            etAmount.setHint("请输入数量");
            llyUsage.setVisibility(View.VISIBLE);
            llyChinese.setVisibility(View.GONE);
            lvData.inital(R.layout.list_recipetemplateedit_item, new String[]{drugNameKey, specKey, countUnitKey, moneyKey, usageKey}, new int[]{R.id.tv_list_item_recipetemplateedit_drugName, R.id.tv_list_item_recipetemplateedit_spec, R.id.tv_list_item_recipetemplateedit_unitCount, R.id.tv_list_item_recipetemplateedit_money, R.id.tv_list_item_recipetemplateedit_usage}, new int[]{R.id.btn_list_item_recipetemplateedit_edit, R.id.btn_list_item_recipetemplateedit_remove});
        }
    }

    /**
     * 添加
     */
    private void add() {
        // add reads the drug picked in onActivityResult plus the typed amount, builds an entity
        // and a row map from the same values, and appends both.
        if (!addValidate()) {
            return;
        }
        //取值
        String drugId = etDrugName.getTag().toString();
        String drugName = etDrugName.getText().toString();
        // The drug id decides duplicates, so the same drug cannot be added twice.
        if (isRepeat(drugId)) {
            showAlertDialog(this,"此药品已添加");
            return;
        }
        String spec = tvSpec.getText().toString();
        String unit = tvUnit.getText().toString();
        // Amount is typed with a number keypad; price is the text the selector wrote into tvPrice.
        int amount = Integer.valueOf(etAmount.getText().toString());
        double price = Double.valueOf(tvPrice.getText().toString());
        // In 中医 mode the usage row is hidden and addValidate does not require it, so this may be
        // empty or leftover text.
        String usage = etUsage.getText().toString();

        RecipeOperDrugEntity drug=new RecipeOperDrugEntity();
        drug.setUsage(usage);drug.setUnit(unit);drug.setPrice(price);drug.setDrugName(drugName);
        drug.setDrugId(drugId);drug.setAmount(amount);drug.setSpec(spec);
        drugList.add(drug);
        Map<String,Object> map=new HashMap<>();
        map.put(drugNameKey,drugName);
        map.put(specKey,spec);
        map.put(countUnitKey,amount+unit);
        // money is amount times unit price, for example 2 × 15.0 gives 30.0; countUnit joins
        // amount and unit, for example "2盒".
        map.put(moneyKey,amount*price);
        map.put(usageKey,usage);
        lvData.addAtLast(map);
        scrollMyListViewToBottom();
    }

    /**
     * 添加后列表自动滑到最底下
     */
    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list has taken the new row, then jumps to the
        // last index.
        lvData.post(new Runnable() {
            @Override
            public void run() {
                // 内容改变后触发此事件，偏移列表视图(ListView)
                lvData.setSelection(lvData.getSize()-1);//参数-要选择的列表项的索引
            }
        });
    }

    /**
     * 是否重复
     */
    private boolean isRepeat(String drugId) {
        // A linear scan over drugList by drug id; an empty list never repeats.
        if(drugList==null || drugList.size()<=0) return false;
        for (RecipeOperDrugEntity d: drugList){
            if (d.getDrugId().equals(drugId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加校验
     */
    private boolean addValidate() {
        // The checks run in order: drug chosen, then amount entered (the message wording depends
        // on category), then usage, which is required only for 西医.
        if (TextUtils.isEmpty(etDrugName.getText().toString())) {
            showAlertDialog(this,"请选择药品!");
            return false;
        }
        int category=Integer.valueOf(tvCategory.getTag().toString());
        if (TextUtils.isEmpty(etAmount.getText().toString())){
            if (category==ENums.ECategory.西医.ordinal()) {
                showAlertDialog(this,"请输入数量!");
            }else {
                showAlertDialog(this,"请输入实用量!");
            }
            return false;
        }
        if (category==ENums.ECategory.西医.ordinal() && TextUtils.isEmpty(etUsage.getText().toString())) {
            showAlertDialog(this,"请选择药品用法!");
            return false;
        }
        return true;
    }

    /**
     * 保存
     */
    private void save() {
        // Template fields are checked first, then at least one drug is required.
        if(!uploadValidate())return;
        if(drugList.size()==0){
            showAlertDialog(this,"没有药品信息");
            return;
        }
        int category=Integer.valueOf(tvCategory.getTag().toString());
        RecipeTemplateOperReqEntity req=new RecipeTemplateOperReqEntity();
        // Only 中医 sends a template-wide dose count and usage; 西医 carries usage per drug in
        // drugList.
        if (category==ENums.ECategory.中医.ordinal()) {
            req.setAmount(Integer.valueOf(etChAmount.getText().toString()));
            req.setUsage(etChUsage.getText().toString());
        }
        req.setTemplateName(etTemplateName.getText().toString());
        req.setDoctorId(doctorId);
        req.setCategory(category);
        req.setDrugList(drugList);

        // The progress dialog stays open until handleReceiver gets the "0035" reply.
        showCommonProcessDialog();
        // The request is only queued here; the outcome comes back later as a broadcast.
        ReqThread.getInstance(getApplicationContext()).questQueue("0035", req);
    }

    /**
     * 上传校验
     */
    private boolean uploadValidate(){
        if (TextUtils.isEmpty(etTemplateName.getText().toString())) {
            showAlertDialog(this,"请输入病症名称!");
            return false;
        }
        if (Integer.valueOf(tvCategory.getTag().toString()) == ENums.ECategory.中医.ordinal()) {
            if (TextUtils.isEmpty(etChAmount.getText().toString())) {
                showAlertDialog(this,"请输入药剂数量!");
                return false;
            }
            if (TextUtils.isEmpty(etChUsage.getText().toString())) {
                showAlertDialog(this,"请输入药品用法!");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction())){
            String requestCode = intent.getStringExtra("requestCode");
            boolean requesStatus = intent.getBooleanExtra("requestStatus",false);
            String responseJson=intent.getStringExtra("responseJson");
            String responseCode=intent.getStringExtra("responseCode");
            // Replies to other request codes return before the dialog is dismissed, so they do not
            // close this screen's progress dialog.
            if (!requestCode.equals("0035")) {
                return;
            }
            dismissCommonPostingDialog();
            // A failed transport shows responseJson as-is; a reply whose code is not "000" is
            // shown with a failure prefix.
            if (!requesStatus){
                showAlertDialog(this,responseJson);
                return;
            }
            if (!responseCode.equals("000")) {
                showAlertDialog(this,"请求失败:"+responseJson);
                return;
            }
            // On success the drugs and all inputs are cleared, but the category and its tag stay,
            // so the next template starts in the same mode and the category can be changed again.
            needRefresh=true;
            ToastUtil.showMessage("模板保存成功!");
            //清除当前数据
            drugList.clear();
            lvData.clear();
            etChAmount.setText("");etChUsage.setText("");etTemplateName.setText("");
            etDrugName.setText("");etDrugName.setTag("");etAmount.setText("");
            etUsage.setText("");tvSpec.setText("");tvUnit.setText("");
            tvPrice.setText("");
        }
    }

    @Override
    public void click(View v) {
        // The row buttons carry their row index as a tag; that index is used for both drugList and
        // lvData.
        int position=Integer.valueOf(v.getTag().toString());
        switch (v.getId()){
            case R.id.btn_list_item_recipetemplateedit_edit:
            case R.id.btn_list_item_recipetemplateeditchinese_edit:
                editRecipeDrug(position);
                break;
            case R.id.btn_list_item_recipetemplateedit_remove:
            case R.id.btn_list_item_recipetemplateeditchinese_remove:
                removeDrug(position);
                break;
        }
    }

    /**
     * 编辑药品信息外弹框
     */
    private void editRecipeDrug(int position) {
        // The entity goes to the edit screen as JSON, with the category and the row index; the
        // reply is applied under editRequest in onActivityResult.
        RecipeOperDrugEntity drug=drugList.get(position);
        int category=Integer.valueOf(tvCategory.getTag().toString());
        RecipeDrugEditActivity.startWindow(this, GJsonUtil.objectToJson(drug),doctorId,category,position,editRequest);
    }

    /**
     * 删除药品
     */
    private void removeDrug(final int position) {
        ECAlertDialog.buildAlert(this, "确认要删除此药品吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal happens only after the user confirms, and both collections drop the same
                // index so they stay aligned.
                drugList.remove(position);
                lvData.delete(position);
            }
        }).show();
    }

    @Override
    protected void back() {
        // needRefresh makes the caller receive resultCode after any successful save; otherwise no
        // result is set here.
        if (needRefresh) {
            setResult(resultCode);
        }
        super.back();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipe_template_edit;
    }
}
