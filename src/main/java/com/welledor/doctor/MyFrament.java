/*
 * Builds the personal-center tab. It binds the rows and gives them sized icons, fills in the name,
 * phone and avatar, and sends each tapped row to an activity, a browser page, an update check or a
 * confirm dialog. initView must run before initWidgetActions and onResume, because both write into
 * the views it looks up. initWidgetActions parses the saved login JSON once and keeps the QR text
 * and doctor id in fields that showQRCode reads later. onResume takes name and avatar from the
 * UserInfo singleton each time the tab comes back, so values written there elsewhere show up
 * without parsing the login JSON again.
 */
package com.welledor.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.common.base.CommonPoPWindow;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.FileAccessor;
import com.welledor.doctor.common.utils.FileUtils;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.GetImageUtils;
import com.welledor.doctor.common.utils.ImageLoader;
import com.welledor.doctor.common.utils.UnitTransferUtil;
import com.welledor.doctor.login.ServerProtocalActivity;
import com.welledor.doctor.login.UserInfo;
import com.welledor.doctor.main.MainActivity;
import com.welledor.doctor.personcenter.InspectionQueryActivity;
import com.welledor.doctor.personcenter.MyIncomeActivity;
import com.welledor.doctor.personcenter.RecipeQueryManageActivity;
import com.welledor.doctor.update.UpdateManager;
import com.welledor.doctor.utils.Utils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import google.zxing.client.android.encode.QRCodeEncoder;

import java.io.File;
import java.io.IOException;

/**
 * Fragment--个人中心
 */
public class MyFrament extends LazyFrament implements View.OnClickListener {
    /**
     * Takes no Bundle; the fragment's data comes from stored preferences and the UserInfo
     * singleton, not from arguments.
     */
    public static MyFrament newInstance() {
        return new MyFrament();
    }

    /**
     * A plain cast of the host activity: it yields null once the fragment is detached, and it
     * throws ClassCastException if the host is not MainActivity.
     */
    private MainActivity getUI() {
        return (MainActivity) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    /**
     * Views filled by initView. Every one except the title, name and phone gets this fragment as
     * its click listener.
     */
    TextView tvTitle//标题栏;标题文本

            ,
            tvMyName//姓名
            ,
            tvMyPhone//号码

            ,
            tvWithawMoney//收益
            ,
            tvMy2DCode//我的二维码
            ,
            tvCheckItem//我的检验报告
            ,
            tvWestRecipe//我的西医处方单
            ,
            tvChineseRecipe//我的中医处方单
            ,
            tvSampleConfirm//样本确认
            ,
            tvSamplingGuide//样本采样指南
            ,
            tvOperVideo//操作视频

            , tvCheckUpdate//检测更新
            , tvExitLogin//退出登陆

            , tvAgree1//用户协议
            , tvAgree2//隐私政策
            , tvUnRegister//注销账号


    ;

    /**
     * Avatar view, drawn as a circle by ImageLoader in both initWidgetActions and onResume.
     */
    ImageView ivMyHeader;

    /**
     * Both lookups search rootView, so they only return views after the layout has been inflated
     * into it.
     */
    private TextView getTextView(int id) {
        return rootView.findViewById(id);
    }

    private ImageView getImageView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    protected void initView(Bundle bundle) {
        // Every view must be looked up here first, because the icon and listener calls below would
        // throw NullPointerException on an unset field.
        tvTitle = getTextView(R.id.toptitlebar_tv_title);

        ivMyHeader = getImageView(R.id.iv_my_header);
        tvMyName = getTextView(R.id.tv_my_name);
        tvMyPhone = getTextView(R.id.tv_my_phone);

        tvWithawMoney = getTextView(R.id.tv_fragmentmy_withawMoney);
        tvMy2DCode = getTextView(R.id.tv_fragment_my2DCode);
        tvCheckItem = getTextView(R.id.tv_fragment_checkItem);
        tvWestRecipe = getTextView(R.id.tv_fragment_westRecipe);
        tvChineseRecipe = getTextView(R.id.tv_fragment_chineseRecipe);
        tvSampleConfirm = getTextView(R.id.tv_fragment_sampleConfirm);
        tvSamplingGuide = getTextView(R.id.tv_fragment_sampling_guide);
        tvOperVideo = getTextView(R.id.tv_fragment_oper_video);
        tvCheckUpdate = getTextView(R.id.tv_fragment_checkUpdate);
        tvExitLogin = getTextView(R.id.tv_fragment_exitLogin);


        tvAgree1 = getTextView(R.id.tv_my_agree1);
        tvAgree2 = getTextView(R.id.tv_my_argee2);
        tvUnRegister = getTextView(R.id.tv_my_unRegister);

        // One arrow drawable is shared by six rows. Its bounds are set once to 10 by 15 dp
        // converted to pixels, because setCompoundDrawables draws with the bounds it is given
        // rather than the intrinsic size.
        Drawable imageRight = getResources().getDrawable(R.drawable.workbench_icon_go);
        imageRight.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 10), UnitTransferUtil.dip2px(getActivity(), 15));

        //我的二维码
        Drawable drawable2D = getResources().getDrawable(R.drawable.my_2dcode);
        // Each leading icon is 20 by 20 dp unless noted otherwise, converted per device density by
        // dip2px.
        drawable2D.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvMy2DCode.setCompoundDrawables(drawable2D, null, imageRight, null);

        //检验报告
        Drawable checkItem = getResources().getDrawable(R.drawable.check_report);
        checkItem.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvCheckItem.setCompoundDrawables(checkItem, null, imageRight, null);

        //中药处方单
        Drawable chineseRecipe = getResources().getDrawable(R.drawable.my_chinese_recipe);
        chineseRecipe.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvWestRecipe.setCompoundDrawables(chineseRecipe, null, imageRight, null);

        //西药处方单
        Drawable westRecipe = getResources().getDrawable(R.drawable.my_west_recipe);
        westRecipe.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvChineseRecipe.setCompoundDrawables(westRecipe, null, imageRight, null);

        // 系统设置
        Drawable setting = getResources().getDrawable(R.drawable.aboutme_icon_setting);
        setting.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvCheckUpdate.setCompoundDrawables(setting, null, imageRight, null);

        //退出登录
        Drawable exitLogin = getResources().getDrawable(R.drawable.exit_login);
        exitLogin.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvExitLogin.setCompoundDrawables(exitLogin, null, imageRight, null);

        //钱包
        Drawable wallet = getResources().getDrawable(R.drawable.wallat);
        // The wallet row gets a larger 30 dp icon and no trailing arrow, and so do the two rows
        // below it.
        wallet.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 30), UnitTransferUtil.dip2px(getActivity(), 30));
        tvWithawMoney.setCompoundDrawables(wallet, null, null, null);

        //样本采样指南
        Drawable samplingGuide = getResources().getDrawable(R.drawable.sampling_guide);
        samplingGuide.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 22), UnitTransferUtil.dip2px(getActivity(), 22));
        tvSamplingGuide.setCompoundDrawables(samplingGuide, null, null, null);

        //操作视频
        Drawable operVideo = getResources().getDrawable(R.drawable.oper_video);
        // These bounds are not square (22 wide by 15 high), so the video icon is drawn wider than
        // it is tall.
        operVideo.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 22), UnitTransferUtil.dip2px(getActivity(), 15));
        tvOperVideo.setCompoundDrawables(operVideo, null, null, null);


        // Thirteen rows are registered, and onClick has a case for each of these ids.
        tvWithawMoney.setOnClickListener(this);
        tvMy2DCode.setOnClickListener(this);
        tvCheckItem.setOnClickListener(this);
        tvWestRecipe.setOnClickListener(this);
        tvChineseRecipe.setOnClickListener(this);
        tvSampleConfirm.setOnClickListener(this);
        tvSamplingGuide.setOnClickListener(this);
        tvOperVideo.setOnClickListener(this);
        tvCheckUpdate.setOnClickListener(this);
        tvExitLogin.setOnClickListener(this);
        tvAgree1.setOnClickListener(this);
        tvAgree2.setOnClickListener(this);
        tvUnRegister.setOnClickListener(this);

        //标题
        tvTitle.setText("个人中心");
        // The phone row shows the user id held by UserInfo, not a field from the login record.
        tvMyPhone.setText(UserInfo.getInstance().getUserId());
    }

    /*专属二维码*/
    private String exclusiveQRCodeImgUrl = "", doctorId = "";

    @Override
    protected void initWidgetActions() {
        // The login response was stored as a JSON string in shared preferences and is turned back
        // into a LoginRespEntity here.
        String loginJson = ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), "");
        LoginRespEntity loginRespEntity = GJsonUtil.jsonToBean(loginJson, LoginRespEntity.class);
        exclusiveQRCodeImgUrl = loginRespEntity.getExclusiveQRCodeImgUrl();
        doctorId = loginRespEntity.getId();
        tvMyName.setText(loginRespEntity.getUserName());

        // The name is copied into UserInfo because onResume reads the name only from there.
        UserInfo.getInstance().setName(loginRespEntity.getUserName());
        // With no image URL, the bundled default icon is shown and UserInfo's avatar is left
        // untouched. Otherwise the URL is both displayed and stored, so the next onResume shows
        // the same picture.
        if (TextUtils.isEmpty(loginRespEntity.getImgurl())) {
            ImageLoader.getInstance().displayCricleImage(getActivity(), R.drawable.default_user_icon, ivMyHeader);
        } else {
            ImageLoader.getInstance().displayCricleImage(getActivity(), loginRespEntity.getImgurl(), ivMyHeader);
            UserInfo.getInstance().setAvatar(loginRespEntity.getImgurl());
        }
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the tab becomes visible again and repaints from UserInfo, which other
        // screens may have updated.
        tvMyName.setText(UserInfo.getInstance().getName());

        // Fallback order: UserInfo's avatar URL first, then the local picture file GetImageUtils
        // reports as existing, then a bundled image. That bundled image is different from the
        // default used in initWidgetActions.
        if (!TextUtils.isEmpty(UserInfo.getInstance().getAvatar())) {
            ImageLoader.getInstance().displayCricleImage(mContext, UserInfo.getInstance().getAvatar(), ivMyHeader);
        } else if (GetImageUtils.isFileExist()) {
            ImageLoader.getInstance().displayCricleImage(getActivity(), GetImageUtils.getPicFile(), ivMyHeader);
        } else {
            ImageLoader.getInstance().displayCricleImage(getActivity(), R.drawable.header_woman, ivMyHeader);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; every case matches an id registered in
        // initView.
        switch (v.getId()) {
            case R.id.tv_fragmentmy_withawMoney://收益
                MyIncomeActivity.startWindow(getUI());
                break;
            case R.id.tv_fragment_my2DCode://我的二维码
                // The QR image is written to and read from a file, so showQRCode runs only when
                // checkFilePermission returns true; otherwise this tap does nothing more here.
                if (Utils.checkFilePermission(getUI())) {
                    showQRCode();
                }

                break;
            case R.id.tv_fragment_checkItem://我的检验报告
                //科室协查检验单
                InspectionQueryActivity.startWindow(getActivity());
                break;

            case R.id.tv_fragment_westRecipe://我的西医处方单
                RecipeQueryManageActivity.startWindow(getUI(), ENums.ECategory.中医.ordinal(), "");
                break;
            case R.id.tv_fragment_chineseRecipe://我的中医处方单
                RecipeQueryManageActivity.startWindow(getUI(), ENums.ECategory.西医.ordinal(), "");
                break;
            case R.id.tv_fragment_sampleConfirm://样本确认

                break;
            case R.id.tv_fragment_sampling_guide://样本采样指南
                // The page opens in whichever app handles ACTION_VIEW for the URI. startActivity
                // throws ActivityNotFoundException if no app does.
                Uri samplingUri = Uri.parse("http://docs.example/official/宫筛采样指南.html");
                Intent samplingIntent = new Intent(Intent.ACTION_VIEW, samplingUri);
                startActivity(samplingIntent);
                break;
            case R.id.tv_fragment_oper_video://操作视频
                Uri videoUri = Uri.parse("http://docs.example/official/医生APP操作视频.html");
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, videoUri);
                startActivity(videoIntent);
                break;
            case R.id.tv_fragment_checkUpdate://检测版本更新
                // A true result from getCurrentState is taken to mean a check is already running.
                // A toast is shown and the method returns without starting a second check.
                if (UpdateManager.getInstance(getContext()).getCurrentState()) {
                    ToastUtil.showMessage("正在访问网络，请稍候!");
                    return;
                }
                // The tip flag is set before needUpdate is called, so it is already in place when
                // this user-started check runs.
                UpdateManager.getInstance(getContext()).setNewVersionTip(true);
                UpdateManager.getInstance(getContext()).needUpdate();

                break;
            case R.id.tv_fragment_exitLogin://退出登录
                exitLogin();
                break;

            case R.id.tv_my_agree1:
                //用户协议
                ServerProtocalActivity.startWindow(getUI(), "http://docs.example/protocal/doc.html");
                break;
            case R.id.tv_my_argee2:
                //隐私政策
                ServerProtocalActivity.startWindow(getUI(), "http://docs.example/protocal/privacyPolicy.html");
                break;
            case R.id.tv_my_unRegister:
                //注销账号
                unRegister();
                break;

        }
    }


    private void unRegister() {
        // The handler runs only when the confirm button is pressed. It then clears the auto-login
        // preference, calls BaseActivity.logout with the application instance and finishes the
        // host; any exception thrown in those steps is caught here.
        ECAlertDialog.buildAlert(getUI(), "注销账号后，此账号相关的所有数据将会清空。是否继续操作?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, "", true);
                    BaseActivity.logout(DemoApplication.instance());
                    //关掉当前的activity
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } catch (Exception e) {

                }
            }
        }).show();
    }


    /*显示二维码*/
    private void showQRCode() {
        /*
        专属二维码 :医生id_scence_qr.jpg
        */
        String fileName = doctorId + "_scence_qr.jpg";
        // The QR image is cached per doctor id. For example, doctor id 17 gives
        // IMESSAGE_IMAGE/17_scence_qr.jpg, and later taps reuse that file instead of encoding
        // again.
        String path = FileAccessor.IMESSAGE_IMAGE + "/" + fileName;
        if (!FileUtils.checkFile(path)) {
            //不存在从创建
            try {
                // When the file is missing, the QR is encoded from exclusiveQRCodeImgUrl and
                // saved, and path is replaced with the location that saveFile returns.
                Bitmap qrBtimap = getQrCode(exclusiveQRCodeImgUrl);
                path = GetImageUtils.saveFile(getActivity(), qrBtimap, fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A new local is needed because path is reassigned above and so cannot be captured by the
        // anonymous callback; file is effectively final.
        File file = new File(path);


        // The popup is built from hospital_info_img_view. The callback finds the image view in the
        // view it receives, loads the QR file into it at 400 by 400, and returns null.
        CommonPoPWindow popWindow = new CommonPoPWindow(getActivity(), new CommonPoPWindow.PopCallback() {
            @Override
            public View getPopWindowChildView(View view) {
                ImageView ivImage = view.findViewById(R.id.iv_hospitalinfoimg_img);
                ImageLoader.getInstance().displayImage(getContext(), file, ivImage, 400, 400);
                return null;
            }
        }, R.layout.hospital_info_img_view);

        // The popup covers the whole window in both directions.
        popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup uses the platform input-method animation and is anchored to the QR row with
        // zero offsets.
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.showAtLocation(tvMy2DCode, Gravity.CENTER_VERTICAL, 0, 0);
    }


    /*生成二维码*/
    private Bitmap getQrCode(String qrContent) {
        Bitmap qrBitmap = null;
        // 400 pixels matches the 400 by 400 size used when showQRCode displays the saved image.
        int qr_width = 400;
        try {
            // On WriterException the stack trace is printed and the method returns the initial
            // null.
            qrBitmap = QRCodeEncoder.encodeAsBitmap(qrContent, qr_width);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return qrBitmap;
    }


    /*退出登录*/
    private void exitLogin() {
        // Same confirm-then-logout steps as unRegister; only the dialog text differs.
        // SETTINGS_REGIST_AUTO is cleared before logout is called.
        ECAlertDialog.buildAlert(getUI(), "确认要退出吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, "", true);
                    BaseActivity.logout(DemoApplication.instance());
                    //关掉当前的activity
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } catch (Exception e) {

                }
            }
        }).show();
    }
}
