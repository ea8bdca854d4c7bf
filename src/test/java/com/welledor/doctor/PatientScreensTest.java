/*
 * Robolectric tests drive the doctor app's patient screens end to end through taps, then check
 * what the screens show and what `server.state()` holds afterwards. Each test starts from
 * `startAsDoctor()` and walks a chain of activities. It takes each started screen with `next` and
 * returns its result to the caller with `handBack`, so the steps must run in screen order. The
 * seeded records in `server.state()` are read by the screens a test visits, and some tests add
 * rows to them before or between steps. Private helpers at the end pick list rows, choose the
 * consultation mode, add a drug, find the newest prescription, drag a list and check image popups.
 */
package com.welledor.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welledor.doctor.bean.response.RecipeMainEntity;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.FileAccessor;
import com.welledor.doctor.main.MainActivity;
import com.welledor.doctor.personcenter.FamilyOfPatientActivity;
import com.welledor.doctor.personcenter.PatientInfoActivity;
import com.welledor.doctor.recipe.CurrentPatientInfoActivity;
import com.welledor.doctor.recipe.PatientMedicalRecordActivity;
import com.welledor.doctor.recipe.RecipeDrugEditActivity;
import com.welledor.doctor.recipe.WestRecipeEditActivity;
import com.welledor.doctor.recipe.WestRecipeManageActivity;
import com.welledor.doctor.selcom.HistoryRecipeDetailActivity;
import com.welledor.doctor.selcom.HistoryRecipeSelectorActivity;
import com.welledor.doctor.selcom.PatientFamilySelectorActivity;
import com.welledor.doctor.selcom.SetInfoUI;
import com.welledor.doctor.selcom.SimpleDataActivity;
import com.welledor.doctor.selcom.SysDrugSelectorActivity;
import com.welledor.doctor.workstation.AuditFailureRecipeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

/** Patient screens: prescribing, the family picker, failed prescriptions, the patient record and profile. */
@RunWith(RobolectricTestRunner.class)
public class PatientScreensTest extends AppTestBase {

    /** Seeded patients: 王芳 is her own current patient; 张伟 brings his son 张小明. */
    private static final String WANG_FANG = "13900000101";
    /**
     * Mobile number whose current patient is a family member, the son, so a prescription opened
     * with it is written for that member and records the relationship.
     */
    private static final String ZHANG_WEI = "13900000102";
    /**
     * Patient JSON handed straight to the selector and profile screens. Sex 0 is shown as 男, and
     * province and city are joined, e.g. 浙江省 + 杭州市 → 浙江省杭州市.
     */
    private static final String ZHANG_WEI_JSON =
            "{\"patientId\":\"102\",\"userName\":\"张伟\",\"sex\":0,\"birthday\":\"1978-11-02\","
                    + "\"mobile\":\"13900000102\",\"province\":\"浙江省\",\"city\":\"杭州市\"}";

    // ---------------- jobs ----------------

    @Test
    public void prescribeWesternWithScenePhotoThenSaveAsTemplate() throws Exception {
        // Reports external storage as mounted before the photo step, whose file path comes from
        // FileAccessor.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = startAsDoctor();
        WestRecipeManageActivity.startWindow(main, WANG_FANG, 0);
        Activity manage = next(main);
        // The patient name arrives asynchronously, so the test polls for it before reading the
        // prefilled allergy field.
        waitFor(() -> text(manage, R.id.tv_westrecipemanage_patientName).equals("王芳"));
        assertEquals("青霉素过敏", field(manage, R.id.in_westrecipemanage_allergy).getText().toString());

        // allergy and diagnosis from the doctor's lists
        manage.findViewById(R.id.in_westrecipemanage_allergy).performClick();
        // Replaces the prefilled allergy; the saved prescription later stores 无.
        pick(manage, "无");
        manage.findViewById(R.id.in_westrecipemanage_diagnosis).performClick();
        pick(manage, "高血压");
        assertEquals("高血压", field(manage, R.id.in_westrecipemanage_diagnosis).getText().toString());
        chooseMode(manage, 0); // 线下面诊: a scene photo first

        // With mode 0 the edit button first asks for a scene photo through an ECAlertDialog. Its
        // positive button starts the camera intent, and idling the main looper lets that start be
        // recorded.
        manage.findViewById(R.id.btn_westrecipemanage_edit).performClick();
        ECAlertDialog photoAlert = (ECAlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        photoAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(manage).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app covers the screen and writes its photo to the file the app named
        pause(manage);
        // The seed PNG is written to the path the app expects before the result is delivered,
        // because the result itself carries no data.
        File photo = FileAccessor.getTackPicFilePath();
        writePng(photo);
        // RESULT_OK with a null data intent means the app reads the file from disk. It then
        // removes the local file and opens the edit screen asynchronously, hence the wait for a
        // started activity.
        deliverResult(manage, camera, Activity.RESULT_OK, null);
        waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null);
        assertFalse(photo.exists());
        Activity edit = next(manage);
        assertTrue(edit instanceof WestRecipeEditActivity);

        // a drug from the search, its usage, an amount
        addDrug(edit, "硝苯", "口服，一次1片，一日2次", "2");
        assertEquals(1, listOf(edit, R.id.lv_westrecipeedit_data).getCount());

        // Saving finishes the edit screen; its result must be handed back before the manage screen
        // shows the total and drug list.
        edit.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(edit::isFinishing);
        assertEquals("处方保存成功", ShadowToast.getTextOfLatestToast());
        handBack(manage, edit);
        // Two units giving 50.0元 implies a unit price of 25.0, and the same figure is stored as
        // medicalExpense.
        assertEquals("50.0元", text(manage, R.id.tv_westrecipemanage_totalMoneyValue));
        assertEquals(1, listOf(manage, R.id.lv_westrecipemanage_data).getCount());
        // newest() picks the highest recipeId, so the prescription just saved is the one checked.
        JsonObject saved = newest();
        assertEquals("高血压", saved.get("diagnosis").getAsString());
        assertEquals("无", saved.get("allergy").getAsString());
        assertEquals(10, saved.get("status").getAsInt());
        assertEquals(50.0, saved.get("medicalExpense").getAsDouble(), 0.001);
        assertTrue(saved.get("scencePhotoImgUrl").getAsString().contains("/files/1_7_"));
        assertEquals("硝苯地平缓释片", saved.getAsJsonArray("drugs").get(0).getAsJsonObject().get("drugName").getAsString());

        // 保存为模板
        manage.findViewById(R.id.btn_westrecipemanage_saveTemplage).performClick();
        // The template name is typed on a SetInfoUI screen. Once its result returns to manage, the
        // template is saved with the drug list, amount 2 included.
        Activity name = next(manage);
        assertTrue(name instanceof SetInfoUI);
        ((EditText) name.findViewById(R.id.et_setinfo_content)).setText("高血压常用");
        name.findViewById(R.id.toptitlebar_btn_right).performClick();
        handBack(manage, name);
        // The toast follows an asynchronous save, so it is polled rather than read once.
        waitFor(() -> "模板保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject template = server.state().find("recipeTemplates", "templateName", "高血压常用");
        assertEquals(2, template.getAsJsonArray("drugList").get(0).getAsJsonObject().get("amount").getAsInt());
    }

    @Test
    public void prescribeChineseFromAPastPrescriptionAndChangeADrug() {
        MainActivity main = startAsDoctor();
        WestRecipeManageActivity.startWindow(main, ZHANG_WEI, 1);
        Activity manage = next(main);
        // the current patient is his son
        waitFor(() -> text(manage, R.id.tv_westrecipemanage_patientName).equals("张小明"));
        manage.findViewById(R.id.in_westrecipemanage_diagnosis).performClick();
        pick(manage, "脾胃虚弱");
        chooseMode(manage, 1); // 线上复诊: no photo
        manage.findViewById(R.id.btn_westrecipemanage_edit).performClick();
        Activity edit = next(manage);

        // 历史处方 → the 中医 prescription of this patient → 选择
        edit.findViewById(R.id.btn_westrecipeedit_history).performClick();
        Activity history = next(edit);
        assertTrue(history instanceof HistoryRecipeSelectorActivity);
        ListView past = listOf(history, R.id.lv_historyrecipeselector_data);
        // Only this patient's one earlier Chinese prescription is listed; its detail then shows
        // two herbs and 7 doses.
        waitFor(() -> past.getCount() == 1);
        row(past, 0).performClick();
        Activity detail = next(history);
        assertTrue(detail instanceof HistoryRecipeDetailActivity);
        waitFor(() -> listOf(detail, R.id.lv_historyrecipedetail_data).getCount() == 2);
        assertEquals("药剂数量：7", text(detail, R.id.tv_historyrecipedetail_chCount));
        detail.findViewById(R.id.toptitlebar_btn_right).performClick();
        // Results are handed back in reverse order of opening, detail to history, then history to
        // edit, so the choice reaches the edit screen.
        handBack(history, detail);
        handBack(edit, history);
        assertEquals(2, listOf(edit, R.id.lv_westrecipeedit_data).getCount());
        // The dose count sits inside the Chinese-medicine block of the edit screen, so the field
        // is looked up within that block.
        EditText doses = (EditText) edit.findViewById(R.id.lly_westrecipeedit_chinese).findViewById(R.id.et_showeditlinenobutton_value);
        assertEquals("7", doses.getText().toString());

        // 黄芪 15 → 20 克
        row(listOf(edit, R.id.lv_westrecipeedit_data), 0).findViewById(R.id.btn_list_item_recipeeditchinese_edit).performClick();
        Activity drug = next(edit);
        assertTrue(drug instanceof RecipeDrugEditActivity);
        field(drug, R.id.rl_recipedrugedit_count).setText("20");
        drug.findViewById(R.id.toptitlebar_btn_right).performClick();
        handBack(edit, drug);
        // The edited amount is shown with its unit: 20 → 20克.
        assertEquals("20克", text(row(listOf(edit, R.id.lv_westrecipeedit_data), 0), R.id.tv_list_item_recipeeditchinese_unitCount));

        edit.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(edit::isFinishing);
        handBack(manage, edit);
        // (20×0.3 + 10×0.5) × 7 剂
        assertEquals("77.0元", text(manage, R.id.tv_westrecipemanage_totalMoneyValue));
        JsonObject saved = newest();
        assertEquals("张小明", saved.get("patientName").getAsString());
        // A prescription for a family member stores both the member's name and the relationship to
        // the account holder.
        assertEquals("儿子", saved.get("relationship").getAsString());
        assertEquals(7, saved.get("amount").getAsInt());
        // 6.0 + 5.0 = 11.0 per dose, and ×7 gives 77.0, both on screen and as medicalExpense; the
        // first drug keeps the edited amount 20.
        assertEquals(77.0, saved.get("medicalExpense").getAsDouble(), 0.001);
        assertEquals(20, saved.getAsJsonArray("drugs").get(0).getAsJsonObject().get("amount").getAsInt());

        // 新增处方: the saved prescription now heads this patient's 历史处方
        manage.findViewById(R.id.toptitlebar_btn_right).performClick();
        Activity another = next(manage);
        another.findViewById(R.id.btn_westrecipeedit_history).performClick();
        ListView pastNow = listOf(next(another), R.id.lv_historyrecipeselector_data);
        // Two entries now, with the new save first; its date cell must equal the stored
        // createtime.
        waitFor(() -> pastNow.getCount() == 2);
        assertEquals("张小明", text(row(pastNow, 0), R.id.tv_list_item_historyrecipe_userName));
        assertEquals(saved.get("createtime").getAsString(), text(row(pastNow, 0), R.id.tv_list_item_historyrecipe_date));
    }

    @Test
    public void familySelectorAnswersTheMemberOrThePatient() {
        MainActivity main = startAsDoctor();
        PatientFamilySelectorActivity.startWindow(main, ZHANG_WEI_JSON, 7);
        Activity selector = next(main);
        // The header shows the account holder at once, but the member list loads later, so its
        // count is polled.
        assertEquals("张伟", text(selector, R.id.tv_patientfamilyselector_name));
        ListView family = listOf(selector, R.id.lv_patientfamilyselector_data);
        waitFor(() -> family.getCount() == 2);
        // Row 1 is the second member, the wife. Tapping it finishes the picker at once, with
        // resultCode and the member's id, name, relationship and allergy as extras.
        row(family, 1).performClick();
        assertTrue(selector.isFinishing());
        Intent chosen = shadowOf(selector).getResultIntent();
        assertEquals(PatientFamilySelectorActivity.resultCode, shadowOf(selector).getResultCode());
        assertEquals("202", chosen.getStringExtra(PatientFamilySelectorActivity.patientIdKey));
        assertEquals("李娟", chosen.getStringExtra(PatientFamilySelectorActivity.patientNameKey));
        assertEquals("妻子", chosen.getStringExtra(PatientFamilySelectorActivity.relationShipKey));
        assertEquals("海鲜过敏", chosen.getStringExtra(PatientFamilySelectorActivity.allergyKey));

        // A second run checks the other answer: tapping the account holder's own row returns
        // relationship 本人 and an id extra left empty.
        PatientFamilySelectorActivity.startWindow(main, ZHANG_WEI_JSON, 7);
        Activity again = next(main);
        again.findViewById(R.id.lly_patientfamilyselector_currentUser).performClick();
        assertEquals("本人", shadowOf(again).getResultIntent().getStringExtra(PatientFamilySelectorActivity.relationShipKey));
        assertEquals("", shadowOf(again).getResultIntent().getStringExtra(PatientFamilySelectorActivity.patientIdKey));
    }

    @Test
    public void failedPrescriptionIsChangedResubmittedAndLeavesTheList() {
        MainActivity main = startAsDoctor();
        // The workbench entry opens the failed-prescription list.
        main.findViewById(R.id.tv_workbench_auditFailureRecipe).performClick();
        Activity failed = next(main);
        assertTrue(failed instanceof AuditFailureRecipeActivity);
        ListView list = listOf(failed, R.id.lv_auditfailurerecipe_data);
        // The adapter also counts two positions that are not data, a header at position 0 and a
        // footer, so subtracting 2 leaves the failed prescriptions, of which one is seeded.
        waitFor(() -> list.getAdapter().getCount() - 2 == 1);
        View first = row(list, 0);
        assertEquals("张小明", text(first, R.id.tv_list_item_auditfailurerecipe_userName));
        assertEquals("儿童用药剂量偏大，请调整后重新提交", text(first, R.id.tv_list_item_auditfailurerecipe_reason));

        // Tapping a failed prescription reopens it on the manage screen. Its edit button reads
        // 修改处方, and its one drug totals 37.5元, which is 3 boxes at 12.5.
        first.performClick();
        Activity manage = next(failed);
        ListView drugs = listOf(manage, R.id.lv_westrecipemanage_data);
        waitFor(() -> drugs.getCount() == 1);
        assertEquals("37.5元", text(manage, R.id.tv_westrecipemanage_totalMoneyValue));
        assertEquals("修改处方", ((TextView) manage.findViewById(R.id.btn_westrecipemanage_edit)).getText().toString());

        // 修改处方: the photo is already there; 3 → 2 boxes
        manage.findViewById(R.id.btn_westrecipemanage_edit).performClick();
        Activity edit = next(manage);
        // No photo dialog appears on this path, so the edit screen is taken straight away.
        row(listOf(edit, R.id.lv_westrecipeedit_data), 0).findViewById(R.id.btn_list_item_recipeedit_edit).performClick();
        Activity drug = next(edit);
        field(drug, R.id.rl_recipedrugedit_count).setText("2");
        drug.findViewById(R.id.toptitlebar_btn_right).performClick();
        handBack(edit, drug);
        edit.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(edit::isFinishing);
        handBack(manage, edit);
        // Resubmission updates recipe 4 in place: 2 × 12.5 = 25.0. Its status now equals the value
        // a fresh save stores in the first test.
        JsonObject recipe = server.state().find("recipes", "recipeId", "4");
        assertEquals(10, recipe.get("status").getAsInt());
        assertEquals(25.0, recipe.get("medicalExpense").getAsDouble(), 0.001);

        // back with 51: the list reloads without it
        manage.findViewById(R.id.toptitlebar_btn_back).performClick();
        // Back sets WestRecipeManageActivity.resultCode. Once that result is handed back, the list
        // reloads without the resubmitted prescription.
        assertEquals(WestRecipeManageActivity.resultCode, shadowOf(manage).getResultCode());
        handBack(failed, manage);
        waitFor(() -> list.getAdapter().getCount() - 2 == 0);
    }

    @Test
    public void patientRecordShowsReportsAndHospitalRecordsWithTheirImages() {
        MainActivity main = startAsDoctor();
        WestRecipeManageActivity.startWindow(main, WANG_FANG, 0);
        Activity manage = next(main);
        waitFor(() -> text(manage, R.id.tv_westrecipemanage_patientName).equals("王芳"));
        // The view button opens CurrentPatientInfoActivity, whose report tab loads three rows.
        manage.findViewById(R.id.btn_westrecipemanage_view).performClick();
        Activity record = next(manage);
        assertTrue(record instanceof CurrentPatientInfoActivity);
        ListView reports = listOf(record, R.id.lv_fragmentpatientreport_data);
        waitFor(() -> reports.getCount() == 3);
        assertEquals("女", text(record.findViewById(R.id.rl_currentpatientinfo_sex), R.id.tv_showlinenobutton_value));
        assertEquals("本人", text(record.findViewById(R.id.rl_currentpatientinfo_relationShip), R.id.tv_showlinenobutton_value));
        // Row 2 is the last report; its view button opens the image popup, which assertImageShown
        // checks and closes.
        assertEquals("肝功能(2/2)", text(row(reports, 2), R.id.tv_list_item_patienthospitalinfo_name));
        assertEquals("2025-02-13 09:10", text(row(reports, 2), R.id.tv_list_item_patienthospitalinfo_time));
        row(reports, 2).findViewById(R.id.btn_list_item_patienthospitalinfo_view).performClick();
        assertImageShown();

        // Tapping the hospital tab moves the ViewPager to page 1. The visit list is read without
        // polling, so it must already be filled by then.
        record.findViewById(R.id.tv_currentpatientinfo_hospital).performClick();
        assertEquals(1, ((ViewPager) record.findViewById(R.id.vp_currentpatientinfo_page)).getCurrentItem());
        ListView visits = listOf(record, R.id.lv_fragmentpatienthospitalinfo_data);
        assertEquals(2, visits.getCount());
        assertEquals("血常规化验单", text(row(visits, 0), R.id.tv_list_item_patienthospitalinfo_name));

        // the record of a family member
        PatientMedicalRecordActivity.startWindow(manage, "102", "201", "儿子");
        Activity child = next(manage);
        // left and come back to twice, then its visits fail to load: one alert
        leaveAndReturn(child);
        leaveAndReturn(child);
        // After two returns to the screen, the failed load must still raise only one 网络异常 alert;
        // the filter counts matching ECAlertDialogs among all dialogs shown.
        offline(() -> child.findViewById(R.id.tv_patientmedicalrecord_hospital).performClick());
        long alerts = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ECAlertDialog
                && "网络异常".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
        assertEquals(1, alerts);
        // Switching to the report tab and back reloads the visits, now online, giving the one
        // pediatric record.
        child.findViewById(R.id.tv_patientmedicalrecord_report).performClick();
        child.findViewById(R.id.tv_patientmedicalrecord_hospital).performClick();
        ListView childVisits = listOf(child, R.id.lv_fragmentpatienthospitalinfo_data);
        waitFor(() -> childVisits.getCount() == 1);
        assertEquals("儿科门诊病历", text(row(childVisits, 0), R.id.tv_list_item_patienthospitalinfo_name));
        row(childVisits, 0).findViewById(R.id.btn_list_item_patienthospitalinfo_view).performClick();
        assertImageShown();
    }

    @Test
    public void patientProfileLeadsToTheFamilyAndTheirRecords() {
        MainActivity main = startAsDoctor();
        PatientInfoActivity.startWindow(main, ZHANG_WEI_JSON);
        Activity profile = next(main);
        assertEquals("男", text(profile.findViewById(R.id.rl_patientInfo_sex), R.id.tv_showlinenobutton_value));
        assertEquals("浙江省杭州市", text(profile.findViewById(R.id.rl_patientInfo_city), R.id.tv_showlinenobutton_value));
        // The family entry opens FamilyOfPatientActivity, which lists two members.
        profile.findViewById(R.id.rl_patientInfo_familyInfo).performClick();
        Activity family = next(profile);
        assertTrue(family instanceof FamilyOfPatientActivity);
        ListView members = listOf(family, R.id.lv_familyofpatient_familyData);
        waitFor(() -> members.getCount() == 2);
        assertEquals("张小明", text(row(members, 0), R.id.tv_list_item_patientfamilyselector_name));
        // Tapping a member loads that member's visits into a second list on the same screen.
        row(members, 0).performClick();
        ListView visits = listOf(family, R.id.lv_familyofpatient_hospitalData);
        waitFor(() -> visits.getCount() == 1);
        assertEquals("2025-03-05 10:00", text(row(visits, 0), R.id.tv_list_item_patienthospitalinfo_time));
        row(visits, 0).findViewById(R.id.btn_list_item_patienthospitalinfo_view).performClick();
        assertImageShown();
    }

    // ---------------- rules and mistakes ----------------

    @Test
    public void prescriptionMistakesAreRefused() {
        MainActivity main = startAsDoctor();
        WestRecipeManageActivity.startWindow(main, WANG_FANG, 0);
        Activity manage = next(main);
        waitFor(() -> text(manage, R.id.tv_westrecipemanage_patientName).equals("王芳"));
        // Mode 1 skips the photo dialog, so the first refusal is the missing diagnosis.
        chooseMode(manage, 1);
        // no diagnosis
        manage.findViewById(R.id.btn_westrecipemanage_edit).performClick();
        assertEquals("请选择临床诊断!", alertMessage());
        // The refusal starts no activity.
        assertEquals(null, shadowOf(manage).peekNextStartedActivity());

        manage.findViewById(R.id.in_westrecipemanage_diagnosis).performClick();
        pick(manage, "急性上呼吸道感染");
        manage.findViewById(R.id.btn_westrecipemanage_edit).performClick();
        Activity edit = next(manage);
        // an empty drug list
        int before = server.state().list("recipes").size();
        edit.findViewById(R.id.toptitlebar_btn_right).performClick();
        assertEquals("请录入处方信息!", alertMessage());
        // a prescription drug, then an OTC one
        addDrug(edit, "阿莫西林", "口服，一次1粒，一日3次", "1");
        assertEquals(1, listOf(edit, R.id.lv_westrecipeedit_data).getCount());
        addDrug(edit, "维生素C", "口服，一次1片，一日2次", "1");
        // A prescription drug and an OTC drug on one prescription are refused, and the second drug
        // is not added.
        assertEquals("处方药和非处方药不能开在同一张处方上，请分两张处方开具。", alertMessage());
        assertEquals(1, listOf(edit, R.id.lv_westrecipeedit_data).getCount());
        assertEquals(before, server.state().list("recipes").size());
    }

    @Test
    public void failedPrescriptionsArePagedAndRefreshed() {
        // the hospital rejected 24 more prescriptions (its audit is outside the app)
        for (int i = 0; i < 24; i++) {
            // Each copy is deep, so changing its id and name leaves the seeded recipe 4 untouched;
            // 24 copies plus the seed give 25 failures.
            JsonObject r = server.state().find("recipes", "recipeId", "4").deepCopy();
            r.addProperty("recipeId", String.valueOf(100 + i));
            r.addProperty("patientName", "患者" + i);
            server.state().list("recipes").add(r);
        }
        MainActivity main = startAsDoctor();
        main.findViewById(R.id.tv_workbench_auditFailureRecipe).performClick();
        Activity failed = next(main);
        ListView list = listOf(failed, R.id.lv_auditfailurerecipe_data);
        // Only the first page of 20 loads, which leaves 5 unloaded.
        waitFor(() -> list.getAdapter().getCount() - 2 == 20);

        // one more rejection, then pull down at the top of the list
        JsonObject r = server.state().find("recipes", "recipeId", "4").deepCopy();
        r.addProperty("recipeId", "200");
        r.addProperty("patientName", "新驳回");
        server.state().list("recipes").add(r);
        // The pull from the top reloads the first page: the newest rejection leads at position 1,
        // and the page stays at 20.
        pullDown(list);
        waitFor(() -> "新驳回".equals(((RecipeMainEntity) list.getItemAtPosition(1)).getPatientName()));
        assertEquals(20, list.getAdapter().getCount() - 2);

        // scroll to the end and tap 点击加载更多, first while the stand-in is out of reach: the last 6, then no more to load
        TextView footer = footer(list);
        assertEquals("点击加载更多", footer.getText().toString());
        // The failed load raises the 网络异常 alert and adds nothing. The next tap loads the remaining
        // 6 of 26, after which the footer is hidden.
        offline(footer::performClick);
        assertEquals("网络异常", alertMessage());
        footer.performClick();
        waitFor(() -> list.getAdapter().getCount() - 2 == 26);
        assertEquals(View.GONE, footer.getVisibility());

        // one more rejection, then 查询 in the title bar
        r = server.state().find("recipes", "recipeId", "4").deepCopy();
        r.addProperty("recipeId", "201");
        r.addProperty("patientName", "再驳回");
        server.state().list("recipes").add(r);
        // The 查询 button in the title bar also reloads from the start, which brings the newest
        // rejection to the top.
        failed.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> "再驳回".equals(((RecipeMainEntity) list.getItemAtPosition(1)).getPatientName()));
    }

    // ---------------- helpers ----------------

    /** Opens the list picker that `caller` started, taps the row showing `value`, and hands it back. */
    private void pick(Activity caller, String value) {
        // Matches on the first text cell and clicks the first row equal to value; if no row
        // matches, the test fails with an AssertionError.
        Activity picker = next(caller);
        assertTrue(picker instanceof SimpleDataActivity);
        ListView list = (ListView) picker.findViewById(R.id.lv_simpledata_data);
        // Rows arrive asynchronously, so the loop waits for at least one.
        waitFor(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (value.equals(text(row(list, i), R.id.tv_listsimpledataitem_1))) {
                row(list, i).performClick();
                handBack(caller, picker);
                return;
            }
        }
        throw new AssertionError("no row " + value);
    }

    /**
     * Opens the consultation-mode dialog and taps item which. The tests use 0 for 线下面诊, which asks
     * for a photo, and 1 for 线上复诊, which does not.
     */
    private void chooseMode(Activity manage, int which) {
        manage.findViewById(R.id.in_westrecipemanage_diagnosisModule).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
    }

    /** 药品名称 → the drug search, 用法用量 → the usage list, the amount typed, 添加. */
    private void addDrug(Activity edit, String search, String usage, String amount) {
        // The search must narrow to exactly one drug, which is taken. The usage then comes from a
        // pick list, and the amount is typed as text before 添加.
        edit.findViewById(R.id.rl_westrecipeedit_drugName).performClick();
        Activity drugs = next(edit);
        assertTrue(drugs instanceof SysDrugSelectorActivity);
        search(drugs, search);
        ListView list = listOf(drugs, R.id.lv_sysdrugselector_data);
        waitFor(() -> list.getCount() == 1);
        row(list, 0).performClick();
        handBack(edit, drugs);
        edit.findViewById(R.id.rl_westrecipeedit_usage).performClick();
        pick(edit, usage);
        field(edit, R.id.rl_westrecipeedit_amount).setText(amount);
        edit.findViewById(R.id.btn_westrecipeedit_add).performClick();
    }

    /** The newest prescription on the stand-in. */
    private static JsonObject newest() {
        // Scans every recipe for the highest numeric recipeId. An empty list gives null, and among
        // equal ids the first one found stays.
        JsonObject newest = null;
        for (JsonElement e : server.state().list("recipes")) {
            JsonObject r = e.getAsJsonObject();
            if (newest == null || r.get("recipeId").getAsInt() > newest.get("recipeId").getAsInt()) {
                newest = r;
            }
        }
        return newest;
    }

    private static ListView listOf(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** A finger drag of 150dp down the list, in steps as a touch screen reports it. */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        // step is 10dp in pixels, and 15 moves 20 ms apart end 150dp below the start; at density
        // 2.0 that is 20 px per step, ending at y 310.
        float step = 10 * list.getResources().getDisplayMetrics().density;
        // All events share downTime t, as one gesture does, and x stays at 100.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 15; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, 10 + step * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 100, 10 + step * 15, 0));
    }

    /** The full-screen popup shows the image downloaded from the stand-in. */
    private static void assertImageShown() {
        // The shown picture must be 16 pixels wide. The latest popup is then dismissed so it is
        // closed before the test goes on.
        assertEquals(16, popupPicture().getWidth());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
    }

    private static void writePng(File file) throws Exception {
        // Creates missing parent folders first. The bytes come from the base64 of
        // seed_record_1.png in `server.state()`, and try-with-resources closes the stream even if
        // the write fails.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.getDecoder().decode(server.state().find("seedFiles", "name", "seed_record_1.png").get("base64").getAsString()));
        }
    }
}
