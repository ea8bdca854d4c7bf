/*
 * Drives the app under Robolectric through registration steps 2 and 3, the hospital picker, the
 * 个人中心 tab, the update check, logging out and closing the account. Each test checks the outcome
 * both on screen and in the records of the local test server reached through server.state().
 * Screens are driven by tapping real views. Activities started for a result are answered through
 * answer, pick and handBack, and waitFor polls until background requests have landed. Image inputs
 * are solid-colour squares from picture, written as JPEG by pictureFile or encoded as PNG by
 * pngOf, so picture sizes can be checked after an upload or download.
 */
package com.welledor.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.response.LoginStatusRespEntity;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.FileAccessor;
import com.welledor.doctor.common.utils.GetImageUtils;
import com.welledor.doctor.login.PrivacyPolicyActivity;
import com.welledor.doctor.login.RegisterSuccessActivity;
import com.welledor.doctor.login.Register_step1Activity;
import com.welledor.doctor.login.Register_step2Activity;
import com.welledor.doctor.login.Register_step3Activity;
import com.welledor.doctor.login.ServerProtocalActivity;
import com.welledor.doctor.main.MainActivity;
import com.welledor.doctor.personcenter.RecipeQueryManageActivity;
import com.welledor.doctor.selcom.HospitalSelectorActivity;
import com.welledor.doctor.update.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Registration steps 2 and 3, the hospital picker, the 个人中心 tab, the update check and logging out. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAndMyTest extends AppTestBase {

    @Test
    public void newDoctorFillsTheProfileWithAvatarAndPickers() throws Exception {
        // step2Of runs the phone check for a number with no record yet and returns the profile
        // form that it opens.
        Register_step2Activity step2 = step2Of("13911110001");
        // 头像：相册选图，裁剪，上传
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        step2.findViewById(R.id.rl_register2_header).performClick();
        // Item 1 of the source dialog is the gallery, which must have started request 5002. The
        // chosen picture then goes to the crop screen, request 5003, whose result carries the
        // cropped bitmap in the "data" extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(step2, 5002, Uri.fromFile(pictureFile(picture(300, Color.RED))));
        answer(step2, 5003, new Intent().putExtra("data", picture(300, Color.RED)));
        View header = step2.findViewById(R.id.rl_register2_header);
        // The upload runs in the background, and the header row only gets its tag, the uploaded
        // URL checked below, once the upload returns.
        waitFor(() -> header.getTag() != null);
        assertTrue(((ImageView) step2.findViewById(R.id.iv_register2_header)).getDrawable() instanceof BitmapDrawable);

        // Each pick opens a picker screen, acts in it and hands its result back before the next
        // row is tapped.
        pick(step2, R.id.in_register2_sex, a -> a.findViewById(R.id.rl_setinfo_female).performClick());
        pick(step2, R.id.in_register2_birthday, a -> {
            ((DatePicker) a.findViewById(R.id.dp_setinfo_birthday)).updateDate(1985, 2, 20);
            a.findViewById(R.id.toptitlebar_btn_right).performClick();
        });
        pick(step2, R.id.in_register2_introduce, a -> save(a, "妇产科临床十年。"));
        pick(step2, R.id.in_register2_skillDesc, a -> save(a, "擅长妇科内分泌。"));
        // Row 3 of the title list is 主任医师, row 2 of the department list is 妇产科 and row 1 of the
        // expert list is 知名专家, as the asserts below and the stored record confirm.
        pick(step2, R.id.in_register2_jobTitle, a -> tapRow(a, R.id.lv_simpledata_data, 3));
        pick(step2, R.id.in_register2_depart, a -> tapRow(a, R.id.lv_simpledata_data, 2));
        pick(step2, R.id.in_register2_expertCategory, a -> tapRow(a, R.id.lv_simpledata_data, 1));
        ((EditText) step2.findViewById(R.id.et_register2_name)).setText("王芳");
        ((EditText) step2.findViewById(R.id.et_showeditlinenobutton_value)).setText("市第一人民医院");
        // A picker result lands in the tv_showlinebutton_value text of the row that opened it.
        assertEquals("女", text(step2.findViewById(R.id.in_register2_sex), R.id.tv_showlinebutton_value));
        assertEquals("主任医师", text(step2.findViewById(R.id.in_register2_jobTitle), R.id.tv_showlinebutton_value));
        assertEquals("知名专家", text(step2.findViewById(R.id.in_register2_expertCategory), R.id.tv_showlinebutton_value));

        // Confirming finishes step 2 and starts step 3 once the profile has been saved on the
        // server.
        step2.findViewById(R.id.btn_register2_confirm).performClick();
        waitFor(step2::isFinishing);
        assertTrue(next(step2) instanceof Register_step3Activity);
        JsonObject doctor = server.state().find("doctors", "mobile", "13911110001");
        assertEquals("王芳", doctor.get("userName").getAsString());
        // Choosing 女 is stored as sex 1.
        assertEquals(1, doctor.get("sex").getAsInt());
        assertEquals("1985-03-20", doctor.get("birthday").getAsString());
        assertEquals("主任医师", doctor.get("jobtitle").getAsString());
        assertEquals("妇产科", doctor.get("department").getAsString());
        assertEquals("知名专家", doctor.get("expertCategory").getAsString());
        // The typed hospital name 市第一人民医院 is stored as workUnitId 1.
        assertEquals(1, doctor.get("workUnitId").getAsInt());
        assertEquals("妇产科临床十年。", doctor.get("introduce").getAsString());
        assertEquals("擅长妇科内分泌。", doctor.get("skillDesc").getAsString());
        String headUrl = doctor.get("imgurl").getAsString();
        assertEquals(header.getTag(), headUrl);
        // 上传的是裁剪图按 100x100 缩小后的 PNG
        byte[] png = server.state().file(headUrl.substring(headUrl.lastIndexOf('/') + 1));
        // The stored bytes are decoded to check the width of the header picture, which was cropped
        // from a 300-pixel square.
        assertEquals(150, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void certificatesAreUploadedAuditedAndTheNextStartOpensTheMainScreen() throws Exception {
        // The seeded doctor is cloned as id 77 with auditStatus 0, so the new phone already has a
        // full profile and step 2 confirms without any input. profile is the very object added to
        // the list, so the asserts further down read it after the server has changed it.
        JsonObject profile = server.state().find("doctors", "mobile", DOCTOR).deepCopy();
        profile.addProperty("id", "77");
        profile.addProperty("mobile", "13911110002");
        profile.addProperty("auditStatus", 0);
        server.state().list("doctors").add(profile);
        Register_step2Activity step2 = step2Of("13911110002");
        step2.findViewById(R.id.btn_register2_confirm).performClick();
        waitFor(step2::isFinishing);
        Register_step3Activity step3 = (Register_step3Activity) next(step2);

        // Tapping the signature label shows a popup with a sample image and its tip. The popup is
        // dismissed before the uploads start.
        step3.findViewById(R.id.tv_register3_signature).performClick();
        PopupWindow sample = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sample.isShowing());
        assertEquals("内容要清晰显示(签名)", ((TextView) sample.getContentView().findViewById(R.id.tv_imagesample_tip)).getText().toString());
        sample.dismiss();

        // 签名：相册选图并裁剪；其余五项：拍照或相册选文件
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        step3.findViewById(R.id.iv_register3_signature).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(step3, 5002, Uri.fromFile(pictureFile(picture(300, Color.BLUE))));
        answer(step3, 5003, new Intent().putExtra("data", picture(300, Color.BLUE)));
        waitFor(() -> step3.findViewById(R.id.tv_register3_signature).getTag() != null);
        // slots and tags line up by index: the image view to tap, and the label that receives the
        // uploaded URL as its tag.
        int[] slots = {R.id.iv_register3_certificate, R.id.iv_register3_certificate2, R.id.iv_register3_idcardFront,
                R.id.iv_register3_idcardBack, R.id.iv_register3_credential};
        int[] tags = {R.id.tv_register3_certificate, R.id.tv_register3_certificate2, R.id.tv_register3_idcardFront,
                R.id.tv_register3_idcardBack, R.id.tv_register3_credential};
        for (int i = 0; i < slots.length; i++) {
            step3.findViewById(slots[i]).performClick();
            // Even indexes (certificate, ID front, credential) use the camera, item 0, which must
            // start request 5005. Odd indexes (certificate2, ID back) use the gallery, item 1,
            // which must start request 5004.
            if (i % 2 == 0) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                // Files.copy with no options throws if the target exists, so the camera path must
                // not hold a file yet.
                Files.copy(pictureFile(picture(800, Color.GREEN)).toPath(), new File(GetImageUtils.mFilePath).toPath());
                // The camera result is answered with null data because the picture already sits at
                // GetImageUtils.mFilePath.
                answer(step3, 5005, null);
            } else {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
                answer(step3, 5004, new Intent().setData(Uri.fromFile(pictureFile(picture(800, Color.GREEN)))));
            }
            View tag = step3.findViewById(tags[i]);
            // Each upload must finish before the next slot is tapped.
            waitFor(() -> tag.getTag() != null);
        }
        // 上传的 optionType：签名 2，资格证 3，执业证 4，身份证正反面 5、6，证件照 7（存为 <医生id>_<optionType>_<序号>.png）
        assertStored(step3.findViewById(R.id.tv_register3_signature).getTag(), "77_2_");
        // i + 3 maps indexes 0 to 4 onto optionTypes 3 to 7. For example, the back of the ID card
        // at index 3 must be stored under a name starting 77_6_.
        for (int i = 0; i < tags.length; i++) {
            assertStored(step3.findViewById(tags[i]).getTag(), "77_" + (i + 3) + "_");
        }

        ((EditText) step3.findViewById(R.id.et_register3_certificateNumber)).setText("110000000000077");
        ((EditText) step3.findViewById(R.id.et_register3_idCardNumber)).setText("110101198503200021");
        step3.findViewById(R.id.btn_register3_confirm).performClick();
        waitFor(step3::isFinishing);
        assertTrue(next(step3) instanceof RegisterSuccessActivity);
        // Submitting step 3 moves the record to auditStatus 2.
        assertEquals(2, profile.get("auditStatus").getAsInt());
        assertEquals("110000000000077", profile.get("certificateNumber").getAsString());
        assertEquals(step3.findViewById(R.id.tv_register3_signature).getTag(), profile.get("signatureImgUrl").getAsString());
        // These are the server field names, in the same order as tags.
        String[] fields = {"cetificateImg1Url", "cetificateImg2Url", "idCardImgFrontUrl", "idCardImgBackUrl", "credentialImgUrl"};
        for (int i = 0; i < tags.length; i++) {
            assertEquals(step3.findViewById(tags[i]).getTag(), profile.get(fields[i]).getAsString());
        }

        // A new phone check made while the audit is pending reports status 2 and shows the waiting
        // alert.
        phoneCheck("13911110002");
        waitFor(() -> LoginStatusRespEntity.getInstance().getAuditStatus() == 2);
        waitFor(() -> "您的账号正在审核中，请耐心等候!".equals(alertMessage()));

        // After the admin call passes the audit, the check reports 3. A restart then goes from the
        // privacy screen, through the activity it starts, to the main screen.
        audit("13911110002", "pass");
        phoneCheck("13911110002");
        waitFor(() -> LoginStatusRespEntity.getInstance().getAuditStatus() == 3);
        Activity privacy = startApp();
        privacy.findViewById(R.id.tv_privacypolicy_agree).performClick();
        assertTrue(next(next(privacy)) instanceof MainActivity);
    }

    @Test
    public void hospitalPickerSearchesTheListAndFillsTheWorkUnit() {
        // The picker loads three hospitals. The search filters them: no rows for an unknown name,
        // and one row for 中山路.
        Register_step2Activity step2 = step2Of("13911110003");
        step2.findViewById(R.id.in_register2_workUnit).performClick();
        Activity picker = next(step2);
        ListView list = picker.findViewById(R.id.lv_hospitalselector_data);
        waitFor(() -> list.getCount() == 3);
        search(picker, "没有这家");
        assertEquals(0, list.getCount());
        search(picker, "中山路");
        assertEquals(1, list.getCount());
        tapRow(picker, R.id.lv_hospitalselector_data, 0);
        // Tapping the row finishes the picker with HospitalSelectorActivity.resultCode. handBack
        // delivers that result, and step 2 writes the hospital name into its editable work-unit
        // field.
        assertEquals(HospitalSelectorActivity.resultCode, shadowOf(picker).getResultCode());
        handBack(step2, picker);
        assertEquals("市中医医院", ((EditText) step2.findViewById(R.id.et_showeditlinenobutton_value)).getText().toString());
    }

    @Test
    public void myTabShowsTheDoctorQrCodeAndOpensItsPages() throws Exception {
        // Serves a 64-pixel avatar and points the seeded doctor's imgurl at it, so the header
        // picture can be told apart by its width.
        byte[] avatar = pngOf(picture(64, Color.MAGENTA));
        server.state().putFile("1_1_avatar.png", avatar);
        server.state().find("doctors", "mobile", DOCTOR).addProperty("imgurl", "http://127.0.0.1:" + server.port() + "/files/1_1_avatar.png");
        MainActivity main = startAsDoctor();
        main.findViewById(R.id.tv_main_my).performClick();
        assertEquals("李明", ((TextView) main.findViewById(R.id.tv_my_name)).getText().toString());
        assertEquals(DOCTOR, ((TextView) main.findViewById(R.id.tv_my_phone)).getText().toString());
        ImageView header = main.findViewById(R.id.iv_my_header);
        // The avatar is downloaded in the background, so the test polls until a 64-pixel bitmap is
        // shown.
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 64);

        main.findViewById(R.id.tv_fragment_my2DCode).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.dismiss();
        // The QR image view is read after dismissing, since the content view keeps its drawable.
        assertTrue(((ImageView) popup.getContentView().findViewById(R.id.iv_hospitalinfoimg_img)).getDrawable() instanceof BitmapDrawable);
        // 二维码图片缓存为 <医生id>_scence_qr.jpg，在图片目录，不能建目录时在应用目录（GetImageUtils.saveFile）
        File cached = new File(FileAccessor.IMESSAGE_IMAGE, "1_scence_qr.jpg");
        if (!cached.isFile()) {
            cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1_scence_qr.jpg");
        }
        // Reads the cached JPEG back on the JVM and decodes it with ZXing to check the card URL it
        // encodes.
        assertEquals("http://card.example/doctor/1", decodeQr(cached));

        main.findViewById(R.id.tv_fragment_sampling_guide).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the click
        // just made. The null further down means the sample-confirm row started nothing.
        assertEquals("http://docs.example/official/宫筛采样指南.html", shadowOf(main).getNextStartedActivity().getData().toString());
        main.findViewById(R.id.tv_fragment_oper_video).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://docs.example/official/医生APP操作视频.html", video.getData().toString());
        main.findViewById(R.id.tv_my_agree1).performClick();
        Intent agreement = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerProtocalActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://docs.example/protocal/doc.html", agreement.getStringExtra("url"));
        main.findViewById(R.id.tv_my_argee2).performClick();
        assertEquals("http://docs.example/protocal/privacyPolicy.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        main.findViewById(R.id.tv_fragment_sampleConfirm).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // 处方单两行按打开的类别标注
        TextView chineseRow = main.findViewById(R.id.tv_fragment_westRecipe);
        // The row with id tv_fragment_westRecipe carries the 中医 label. It opens
        // RecipeQueryManageActivity with the 中医 ordinal as the "category" extra, and -1 is the
        // default when the extra is absent.
        assertEquals("我的中医处方单", chineseRow.getText().toString());
        chineseRow.performClick();
        Intent recipes = shadowOf(main).getNextStartedActivity();
        assertEquals(RecipeQueryManageActivity.class.getName(), recipes.getComponent().getClassName());
        assertEquals(ENums.ECategory.中医.ordinal(), recipes.getIntExtra("category", -1));
    }

    @Test
    public void updateCheckDownloadsChecksUnzipsAndOffersTheInstall() throws Exception {
        // 1.14 counts as newer than the installed build, while 1.13 does not (see the last test).
        server.state().setPublishedVersion("yjz_doctor", "1.14");
        MainActivity main = startAsDoctor();
        main.findViewById(R.id.tv_main_my).performClick();
        main.findViewById(R.id.tv_fragment_checkUpdate).performClick();
        waitFor(() -> "发现新版本，是否现在下载更新？".equals(alertMessage()));
        // There are two confirmations: the first starts the download, the second starts the
        // install.
        confirmAlert();
        waitFor(() -> "新版本下载完成，是否现在安装？".equals(alertMessage()));
        confirmAlert();

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI comes from the app's FileProvider authority rather than a file path.
        assertEquals("com.welledor.doctor.fileprovider", install.getData().getAuthority());
        // The unpacked apk's path is kept in preferences. The default "" gives an empty name,
        // which fails the next assert.
        File apk = new File(ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_UPGRADE_APK_NAME.getId(), ""));
        assertEquals("yjz_doctor_1.14.apk", apk.getName());
        assertEquals("placeholder package of yjz_doctor 1.14\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // The downloaded zip is removed once the apk is unpacked.
        assertFalse(new File(apk.getParent(), "yjz_doctor_1.14.zip").exists());
    }

    @Test
    public void updateCheckEndsOnAVersionItCannotReadAndOnAPackageItCannotUnpack() {
        // A three-part version is not offered as an update. The check simply ends, which waitFor
        // sees as getCurrentState turning false.
        server.state().setPublishedVersion("yjz_doctor", "1.14.1");
        MainActivity main = startAsDoctor();
        main.findViewById(R.id.tv_main_my).performClick();
        main.findViewById(R.id.tv_fragment_checkUpdate).performClick();
        waitFor(() -> !UpdateManager.getInstance(main).getCurrentState());

        // 解包的去处已有同名的文件夹：下载后解不开，进度框关掉并说更新失败
        server.state().setPublishedVersion("yjz_doctor", "1.14");
        // A directory with the apk's name blocks unpacking. mkdirs returns true only if it created
        // the directory, so it must not exist beforehand.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "yjz_doctor_1.14.apk").mkdirs());
        main.findViewById(R.id.tv_fragment_checkUpdate).performClick();
        waitFor(() -> "发现新版本，是否现在下载更新？".equals(alertMessage()));
        confirmAlert();
        waitFor(() -> "更新失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateCheckAfterLoggingInAgainShowsOnTheNewMainScreen() {
        server.state().setPublishedVersion("yjz_doctor", "1.14");
        MainActivity first = startAsDoctor();
        first.findViewById(R.id.tv_main_my).performClick();
        first.findViewById(R.id.tv_fragment_checkUpdate).performClick();
        waitFor(() -> "发现新版本，是否现在下载更新？".equals(alertMessage()));
        // Declines the download, leaving the update check of the first screen unfinished.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        first.findViewById(R.id.tv_fragment_exitLogin).performClick();
        confirmAlert();
        // Destroys the first main screen so that a later alert can only belong to the new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first);

        MainActivity again = startAsDoctor();
        again.findViewById(R.id.tv_main_my).performClick();
        again.findViewById(R.id.tv_fragment_checkUpdate).performClick();
        // screenOf walks the alert's context back to its activity, which must be the new main
        // screen rather than the destroyed one.
        waitFor(() -> screenOf(ShadowAlertDialog.getLatestAlertDialog()) == again);
        assertEquals("发现新版本，是否现在下载更新？", alertMessage());
    }

    @Test
    public void logOutAndCloseAccountReturnToTheStart() {
        // Gives DOCTOR a served avatar, so a stale header on the next doctor's screen would be
        // visible.
        server.state().putFile("1_1_avatar.png", pngOf(picture(64, Color.MAGENTA)));
        server.state().find("doctors", "mobile", DOCTOR).addProperty("imgurl", "http://127.0.0.1:" + server.port() + "/files/1_1_avatar.png");
        JsonObject other = server.state().find("doctors", "mobile", DOCTOR).deepCopy();
        other.addProperty("id", "78");
        other.addProperty("mobile", "13911110005");
        other.addProperty("userName", "周七");
        // The second doctor has an empty imgurl.
        other.addProperty("imgurl", "");
        server.state().list("doctors").add(other);

        MainActivity main = startAsDoctor();
        main.findViewById(R.id.tv_main_my).performClick();
        main.findViewById(R.id.tv_fragment_exitLogin).performClick();
        // Logging out asks for confirmation first. Confirming finishes the main screen and clears
        // the saved login.
        assertEquals("确认要退出吗?", alertMessage());
        confirmAlert();
        assertTrue(main.isFinishing());
        assertReturnedToTheStart();

        // 另一位医生登录：显示他自己的姓名，没有头像时不沿用上一位的
        phoneCheck("13911110005");
        waitFor(() -> LoginStatusRespEntity.getInstance().getAuditStatus() == 3);
        // Privacy screen, then the activity it starts, then the main screen for the newly checked
        // doctor.
        MainActivity again = (MainActivity) next(next(startApp()));
        again.findViewById(R.id.tv_main_my).performClick();
        assertEquals("周七", ((TextView) again.findViewById(R.id.tv_my_name)).getText().toString());
        // getCreatedFromResId shows the header came from R.drawable.header_woman and not from the
        // previous doctor's bitmap.
        assertEquals(R.drawable.header_woman, shadowOf(((ImageView) again.findViewById(R.id.iv_my_header)).getDrawable()).getCreatedFromResId());
        // Closing the account uses its own warning text and ends the same way as logging out.
        again.findViewById(R.id.tv_my_unRegister).performClick();
        assertEquals("注销账号后，此账号相关的所有数据将会清空。是否继续操作?", alertMessage());
        confirmAlert();
        assertTrue(again.isFinishing());
        assertReturnedToTheStart();
    }

    @Test
    public void profileRefusesEmptyFieldsAndUpdateSaysWhenNothingIsNewer() {
        Register_step2Activity step2 = step2Of("13911110004");
        // An empty form stops at the name before any other field.
        step2.findViewById(R.id.btn_register2_confirm).performClick();
        assertEquals("请输入姓名!", ShadowToast.getTextOfLatestToast());
        ((EditText) step2.findViewById(R.id.et_register2_name)).setText("赵六");
        // 性别由保存的登录信息预填（0 为男），下一个必填项是年龄
        step2.findViewById(R.id.btn_register2_confirm).performClick();
        assertEquals("请选择年龄!", ShadowToast.getTextOfLatestToast());
        // Refused confirms send nothing, so userName stays empty on the server.
        assertEquals("", server.state().find("doctors", "mobile", "13911110004").get("userName").getAsString());
        // 保存的资料里有科室名而没有科室 id：要重新选科室
        JsonObject noDepartmentId = server.state().find("doctors", "mobile", DOCTOR).deepCopy();
        noDepartmentId.addProperty("id", "79");
        noDepartmentId.addProperty("mobile", "13911110006");
        noDepartmentId.addProperty("auditStatus", 0);
        // departmentId 0 leaves only the department name in the cloned profile.
        noDepartmentId.addProperty("departmentId", 0);
        server.state().list("doctors").add(noDepartmentId);
        Register_step2Activity again = step2Of("13911110006");
        again.findViewById(R.id.btn_register2_confirm).performClick();
        assertEquals("请选择科室!", ShadowToast.getTextOfLatestToast());

        server.state().setPublishedVersion("yjz_doctor", "1.13");
        MainActivity main = startAsDoctor();
        main.findViewById(R.id.tv_main_my).performClick();
        main.findViewById(R.id.tv_fragment_checkUpdate).performClick();
        // Publishing 1.13 produces the up-to-date toast instead of a download offer.
        waitFor(() -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(alertMessage().startsWith("发现新版本"));
    }

    // ---- helpers ----

    /** Phone check of a phone, then the profile screen it opens. */
    private static Register_step2Activity step2Of(String mobile) {
        // Waits for step 1 to finish, then takes the activity that step 1 started.
        Register_step1Activity step1 = phoneCheck(mobile);
        waitFor(step1::isFinishing);
        return (Register_step2Activity) next(step1);
    }

    /** Taps a row of the caller, acts in the picker it opens and hands the picker's result back. */
    private static void pick(Activity caller, int rowId, java.util.function.Consumer<Activity> act) {
        caller.findViewById(rowId).performClick();
        Activity picker = next(caller);
        act.accept(picker);
        // The picker is handed back only after act has run, so whatever result act produced
        // reaches the caller.
        handBack(caller, picker);
    }

    /** Answers the camera, gallery or crop screen that the caller started last. */
    private static void answer(Activity caller, int requestCode, Object data) {
        // Takes and removes the caller's next pending start-for-result, and checks that it carries
        // the expected request code.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // A Uri becomes the data of a new Intent, an Intent is passed as is, and null stays null
        // because the cast lets null through.
        Intent result = data instanceof Uri ? new Intent().setData((Uri) data) : (Intent) data;
        // Every answer is delivered as RESULT_OK.
        deliverResult(caller, started.intent, Activity.RESULT_OK, result);
    }

    /**
     * Types into the text-entry screen and taps its save button.
     */
    private static void save(Activity setInfo, String text) {
        ((EditText) setInfo.findViewById(R.id.et_setinfo_content)).setText(text);
        setInfo.findViewById(R.id.toptitlebar_btn_right).performClick();
    }

    /** Waits for the list's rows, then taps one. */
    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // getCount counts adapter items and getChildCount counts views already laid out. Both must
        // exceed position because row needs the view itself.
        waitFor(() -> list.getCount() > position && list.getChildCount() > position);
        row(list, position).performClick();
    }

    /** The activity a dialog was built on. */
    private static Activity screenOf(AlertDialog dialog) {
        Context context = dialog.getContext();
        // Activity is itself a ContextWrapper, so the loop stops at the first Activity rather than
        // at the first non-wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // The cast throws if the chain ends without an Activity.
        return (Activity) context;
    }

    private static void assertReturnedToTheStart() {
        // The default "x" makes the check pass only if the login entry is stored as an empty
        // string, not if it is absent.
        assertEquals("", ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), "x"));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), start.getComponent().getClassName());
        // CLEAR_TASK shows that the start screen replaces the whole task.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity privacy = start(start);
        // The relaunched start goes through privacy and the next screen to the phone check.
        assertTrue(next(next(privacy)) instanceof Register_step1Activity);
    }

    private static void assertStored(Object url, String namePrefix) {
        // Uses the last path segment, for example ".../files/77_2_1.png" gives 77_2_1.png. The
        // name doubles as the failure message.
        String name = url.toString().substring(url.toString().lastIndexOf('/') + 1);
        assertTrue(name, name.startsWith(namePrefix));
        assertNotNull(server.state().file(name));
    }

    /** The hospital's audit, the admin call the README names. */
    private static void audit(String mobile, String result) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/admin/audit").openConnection();
        // setDoOutput, followed by writing the body, makes HttpURLConnection send a POST.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("mobile=" + mobile + "&result=" + result).getBytes(StandardCharsets.UTF_8));
        }
        // The server must accept the audit with status 200.
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
    }

    private static Bitmap picture(int size, int color) {
        // eraseColor fills the whole square with the given colour.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static File pictureFile(Bitmap bitmap) throws IOException {
        // createTempFile gives a unique name in the cache directory. The file is then rewritten as
        // JPEG at quality 90, so its colours are close to, not equal to, the source.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static byte[] pngOf(Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // PNG is lossless, and Android ignores the quality value for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String decodeQr(File jpeg) throws Exception {
        BufferedImage image = ImageIO.read(jpeg);
        // getRGB packs ARGB ints row by row, using the image width as the scan size, as
        // RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        // decode throws if no QR code is found in the picture.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
