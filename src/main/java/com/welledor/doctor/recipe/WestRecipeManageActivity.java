/*
 * Shows one prescription for one patient and prepares it for editing, in the western or the 中医
 * layout chosen by the category extra. A launch with a patient mobile queues request "0047" to
 * load the patient. A launch with a header JSON fills the header from it and queues "0039" to load
 * the drug lines. editRecipe checks the header fields, packs them with drugList into a request
 * entity and passes its JSON to WestRecipeEditActivity; the returned drugs rebuild drugList, the
 * list rows and totalMoney. Queued replies come back as broadcasts that handleReceiver sorts by
 * request code, and back() reports result code 51 only when needFresh is set.
 */
package com.welledor.doctor.recipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.DemoApplication;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.PatientInfoReqEntity;
import com.welledor.doctor.bean.request.RecipeDetailReqEntity;
import com.welledor.doctor.bean.request.RecipeOperDrugEntity;
import com.welledor.doctor.bean.request.RecipeOperReqEntity;
import com.welledor.doctor.bean.request.RecipeTemplateOperReqEntity;
import com.welledor.doctor.bean.request.UploadImgReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.bean.response.PatientInfoRespEntity;
import com.welledor.doctor.bean.response.RecipeDetailRespEntity;
import com.welledor.doctor.bean.response.RecipeMainEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.AgeUtil;
import com.welledor.doctor.common.utils.BitmapUtil;
import com.welledor.doctor.common.utils.DensityUtil;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.FileAccessor;
import com.welledor.doctor.common.utils.FileUtils;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.GetImageUtils;
import com.welledor.doctor.common.utils.ImageLoader;
import com.welledor.doctor.selcom.SetInfoUI;
import com.welledor.doctor.selcom.SimpleDataActivity;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WestRecipeManageActivity extends BaseComActivity implements View.OnClickListener {
    /**
     * Extra keys read in initWidgetAciotns: the mobile key leads to the patient-lookup path, the
     * recipe-JSON key to the existing-prescription path.
     */
    private static final String recipeJsonKey="recipeJson";
    private static final String mobileKey="mobile";
    private static final String categoryKey="category";
    /**
     * Set in back() only when needFresh is true, so a caller that used the startActivityForResult
     * overload can tell whether the prescription changed.
     */
    public static final int resultCode=51;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_west_recipe_manage;
    }

    /**
     * Uses plain startActivity, so no caller receives the result that back() may set.
     */
    public static void startWindow(Context context, String patientMobile, int category){
        Intent intent=new Intent(context,WestRecipeManageActivity.class);
        intent.putExtra(mobileKey,patientMobile);
        intent.putExtra(categoryKey,category);
        context.startActivity(intent);
    }

    /**
     * headInfoJson is parsed as a RecipeMainEntity in initWidgetAciotns; the caller gets
     * resultCode under requestCode when needFresh was set.
     */
    public static void startWindow(Activity context, String headInfoJson, int category, int requestCode){
        Intent intent=new Intent(context,WestRecipeManageActivity.class);
        intent.putExtra(recipeJsonKey,headInfoJson);
        intent.putExtra(categoryKey,category);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * Request codes for the selector screens; they must differ from 3, 34 and 35, because
     * onActivityResult tells replies apart by code alone.
     */
    private final int allergyRequestCode=19;
    private final int diagnosisRequestCode=20;
    /**
     * Holds an ENums.ECategory ordinal; it picks the list layout, the total-money rule and the
     * extra 中医 fields.
     */
    private int category=0;

    ImageView btnBack,ivSignature;
    TextView tvTitle,tvPatientName,tvSex,tvTotalMoney,tvChCount,tvChUsage;
    Button btnNew,btnView,btnEdit,btnSaveTemplate;

    RelativeLayout rlSex,rlAllergy,rlDiagnosis,rlDiagnosisModule;
    EditText etAllergy,etDiagnosis,etDiagnodisModule;
    ListViewEx lvData;
    /**
     * Stays null until editRecipe or a "0039" reply creates it; the edit hand-off, the template
     * save and the list rebuilds all share this one list.
     */
    private List<RecipeOperDrugEntity> drugList;

    @Override
    protected void initView(Bundle bundle){
        btnBack=getImageView(R.id.toptitlebar_btn_back);
        tvTitle=getTextView(R.id.toptitlebar_tv_title);
        btnNew=getButton(R.id.toptitlebar_btn_right);
        rlSex=getRelativeLayout(R.id.in_westrecipemanage_sex);
        rlDiagnosisModule=getRelativeLayout(R.id.in_westrecipemanage_diagnosisModule);
        rlAllergy=getRelativeLayout(R.id.in_westrecipemanage_allergy);
        rlDiagnosis=getRelativeLayout(R.id.in_westrecipemanage_diagnosis);
        tvPatientName=getTextView(R.id.tv_westrecipemanage_patientName);
        btnView=getButton(R.id.btn_westrecipemanage_view);
        btnEdit=getButton(R.id.btn_westrecipemanage_edit);
        btnSaveTemplate=getButton(R.id.btn_westrecipemanage_saveTemplage);
        tvTotalMoney=getTextView(R.id.tv_westrecipemanage_totalMoneyValue);
        ivSignature=getImageView(R.id.iv_westrecipemanage_signature);
        lvData=findViewById(R.id.lv_westrecipemanage_data);
        tvChCount=getTextView(R.id.tv_westrecipemanage_chCount);
        tvChUsage=getTextView(R.id.tv_westrecipemanage_chUsage);
        btnBack.setOnClickListener(this);
        tvTitle.setText("西医处方");
        btnNew.setText("新增处方");
        // Changes the existing layout params of the title-bar right button to 70dp in pixels and
        // sets them back on the button.
        ViewGroup.LayoutParams layoutParams = btnNew.getLayoutParams();
        layoutParams.width= DensityUtil.dip2px(70);
        btnNew.setLayoutParams(layoutParams);
        btnNew.setOnClickListener(this);
        setTextViewContent("性别年龄",rlSex,R.id.tv_showlinenobutton_name);
        // The returned TextView keeps both the shown "sex age" text and, in its tag, the raw age
        // string that editRecipe later splits.
        tvSex=setTextViewContent("",rlSex,R.id.tv_showlinenobutton_value);
        setTextViewContent("过敏史",rlAllergy,R.id.tv_showeditlinebutton_name);
        etAllergy=getEditText(rlAllergy,R.id.et_showeditlinebutton_value);
        // With focus off the field opens no keyboard, and a tap goes to the click listener, which
        // opens the selector.
        etAllergy.setFocusable(false);
        etAllergy.setHint("请点击选择或编辑添加过敏史");
        etAllergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAllergySelector();
            }
        });
        setTextViewContent("诊疗模式",rlDiagnosisModule,R.id.tv_showeditlinebutton_name);
        etDiagnodisModule=getEditText(rlDiagnosisModule,R.id.et_showeditlinebutton_value);
        etDiagnodisModule.setFocusable(false);
        etDiagnodisModule.setHint("请点击选择诊疗模式");
        etDiagnodisModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDiagnosisModuleSelector();
            }
        });
        setTextViewContent("临床诊断",rlDiagnosis,R.id.tv_showeditlinebutton_name);
        etDiagnosis=getEditText(rlDiagnosis,R.id.et_showeditlinebutton_value);
        etDiagnosis.setFocusable(false);
        etDiagnosis.setHint("请点击选择或编辑添加临床诊断");
        etDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDiagnosisSelector();
            }
        });
        // The row containers open the same selectors as the fields inside them, so a tap anywhere
        // on a row works.
        rlDiagnosisModule.setOnClickListener(this);
        rlAllergy.setOnClickListener(this);
        rlDiagnosis.setOnClickListener(this);
        btnView.setOnClickListener(this);
        btnSaveTemplate.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        lvData.setScrollFlag(false);
    }
    /**
     * Holds an ESex constant's string; editRecipe compares it with ESex.男 to send 0, and sends 1
     * for anything else.
     */
    private String selSex="";
    private String selRelationShip="";
    /**
     * Stays empty when no login JSON is stored; the selectors, the edit request, the upload and
     * the template save all send it.
     */
    private String doctorId="";

    @Override
    protected void initWidgetAciotns(){
        // If no login JSON is stored, doctorId stays empty and no signature image is loaded.
        String doctorJson = ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), "");
        if(!TextUtils.isEmpty(doctorJson)){
            LoginRespEntity loginRespEntity = GJsonUtil.jsonToBean(doctorJson, LoginRespEntity.class);
            doctorId=loginRespEntity.getId();
            ImageLoader.getInstance().displayImage(loginRespEntity.getSignatureImgUrl(),mContext,ivSignature);
        }
        Intent intent=getIntent();
        String mobile=intent.getStringExtra(mobileKey);
        // Falls back to the 西医 ordinal when the extra is absent; both startWindow overloads always
        // set it.
        category=intent.getIntExtra(categoryKey,ENums.ECategory.西医.ordinal());
        if(category==ENums.ECategory.中医.ordinal()){
            tvTitle.setText("中医处方");
            tvChUsage.setVisibility(View.VISIBLE);
            tvChCount.setVisibility(View.VISIBLE);
            // The 中医 rows show only name, count and money; these keys must match the ones getMap
            // writes.
            lvData.inital(R.layout.list_recipechinese_item,new String[]{"drugName","unitCount","money"},
                    new int[]{R.id.tv_list_item_recipechinese_drugName,R.id.tv_list_item_recipechinese_countUnit,
                            R.id.tv_list_item_recipechinese_money});
        }else{
            lvData.inital(R.layout.list_recipe_item,new String[]{"drugName","unit","unitCount","money","usage"},
                    new int[]{R.id.tv_list_item_recipeitem_drugName,R.id.tv_list_item_recipeitem_spec,
                            R.id.tv_list_item_recipeitem_unitCount,R.id.tv_list_item_recipeitem_money,
                            R.id.tv_list_item_recipeitem_usage});
        }
        // The reply sets patientModel and patientId in handleReceiver, and editRecipe is blocked
        // until patientId is set.
        if(!TextUtils.isEmpty(mobile)) {
            PatientInfoReqEntity requestEntity = new PatientInfoReqEntity();
            requestEntity.setMobile(mobile);
            showCommonProcessDialog();
            ReqThread.getInstance(this.getApplicationContext()).questQueue("0047", requestEntity);
        }
        String headJson=intent.getStringExtra(recipeJsonKey);
        if(!TextUtils.isEmpty(headJson)){
            RecipeMainEntity recipeMain = GJsonUtil.jsonToBean(headJson, RecipeMainEntity.class);
            // Sex 0 maps to 男 and any other value to 女; editRecipe reverses this when it builds
            // the request.
            ENums.ESex esex=(recipeMain.getPatientSex()==0?ENums.ESex.男:ENums.ESex.女);
            selSex=esex.toString();
            tvPatientName.setText(recipeMain.getPatientName());
            etAllergy.setText(recipeMain.getAllergy());
            tvSex.setText(String.format("%s   %s%s",selSex,recipeMain.getPatientAge(),recipeMain.getPatientAgeUnit()));
            // The tag joins the number and the unit, so age 35 with unit "岁" gives "35岁";
            // editRecipe takes the last character as the unit and the rest as the number.
            tvSex.setTag(recipeMain.getPatientAge()+recipeMain.getPatientAgeUnit());
            selRelationShip=recipeMain.getRelationship();
            etDiagnosis.setText(recipeMain.getDiagnosis());
            recipeId=recipeMain.getRecipeId();
            patientId=recipeMain.getUserId();
            // The stored model is an index into diagnosisModuleArray: 0 is 线下面诊 and 1 is 线上复诊. The
            // tag keeps the index for editRecipe.
            etDiagnodisModule.setText(diagnosisModuleArray[recipeMain.getDiagnosisModel()]);
            etDiagnodisModule.setTag(recipeMain.getDiagnosisModel());
            scencePhotoImgUrl=recipeMain.getScencePhotoImgUrl();
            // The tags hold the raw amount and usage while the text carries a label prefix;
            // editRecipe and the template save read only the tags.
            if(category==ENums.ECategory.中医.ordinal()){
                tvChCount.setText(String.format("药剂数量：%s",recipeMain.getAmount()));
                tvChCount.setTag(recipeMain.getAmount());
                tvChUsage.setText(String.format("用法：%s",recipeMain.getUsage()));
                tvChUsage.setTag(recipeMain.getUsage());
            }
            // An existing prescription hides the patient-view button and relabels the edit button.
            btnView.setVisibility(View.GONE);
            btnEdit.setText("修改处方");
            showCommonProcessDialog();
            RecipeDetailReqEntity recipeDetailReqEntity=new RecipeDetailReqEntity();
            recipeDetailReqEntity.setRecipeId(recipeId);
            // The "0039" reply needs tvChCount's tag, which is set above before this request is
            // queued.
            ReqThread.getInstance(this.getApplicationContext()).questQueue("0039",recipeDetailReqEntity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replies to the queued requests arrive as broadcasts with this action and are handled in
        // handleReceiver.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.toptitlebar_btn_right:        //新增处方
                newAddRecipe();
                break;
            case R.id.in_westrecipemanage_allergy:
                openAllergySelector();
                break;
            case R.id.in_westrecipemanage_diagnosis:
                openDiagnosisSelector();
                break;
            case R.id.in_westrecipemanage_diagnosisModule:
                openDiagnosisModuleSelector();
                break;
            case R.id.btn_westrecipemanage_view:
                // patientModel is set only by a successful "0047" reply, so the patient screen
                // can't open before that.
                if(patientModel==null){
                    showAlertDialog(this,"患者信息未加载成功,请退出刷新!");
                    return;
                }
                CurrentPatientInfoActivity.startWindow(this,patientModel.getMobile());
                break;
            case R.id.btn_westrecipemanage_edit:
                editRecipe();
                break;
            case R.id.btn_westrecipemanage_saveTemplage:
                // A template needs at least one drug line; for 中医 the count and usage labels must
                // also have been written.
                if(drugList==null||drugList.size()==0){
                    showAlertDialog(this,"没有对应的处方信息");
                    return;
                }
                if(category==ENums.ECategory.中医.ordinal()){
                    // Checks the label text, which is empty only until an amount has been written
                    // into it together with its prefix.
                    if(TextUtils.isEmpty(tvChCount.getText().toString())){
                        showAlertDialog(this,"请在编辑界面输入药剂数量");
                        return;
                    }
                    if(TextUtils.isEmpty(tvChUsage.getText().toString())){
                        showAlertDialog(this,"请在编辑界面选择用法");
                        return;
                    }
                }
                // The entered name returns under templateSaveRequest, where the save request is
                // built from drugList.
                SetInfoUI.startWindow(this,SetInfoUI.typeTemplateName,"",false,templateSaveRequest);
                break;
        }
    }

    /**
     * Resets to a blank prescription: an empty recipeId means the edit request refers to no saved
     * record. The header fields are kept, and save-template stays hidden until an edit returns.
     */
    private void newAddRecipe() {        //新增处方
        btnNew.setVisibility(View.GONE);
        recipeId="";
        drugList.clear();
        lvData.clear();
        tvTotalMoney.setText("");
        btnEdit.setVisibility(View.VISIBLE);
        btnSaveTemplate.setVisibility(View.GONE);
        editRecipe();
    }

    private void editRecipe() {
        // The checks run in order and stop at the first failure, each with its own alert.
        if(TextUtils.isEmpty(patientId)){
            showAlertDialog(this,"患者信息未加载成功,请退出刷新!");
            return;
        }
        if(TextUtils.isEmpty(etDiagnodisModule.getText().toString())){
            showAlertDialog(this,"请选择诊疗模式!");
            return;
        }
        if(TextUtils.isEmpty(etAllergy.getText().toString())){
            showAlertDialog(this,"请选择过敏史!");
            return;
        }
        if(TextUtils.isEmpty(etDiagnosis.getText().toString())){
            showAlertDialog(this,"请选择临床诊断!");
            return;
        }
        // In 线下面诊 mode a scene photo must be uploaded first. The dialog's confirm starts the
        // camera, and after a successful "0009" upload handleReceiver calls editRecipe again with
        // scencePhotoImgUrl set.
        if(etDiagnodisModule.getText().toString().equals(ENums.EDiagnosisModule.线下面诊.toString())
                &&TextUtils.isEmpty(scencePhotoImgUrl)){
            ECAlertDialog.buildAlert(WestRecipeManageActivity.this,
                    "温馨提示：根据互联网禁止对首诊病人进行诊疗的规定，" +
                            "请在诊室里对面诊病人或本次面诊病历拍照上传平台！",
                    "确认拍照并继续编辑处方", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleTackPicture();
                        }
                    }).show();
            return;
        }
        // Created here so the request carries a list even before any drug was added.
        if(drugList==null){
            drugList=new ArrayList<>();
        }
        RecipeOperReqEntity entity=new RecipeOperReqEntity();
        entity.setRecipeId(recipeId);
        entity.setAllergy(etAllergy.getText().toString());
        entity.setDiagnosis(etDiagnosis.getText().toString());
        entity.setDoctorId(doctorId);
        entity.setDrugList(drugList);
        // The total from the last list rebuild; it stays 0 until drugs are loaded.
        entity.setMedicalExpense(totalMoney);
        String age=tvSex.getTag().toString();
        // Splits the tag, for example "35岁" into 35 and "岁"; this works only if the unit is one
        // trailing character.
        entity.setPatientAge(Integer.valueOf(age.substring(0,age.length()-1)));
        entity.setPatientAgeUnit(age.substring(age.length()-1));
        entity.setPatientId(patientId);
        entity.setPatientName(tvPatientName.getText().toString());
        entity.setPatientSex(selSex.equals(ENums.ESex.男.toString())?0:1);
        entity.setRecipeType(category);
        entity.setRelationship(selRelationShip);
        // The tag is an Integer index, from the dialog's choice or from the header's diagnosis
        // model.
        entity.setDiagnosisModule(Integer.parseInt(etDiagnodisModule.getTag().toString()));
        entity.setScencePhotoImgUrl(scencePhotoImgUrl);
        // Amount and usage are sent only once a header or an edit return has set the tags.
        if(category==ENums.ECategory.中医.ordinal()&&tvChCount.getTag()!=null){
            entity.setAmount(Integer.valueOf(tvChCount.getTag().toString()));
            entity.setUsage(tvChUsage.getTag().toString());
        }
        // The edited drugs come back under recipeEditRequest in onActivityResult.
        WestRecipeEditActivity.startWindow(this, GJsonUtil.objectToJson(entity), recipeEditRequest);
    }

    private void openAllergySelector() {
        // The selector's chosen text returns under allergyRequestCode and is put into etAllergy.
        SimpleDataActivity.startWindow(this, "0020", doctorId, allergyRequestCode);
    }

    private void openDiagnosisSelector() {
        // Also passes the category as a string; the choice returns under diagnosisRequestCode.
        SimpleDataActivity.startWindow(this, "0023", doctorId,""+category, diagnosisRequestCode);
    }

    /**
     * The array order sets the stored integer: index 0 is 线下面诊 and index 1 is 线上复诊, as
     * initWidgetAciotns and editRecipe expect.
     */
    private String[] diagnosisModuleArray =new String[]{ENums.EDiagnosisModule.线下面诊.toString(),ENums.EDiagnosisModule.线上复诊.toString()};
    private void openDiagnosisModuleSelector() {
        new AlertDialog.Builder(this).setTitle("状态选择")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(diagnosisModuleArray, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the index as the tag, which editRecipe parses back into
                                // the request's diagnosis module.
                                etDiagnodisModule.setTag(which);
                                etDiagnodisModule.setText(diagnosisModuleArray[which]);
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton("取消", null)
                .show();
    }

    //region 开始处理拍照
    private void handleTackPicture(){
        // Without external storage it returns at once, and no camera or upload follows.
        if (!FileAccessor.isExistExternalStore()) return;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
        File mFile = FileAccessor.getTackPicFilePath();
        if (null != mFile) {
            Uri uriForFile = null;
            // 拍照的照片存储位置
            if (Build.VERSION.SDK_INT >= 24) {
                uriForFile = FileProvider.getUriForFile(DemoApplication.instance(),
                        DemoApplication.instance().getPackageName() + ".fileprovider", mFile);
            }else {
                uriForFile = Uri.fromFile(mFile);
            }
            if (null != uriForFile) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile); // 如果不设置EXTRA_OUTPUT getData()获取的是bitmap
            }
            // Remembered so onActivityResult can check the file and upload it; if no file is made,
            // the previous path stays.
            mFilePath = mFile.getAbsolutePath();
        }
        intent.putExtra("return-data",true);
        startActivityForResult(intent,REQUEST_CODE_TAKE_PICTURE);
    }

    private void uploadImg(String uriString) {
        showCommonProcessDialog();
        UploadImgReqEntity requestEntity = new UploadImgReqEntity();
        // Scales the photo down with the bounds 300 and 600 before Base64 encoding, which keeps
        // the request body small.
        String base64 = BitmapUtil.bitmapToBase64(GetImageUtils.getSmallBitmap(uriString,300,600));
        requestEntity.setPicBase64Str(base64);
        requestEntity.setPicType("png");
        requestEntity.setOptionType(7);
        requestEntity.setDoctorId(doctorId);
        // A successful reply deletes the local file, stores the reply as scencePhotoImgUrl and
        // calls editRecipe again.
        ReqThread.getInstance(this.getApplicationContext()).questQueue("0009", requestEntity);
    }
    private String mFilePath;
    private static final int REQUEST_CODE_TAKE_PICTURE = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                // The camera result code is ignored; the upload happens only when a file exists at
                // the remembered path.
                if(FileUtils.checkFile(mFilePath)){
                    uploadImg(mFilePath);
                }
                break;
            case allergyRequestCode:
                // SimpleDataActivity answers with its resCode when a value is chosen, with the
                // text in "resName".
                if (resultCode == SimpleDataActivity.resCode) {
                    String name = data.getStringExtra("resName");
                    etAllergy.setText(name);
                }
                break;
            case diagnosisRequestCode:
                if (resultCode == SimpleDataActivity.resCode) {
                    String name = data.getStringExtra("resName");
                    etDiagnosis.setText(name);
                }
                break;
            // Only WestRecipeEditActivity's result code counts; any other result leaves the list
            // unchanged.
            case recipeEditRequest:
                if(resultCode==WestRecipeEditActivity.resultCode){
                    String drugsJson=data.getStringExtra("drugsJson");
                    // An empty drug JSON returns early and keeps the previous list, total and
                    // buttons.
                    if(TextUtils.isEmpty(drugsJson))return;
                    drugList.clear();
                    //获取处方
                    List<RecipeOperDrugEntity> recipeOperDrugEntityList = GJsonUtil.jsonToList(drugsJson, new TypeToken<List<RecipeOperDrugEntity>>() {
                    }.getType());
                    List<Map<String,Object>> recipeList=new ArrayList<>();
                    totalMoney=0;
                    int count=1;
                    if(recipeOperDrugEntityList!=null&&recipeOperDrugEntityList.size()>0){
                        for (RecipeOperDrugEntity recipeOperDrugEntity:recipeOperDrugEntityList) {
                            drugList.add(recipeOperDrugEntity);
                            recipeList.add(getMap(count,recipeOperDrugEntity));
                            // The total sums amount × price over the lines; 2 × 12.5 plus 1 × 3
                            // gives 28.0.
                            totalMoney+=recipeOperDrugEntity.getAmount()*recipeOperDrugEntity.getPrice();
                            count++;
                        }
                    }
                    // 中医 totals are multiplied by the dose count, so 28.0 × 3 gives 84.0. An empty
                    // count becomes 0, which makes the total 0 and clears the label.
                    if(category==ENums.ECategory.中医.ordinal()){
                        String chCount = data.getStringExtra("chCount");
                        String usage = data.getStringExtra("chUsage");
                        tvChCount.setText(String.format("药剂数量：%s",chCount));
                        tvChCount.setTag(chCount);
                        tvChUsage.setText(String.format("用法用量：%s",usage));
                        tvChUsage.setTag(usage);
                        if(TextUtils.isEmpty(chCount)){
                            chCount="0";
                        }
                        totalMoney=totalMoney*Integer.valueOf(chCount);
                    }
                    lvData.add(recipeList);
                    // Only a positive total is shown; %s prints the double, so 84.0 shows as
                    // "84.0元".
                    if(totalMoney>0){
                        tvTotalMoney.setText(String.format("%s元",totalMoney));
                    }else{
                        tvTotalMoney.setText("");
                    }
                    // The edit screen's operFlag decides whether back() reports a change, and its
                    // record id replaces recipeId so later edits refer to that record.
                    needFresh=data.getBooleanExtra("operFlag",false);
                    recipeId=data.getStringExtra("recordId");
                    // After a returned edit, the buttons switch from edit to save-template and
                    // new.
                    btnSaveTemplate.setVisibility(View.VISIBLE);
                    btnEdit.setVisibility(View.GONE);
                    btnNew.setVisibility(View.VISIBLE);
                }
                break;
            case templateSaveRequest:
                if(resultCode==SetInfoUI.resultCode) {
                    // The name typed in SetInfoUI becomes the template name; the reply is handled
                    // in handleReceiver under "0035".
                    String name = data.getStringExtra(SetInfoUI.ResNameKey);
                    showCommonProcessDialog();        //保存模板
                    RecipeTemplateOperReqEntity saveEntity = new RecipeTemplateOperReqEntity();
                    saveEntity.setCategory(category);
                    saveEntity.setDoctorId(doctorId);
                    saveEntity.setDrugList(drugList);
                    saveEntity.setTemplateName(name);
                    if(category==ENums.ECategory.中医.ordinal()){
                        // Reads the tags written by the header or the last edit return; the
                        // save-click checks above required the labels to be filled.
                        saveEntity.setAmount(Integer.valueOf(tvChCount.getTag().toString()));
                        saveEntity.setUsage(tvChUsage.getTag().toString());
                    }
                    ReqThread.getInstance(this.getApplicationContext()).questQueue("0035", saveEntity);
                }
                break;
        }

    }
    //endregion

    private Map<String, Object> getMap(int count,RecipeOperDrugEntity model) {
        // The keys match the column names given to lvData.inital. "drugName" gets the line number,
        // so count 1 and name A give "1.A". "money" is the line's amount × price without the 中医
        // dose multiplier.
        Map<String, Object> map = new HashMap<>();
        map.put("drugName", count+"."+model.getDrugName());
        // Both spec and amount+unit go into the western "unit" column, as "spec x 2g" for amount 2
        // and unit g.
        map.put("unit",String.format("%s x %s", model.getSpec(),model.getAmount()+model.getUnit()));
        map.put("unitCount",model.getAmount()+model.getUnit());
        map.put("money", (model.getAmount())*model.getPrice());
        map.put("usage","用法用量："+model.getUsage());
        return map;
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // Only this action and the five listed request codes are handled, and each one dismisses
        // the progress dialog first.
        if("doctor.response.action.brocast".equals(intent.getAction())) {
            String requestCode = intent.getStringExtra("requestCode");
            Boolean status = intent.getBooleanExtra("requestStatus", false);
            String reponseJson = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");
            if (requestCode.equals("0047")||requestCode.equals("0037")
                    ||requestCode.equals("0035")||requestCode.equals("0039")
                    ||requestCode.equals("0009")){
                //处理响应正文
                dismissCommonPostingDialog();
                // A failed request shows the raw reply; a reply code other than "000" shows it
                // after a failure prefix.
                if (status) {
                    if (responseCode.equals("000")) {
                        if (requestCode.equals("0047")) {
                            // Loading the patient sets patientId, which editRecipe needs, and
                            // fills the header fields from the reply.
                            patientModel = GJsonUtil.jsonToBean(reponseJson, PatientInfoRespEntity.class);
                            patientId=patientModel.getPatientId();
                            setPatientText(patientModel);
                        } else if (requestCode.equals("0035")) {
                            ToastUtil.showMessage("模板保存成功");
                        }else if (requestCode.equals("0037")) {
                            ToastUtil.showMessage("处方操作成功");
                            // Clears the drugs and sets needFresh, so back() reports the change to
                            // the caller.
                            drugList.clear();
                            needFresh=true;
                            back();
                        }else if (requestCode.equals("0009")) {
                            FileUtils.delFile(mFilePath);
                            // The reply body itself is kept as the photo URL that editRecipe sends
                            // on.
                            scencePhotoImgUrl=reponseJson;
                            editRecipe();
                        }else if (requestCode.equals("0039")) {
                            if(drugList==null){
                                drugList=new ArrayList<>();
                            }
                            List<Map<String,Object>> recipeList=new ArrayList<>();
                            //获取处方
                            List<RecipeDetailRespEntity> recipeDetailRespEntityList = GJsonUtil.jsonToList(reponseJson, new TypeToken<List<RecipeDetailRespEntity>>() {
                            }.getType());
                            totalMoney=0;
                            int count=1;
                            if(recipeDetailRespEntityList!=null&&recipeDetailRespEntityList.size()>0){
                                for (RecipeDetailRespEntity recipeDetailRespEntity:recipeDetailRespEntityList) {
                                    // Each detail row is copied into a RecipeOperDrugEntity, so
                                    // later edit and template requests carry the same shape as an
                                    // edit return.
                                    RecipeOperDrugEntity operDrugEntity=new RecipeOperDrugEntity();
                                    operDrugEntity.setSpec(recipeDetailRespEntity.getSpec());
                                    operDrugEntity.setUsage(recipeDetailRespEntity.getUsage());
                                    operDrugEntity.setDrugId(recipeDetailRespEntity.getDrugId());
                                    operDrugEntity.setDrugName(recipeDetailRespEntity.getDrugName());
                                    operDrugEntity.setPrice(recipeDetailRespEntity.getPrice());
                                    operDrugEntity.setUnit(recipeDetailRespEntity.getUnit());
                                    operDrugEntity.setAmount(recipeDetailRespEntity.getAmount());
                                    drugList.add(operDrugEntity);
                                    totalMoney+=operDrugEntity.getAmount()*operDrugEntity.getPrice();

                                    recipeList.add(getMap(count,operDrugEntity));
                                    count++;
                                }
                            }
                            if(category==ENums.ECategory.中医.ordinal()){
                                // The dose count comes from the tag set from the header amount; an
                                // empty tag becomes 0, which makes the total 0.
                                String countstr=tvChCount.getTag().toString();
                                if(TextUtils.isEmpty(countstr)){
                                    countstr="0";
                                }
                                totalMoney=totalMoney*Integer.valueOf(countstr);
                            }
                            lvData.add(recipeList);
                            if(totalMoney>0){
                                tvTotalMoney.setText(String.format("%s元",totalMoney));
                            }else{
                                tvTotalMoney.setText("");
                            }
                        }
                    } else {
                        showAlertDialog(this, "请求失败:" + reponseJson);
                    }
                } else {
                    showAlertDialog(this, reponseJson);
                }
            }
        }
    }

    /**
     * Set only by a successful "0047" reply; null on the header-JSON path.
     */
    private PatientInfoRespEntity patientModel;//原始数据

    /**
     * Empty for a new prescription. It is set from the header or from the edit screen's "recordId"
     * and is sent with each edit request.
     */
    private String recipeId="";
    /**
     * Comes from the header's user id or from the "0047" reply; editRecipe stops while it is
     * empty.
     */
    private String patientId="";

    private void setPatientText(PatientInfoRespEntity patientInfoModel) {
        ENums.ESex esex=(patientInfoModel.getCurrentPatientSex()==0?ENums.ESex.男:ENums.ESex.女);
        selSex=esex.toString();
        String birthday = patientInfoModel.getCurrentPatientBirthday();
        tvPatientName.setText(patientInfoModel.getCurrentPatient());
        tvPatientName.setTag(patientInfoModel.getCurrentPatientId());
        etAllergy.setText(patientInfoModel.getCurrentPatientAllergy());
        // The computed age goes into both the text and the tag, and editRecipe splits the tag's
        // last character off as the unit.
        String age = AgeUtil.getAge(birthday);
        tvSex.setText(String.format("%s   %s",selSex,age));
        tvSex.setTag(age);
        selRelationShip=patientInfoModel.getCurrentRelationShip();
    }

    /**
     * Set by an edit return's operFlag or by a "0037" reply; it is read only in back().
     */
    private boolean needFresh=false;
    @Override
    protected void back() {
        // Without a change no result is set, so the caller keeps the default.
        if(needFresh) {
            setResult(resultCode);
        }
        super.back();
    }

    /**
     * Request codes for the edit screen and the template-name input, kept apart from 3, 19 and 20.
     */
    private final int recipeEditRequest=34;
    private final int templateSaveRequest=35;

    /**
     * The same strings as the map keys written in getMap and the column names given to
     * lvData.inital.
     */
    private final String drugNameKey="drugName";
    private final String specKey="unit";
    private final String unitCountKey="unitCount";
    private final String moneyKey="money";
    private final String usageKey="usage";
    /**
     * Rebuilt from zero on each list load or edit return, with the dose multiplier for 中医, and
     * sent as the medical expense.
     */
    private double totalMoney=0;

    /**
     * Comes from the header or from a "0009" reply; while it is empty, 线下面诊 mode blocks editRecipe
     * until a photo is uploaded.
     */
    private String scencePhotoImgUrl="";
}
