/*
 * Collects a doctor's basic profile for the second registration step, prefilling it from the
 * account JSON saved in SharedPreferences and sending it through ReqThread's request queue. Each
 * row opens a picker activity under its own request code, and onActivityResult writes the picked
 * display text into the row's TextView and the raw value or id into that view's tag. nextStep
 * later reads those tags to build the RegBasicInfoReqEntity. The avatar goes through permission
 * check, camera or gallery, crop, save to file and a base64 upload under "0009". Both requests
 * answer by broadcast to handleReceiver, which closes the progress dialog and either stores the
 * uploaded avatar URL or, after "0003" succeeds, moves on to step 3.
 */
package com.welledor.doctor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.DemoApplication;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.RegBasicInfoReqEntity;
import com.welledor.doctor.bean.request.UploadImgReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.common.base.CCPClearEditText;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.AgeUtil;
import com.welledor.doctor.common.utils.BitmapUtil;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.GetImageUtils;
import com.welledor.doctor.common.utils.ImageLoader;
import com.welledor.doctor.selcom.HospitalSelectorActivity;
import com.welledor.doctor.selcom.SetInfoUI;
import com.welledor.doctor.selcom.SimpleDataActivity;
import com.welledor.doctor.threadManage.ReqThread;
import com.welledor.doctor.utils.Utils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.File;
import java.io.IOException;

public class Register_step2Activity extends BaseComActivity implements View.OnClickListener {
    /**
     * Keys for the intent extras written by startWindow; only mobileKey is read back in this
     * class, in initWidgetAciotns.
     */
    private final static String completeFlagKey = "completeFlag";
    private final static String mobileKey = "mobile";
    TextView tvTitle;
    ImageView btnBack;
    Button btnConfirm;
    ImageView ivHeader;
    CCPClearEditText etName;
    RelativeLayout rlHeader;
    RelativeLayout rlSex;
    private TextView tvSex;
    RelativeLayout rlBirthday;
    private TextView tvBirthday;
    RelativeLayout rlJobTitle;
    private TextView tvJobTitle;
    RelativeLayout rlWorkUnit;
    private CCPClearEditText etWrokUnit;
    RelativeLayout rlDepart;
    private TextView tvDepart;
    RelativeLayout rlExpertCategory;
    private TextView tvExpertCategory;
    RelativeLayout rlIntroduce;
    private TextView tvIntroduce;
    RelativeLayout rlSkillDesc;
    private TextView tvSkillDesc;
    /**
     * Request codes that tell onActivityResult which picker returned; they share one switch with
     * GetImageUtils' camera, photo and crop codes, so each value must stay distinct from all of
     * those.
     */
    private final int sexRequest = 17;
    private final int ageRequest = 34;
    private final int introductRequest = 35;
    private final int skillDescRequest = 36;
    private final int jobtitleRequest = 37;
    private final int departRequest = 38;
    private final int expertCategoryRequest = 39;
    private final int workUnitRequest = 40;
    /**
     * Used as the prefix of the saved avatar file name; stays empty if the launching intent
     * carried no phone extra.
     */
    private String mobile = "";
    /**
     * Taken from the saved login record and sent with both the avatar upload and the profile
     * submit; stays empty when no record is saved.
     */
    private String doctorId = "";
    /**
     * Local path of the most recently cropped avatar file, read in handleReceiver to show the
     * image and, after a successful submit, to persist it.
     */
    private String touxiangpath;

    /**
     * Launches this screen, passing the completion flag and phone number as extras under the keys
     * above.
     */
    public static void startWindow(Activity context, boolean completeFlag, String phone) {
        Intent intent = new Intent(context, Register_step2Activity.class);
        intent.putExtra(completeFlagKey, completeFlag);
        intent.putExtra(mobileKey, phone);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        btnConfirm = getButton(R.id.btn_register2_confirm);
        rlHeader = getRelativeLayout(R.id.rl_register2_header);
        ivHeader = getImageView(R.id.iv_register2_header);
        etName = getCCPEditText(R.id.et_register2_name);
        rlSex = getRelativeLayout(R.id.in_register2_sex);
        rlBirthday = getRelativeLayout(R.id.in_register2_birthday);
        rlJobTitle = getRelativeLayout(R.id.in_register2_jobTitle);
        rlWorkUnit = getRelativeLayout(R.id.in_register2_workUnit);
        rlDepart = getRelativeLayout(R.id.in_register2_depart);
        rlExpertCategory = getRelativeLayout(R.id.in_register2_expertCategory);
        rlIntroduce = getRelativeLayout(R.id.in_register2_introduce);
        rlSkillDesc = getRelativeLayout(R.id.in_register2_skillDesc);

        tvTitle.setText("执业医师认证");
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        rlHeader.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlBirthday.setOnClickListener(this);
        rlJobTitle.setOnClickListener(this);
        rlDepart.setOnClickListener(this);
        rlExpertCategory.setOnClickListener(this);
        rlIntroduce.setOnClickListener(this);
        rlSkillDesc.setOnClickListener(this);
        rlWorkUnit.setOnClickListener(this);

        // Every row includes a shared layout with the same child ids, so each value and name view
        // must be looked up inside its own row container rather than from the activity.
        tvSex = rlSex.findViewById(R.id.tv_showlinebutton_value);
        TextView tvSexName = rlSex.findViewById(R.id.tv_showlinebutton_name);
        tvSexName.setText("性别");
        tvBirthday = rlBirthday.findViewById(R.id.tv_showlinebutton_value);
        TextView tvBirthdayName = rlBirthday.findViewById(R.id.tv_showlinebutton_name);
        tvBirthdayName.setText("年龄");
        tvJobTitle = rlJobTitle.findViewById(R.id.tv_showlinebutton_value);
        TextView tvJobTitleName = rlJobTitle.findViewById(R.id.tv_showlinebutton_name);
        tvJobTitleName.setText("职称");
        // The work-unit row uses the editable variant of the row layout, so it can be typed in
        // directly; tapping the row also opens the hospital selector, whose result replaces the
        // typed text.
        etWrokUnit = rlWorkUnit.findViewById(R.id.et_showeditlinenobutton_value);
        TextView tvWrokUnitName = rlWorkUnit.findViewById(R.id.tv_showeditlinenobutton_name);
        tvWrokUnitName.setText("工作单位");
        tvDepart = rlDepart.findViewById(R.id.tv_showlinebutton_value);
        TextView tvDepartName = rlDepart.findViewById(R.id.tv_showlinebutton_name);
        tvDepartName.setText("科室");
        tvExpertCategory = rlExpertCategory.findViewById(R.id.tv_showlinebutton_value);
        TextView tvExpertCategoryName = rlExpertCategory.findViewById(R.id.tv_showlinebutton_name);
        tvExpertCategoryName.setText("专家类别");
        tvIntroduce = rlIntroduce.findViewById(R.id.tv_showlinebutton_value);
        TextView tvIntroduceName = rlIntroduce.findViewById(R.id.tv_showlinebutton_name);
        tvIntroduceName.setText("个人简介");
        tvSkillDesc = rlSkillDesc.findViewById(R.id.tv_showlinebutton_value);
        TextView tvSkillDescName = rlSkillDesc.findViewById(R.id.tv_showlinebutton_name);
        tvSkillDescName.setText("个人擅长");
    }

    @Override
    protected void initWidgetAciotns() {
        mobile = getIntent().getStringExtra(mobileKey);
        // 从SharePreferences读取已保存的个人基本信息并回填
        SharedPreferences preferences = DemoApplication.instance().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        String infoModel = preferences.getString("per_account_model", "");
        // With no saved account every field stays blank and doctorId stays empty.
        if (TextUtils.isEmpty(infoModel)) {
            return;
        }
        LoginRespEntity loginInfo = GJsonUtil.jsonToBean(infoModel, LoginRespEntity.class);
        doctorId = loginInfo.getId();
        if (!TextUtils.isEmpty(loginInfo.getImgurl())) {
            ImageLoader.getInstance().displayCricleImage(mContext, loginInfo.getImgurl(), ivHeader);
            // The header tag holds the remote avatar URL that nextStep sends as headUrl; a
            // successful upload replaces it.
            rlHeader.setTag(loginInfo.getImgurl());
        }

        etName.setText(loginInfo.getUserName());
        // A sex value of 0 shows 男 and any other value shows 女; the raw int goes in the tag so
        // nextStep can parse it back.
        tvSex.setText(loginInfo.getSex() == 0 ? "男" : "女");
        tvSex.setTag(loginInfo.getSex());
        if (!TextUtils.isEmpty(loginInfo.getBirthday())) {
            // The row shows the age computed by AgeUtil, while the tag keeps the raw birthday
            // string that the picker reopens with and that nextStep sends, e.g. "1980-05-12"
            // becomes "19800512".
            tvBirthday.setText(AgeUtil.getAge(loginInfo.getBirthday()));
            tvBirthday.setTag(loginInfo.getBirthday());
        }
        tvJobTitle.setText(loginInfo.getJobtitle());
        // An id of 0 counts as unset and leaves the tag null, so validateInput rejects the job
        // title until one is picked.
        if (loginInfo.getJobtitleId() != 0) {
            tvJobTitle.setTag(loginInfo.getJobtitleId());
        }
        etWrokUnit.setText(loginInfo.getWorkUnit());
        tvDepart.setText(loginInfo.getDepartment());
        if (loginInfo.getDepartmentId() != 0) {
            tvDepart.setTag(loginInfo.getDepartmentId());
        }
        tvExpertCategory.setText(loginInfo.getExpertCategory());
        // With no tag, nextStep sends expert category id 0.
        if (loginInfo.getExpertCategoryId() != 0) {
            tvExpertCategory.setTag(loginInfo.getExpertCategoryId());
        }
        tvIntroduce.setText(loginInfo.getIntroduce());
        tvSkillDesc.setText(loginInfo.getSkillDesc());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for the response broadcast each time the screen resumes, so handleReceiver
        // gets the queued request results.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.btn_register2_confirm:
                nextStep();
                break;
            case R.id.rl_register2_header:
                // 需要先动态申请权限
                if (Utils.checkPermission(this)) {
                    GetImageUtils.showImagePickDialog(this, this, ivHeader, "选择头像");
                }
                break;
            case R.id.in_register2_sex:
                SetInfoUI.startWindow(this, SetInfoUI.typeSex, tvSex.getText().toString(), false, sexRequest);
                break;
            case R.id.in_register2_birthday:
                // Passes the raw birthday kept in the tag, not the displayed age, so the picker
                // opens on the stored date, or on an empty value if none is set.
                String birthday = tvBirthday.getTag()==null?"":tvBirthday.getTag().toString();
                SetInfoUI.startWindow(this, SetInfoUI.typeBirthday, birthday,  false, ageRequest);
                break;
            case R.id.in_register2_jobTitle:
                // Each list picker is chosen by a code string and returns its choice under the
                // "resName" and "resValue" extras read in onActivityResult.
                SimpleDataActivity.startWindow(this, "0005", "", jobtitleRequest);
                break;
            case R.id.in_register2_depart:
                SimpleDataActivity.startWindow(this, "0007", "0", departRequest);
                break;
            case R.id.in_register2_expertCategory:
                SimpleDataActivity.startWindow(this, "0008", "", expertCategoryRequest);
                break;
            case R.id.in_register2_workUnit:
                HospitalSelectorActivity.startWindow(this, workUnitRequest);
                break;
            case R.id.in_register2_introduce:
                SetInfoUI.startWindow(this, SetInfoUI.typeIntroduce, tvIntroduce.getText().toString(), false, introductRequest);
                break;
            case R.id.in_register2_skillDesc:
                SetInfoUI.startWindow(this, SetInfoUI.typeSkillDesc, tvSkillDesc.getText().toString(), false, skillDescRequest);
                break;
            default: break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The avatar dialog opens only if every entry in grantResults is granted; an empty results
        // array leaves granted true and also opens it.
        if (requestCode == Utils.PERMISSION_REQUEST_CODE) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                ToastUtil.toastLongMessage(getString(R.string.permission_tip));
                return;
            }
            GetImageUtils.showImagePickDialog(this, this, ivHeader, "选择头像");
        } else {
            // Other request codes go to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case sexRequest:
                // SetInfoUI results use SetInfoUI.resultCode, while SimpleDataActivity results
                // below use SimpleDataActivity.resCode. A cancelled picker leaves the field
                // unchanged.
                if (resultCode == SetInfoUI.resultCode) {
                    // The tag here becomes a String, while prefill stores an Integer; nextStep
                    // calls toString before Integer.valueOf, so both forms parse.
                    tvSex.setText(data.getStringExtra(SetInfoUI.ResNameKey));
                    tvSex.setTag(data.getStringExtra(SetInfoUI.ResValueKey));
                }
                break;
            case ageRequest:
                if (resultCode == SetInfoUI.resultCode) {
                    tvBirthday.setText(data.getStringExtra(SetInfoUI.ResNameKey));
                    tvBirthday.setTag(data.getStringExtra(SetInfoUI.ResValueKey));
                }
                break;
            case introductRequest:
                if (resultCode == SetInfoUI.resultCode) {
                    // Introduction and skill text are sent as plain text, so no tag is kept for
                    // them.
                    tvIntroduce.setText(data.getStringExtra(SetInfoUI.ResNameKey));
                }
                break;
            case skillDescRequest:
                if (resultCode == SetInfoUI.resultCode) {
                    tvSkillDesc.setText(data.getStringExtra(SetInfoUI.ResNameKey));
                }
                break;
            case jobtitleRequest:
                if (resultCode == SimpleDataActivity.resCode) {
                    tvJobTitle.setText(data.getStringExtra("resName"));
                    tvJobTitle.setTag(data.getStringExtra("resValue"));
                }
                break;
            case departRequest:
                if (resultCode == SimpleDataActivity.resCode) {
                    tvDepart.setText(data.getStringExtra("resName"));
                    tvDepart.setTag(data.getStringExtra("resValue"));
                }
                break;
            case expertCategoryRequest:
                if (resultCode == SimpleDataActivity.resCode) {
                    tvExpertCategory.setText(data.getStringExtra("resName"));
                    tvExpertCategory.setTag(data.getStringExtra("resValue"));
                }
                break;
            case workUnitRequest:
                if (resultCode == HospitalSelectorActivity.resultCode) {
                    // Only the hospital name is kept; no id is stored or sent for the work unit.
                    etWrokUnit.setText(data.getStringExtra(HospitalSelectorActivity.resNameKey));
                }
                break;
            case GetImageUtils.REQUEST_CAMERA:// 相机
                if (resultCode == Activity.RESULT_CANCELED) {
                    // 取消选择图片，删除等待写入图片的URI
                    GetImageUtils.deleteImageUri(this, GetImageUtils.imageUriFromCamera);
                } else {
                    // 拍照后裁剪
                    GetImageUtils.startPhotoZoom(this, GetImageUtils.imageUriFromCamera);
                }
                break;
            case GetImageUtils.REQUEST_PHOTO:// 手机相册
                if (resultCode == Activity.RESULT_CANCELED) {
                    break;
                }
                // The gallery URI goes straight to the same crop step as the camera photo, so both
                // paths end in REQUEST_CROP.
                GetImageUtils.startPhotoZoom(this, data.getData());
                break;
            case GetImageUtils.REQUEST_CROP:// 裁剪后结果
                if (resultCode == Activity.RESULT_CANCELED) {
                    break;
                }
                // The cropped bitmap comes back in the "data" extra; with no extras the method
                // returns before any file is saved.
                Bundle extras = data.getExtras();
                if (extras == null) {
                    return;
                }
                Bitmap mbitmap = extras.getParcelable("data");

                try {
                    // The file name is the phone number, then the current millis, then
                    // "touxiang.jpg"; with mobile "139" and millis 42 it is "13942touxiang.jpg".
                    touxiangpath = GetImageUtils.saveFile(this, mbitmap,mobile+System.currentTimeMillis()+"touxiang.jpg");
                    // The saved file is reloaded through getSmallBitmap with 100 by 100 bounds,
                    // and this reloaded bitmap, not the crop result, is what gets base64-encoded
                    // for upload.
                    Bitmap bitmap = GetImageUtils.getSmallBitmap(touxiangpath, 100, 100);
                    // 上传到服务器

                    if (touxiangpath == null) {
                        ToastUtil.showMessage("上传失败，请重新上传");
                        return;
                    }
                    // The dialog stays up until handleReceiver gets the "0009" broadcast.
                    showCommonProcessDialog();
                    UploadImgReqEntity reqEntity = new UploadImgReqEntity();
                    reqEntity.setPicBase64Str(
                            BitmapUtil.bitmapToBase64(bitmap)
                            );
                    reqEntity.setPicType("png");
                    reqEntity.setOptionType(1);
                    reqEntity.setDoctorId(doctorId);
                    ReqThread.getInstance(getApplicationContext()).questQueue(
                            "0009", reqEntity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default: break;
        }
    }

    /**
     * 下一步
     */
    private void nextStep() {
        // Stops with a toast from validateInput when a required field is missing, before any
        // dialog or request.
        if (!validateInput()) {
            return;
        }
        showCommonProcessDialog();
        // Either the URL from the saved account or the response of the latest avatar upload; empty
        // if neither exists.
        String headUrl = rlHeader.getTag() == null ? "" : rlHeader.getTag().toString();//用户头像

        RegBasicInfoReqEntity reqEntity = new RegBasicInfoReqEntity();
        reqEntity.setHeadUrl(headUrl);
        reqEntity.setBirthday(tvBirthday.getTag().toString().replace("-", ""));
        reqEntity.setCompleteFlag(0);
        reqEntity.setDoctorId(doctorId);
        // validateInput has already required non-null department and job title tags, and toString
        // works for both the Integer tag from prefill and the String tag from a picker.
        reqEntity.setDepartmentId(Integer.valueOf(tvDepart.getTag().toString()));
        // Expert category is optional, so a missing tag sends 0 instead of being parsed.
        reqEntity.setExpertCategoryId(tvExpertCategory.getTag() == null ? 0 : Integer.valueOf(tvExpertCategory.getTag().toString()));
        reqEntity.setIntroduce(tvIntroduce.getText().toString());
        reqEntity.setJobtitleId(Integer.valueOf(tvJobTitle.getTag().toString()));
        reqEntity.setName(etName.getText().toString());
        reqEntity.setSex(Integer.valueOf(tvSex.getTag().toString()));
        reqEntity.setSkillDesc(tvSkillDesc.getText().toString());
        reqEntity.setWorkUnit(etWrokUnit.getText().toString());
        // Queued under "0003"; the result comes back as a broadcast handled in handleReceiver,
        // which closes the dialog opened above.
        ReqThread.getInstance(getApplicationContext()).questQueue(
                "0003",
                reqEntity);

    }

    /**
     * 验证用户输入
     */
    private boolean validateInput() {
        // Checks run in screen order and the first failure toasts and returns false; expert
        // category, introduction and skills are not required.
        if (TextUtils.isEmpty(etName.getText().toString())) {
            ToastUtil.showMessage("请输入姓名!");
            return false;
        }

        if (TextUtils.isEmpty(tvSex.getText().toString())) {
            ToastUtil.showMessage("请选择性别!");
            return false;
        }

        if (TextUtils.isEmpty(tvBirthday.getText().toString())) {
            ToastUtil.showMessage("请选择年龄!");
            return false;
        }
        // Job title and department need both display text and a tag id, since nextStep parses the
        // tag as an integer.
        if (TextUtils.isEmpty(tvJobTitle.getText().toString()) || tvJobTitle.getTag() == null) {
            ToastUtil.showMessage("请选择职称!");
            return false;
        }
        if (TextUtils.isEmpty(etWrokUnit.getText().toString())) {
            ToastUtil.showMessage("请输入工作单位!");
            return false;
        }
        if (TextUtils.isEmpty(tvDepart.getText().toString()) || tvDepart.getTag() == null) {
            ToastUtil.showMessage("请选择科室!");
            return false;
        }
        return true;
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("doctor.response.action.brocast".equals(intent.getAction())) {
            // 获取请求结果
            String requestCode = intent.getStringExtra("requestCode");
            boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
            String responseJson = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");

            // Broadcasts for other request codes are ignored here and leave the progress dialog as
            // it is.
            if (!requestCode.equals("0009")
                    && !requestCode.equals("0003")) {
                return;
            }
            dismissCommonPostingDialog();

            // A transport-level failure shows the response text as it is in an alert.
            if (!requestStatus) {
                ECAlertDialog ecAlertDialog = ECAlertDialog.buildPositiveAlert(
                        Register_step2Activity.this, responseJson, null);
                ecAlertDialog.show();
                return;
            }
            // Any server code other than "000" counts as failure for both request codes, and the
            // message is prefixed with 上传失败.
            if(!responseCode.equals("000")){
                ECAlertDialog ecAlertDialog = ECAlertDialog.buildPositiveAlert(
                        Register_step2Activity.this, "上传失败:" + responseJson, null);
                ecAlertDialog.show();
                return;
            }
            if(requestCode.equals("0009")){
                // The upload response body becomes the avatar URL that the next submit sends,
                // while the view shows the local cropped file.
                rlHeader.setTag(responseJson);
                File file = new File(touxiangpath);
                ImageLoader.getInstance().displayCricleImage(this,file, ivHeader);
            } else if(requestCode.equals("0003")){
                ToastUtil.showMessage("操作成功");
                // The local avatar path is persisted only when an avatar was cropped on this
                // screen, then step 3 opens and this screen closes through back().
                if (!TextUtils.isEmpty(touxiangpath)){
                    //保存头像
                    setHeadPath(touxiangpath);
                }
                Register_step3Activity.startWindow(this);
                back();
            }
        }
    }

    private void setHeadPath(String path) {
        // Uses its own preferences file, separate from accountInfo, under the key "touxiangpath";
        // commit writes synchronously before the screen moves on.
        SharedPreferences preferences = DemoApplication.instance().getSharedPreferences("userHeadPath", Context.MODE_PRIVATE);
        //存入数据
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("touxiangpath", path);
        editor.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_step2;
    }
}
