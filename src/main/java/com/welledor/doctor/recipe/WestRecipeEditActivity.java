/*
 * Edits the drug list of one Western or Chinese prescription and uploads it. startWindow passes
 * the prescription in as JSON. initWidgetAciotns parses it, picks the layout for its category, and
 * fills drugList and the list view. Drugs arrive from selector screens: onActivityResult puts each
 * answer into the entry fields, and addDrug moves the entry into both drugList and lvData. Those
 * two must keep the same order, because row buttons address both by position. save queues the
 * upload, and handleReceiver waits for the broadcast answer before returning the saved drugs as
 * the activity result.
 */
package com.welledor.doctor.recipe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.CollectDrugAddReqEntity;
import com.welledor.doctor.bean.request.RecipeOperDrugEntity;
import com.welledor.doctor.bean.request.RecipeOperReqEntity;
import com.welledor.doctor.bean.response.RecipeDetailRespEntity;
import com.welledor.doctor.common.base.CCPClearEditText;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.DensityUtil;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.selcom.CollectionDrugSelectorActivity;
import com.welledor.doctor.selcom.HistoryRecipeSelectorActivity;
import com.welledor.doctor.selcom.RecipeTemplateSelectorActivity;
import com.welledor.doctor.selcom.SimpleDataActivity;
import com.welledor.doctor.selcom.SysDrugSelectorActivity;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header and footer views call onClick through OnClickListener. Buttons inside each list row call
 * click through ListViewEx.IButtonClickEvent, with the row position carried in the button's tag.
 */
public class WestRecipeEditActivity extends BaseComActivity implements
        OnClickListener, ListViewEx.IButtonClickEvent {

    // 参数定义
    private static final String recipeMainOperJsonKey = "recipeMainOperJson";
    TextView tvTitle;
    ImageView btnBack;
    Button btnSave;
    Button btnMyDrug;
    Button btnTemplate;
    Button btnHistory;
    Button btnAdd;
    /**
     * Each row is a map built by getMap. Row i always describes drugList.get(i), so every insert,
     * edit and removal must touch both at the same index.
     */
    ListViewEx lvData;
    // 西医
    RelativeLayout llyDrugName;
    RelativeLayout llySpec;
    RelativeLayout llyUnit;
    RelativeLayout llyPrice;
    RelativeLayout llyAmount;
    /**
     * Holds the Western per-drug usage picker. For the Chinese category it is hidden and
     * llyChinese is shown instead.
     */
    LinearLayout llyUsage;
    RelativeLayout rlUsage;
    // 中医
    LinearLayout llyChinese;
    RelativeLayout rlChUsage;
    /**
     * Bound only in the Western branch of initWidgetAciotns and stays null for Chinese. addDrug
     * and inputValidate use that null to skip usage.
     */
    private EditText etUsage;
    private EditText etDrugName;
    private TextView tvSpec;
    private TextView tvPrice;
    private TextView tvUnit;
    private CCPClearEditText etAmount;
    /**
     * Bound only in the Chinese branch, together with etChUsage. save and handleReceiver read them
     * only when the category is Chinese.
     */
    private CCPClearEditText etChAmount;
    private EditText etChUsage;
    // 私有变量
    private List<RecipeOperDrugEntity> drugList;
    // 处方类别
    private int category = 0;
    // 返回参数
    public static final String chCountKey = "chCount";
    /**
     * These keys, with chCountKey, name the extras of the result intent that handleReceiver builds
     * after a successful save.
     */
    public static final String chUsageKey = "chUsage";
    public static final String OperFlagKey = "operFlag";
    public static final String recordIdKey = "recordId";
    public static final String drugsJsonKey = "drugsJson";
    /**
     * handleReceiver passes this to setResult after a save. There, the name resultCode means this
     * field; in onActivityResult the parameter of the same name hides it.
     */
    public static final int resultCode = 34;
    /**
     * Keys of each row map built by getMap. All except drugIdKey are bound to text views through
     * lvData.inital. click reads the id back with the literal "drugId", so renaming this key means
     * changing that literal too.
     */
    private final String drugIdKey = "drugId";
    private final String drugNameKey = "drugName";
    private final String specKey = "spec";
    private final String countUnitKey = "countUnit";
    private final String moneyKey = "money";
    private final String usageKey = "usage";
    /**
     * Copied from the passed prescription in initWidgetAciotns. It is sent to every selector and
     * to the collect request.
     */
    private String doctorId = "";
    private String patientId = "";
    /**
     * The prescription being edited. Its recipe id decides whether back() asks before leaving and
     * which record id handleReceiver returns.
     */
    private RecipeOperReqEntity recipeMainEntity;
    // 处方药属性，同一张处方中的药品必须一致
    private int RXAttribute = 0;

    // 申请请求标识
    private final int usageRequestFlag = 0X11;
    /**
     * Each selector is started with its own request code so onActivityResult can route its answer.
     * The two usage codes also decide whether etUsage or etChUsage receives the chosen text.
     */
    private final int collectionRequestFlag = 0X12;
    private final int templateRequestFlag = 0X13;
    private final int historyRequestFlag = 0X14;
    private final int editRequestFlag = 0X15;
    private final int drugRequestFlag = 0X16;
    private final int chUsageRequestFlag = 0X17;

    /**
     * @description 打开处方编辑页面
     */
    public static void startWindow(Activity context,
                                   String recipeMainOperJson, int requestCode) {
        // The caller gets the saved drugs in its own onActivityResult under requestCode, with
        // result code 34. The JSON must parse to RecipeOperReqEntity, since initWidgetAciotns
        // reads doctor, patient, type, amount, usage and drugs from it.
        Intent intent = new Intent(context, WestRecipeEditActivity.class);
        intent.putExtra(recipeMainOperJsonKey, recipeMainOperJson);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        btnSave = getButton(R.id.toptitlebar_btn_right);
        btnMyDrug = getButton(R.id.btn_westrecipeedit_collection);
        btnTemplate = getButton(R.id.btn_westrecipeedit_template);
        btnHistory = getButton(R.id.btn_westrecipeedit_history);
        btnAdd = getButton(R.id.btn_westrecipeedit_add);
        lvData = findViewById(R.id.lv_westrecipeedit_data);
        llyDrugName = getRelativeLayout(R.id.rl_westrecipeedit_drugName);
        llySpec = getRelativeLayout(R.id.rl_westrecipeedit_spec);
        llyUnit = getRelativeLayout(R.id.rl_westrecipeedit_unit);
        llyPrice = getRelativeLayout(R.id.rl_westrecipeedit_price);
        llyAmount = getRelativeLayout(R.id.rl_westrecipeedit_amount);
        llyUsage = getLinearLayout(R.id.lly_westrecipeedit_usage);
        rlUsage = getRelativeLayout(R.id.rl_westrecipeedit_usage);
        llyChinese = getLinearLayout(R.id.lly_westrecipeedit_chinese);
        rlChUsage = getRelativeLayout(R.id.rl_westrecipeedit_chUsage);

        // The header's right button becomes the upload button, widened to 70dp, and calls save
        // through onClick.
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText("上传处方");
        ViewGroup.LayoutParams params = btnSave.getLayoutParams();
        params.width = DensityUtil.dip2px(70f);
        btnSave.setLayoutParams(params);
        btnSave.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnMyDrug.setOnClickListener(this);
        btnTemplate.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        llyDrugName.setOnClickListener(this);
        rlUsage.setOnClickListener(this);
        rlChUsage.setOnClickListener(this);

        // 药品名称
        setTextViewContent("药品名称", llyDrugName, R.id.tv_showeditlinebutton_name);
        // Not focusable, so a tap opens the drug selector instead of a keyboard. Its text and tag
        // are set only from selector results, or cleared after addDrug.
        etDrugName = getEditText(llyDrugName, R.id.et_showeditlinebutton_value);
        etDrugName.setFocusable(false);
        etDrugName.setHint("请选择药品");
        etDrugName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrugSelector();
            }
        });
        // 药品规格
        setTextViewContent("规格", llySpec, R.id.tv_showlinenobutton_name);
        // setTextViewContent returns the value view. Spec, unit and price are kept so selector
        // answers can fill them and addDrug can read them back.
        tvSpec = setTextViewContent("", llySpec, R.id.tv_showlinenobutton_value);
        // 药品单位
        setTextViewContent("单位", llyUnit, R.id.tv_showlinenobutton_name);
        tvUnit = setTextViewContent("", llyUnit, R.id.tv_showlinenobutton_value);
        // 药品价格
        setTextViewContent("价格", llyPrice, R.id.tv_showlinenobutton_name);
        tvPrice = setTextViewContent("", llyPrice, R.id.tv_showlinenobutton_value);
        tvPrice.setTextColor(getResources().getColor(R.color.darkRed));
        // 药品用量
        etAmount = llyAmount
                .findViewById(R.id.et_showeditlinenobutton_value);
        // Digit-only input, because addDrug and the edit path parse the amount as an int.
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Taps on a row's collect, edit or remove button come back to click(View).
        lvData.setBtnClickEvent(this);
    }

    @Override
    protected void initWidgetAciotns() {
        // 获取参数
        drugList = new ArrayList<>();
        String recipeMainOperJson = getIntent().getStringExtra(
                recipeMainOperJsonKey);
        // Parsed before anything else, because every later step of this method reads from
        // recipeMainEntity. The method also relies on initView having bound etAmount and
        // llyAmount.
        recipeMainEntity = GJsonUtil.jsonToBean(recipeMainOperJson, RecipeOperReqEntity.class);
        doctorId = recipeMainEntity.getDoctorId();
        patientId = recipeMainEntity.getPatientId();
        // A stored amount of 0 becomes an empty string, so the Chinese dose field shows its hint.
        // For example, 0 gives "" and 7 gives "7".
        String chAmount = recipeMainEntity.getAmount() == 0 ? "" : String
                .valueOf(recipeMainEntity.getAmount());
        String chUsage = recipeMainEntity.getUsage();
        category = recipeMainEntity.getRecipeType();
        // Western branch: the amount is labelled as a quantity, each drug gets its own usage
        // picker, and rows show five columns including spec and usage.
        if (category == ENums.ECategory.西医.ordinal()) {
            tvTitle.setText("西医处方");
            setTextViewContent("数量", llyAmount, R.id.tv_showeditlinenobutton_name);
            etAmount.setHint("请输入数量");
            setTextViewContent("用法用量", llyUsage, R.id.tv_showeditlinebutton_name);
            etUsage = getEditText(llyUsage, R.id.et_showeditlinebutton_value);
            etUsage.setFocusable(false);
            etUsage.setHint("请选择药品用法");
            etUsage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDrugUsageSelector(ENums.ECategory.西医, usageRequestFlag);
                }
            });
            // 药品信息
            lvData.inital(R.layout.list_recipeedit_item, new String[]{
                            drugNameKey, specKey, countUnitKey, moneyKey,
                            usageKey},
                    new int[]{R.id.tv_list_item_recipeedit_drugName,
                            R.id.tv_list_item_recipeedit_spec,
                            R.id.tv_list_item_recipeedit_unitCount,
                            R.id.tv_list_item_recipeedit_money,
                            R.id.tv_list_item_recipeedit_usage},
                    new int[]{R.id.btn_list_item_recipeedit_collect,
                            R.id.btn_list_item_recipeedit_edit,
                            R.id.btn_list_item_recipeedit_remove});
        } else if (category == ENums.ECategory.中医.ordinal()) {
            // Chinese branch: the per-drug usage row is hidden and llyChinese gathers the dose
            // count and usage for the whole prescription. Rows show three columns, and addDrug
            // stores an empty usage for each herb.
            tvTitle.setText("中医处方");
            setTextViewContent("实用量", llyAmount, R.id.tv_showeditlinenobutton_name);
            etAmount.setHint("请输入实用量");
            llyUsage.setVisibility(View.GONE);
            llyChinese.setVisibility(View.VISIBLE);
            setTextViewContent("药剂数量", llyChinese,
                    R.id.tv_showeditlinenobutton_name);
            etChAmount = llyChinese
                    .findViewById(R.id.et_showeditlinenobutton_value);
            etChAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
            etChAmount.setHint("请输入药剂数量");
            setTextViewContent("用法用量", llyChinese, R.id.tv_showeditlinebutton_name);
            etChUsage = getEditText(llyChinese, R.id.et_showeditlinebutton_value);
            etChUsage.setFocusable(false);
            etChUsage.setHint("请选择药品用法");
            etChUsage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDrugUsageSelector(ENums.ECategory.中医, chUsageRequestFlag);
                }
            });
            // 药品信息
            lvData.inital(R.layout.list_recipeeditchinese_item, new String[]{
                            drugNameKey, countUnitKey, moneyKey},
                    new int[]{
                            R.id.tv_list_item_recipeeditchinese_drugName,
                            R.id.tv_list_item_recipeeditchinese_unitCount,
                            R.id.tv_list_item_recipeeditchinese_money},
                    new int[]{
                            R.id.btn_list_item_recipeeditchinese_collect,
                            R.id.btn_list_item_recipeeditchinese_edit,
                            R.id.btn_list_item_recipeeditchinese_remove});
            // Prefills the prescription's dose count and usage, which save later checks and
            // uploads.
            etChAmount.setText(chAmount);
            etChUsage.setText(chUsage);
        }
        // Existing drugs are copied into drugList and their rows are built in the same order, so
        // positions match from the start.
        List<RecipeOperDrugEntity> tmpList = recipeMainEntity.getDrugList();
        if (tmpList.size() > 0) {
            List<Map<String, Object>> list = new ArrayList<>();
            drugList.addAll(tmpList);
            for (RecipeOperDrugEntity entity : drugList) {
                list.add(getMap(entity.getDrugId(), entity.getDrugName(),
                        entity.getSpec(), entity.getUnit(), entity.getAmount(),
                        entity.getPrice(), entity.getUsage()));
            }
            lvData.add(list);
            scrollMyListViewToBottom();
        }
    }

    /**
     * Builds one row from drug fields. With spec "10mg", amount 3, unit "box" and price 12.5, the
     * row holds spec "10mg x 3box", count "3box", money 37.5 and usage prefixed with "用法用量：". The
     * int and unit are joined with no space.
     */
    private Map<String, Object> getMap(String drugId, String drugName,
                                       String spec, String unit, int amount, double price, String usage) {
        Map<String, Object> data = new HashMap<>();
        data.put(drugIdKey, drugId);
        data.put(drugNameKey, drugName);
        data.put(specKey, String.format("%s x %s", spec, amount + unit));
        data.put(countUnitKey, amount + unit);
        data.put(moneyKey, amount * price);
        data.put(usageKey, String.format("用法用量：%s", usage));
        return data;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the broadcast that handleReceiver filters on. Answers to the requests queued
        // by collectDrug and save arrive through it.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    public void onClick(View v) {
        // Template, history and collection selectors each receive the category and their own
        // request code. Their answers are handled in onActivityResult, not here.
        switch (v.getId()) {
            case R.id.btn_westrecipeedit_template:
                RecipeTemplateSelectorActivity.startWindow(this, doctorId, category, templateRequestFlag);
                break;
            case R.id.btn_westrecipeedit_history:
                HistoryRecipeSelectorActivity.startWindow(this, doctorId, patientId, category, historyRequestFlag);
                break;
            case R.id.btn_westrecipeedit_collection:
                CollectionDrugSelectorActivity.startWindow(this, doctorId, category, collectionRequestFlag);
                break;
            case R.id.rl_westrecipeedit_usage:
                openDrugUsageSelector(ENums.ECategory.西医, usageRequestFlag);
                break;
            case R.id.rl_westrecipeedit_chUsage:
                openDrugUsageSelector(ENums.ECategory.中医, chUsageRequestFlag);
                break;
            case R.id.rl_westrecipeedit_drugName:
                openDrugSelector();
                break;
            case R.id.btn_westrecipeedit_add:
                addDrug();
                break;
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.toptitlebar_btn_right:
                save();
                break;
        }
    }

    private void openDrugSelector() {
        // The answer returns under drugRequestFlag and fills the entry fields the same way a
        // collected drug does.
        SysDrugSelectorActivity.startWindow(this, doctorId, category, drugRequestFlag);
    }

    private void openDrugUsageSelector(ENums.ECategory eCategory, int requestCode) {
        // The category is passed as its ordinal in string form.
        SimpleDataActivity.startWindow(this, "0026", doctorId, eCategory.ordinal() + "", requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch first checks the selector's own result code. Any other result, such as
        // backing out of the selector, leaves the screen unchanged.
        switch (requestCode) {
            // 药品用法
            case usageRequestFlag:
                // The usage selector answers with SimpleDataActivity.resCode and puts the chosen
                // text in "resName".
                if (resultCode == SimpleDataActivity.resCode) {
                    String usage = data.getStringExtra("resName");
                    etUsage.setText(usage);
                }
                break;
            // 中药用法用量
            case chUsageRequestFlag:
                if (resultCode == SimpleDataActivity.resCode) {
                    String usage = data.getStringExtra("resName");
                    etChUsage.setText(usage);
                }
                break;
            // 收藏药品
            case collectionRequestFlag:
                // Drug selectors answer with their resultCode. The drug id goes into the name
                // field's tag and the attribute into the spec field's tag, for addDrug to read.
                if (resultCode == CollectionDrugSelectorActivity.resultCode) {
                    String resName = data.getStringExtra("resName");
                    String resValue = data.getStringExtra("resValue");
                    String resUnit = data.getStringExtra("resUnit");
                    String resSpec = data.getStringExtra("resSpec");
                    String resPrice = data.getStringExtra("resPrice");
                    String resAttribute = data.getStringExtra("resAttribute");
                    etDrugName.setText(resName);
                    etDrugName.setTag(resValue);
                    tvSpec.setText(resSpec);
                    tvSpec.setTag(resAttribute);
                    tvUnit.setText(resUnit);
                    tvPrice.setText(resPrice);
                    // Clears the amount so the previous drug's amount is not silently reused for
                    // the newly chosen drug.
                    etAmount.setText("");
                }
                break;

            // 处方模板
            case templateRequestFlag:
                // 历史处方
            case historyRequestFlag:
                // The template and history selectors answer with their own resultCode. The
                // extra keys are chosen by result code, not by which case was entered.
                if (resultCode == RecipeTemplateSelectorActivity.resultCode || resultCode == HistoryRecipeSelectorActivity.resultCode) {
                    // A template or history result replaces drugList rather than adding to it.
                    drugList.clear();
                    String json = null;
                    if (resultCode == RecipeTemplateSelectorActivity.resultCode) {
                        json = data.getStringExtra("drugJson");
                    } else {
                        json = data.getStringExtra(HistoryRecipeSelectorActivity.drugJsonKey);
                    }
                    // A null or empty parsed list adds no rows, but drugList has already been
                    // cleared.
                    List<RecipeDetailRespEntity> tmpList = GJsonUtil.jsonToList(json, new TypeToken<List<RecipeDetailRespEntity>>() {
                    }.getType());
                    List<Map<String, Object>> list = new ArrayList<>();
                    RecipeOperDrugEntity operDrugEntity;
                    if (tmpList != null && tmpList.size() > 0) {
                        for (RecipeDetailRespEntity entity : tmpList) {
                            list.add(getMap(entity.getDrugId(),
                                    entity.getDrugName(),
                                    entity.getSpec(), entity.getUnit(),
                                    entity.getAmount(),
                                    entity.getPrice(),
                                    entity.getUsage()));
                            // Each loaded detail is copied into a new RecipeOperDrugEntity, so
                            // drugList holds the same type that addDrug and save work with.
                            operDrugEntity = new RecipeOperDrugEntity();
                            operDrugEntity.setAmount(entity.getAmount());
                            operDrugEntity.setDrugId(entity.getDrugId());
                            operDrugEntity.setDrugName(entity.getDrugName());
                            operDrugEntity.setPrice(entity.getPrice());
                            operDrugEntity.setUnit(entity.getUnit());
                            operDrugEntity.setUsage(entity.getUsage());
                            operDrugEntity.setSpec(entity.getSpec());
                            drugList.add(operDrugEntity);
                        }
                    }
                    lvData.add(list);
                    // For Chinese prescriptions, the dose count and usage also come from the same
                    // result. The extra keys are chosen by result code, as for the drug JSON.
                    if (category == ENums.ECategory.中医.ordinal()) {
                        String chAmount = null;
                        String chUsage = null;
                        if (resultCode == RecipeTemplateSelectorActivity.resultCode) {
                            chAmount = data.getStringExtra("chAmount");
                            chUsage = data.getStringExtra("chUsage");
                        } else {
                            chAmount = data.getStringExtra(HistoryRecipeSelectorActivity.chAmountKey);
                            chUsage = data.getStringExtra(HistoryRecipeSelectorActivity.chUsageKey);
                        }
                        etChAmount.setText(chAmount);
                        etChUsage.setText(chUsage);
                    }
                    scrollMyListViewToBottom();
                }
                break;
            // 修改药品
            case editRequestFlag:
                if (resultCode == RecipeDrugEditActivity.resultCode) {
                    // The position sent to RecipeDrugEditActivity comes back here. It defaults to
                    // 0 if missing, and it addresses drugList and the row map alike.
                    int position = data.getIntExtra("position", 0);
                    // The amount arrives as a string and is parsed as an int.
                    int amount = Integer.valueOf(data.getStringExtra("amount"));
                    String usage = data.getStringExtra("usage");
                    RecipeOperDrugEntity entity = drugList.get(position);
                    entity.setAmount(amount);
                    entity.setUsage(usage);
                    // Updates the row map in place with the same formulas getMap uses. For amount
                    // 4 and price 2.5 the money becomes 10.0. notifyDataSetChanged then redraws
                    // the row.
                    Map<String, Object> map = lvData.GetValue(position);
                    map.put(specKey, String.format("%s x %s", entity.getSpec(), amount + entity.getUnit()));
                    map.put(countUnitKey, amount + entity.getUnit());
                    map.put(moneyKey, amount * entity.getPrice());
                    map.put(usageKey, String.format("用法用量：%s", usage));
                    lvData.notifyDataSetChanged();
                }
                break;
            // 所有药品
            case drugRequestFlag:
                if (resultCode == SysDrugSelectorActivity.resultCode) {
                    String resName = data.getStringExtra("resName");
                    String resValue = data.getStringExtra("resValue");
                    String resUnit = data.getStringExtra("resUnit");
                    String resSpec = data.getStringExtra("resSpec");
                    String resPrice = data.getStringExtra("resPrice");
                    String resAttribute = data.getStringExtra("resAttribute");
                    etDrugName.setText(resName);
                    etDrugName.setTag(resValue);
                    tvSpec.setText(resSpec);
                    tvSpec.setTag(resAttribute);
                    tvUnit.setText(resUnit);
                    tvPrice.setText(resPrice);
                    etAmount.setText("");
                }
                break;

        }
    }

    // 添加药品
    private void addDrug() {
        // The drug is added only after inputValidate passes. The prescription-attribute check and
        // the duplicate check then run in that order, and each aborts with a dialog.
        if (inputValidate()) {
            // The attribute comes from the spec view's tag, set by the selector. The first drug in
            // an empty list fixes RXAttribute, and later drugs must match it. Removing every drug
            // lets the next one fix it again.
            int rxFlag = Integer.parseInt(tvSpec.getTag().toString());
            if (drugList.size() == 0) {
                RXAttribute = rxFlag;
            } else if (rxFlag != RXAttribute) {
                showAlertDialog(this, "处方药和非处方药不能开在同一张处方上，请分两张处方开具。");
                return;
            }
            String drugName = etDrugName.getText().toString();
            String drugId = etDrugName.getTag().toString();
            // The same drug id cannot appear twice, including drugs loaded from a template or
            // history.
            if (isRepeat(drugId)) {
                showAlertDialog(this, "此药品已添加");
                return;
            }
            String spec = tvSpec.getText().toString();
            String unit = tvUnit.getText().toString();
            // Amount and price are parsed from the entry fields. The price text is the one the
            // selector wrote into tvPrice.
            int amount = Integer.valueOf(etAmount.getText().toString());
            double price = Double.valueOf(tvPrice.getText().toString());
            // Stays empty for Chinese prescriptions, where etUsage is null.
            String usage = "";
            if (etUsage != null) {
                usage = etUsage.getText().toString();
            }
            RecipeOperDrugEntity entity = new RecipeOperDrugEntity();
            entity.setUsage(usage);
            entity.setUnit(unit);
            entity.setPrice(price);
            entity.setDrugName(drugName);
            entity.setDrugId(drugId);
            entity.setAmount(amount);
            entity.setSpec(spec);
            drugList.add(entity);
            Map<String, Object> data = getMap(drugId, drugName, spec, unit, amount, price, usage);
            // Appends to drugList and the list view together, keeping their positions aligned.
            lvData.addAtLast(data);
            scrollMyListViewToBottom();
            // Clears the entry fields so the next drug must be chosen again. This also resets the
            // name the validation checks.
            etDrugName.setText("");
            tvSpec.setText("");
            tvUnit.setText("");
            tvPrice.setText("");
            etAmount.setText("");
        }
    }

    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list view has taken in the rows just added, then
        // jumps to the last row.
        lvData.post(new Runnable() {
            @Override
            public void run() {
                lvData.setSelection(lvData.getSize() - 1);
            }
        });
    }

    /**
     * Linear scan of drugList comparing drug ids with equals. An empty or null list means no
     * repeat.
     */
    private boolean isRepeat(String drugId) {
        if (drugList != null && drugList.size() > 0) {
            for (RecipeOperDrugEntity entity : drugList) {
                if (entity.getDrugId().equals(drugId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks name, then amount, then usage, stopping at the first empty one with a dialog. Usage
     * is checked only when etUsage exists, that is, for Western prescriptions.
     */
    private boolean inputValidate() {
        if (TextUtils.isEmpty(etDrugName.getText().toString())) {
            showAlertDialog(this, "请选择药品!");
            return false;
        }
        if (TextUtils.isEmpty(etAmount.getText().toString())) {
            showAlertDialog(this, "请输入数量!");
            return false;
        }
        if (etUsage != null) {
            if (TextUtils.isEmpty(etUsage.getText().toString())) {
                showAlertDialog(this, "请选择药品用法!");
                return false;
            }
        }
        return true;
    }

    @Override
    public void click(View btn) {
        // Row buttons carry their position as a tag. It is parsed here and used for both the row
        // map and drugList.
        int position = Integer.valueOf(btn.getTag().toString());
        Map<String, Object> map = lvData.GetValue(position);
        switch (btn.getId()) {
            // 收藏药品
            case R.id.btn_list_item_recipeedit_collect:
            case R.id.btn_list_item_recipeeditchinese_collect:
                // Reads the id with the literal key that getMap stores under drugIdKey.
                String drugId = map.get("drugId").toString();
                collectDrug(doctorId, drugId);
                break;
            // 修改药品
            case R.id.btn_list_item_recipeedit_edit:
            case R.id.btn_list_item_recipeeditchinese_edit:
                editRecipeDrug(position);
                break;
            // 删除药品
            case R.id.btn_list_item_recipeedit_remove:
            case R.id.btn_list_item_recipeeditchinese_remove:
                removeDrug(position);
                break;

        }
    }

    // 收藏药品
    private void collectDrug(final String doctorId, final String drugId) {
        // Asks for confirmation before queueing the collect request. Its outcome is reported
        // through handleReceiver under the same request code.
        ECAlertDialog.buildAlert(this, "确认要收藏此药品吗?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CollectDrugAddReqEntity entity = new CollectDrugAddReqEntity();
                        entity.setDoctorId(doctorId);
                        entity.setDrugId(drugId);
                        ReqThread.getInstance(getApplicationContext()).questQueue("0031", entity);
                    }
                }).show();
    }

    // 修改药品
    private void editRecipeDrug(int position) {
        // Sends the drug as JSON together with its position. The edited amount and usage return
        // under editRequestFlag, and that position points back to this row.
        RecipeOperDrugEntity entity = drugList.get(position);
        RecipeDrugEditActivity.startWindow(this,
                GJsonUtil.objectToJson(entity), doctorId, category,
                position, editRequestFlag);
    }

    // 删除药品
    private void removeDrug(final int position) {
        ECAlertDialog.buildAlert(this, "确认要删除此药品吗?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the drug and its row at the same index, keeping the two lists
                        // parallel.
                        drugList.remove(position);
                        lvData.delete(position);
                    }
                }).show();
    }

    // 接收请求结果广播，关闭等待的Dialog
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // Handles only the broadcast registered in onResume. The extras carry the request code, a
        // transport status, a response code and the response body.
        String action = intent.getAction();
        if ("doctor.response.action.brocast".equals(action)) {
            String requestCode = intent.getStringExtra("requestCode");
            boolean requestStatus = intent.getBooleanExtra(
                    "requestStatus", false);
            String responseJson = intent
                    .getStringExtra("responseJson");
            String responseCode = intent
                    .getStringExtra("responseCode");
            // Only the collect and save request codes queued by this screen are handled. Both
            // dismiss the waiting dialog first.
            if (requestCode.equals("0031")
                    || requestCode.equals("0037")) {
                // 关闭等待的process
                dismissCommonPostingDialog();
                // A failed transport shows the response body as is. A response code other than
                // "000" shows it with a failure prefix.
                if (!requestStatus) {
                    showAlertDialog(this, responseJson);
                    return;
                }
                if (!responseCode.equals("000")) {
                    showAlertDialog(this, "请求失败:" + responseJson);
                    return;
                }
                if (requestCode.equals("0031")) {
                    ToastUtil.showMessage("药品收藏成功");
                } else if (requestCode.equals("0037")) {
                    ToastUtil.showMessage("处方保存成功");
                    Intent backIntent = new Intent();
                    if (category == ENums.ECategory.中医.ordinal()) {
                        backIntent.putExtra(chCountKey, etChAmount.getText().toString());
                        backIntent.putExtra(chUsageKey, etChUsage.getText().toString());
                    }
                    backIntent.putExtra(drugsJsonKey, GJsonUtil.objectToJson(drugList));
                    backIntent.putExtra(OperFlagKey, true);
                    String recordId = recipeMainEntity.getRecipeId();
                    // A new prescription has no recipe id yet, so the response body is returned as
                    // the record id. An existing prescription keeps its own id.
                    backIntent.putExtra(recordIdKey, TextUtils.isEmpty(recordId) ? responseJson : recordId);
                    setResult(resultCode, backIntent);
                    // Calls the base back directly, skipping the unsaved-changes dialog in this
                    // class's back().
                    super.back();
                }

            }
        }
    }

    // 保存处方
    private void save() {
        // Checks run in order: prescription present, at least one drug, and for Chinese a dose
        // count and a usage. Each failure shows a dialog and sends nothing.
        if (recipeMainEntity == null) {
            showAlertDialog(this, "处方信息异常,请重新进入登陆!");
            return;
        }
        if (drugList == null || drugList.size() == 0) {
            showAlertDialog(this, "请录入处方信息!");
            return;
        }
        if (category == ENums.ECategory.中医.ordinal()) {
            if (TextUtils.isEmpty(etChAmount.getText().toString())) {
                showAlertDialog(this, "请录入药剂数量!");
                return;
            }
            if (TextUtils.isEmpty(etChUsage.getText().toString())) {
                showAlertDialog(this, "请选择用法用量!");
                return;
            }
        }
        // The waiting dialog opens only after all checks pass. handleReceiver dismisses it when
        // the answer arrives.
        showCommonProcessDialog();
        double money = 0;
        recipeMainEntity.setDrugList(drugList);
        // 计算处方总金额
        for (RecipeOperDrugEntity entity : drugList) {
            // The total is the sum of amount times price. For example, 10 × 0.5 plus 4 × 1.5 gives
            // 11.0.
            money += entity.getAmount() * entity.getPrice();
        }
        // 中药
        if (recipeMainEntity.getRecipeType() == ENums.ECategory.中医
                .ordinal()) {
            // A Chinese total is multiplied by the dose count, so the 11.0 above with 7 doses
            // becomes 77.0. The dose count and usage are also stored on the prescription.
            int amount = Integer.valueOf(etChAmount.getText().toString());
            recipeMainEntity.setAmount(amount);
            recipeMainEntity.setUsage(etChUsage.getText().toString());
            money = money * amount;
        }
        recipeMainEntity.setMedicalExpense(money);
        ReqThread.getInstance(getApplicationContext()).questQueue(
                "0037", recipeMainEntity);
    }

    @Override
    protected void back() {
        // Leaves at once only when the prescription has no id and no drugs. Otherwise it asks
        // before discarding.
        if (TextUtils.isEmpty(recipeMainEntity.getRecipeId()) && drugList.size() <= 0) {
            super.back();
        } else {
            // The listener passed last calls finish() without setting a result, so the caller sees
            // no save.
            ECAlertDialog.buildAlert(this, "该处方未保存,是否放弃本次操作?", "取消", "确定", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }
    }

    @Override
    protected int getLayoutId() {
        // Supplies the layout that holds every view id bound in initView.
        return R.layout.activity_west_recipe_edit;
    }

}
