/*
 * Runs the third registration step, where a doctor enters a certificate number and an ID card
 * number and supplies six document images: a signature, two certificate photos, an ID photo, and
 * the front and back of an ID card. Each image slot's TextView tag holds the URL of its uploaded
 * image, and initWidgetAciotns fills those tags from the saved login JSON. Tapping an image
 * records the slot in currentIndex, checks permission and opens a picker. onActivityResult scales
 * and Base64-encodes the chosen picture and queues it as request "0009". handleReceiver gets the
 * replies as broadcasts and uses currentIndex to store the returned URL. After the "0004" submit
 * queued by confirm succeeds, it opens the success screen.
 */
package com.welledor.doctor.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.DemoApplication;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.RegCertificateReqEntity;
import com.welledor.doctor.bean.request.UploadImgReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.common.base.CCPClearEditText;
import com.welledor.doctor.common.base.CommonPoPWindow;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.BitmapUtil;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.GetImageUtils;
import com.welledor.doctor.common.utils.ImageLoader;
import com.welledor.doctor.threadManage.ReqThread;
import com.welledor.doctor.utils.Utils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.IOException;

/**
 * 注册第三步：执业医师认证
 */
public class Register_step3Activity extends BaseComActivity implements View.OnClickListener {
    ImageView btnBack;
    TextView tvTitle;

    CCPClearEditText etCertificateNumber;//证件编号(校验)
    CCPClearEditText etIdCardNumber;//身份证号(校验)
    TextView tvSignature;//(手写签名)（显示或者选择）
    TextView tvCertificate;//(*医师资格证书照正面)（显示或者选择） 照的正面
    TextView tvCertificate2;//（*医师执业证书照反面)（显示或者选择）照的背面
    TextView tvCredential;//(*近期1寸白底正面免冠证件照)（显示或者选择）
    TextView tvIDCardFront;//(*身份证正面)（显示或者选择）
    TextView tvIDCardBack;//(*身份证背面)（显示或者选择）

    /**
     * Each ImageView shows the picked or previously uploaded image for its slot and opens a picker
     * when tapped, while its paired TextView opens the sample popup.
     */
    ImageView ivSignature;
    ImageView ivCertificate;
    ImageView ivCertificate2;
    ImageView ivCredential;
    ImageView ivIDCardFront;
    ImageView ivIDCardBack;
    Button btnConfirm;

    /**
     * Starts this step from the given activity with no extras, so all prefilled data comes from
     * shared preferences in initWidgetAciotns.
     */
    public static void startWindow(Activity activity) {
        Intent i = new Intent(activity, Register_step3Activity.class);
        activity.startActivity(i);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // All slot TextViews and ImageViews, plus the back and confirm buttons, share this
        // activity as click listener, so onClick must branch on the view id.
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        tvTitle =getTextView(R.id.toptitlebar_tv_title);

        etCertificateNumber = getCCPEditText(R.id.et_register3_certificateNumber);
        etIdCardNumber = getCCPEditText(R.id.et_register3_idCardNumber);
        tvSignature = getTextView(R.id.tv_register3_signature);
        tvCertificate = getTextView(R.id.tv_register3_certificate);
        tvCertificate2 = getTextView(R.id.tv_register3_certificate2);
        tvCredential = getTextView(R.id.tv_register3_credential);
        tvIDCardFront = getTextView(R.id.tv_register3_idcardFront);
        tvIDCardBack = getTextView(R.id.tv_register3_idcardBack);

        ivSignature = getImageView(R.id.iv_register3_signature);
        ivCertificate = getImageView(R.id.iv_register3_certificate);
        ivCertificate2 = getImageView(R.id.iv_register3_certificate2);
        ivCredential = getImageView(R.id.iv_register3_credential);
        ivIDCardFront = getImageView(R.id.iv_register3_idcardFront);
        ivIDCardBack = getImageView(R.id.iv_register3_idcardBack);

        btnConfirm = getButton(R.id.btn_register3_confirm);

        btnBack.setOnClickListener(this);
        tvTitle.setText("执业医师认证");
        tvSignature.setOnClickListener(this);
        ivSignature.setOnClickListener(this);
        tvCertificate.setOnClickListener(this);
        ivCertificate.setOnClickListener(this);
        tvCertificate2.setOnClickListener(this);
        ivCertificate2.setOnClickListener(this);
        tvCredential.setOnClickListener(this);
        ivCredential.setOnClickListener(this);
        tvIDCardFront.setOnClickListener(this);
        tvIDCardBack.setOnClickListener(this);
        ivIDCardFront.setOnClickListener(this);
        ivIDCardBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so that upload and submit results sent under this action reach
        // handleReceiver while the screen is shown.
        registerReceiver(new String[]{"doctor.response.action.brocast"});
    }

    @Override
    protected void initWidgetAciotns() {

        // With no saved account JSON the method returns early, leaving doctorId and mobile as "",
        // and those empty values are then sent in every upload and submit request.
        SharedPreferences preferences = DemoApplication.instance().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        String loginJsonString = preferences.getString("per_account_model", "");
        if(TextUtils.isEmpty(loginJsonString)){
            return;
        }

        LoginRespEntity loginModel = GJsonUtil.jsonToBean(loginJsonString, LoginRespEntity.class);
        doctorId = loginModel.getId();
        mobile = loginModel.getMobile();

        //绑定操作
        etCertificateNumber.setText(loginModel.getCertificateNumber());
        etIdCardNumber.setText(loginModel.getIdCard());
        // A slot's URL is shown and stored as its tag only when it is non-empty, so confirm
        // resends images uploaded earlier even if the user changes nothing, and a slot without one
        // keeps a null tag, which confirm sends as "".
        if(!TextUtils.isEmpty(loginModel.getSignatureImgUrl())){
            ImageLoader.getInstance().displayCricleImage(mContext,loginModel.getSignatureImgUrl(), ivSignature);
            tvSignature.setTag(loginModel.getSignatureImgUrl());
        }
        if(!TextUtils.isEmpty(loginModel.getCetificateImg1Url())){
            ImageLoader.getInstance().displayCricleImage(mContext,loginModel.getCetificateImg1Url(), ivCertificate);
            tvCertificate.setTag(loginModel.getCetificateImg1Url());
        }
        if(!TextUtils.isEmpty(loginModel.getCetificateImg2Url())){
            ImageLoader.getInstance().displayCricleImage(mContext,loginModel.getCetificateImg2Url(), ivCertificate2);
            tvCertificate2.setTag(loginModel.getCetificateImg2Url());
        }
        if(!TextUtils.isEmpty(loginModel.getIdCardImgFrontUrl())){
            ImageLoader.getInstance().displayCricleImage(mContext,loginModel.getIdCardImgFrontUrl(), ivIDCardFront);
            tvIDCardFront.setTag(loginModel.getIdCardImgFrontUrl());
        }
        if(!TextUtils.isEmpty(loginModel.getIdCardImgBackUrl())){
            ImageLoader.getInstance().displayCricleImage(mContext,loginModel.getIdCardImgBackUrl(), ivIDCardBack);
            tvIDCardBack.setTag(loginModel.getIdCardImgBackUrl());
        }
        if(!TextUtils.isEmpty(loginModel.getCredentialImgUrl())){
            ImageLoader.getInstance().displayCricleImage(mContext,loginModel.getCredentialImgUrl(), ivCredential);
            tvCredential.setTag(loginModel.getCredentialImgUrl());
        }

    }



    /**
     * Filled from the saved login in initWidgetAciotns. doctorId goes into every upload and submit
     * request, and mobile is handed back to step 2 by back().
     */
    private String doctorId = "";
    private String mobile = "";
    @Override
    public void onClick(View v) {

        // The branches come in pairs: a slot's TextView shows a sample of what to photograph, and
        // its ImageView starts picking a new image for that slot.
        int tempViewId = v.getId();
        if (tempViewId == R.id.btn_register3_confirm){
            confirm();
        } else if (tempViewId == R.id.toptitlebar_btn_back){
            back();

        } else if (tempViewId == R.id.tv_register3_signature){
            showSampleImage(ivSignature,signatureFlag);

        } else if (tempViewId == R.id.iv_register3_signature){
            // currentIndex is set before the permission check because, if permission has to be
            // requested, onRequestPermissionsResult reopens the dialog from it, and the later
            // upload and its reply are routed by it too.
            currentIndex = signatureFlag;
            if (Utils.checkPermission(this)) {
                // The signature slot uses showImagePickDialog, while the other five slots use
                // showImageSelectDialog.
                GetImageUtils.showImagePickDialog(this,this,ivSignature,"选择签名");
            }

        }  else if (tempViewId == R.id.tv_register3_certificate){
            showSampleImage(ivSignature,certificateFlag);

        }  else if (tempViewId == R.id.iv_register3_certificate){
            currentIndex = certificateFlag;
            if (Utils.checkPermission(this)) {
                GetImageUtils.showImageSelectDialog(this,this,ivSignature,"选择证书");
            }

        }  else if (tempViewId == R.id.tv_register3_certificate2){
            showSampleImage(ivSignature,certificateContentFlag);

        }   else if (tempViewId == R.id.iv_register3_certificate2){
            currentIndex = certificateContentFlag;
            if (Utils.checkPermission(this)) {
                GetImageUtils.showImageSelectDialog(this,this,ivSignature,"选择证书");
            }

        }   else if (tempViewId == R.id.tv_register3_credential){
            showSampleImage(ivCredential,credentialFlag);

        } else if (tempViewId == R.id.iv_register3_credential){
            currentIndex = credentialFlag;
            if (Utils.checkPermission(this)) {
                GetImageUtils.showImageSelectDialog(this,this,ivCredential,"选择证书");
            }

        } else if (tempViewId == R.id.tv_register3_idcardFront){
            showSampleImage(ivSignature,idcardFrontFlag);

        }  else if (tempViewId == R.id.iv_register3_idcardFront){
            currentIndex = idcardFrontFlag;
            if (Utils.checkPermission(this)) {
                GetImageUtils.showImageSelectDialog(this,this,ivSignature,"选择身份证");
            }

        }  else if (tempViewId == R.id.tv_register3_idcardBack){
            showSampleImage(ivSignature,idcardBackFlag);

        }   else if (tempViewId == R.id.iv_register3_idcardBack){
            currentIndex = idcardBackFlag;
            if (Utils.checkPermission(this)) {
                GetImageUtils.showImageSelectDialog(this,this,ivSignature,"选择身份证");
            }

        }

    }


    // 照片选择结果请求码
    private static final int onActivityResultCameraFlag=5001;
    /**
     * Request codes matched in onActivityResult. Camera (5001) and gallery (5002) results go to
     * cropping, 5003 delivers the cropped bitmap, 5004 delivers a picked Uri, and 5005 means a
     * file path is ready in GetImageUtils.mFilePath.
     */
    private static final int onActivityResultPhotoFlag=5002;
    private static final int onActivityResultPhotoCutFlag=5003;
    private static final int uploadImageResultFlag=5004;
    private static final int showImageZoomFlag=5005;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only this activity's own permission request is handled here; any other request code goes
        // to the base class.
        if (requestCode == Utils.PERMISSION_REQUEST_CODE) {
            boolean granted = true;
            // Every result must be granted. An empty grantResults array leaves granted true,
            // because the loop never runs.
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

            // Reopens the picker for the slot recorded in onClick. With currentIndex still -1, no
            // branch matches and nothing opens.
            if (currentIndex == signatureFlag) {
                GetImageUtils.showImagePickDialog(this,this,ivSignature,"选择签名");
            }else if (currentIndex == certificateFlag) {
                GetImageUtils.showImageSelectDialog(this,this,ivSignature,"选择证书");
            } else if (currentIndex == certificateContentFlag) {
                GetImageUtils.showImageSelectDialog(this,this,ivSignature,"选择证书");
            }else if (currentIndex == credentialFlag) {
                GetImageUtils.showImageSelectDialog(this,this,ivCredential,"选择证书");
            }else if (currentIndex == idcardFrontFlag) {
                GetImageUtils.showImageSelectDialog(this,this,ivSignature,"选择身份证");
            }else if (currentIndex == idcardBackFlag) {
                GetImageUtils.showImageSelectDialog(this,this,ivSignature,"选择身份证");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if("doctor.response.action.brocast".equals(intent.getAction())){
            String requestCode = intent.getStringExtra("requestCode");
            boolean isRequestSuccess = intent.getBooleanExtra("requestStatus", false);
            /**结果json串或者错误信息*/
            String responseData = intent.getStringExtra("responseJson");
            String responseCode = intent.getStringExtra("responseCode");
            // The progress dialog is dismissed before the status checks, so it closes on failures
            // as well as on success.
            dismissCommonPostingDialog();
            // When the request failed, responseData carries the error message and is shown as it
            // is.
            if (!isRequestSuccess) {
                ECAlertDialog d = ECAlertDialog.buildPositiveAlert(this, responseData,null);
                d.show();
                return;
            }
            // A reply whose response code is anything other than "000" counts as failed, and
            // responseData is shown after a failure prefix.
            if(!responseCode.equals("000")){
                ECAlertDialog d = ECAlertDialog.buildPositiveAlert(this, "上传失败:"+responseData,null);
                d.show();
                return;
            }

            // Upload reply: responseData is taken as the new image URL and stored on the slot
            // named by currentIndex, which is where confirm reads it. For example, with
            // currentIndex 4 the URL becomes tvIDCardFront's tag and is shown in ivIDCardFront.
            // currentIndex is never reset, so a reply always goes to the slot tapped last.
            if (requestCode.equals("0009")) {

                ImageView imageView = null;
                if (currentIndex == signatureFlag) {
                    tvSignature.setTag(responseData);
                    imageView = ivSignature;
                }else if (currentIndex == certificateFlag) {
                    tvCertificate.setTag(responseData);
                    imageView = ivCertificate;
                } else if (currentIndex == certificateContentFlag) {
                    tvCertificate2.setTag(responseData);
                    imageView = ivCertificate2;
                }else if (currentIndex == idcardFrontFlag) {
                    tvIDCardFront.setTag(responseData);
                    imageView = ivIDCardFront;
                }else if (currentIndex == idcardBackFlag) {
                    tvIDCardBack.setTag(responseData);
                    imageView = ivIDCardBack;
                }else if (currentIndex == credentialFlag) {
                    tvCredential.setTag(responseData);
                    imageView = ivCredential;
                }
                ImageLoader.getInstance().displayCricleImage(this,responseData,imageView);
                return;
            }

            // Submit reply: opens the success screen and then calls super.back() rather than this
            // class's back(), so step 2 is not reopened.
            if (requestCode.equals("0004")) {//执业医师注册
                RegisterSuccessActivity.startWindow(this);
                super.back();
                return;
            }

        }
    }

    @Override
    protected void back() {
        // Reopens step 2 with the saved mobile and a false flag, then lets the base class finish
        // the back handling. The title bar back button comes here.
        Register_step2Activity.startWindow(this,false,mobile);
        super.back();
    }

    /**
     * Slot ids stored in currentIndex and compared in onClick, onRequestPermissionsResult,
     * handleReceiver, onActivityResult, uploadImageRequest and showSampleImage, so they must stay
     * distinct.
     */
    private final int signatureFlag = 1;
    private final int certificateFlag = 2;//证书，医师资格证书
    private final int certificateContentFlag = 3;//证书，医师执业证书
    private final int idcardFrontFlag = 4;//身份证，正面
    private final int idcardBackFlag = 5;//身份证，反面
    private final int credentialFlag = 6;//证件照，用于性质

    /**
     * -1 means no slot has been tapped yet and matches none of the slot ids.
     */
    private int currentIndex = -1;
    /**
     * 照片
     */
    private void showSampleImage(View anchor, final int flag) {
        // The callback fills the popup's sample image and hint text for the given slot id. An id
        // that matches no branch leaves the layout's defaults.
        CommonPoPWindow popWindow = new CommonPoPWindow(this,new CommonPoPWindow.PopCallback() {
            @Override
            public View getPopWindowChildView(View contentView) {
                ImageView iv = contentView.findViewById(R.id.iv_imagesample_sample);
                TextView tv = contentView.findViewById(R.id.tv_imagesample_tip);
                if(flag==signatureFlag){
                    iv.setImageResource(R.drawable.signature_sample);
                    tv.setText("内容要清晰显示(签名)");
                }else if(flag==certificateFlag){
                    iv.setImageResource(R.drawable.certificate_sample);
                    tv.setText("内容要清晰显示(资格、编码)");
                }else if(flag==certificateContentFlag){
                    iv.setImageResource(R.drawable.certificate_content_sample);
                    tv.setText("内容要清晰显示(姓名)");
                }else if(flag==idcardFrontFlag){
                    iv.setImageResource(R.drawable.idcard_front_sample);
                    tv.setText("内容要清晰显示(姓名、住址)");
                }else if(flag==idcardBackFlag){
                    iv.setImageResource(R.drawable.idcard_back_sample);
                    tv.setText("内容要清晰显示(有效期)");
                }else if(flag==credentialFlag){
                    iv.setImageResource(R.drawable.certificate_sample);
                    tv.setText("内容要清晰显示(资格、编码)");
                }
                return null;
            }
        },R.layout.activity_image_sample);

        // The popup fills the screen and is placed centred vertically in the anchor's window, so
        // the choice of anchor view does not change its placement.
        popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.showAtLocation(anchor, Gravity.CENTER_VERTICAL, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // When cancelled, the camera case discards the output Uri held in GetImageUtils, and
        // gallery or crop cases stop. Other cancelled codes (5004, 5005) still go on to the switch
        // below.
        if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case onActivityResultCameraFlag: {
                    GetImageUtils.deleteImageUri(this, GetImageUtils.imageUriFromCamera);
                    return;
                }
                case onActivityResultPhotoFlag:
                case onActivityResultPhotoCutFlag: {
                    return;
                }
            }
        }

        switch (requestCode) {
            // A path left in GetImageUtils.mFilePath is uploaded directly; an empty one is
            // ignored.
            case showImageZoomFlag: {
                if (!TextUtils.isEmpty(GetImageUtils.mFilePath)) {
                    uploadImageRequest(GetImageUtils.mFilePath);
                }
                break;
            }
            case uploadImageResultFlag: {
                // A picker that returns no Intent is ignored without any message.
                if (data == null) {
                    return;
                }

                // Any exception while resolving the Uri, such as a document id that has no ':' or
                // is not numeric, is caught here and the upload is skipped with a message.
                try {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // The path can be null when the Uri cannot be resolved, and
                        // uploadImageRequest checks for that.
                        String filePath = getRealPathFromUri(mContext,selectedImage);
                        uploadImageRequest(filePath);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage("上传失败，请重新上传");
                }
                break;
            }
            case onActivityResultCameraFlag: {
                // The camera result is cropped from the Uri created before capture, while the
                // gallery result below crops the returned Uri.
                GetImageUtils.startPhotoZoom(this, GetImageUtils.imageUriFromCamera);
                break;
            }
            case onActivityResultPhotoFlag: {
                GetImageUtils.startPhotoZoom(this, data.getData());
                break;
            }
            case onActivityResultPhotoCutFlag: {
                // The cropped bitmap comes back in the "data" extra, and a result without extras
                // ends here.
                Bundle extras = data.getExtras();
                if (extras == null) {
                    return;
                }
                Bitmap bitmap = extras.getParcelable("data");
                try {
                    // A millisecond timestamp prefix gives each saved crop a new file name.
                    String fileName = System.currentTimeMillis() + "temp.jpg";
                    String srcPath = GetImageUtils.saveFile(this, bitmap, fileName);
                    // Crops are scaled to fit 100×100 before encoding, much smaller than the
                    // 600×700 bound used for file-based uploads.
                    Bitmap smallB = GetImageUtils.getSmallBitmap(srcPath, 100, 100);
                    if (TextUtils.isEmpty(srcPath)) {
                        ToastUtil.showMessage("上传失败，请重新上传");
                        return;
                    }
                    showCommonProcessDialog();
                    UploadImgReqEntity reqEntity = new UploadImgReqEntity();
                    reqEntity.setDoctorId(doctorId);
                    String base64Str = BitmapUtil.bitmapToBase64(smallB);
                    reqEntity.setPicBase64Str(base64Str);
                    // The type sent is always "png", whatever the source image was.
                    reqEntity.setPicType("png");
                    // Only the signature slot sets an option type on this crop path; other slots
                    // keep the entity's default.
                    if(currentIndex == signatureFlag){
                        reqEntity.setOptionType(2);//签名
                    }

                    // Queued under the same code as uploadImageRequest, so handleReceiver handles
                    // both kinds of upload the same way.
                    ReqThread.getInstance(getApplicationContext()).questQueue("0009", reqEntity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }



    // 图片上传
    private void uploadImageRequest(String srcPath) {

        // The picture is scaled to fit within 600×700 before Base64 encoding, which keeps the
        // request body smaller.
        Bitmap smallB = GetImageUtils.getSmallBitmap(srcPath, 600, 700);
        if (srcPath == null) {
            ToastUtil.showMessage("上传失败，请重新上传");
            return;
        }
        // Stays open until handleReceiver dismisses it when the reply broadcast arrives.
        showCommonProcessDialog();
        UploadImgReqEntity reqEntity = new UploadImgReqEntity();
        reqEntity.setDoctorId(doctorId);
        String base64Str = BitmapUtil.bitmapToBase64(smallB);
        reqEntity.setPicBase64Str(base64Str);
        reqEntity.setPicType("png");

        //证书，执业医师
        if(currentIndex == certificateFlag){
            // Slot ids map to option types one higher: certificate 2 → 3, certificate content 3 →
            // 4, ID front 4 → 5, ID back 5 → 6, credential 6 → 7. The signature slot sets none
            // here.
            reqEntity.setOptionType(3);
        }else if(currentIndex == certificateContentFlag){
            reqEntity.setOptionType(4);
        }else if(currentIndex == idcardFrontFlag){
            reqEntity.setOptionType(5);
        }else if(currentIndex == idcardBackFlag){
            reqEntity.setOptionType(6);
        }else if(currentIndex == credentialFlag){
            reqEntity.setOptionType(7);
        }

        // The reply comes back to handleReceiver under "0009", where responseData becomes the
        // slot's URL.
        ReqThread.getInstance(getApplicationContext()).questQueue("0009", reqEntity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_step3;
    }
//confirm button
    private void confirm() {
        // Stops before any request if validateInput rejects the form; being protected, it can be
        // overridden.
        if (!validateInput()) {
            return;
        }

        // Stays open until handleReceiver dismisses it on the "0004" reply.
        showCommonProcessDialog();
        RegCertificateReqEntity paramModel = new RegCertificateReqEntity();
        // Both numbers are sent as typed, without trimming.
        paramModel.setCertificateNumber(etCertificateNumber.getText().toString());
        paramModel.setIdCard(etIdCardNumber.getText().toString());
        // Each image URL is taken from its slot's tag. A null or empty tag is sent as "".
        paramModel.setCetificateImg1Url(tvCertificate.getTag() == null ? "" : tvCertificate.getTag().toString());
        // The certificate2 and signature slots also treat an empty tag string as missing, which
        // gives the same "" as the ternaries used for the other slots.
        if(tvCertificate2.getTag()!=null && !TextUtils.isEmpty(tvCertificate2.getTag().toString())){
            paramModel.setCetificateImg2Url(tvCertificate2.getTag().toString());
        }else{
            paramModel.setCetificateImg2Url("");
        }
        paramModel.setCredentialImgUrl(tvCredential.getTag() == null ? "" : tvCredential.getTag().toString());
        // completeFlag is always sent as 1 from this step.
        paramModel.setCompleteFlag(1);
        paramModel.setDoctorId(doctorId);
        paramModel.setIdCardImgFrontUrl(tvIDCardFront.getTag() == null ? "" : tvIDCardFront.getTag().toString());
        paramModel.setIdCardImgBackUrl(tvIDCardBack.getTag() == null ? "" : tvIDCardBack.getTag().toString());
        if(tvSignature.getTag()!=null && !TextUtils.isEmpty(tvSignature.getTag().toString())) {
            paramModel.setSignatureImgUrl(tvSignature.getTag().toString());
        }else{
            paramModel.setSignatureImgUrl("");
        }

        // A successful reply under "0004" opens the success screen in handleReceiver.
        ReqThread.getInstance(getApplicationContext()).questQueue("0004", paramModel);
    }

    /**
     * Returns true, so confirm always goes on to build and send the request.
     */
    protected boolean validateInput() {

        return true;
    }

    /**
     * 根据Uri获取图片绝对路径，解决Android4.4以上版本Uri转换
     * @param context
     * @param imageUri
     */
    public static String getRealPathFromUri(Context context, Uri imageUri)
    {
        // Document Uris appeared at API 19 (KitKat), so only newer devices need the document-id
        // handling.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return getRealPathFromUriAboveApi19(context, imageUri);
        }else{
            return getRealPathFromUriBelowAPI19(context, imageUri);
        }
    }

    /**
     * 适配api19以下(不包括api19),根据uri获取图片的绝对路径
     * @param context 上下文对象
     * @param uri 图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri)
    {
        // Before API 19, picked images come as content Uris whose _data column can be queried
        // directly.
        return getDataColumn(context, uri, null, null);
    }

    /**
     * 适配api19及以上,根据uri获取图片的绝对路径
     * @param context 上下文对象
     * @param uri 图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    @SuppressLint("NewApi")
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        // For a media document the id after ':' is looked up by _ID, so "image:42" becomes the
        // query _ID=42 on external images. A downloads document id must be numeric, because it is
        // appended to the public downloads Uri.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) { // MediaProvider
                // 使用':'分割
                String id = documentId.split(":")[1];

                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                filePath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                filePath = getDataColumn(context, contentUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是 content 类型的 Uri
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // 如果是 file 类型的 Uri,直接获取图片对应的路径
            filePath = uri.getPath();
        }
        // Stays null for document Uris from other providers and for schemes other than content or
        // file.
        return filePath;
    }

    /**
     * 获取数据库表中的 _data 列，返回 Uri 对应的文件路径
     * @return
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Queries only the _data column and reads it from the first row. A null cursor or no rows
        // gives null.
        String filePath = null;
        String column = "_data";
        String[] projection = {column};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws if the provider has no _data column, and the empty catch turns that into
                // a null path. The finally block closes the cursor on every path.
                int index = cursor.getColumnIndexOrThrow(column);
                filePath = cursor.getString(index);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }


    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     * 判断 Uri 是否 media 类型的文档
     */
    private static boolean isMediaDocument(Uri uri) {
        // Exact comparison with the media documents provider's authority; a null authority gives
        // false.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     * 判断 Uri 是否 downloads 类型的文档
     */
    private static boolean isDownloadsDocument(Uri uri) {
        // Exact comparison with the downloads documents provider's authority; a null authority
        // gives false.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
