/*
 * Drives the 工作站 tab of an approved doctor through scheduling, work times, drug recommendation,
 * favourite drugs, drug leaflets, prescription templates and the basic-data lists for usages,
 * allergies and diagnoses. Most tests sign in through tapRow and open the screen behind a
 * workbench row. Each then moves between screens with next and handBack and waits for the server's
 * replies with waitFor. Results are checked both on screen and in the test server's records,
 * including refusals that must leave those records unchanged.
 */
package com.welledor.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welledor.doctor.bean.request.RecipeOperReqEntity;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.main.MainActivity;
import com.welledor.doctor.recipe.RecipeDrugEditActivity;
import com.welledor.doctor.recipe.WestRecipeEditActivity;
import com.welledor.doctor.selcom.BasicDataEditActivity;
import com.welledor.doctor.selcom.CollectionDrugEditActivity;
import com.welledor.doctor.selcom.CollectionDrugSelectorActivity;
import com.welledor.doctor.selcom.DrugDescImgActivity;
import com.welledor.doctor.selcom.RecipeTemplateDetailActivity;
import com.welledor.doctor.selcom.RecipeTemplateSelectorActivity;
import com.welledor.doctor.selcom.SimpleDataActivity;
import com.welledor.doctor.selcom.SysDrugSelectorActivity;
import com.welledor.doctor.workstation.DrugRecommendActivity;
import com.welledor.doctor.workstation.RecipeTemplateEditActivity;
import com.welledor.doctor.workstation.SchedulingSettingActivity;
import com.welledor.doctor.workstation.WorkTimeSelectorAcvitity;
import com.welledor.doctor.workstation.WorkTimeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The 工作站 tab: scheduling, drug recommendation, favourite drugs, prescription templates and basic data. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest extends AppTestBase {

    @Test
    public void schedulingShowsAPickedMonthAndBooksASlot() {
        Activity s = tapRow(R.id.tv_workbench_scheduling);
        assertTrue(s instanceof SchedulingSettingActivity);
        // Waits for both the work-time header and the first rows of the month grid to load.
        waitFor(() -> text(s, R.id.tv_schedulingsetting_amWorkTime).equals("上午:08:00-12:00") && days(s).getChildCount() > 0);

        s.findViewById(R.id.lly_schedulingsetting_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (2025, 2, 1) is 1 March 2025. The grid then shows March's 31
        // days.
        picker.updateDate(2025, 2, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> days(s).getChildCount() == 31);
        assertEquals("2025年3月", text(s, R.id.tv_schedulingsetting_date));
        // Child 2 of the day grid is 3 March, since day cells start at child 0 for the 1st.
        View march3 = days(s).getChildAt(2);
        assertEquals("网上", text(march3, R.id.btn_list_item_schedulingsetting_amWorkStatus));
        assertEquals("医院", text(march3, R.id.btn_list_item_schedulingsetting_pmWorkStatus));

        // 3月1日下午：休息 → 医院
        days(s).getChildAt(0).findViewById(R.id.btn_list_item_schedulingsetting_pmWorkStatus).performClick();
        // Item 2 of the status choice is 医院, which is stored as pmSchedulingStatus 2. The morning
        // keeps status 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> text(days(s).getChildAt(0), R.id.btn_list_item_schedulingsetting_pmWorkStatus).equals("医院"));
        JsonObject day = server.state().find("schedulings", "schedulingDate", "2025-03-01");
        assertEquals(2, day.get("pmSchedulingStatus").getAsInt());
        assertEquals(0, day.get("amSchedulingStatus").getAsInt());
    }

    @Test
    public void workTimesArePickedSavedAndShown() {
        Activity s = tapRow(R.id.tv_workbench_scheduling);
        waitFor(() -> text(s, R.id.tv_schedulingsetting_amWorkTime).equals("上午:08:00-12:00"));
        s.findViewById(R.id.tv_schedulingsetting_workTimeSet).performClick();
        Activity setting = next(s);
        assertTrue(setting instanceof WorkTimeSettingActivity);
        assertEquals("08:00", text(setting, R.id.tv_worktimesetting_amStart));

        setting.findViewById(R.id.lly_worktimesetting_amStartTime).performClick();
        Activity selector = next(setting);
        assertTrue(selector instanceof WorkTimeSelectorAcvitity);
        ListView times = selector.findViewById(R.id.lv_worktimeselector_data);
        // Finds the row by its item value rather than a fixed index, and indexOf fails the test if
        // 08:30 is missing.
        int pos = indexOf(times, "08:30");
        times.performItemClick(null, pos, pos);
        handBack(setting, selector);
        assertEquals("08:30", text(setting, R.id.tv_worktimesetting_amStart));

        // Saving finishes the setting screen, and handBack lets the scheduling screen refresh its
        // header to 08:30.
        setting.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(setting::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("08:30", server.state().find("doctors", "id", "1").get("amWorkStartTime").getAsString());
        handBack(s, setting);
        assertEquals("上午:08:30-12:00", text(s, R.id.tv_schedulingsetting_amWorkTime));
    }

    @Test
    public void drugRecommendationIsSentAndTheFormCleared() {
        Activity r = tapRow(R.id.tv_workbench_drugRecomment);
        assertTrue(r instanceof DrugRecommendActivity);
        int[] rows = {R.id.rl_drugrecomment_drugName, R.id.rl_drugrecomment_produceFactory, R.id.rl_drugrecomment_spec,
                R.id.rl_drugrecomment_materialType, R.id.rl_drugrecomment_retailPrice, R.id.rl_drugrecomment_salesMan,
                R.id.rl_drugrecomment_salesTel};
        String[] values = {"复方甘草片", "某某制药有限公司", "100片/瓶", "片剂", "8.5", "王强", "13700000002"};
        for (int i = 0; i < rows.length; i++) {
            field(r, rows[i]).setText(values[i]);
        }
        // Clears only the spec so that the refusal is tied to that field.
        field(r, R.id.rl_drugrecomment_spec).setText("");
        r.findViewById(R.id.toptitlebar_btn_right).performClick();
        assertEquals("请输入药品规格", alertMessage());
        // A refused form sends nothing to the server.
        assertEquals(0, server.state().list("drugRecommends").size());

        field(r, R.id.rl_drugrecomment_spec).setText("100片/瓶");
        r.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> "药品推荐成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = server.state().list("drugRecommends").get(0).getAsJsonObject();
        assertEquals("复方甘草片", sent.get("drugName").getAsString());
        assertEquals("片剂", sent.get("drugType").getAsString());
        assertEquals("李明", sent.get("doctorName").getAsString());
        // After a successful send, every row of the form is emptied.
        for (int row : rows) {
            assertEquals("", field(r, row).getText().toString());
        }
    }

    @Test
    public void favouriteDrugIsPickedFromTheDrugSearchAddedAndDeleted() {
        Activity list = tapRow(R.id.tv_workbench_drugCollect);
        assertTrue(list instanceof CollectionDrugSelectorActivity);
        ListView drugs = list.findViewById(R.id.lv_collectiondrugselector_data);
        waitFor(() -> drugs.getCount() == 3);
        assertEquals("阿莫西林胶囊", text(row(drugs, 0), R.id.tv_list_item_collectiondrugitem_name));

        list.findViewById(R.id.toptitlebar_btn_right).performClick();
        Activity edit = next(list);
        assertTrue(edit instanceof CollectionDrugEditActivity);
        // Saving with no drug chosen is refused with an alert.
        edit.findViewById(R.id.toptitlebar_btn_right).performClick();
        assertEquals("请选择药品!", alertMessage());

        Activity search = openDrugSearch(edit, "布洛芬");
        row(search.findViewById(R.id.lv_sysdrugselector_data), 0).performClick();
        handBack(edit, search);
        assertEquals("布洛芬缓释胶囊", text(edit.findViewById(R.id.rl_collectiondrugedit_name), R.id.et_showeditlinebutton_value));
        assertEquals("0.3g*20粒", text(edit.findViewById(R.id.rl_collectiondrugedit_spec), R.id.tv_showlinenobutton_value));
        edit.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The chosen 布洛芬缓释胶囊 is stored as drugId 2.
        assertNotNull(server.state().find("collectDrugs", "drugId", "2"));

        edit.findViewById(R.id.toptitlebar_btn_back).performClick();
        handBack(list, edit);
        waitFor(() -> drugs.getCount() == 4);

        // 长按维生素C片删除
        row(drugs, 1).performLongClick();
        confirmDelete();
        waitFor(() -> drugs.getCount() == 3);
        assertNull(server.state().find("collectDrugs", "drugId", "4"));
        // An empty search lists all three remaining favourites again.
        search(list, "");
        assertEquals(3, drugs.getCount());
    }

    @Test
    public void drugSearchOpensTheLeafletImagesOfADrug() {
        Activity list = tapRow(R.id.tv_workbench_drugCollect);
        list.findViewById(R.id.toptitlebar_btn_right).performClick();
        Activity edit = next(list);
        Activity search = openDrugSearch(edit, "阿莫西林");
        ((ViewGroup) row(search.findViewById(R.id.lv_sysdrugselector_data), 0))
                .findViewById(R.id.btn_list_item_sysdrug_desc).performClick();
        Activity leaflet = next(search);
        assertTrue(leaflet instanceof DrugDescImgActivity);
        ListView images = leaflet.findViewById(R.id.lv_drugdescimg_data);
        waitFor(() -> images.getCount() == 2);
        assertEquals("2025-02-10 09:31:00", text(row(images, 1), R.id.tv_list_item_drugdescimg_time));

        row(images, 0).findViewById(R.id.btn_list_item_drugdescimg_view).performClick();
        // The leaflet picture opens in a popup, 120 pixels wide.
        assertEquals(120, popupPicture().getWidth());
    }

    @Test
    public void templateIsMadeWithADrugAndUsageThenListedViewedAndDeleted() {
        Activity list = tapRow(R.id.tv_workbench_recipeTemplate);
        assertTrue(list instanceof RecipeTemplateSelectorActivity);
        ListView templates = list.findViewById(R.id.lv_recipetemplateselector_data);
        waitFor(() -> templates.getCount() == 2);

        list.findViewById(R.id.toptitlebar_btn_right).performClick();
        Activity edit = next(list);
        assertTrue(edit instanceof RecipeTemplateEditActivity);
        field(edit, R.id.rl_recipetemplateedit_templateName).setText("咽喉肿痛");
        edit.findViewById(R.id.rl_recipetemplateedit_drugName).performClick();
        Activity search = next(edit);
        ListView drugs = search.findViewById(R.id.lv_sysdrugselector_data);
        waitFor(() -> drugs.getCount() == 4);    // 只有西医的药品
        row(drugs, 0).performClick();
        handBack(edit, search);
        field(edit, R.id.rl_recipetemplateedit_amount).setText("2");
        edit.findViewById(R.id.rl_recipetemplateedit_usage).performClick();
        Activity usages = next(edit);
        ListView usageList = usages.findViewById(R.id.lv_simpledata_data);
        waitFor(() -> usageList.getCount() == 2);
        row(usageList, 0).performClick();
        handBack(edit, usages);
        edit.findViewById(R.id.btn_recipetemplateedit_add).performClick();
        ListView lines = edit.findViewById(R.id.lv_recipetemplateedit_data);
        // The chosen usage text is shown under the added drug line.
        assertEquals("口服，一次1粒，一日3次", text(row(lines, 0), R.id.tv_list_item_recipetemplateedit_usage));

        // 改数量
        row(lines, 0).findViewById(R.id.btn_list_item_recipetemplateedit_edit).performClick();
        Activity drugEdit = next(edit);
        assertTrue(drugEdit instanceof RecipeDrugEditActivity);
        field(drugEdit, R.id.rl_recipedrugedit_count).setText("3");
        drugEdit.findViewById(R.id.toptitlebar_btn_right).performClick();
        handBack(edit, drugEdit);
        // Changing the count to 3 in the drug editor shows 3盒 on the line once the editor hands
        // back.
        assertEquals("3盒", text(row(lines, 0), R.id.tv_list_item_recipetemplateedit_unitCount));

        edit.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> "模板保存成功!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject saved = server.state().find("recipeTemplates", "templateName", "咽喉肿痛");
        JsonObject line = saved.getAsJsonArray("drugList").get(0).getAsJsonObject();
        // The drug picked at row 0 is stored as drugId 1 with amount 3.
        assertEquals("1", line.get("drugId").getAsString());
        assertEquals(3, line.get("amount").getAsInt());
        edit.findViewById(R.id.toptitlebar_btn_back).performClick();
        handBack(list, edit);
        waitFor(() -> templates.getCount() == 3);
        // The new template is listed third, after the two seeded ones.
        assertEquals("咽喉肿痛", text(row(templates, 2), R.id.tv_list_item_recipetemplate_name));

        // 查看中药模板（不选择）
        row(templates, 1).performClick();
        Activity detail = next(list);
        waitFor(() -> ((ListView) detail.findViewById(R.id.lv_recipetemplatedetail_data)).getCount() == 3);
        assertEquals("药剂数量：7", text(detail, R.id.tv_recipetemplatedetail_chCount));
        // When opened from the list only to view, the detail screen hides its confirm button.
        assertFalse(detail.findViewById(R.id.toptitlebar_btn_right).isShown());
        detail.findViewById(R.id.toptitlebar_btn_back).performClick();
        handBack(list, detail);

        row(templates, 2).performLongClick();
        confirmDelete();
        waitFor(() -> templates.getCount() == 2);
        // Deleting removes the template from the server as well as from the list.
        assertNull(server.state().find("recipeTemplates", "templateName", "咽喉肿痛"));
    }

    @Test
    public void templateChosenInTheRecipeEditorReplacesItsDrugs() {
        // 新的中药处方，如处方管理页打开编辑页那样
        RecipeOperReqEntity newRecipe = new RecipeOperReqEntity();
        newRecipe.setDoctorId("1");
        newRecipe.setPatientId("101");
        newRecipe.setRecipeType(1);
        newRecipe.setUsage("");
        newRecipe.setDrugList(new ArrayList<>());
        Activity manage = Robolectric.buildActivity(Activity.class).setup().get();
        WestRecipeEditActivity.startWindow(manage, GJsonUtil.objectToJson(newRecipe), 34);
        Activity recipe = next(manage);
        recipe.findViewById(R.id.btn_westrecipeedit_template).performClick();
        Activity selector = next(recipe);
        ListView templates = selector.findViewById(R.id.lv_recipetemplateselector_data);
        waitFor(() -> templates.getCount() == 1);   // 只有中医模板
        row(templates, 0).performClick();
        Activity detail = next(selector);
        assertTrue(detail instanceof RecipeTemplateDetailActivity);
        waitFor(() -> ((ListView) detail.findViewById(R.id.lv_recipetemplatedetail_data)).getCount() == 3);
        detail.findViewById(R.id.toptitlebar_btn_right).performClick();
        handBack(selector, detail);
        // Confirming in the detail finishes the selector as well, so both results travel back to
        // the editor.
        assertTrue(selector.isFinishing());
        handBack(recipe, selector);

        ListView lines = recipe.findViewById(R.id.lv_westrecipeedit_data);
        assertEquals(3, lines.getCount());
        assertEquals("黄芪", text(row(lines, 0), R.id.tv_list_item_recipeeditchinese_drugName));
        // The template's 7 doses and its usage replace the empty values of the 中医 section.
        assertEquals("7", text(recipe.findViewById(R.id.lly_westrecipeedit_chinese), R.id.et_showeditlinenobutton_value));
        assertEquals("水煎服，一日1剂，早晚分服", text(recipe.findViewById(R.id.lly_westrecipeedit_chinese), R.id.et_showeditlinebutton_value));
    }

    @Test
    public void usagesAreBrowsedAddedWithACategoryAndDeleted() {
        Activity usages = tapRow(R.id.tv_workbench_drugUsage);
        assertTrue(usages instanceof SimpleDataActivity);
        ListView list = usages.findViewById(R.id.lv_simpledata_data);
        waitFor(() -> list.getCount() == 3);
        assertEquals("西医-口服，一次1粒，一日3次", text(row(list, 0), R.id.tv_listsimpledataitem_1));
        row(list, 0).performClick();
        assertFalse(usages.isFinishing());   // 只查看，不返回

        usages.findViewById(R.id.toptitlebar_btn_right).performClick();
        Activity add = next(usages);
        assertTrue(add instanceof BasicDataEditActivity);
        ((EditText) add.findViewById(R.id.et_basicdataedit_content)).setText("温水送服，一日2次");
        add.findViewById(R.id.toptitlebar_btn_right).performClick();
        assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rl_basicdataedit_category).performClick();
        // Item 1 of the category dialog is stored as category 1 and listed with the 中医- prefix.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        add.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Saving without a category is refused first, by toast. After the category is chosen, the
        // same save succeeds.
        assertEquals(1, server.state().find("drugUsages", "usageDesc", "温水送服，一日2次").get("category").getAsInt());

        add.findViewById(R.id.toptitlebar_btn_back).performClick();
        handBack(usages, add);
        waitFor(() -> list.getCount() == 4);
        assertEquals("中医-温水送服，一日2次", text(row(list, 3), R.id.tv_listsimpledataitem_1));
        row(list, 3).performLongClick();
        confirmDelete();
        waitFor(() -> list.getCount() == 3);
        assertNull(server.state().find("drugUsages", "usageDesc", "温水送服，一日2次"));
    }

    @Test
    public void allergiesAndDiagnosesAreAddedPickedAndDeletedForOtherScreens() {
        // 过敏史，如处方管理页打开的那样
        Activity manage = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened for allergies, the add screen hides its category row.
        SimpleDataActivity.startWindow(manage, "0020", "1", SimpleDataActivity.allergyRequest);
        Activity allergies = next(manage);
        ListView list = allergies.findViewById(R.id.lv_simpledata_data);
        waitFor(() -> list.getCount() == 3);
        allergies.findViewById(R.id.toptitlebar_btn_right).performClick();
        Activity add = next(allergies);
        assertFalse(add.findViewById(R.id.lly_basicdataedit_category).isShown());
        ((EditText) add.findViewById(R.id.et_basicdataedit_content)).setText("头孢类过敏");
        add.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        add.findViewById(R.id.toptitlebar_btn_back).performClick();
        handBack(allergies, add);
        waitFor(() -> list.getCount() == 4);
        // Row 1 is 青霉素过敏. Deleting it must leave the newly added allergy in place.
        row(list, 1).performLongClick();
        confirmDelete();
        waitFor(() -> list.getCount() == 3);
        assertNull(server.state().find("allergies", "allergy", "青霉素过敏"));
        assertNotNull(server.state().find("allergies", "allergy", "头孢类过敏"));

        // 西医临床诊断：添加后选中返回
        SimpleDataActivity.startWindow(manage, "0023", "1", "0", SimpleDataActivity.diagnosisRequest);
        Activity diagnoses = next(manage);
        ListView dList = diagnoses.findViewById(R.id.lv_simpledata_data);
        waitFor(() -> dList.getCount() == 2);
        diagnoses.findViewById(R.id.toptitlebar_btn_right).performClick();
        Activity addD = next(diagnoses);
        ((EditText) addD.findViewById(R.id.et_basicdataedit_content)).setText("慢性胃炎");
        addD.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> server.state().find("diagnoses", "diagnosis", "慢性胃炎") != null);
        assertEquals(0, server.state().find("diagnoses", "diagnosis", "慢性胃炎").get("category").getAsInt());
        addD.findViewById(R.id.toptitlebar_btn_back).performClick();
        handBack(diagnoses, addD);
        waitFor(() -> dList.getCount() == 3);
        // Tapping a row of a list opened for a diagnosis finishes it with resCode and the name in
        // the "resName" extra, unlike the view-only usages list.
        row(dList, 2).performClick();
        assertTrue(diagnoses.isFinishing());
        assertEquals(SimpleDataActivity.resCode, shadowOf(diagnoses).getResultCode());
        assertEquals("慢性胃炎", shadowOf(diagnoses).getResultIntent().getStringExtra("resName"));
    }

    @Test
    public void templateEditorRefusesMissingNameAmountDoseAndLateCategoryChange() {
        Activity list = tapRow(R.id.tv_workbench_recipeTemplate);
        list.findViewById(R.id.toptitlebar_btn_right).performClick();
        Activity edit = next(list);
        edit.findViewById(R.id.toptitlebar_btn_right).performClick();
        // A missing template name is the first check on save.
        assertEquals("请输入病症名称!", alertMessage());

        // 中医：选黄芪，不填实用量
        edit.findViewById(R.id.rl_recipetemplateedit_category).performClick();
        // Switches to 中医 by choosing item 1, so the drug search lists four 中医 drugs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.findViewById(R.id.rl_recipetemplateedit_drugName).performClick();
        Activity search = next(edit);
        ListView drugs = search.findViewById(R.id.lv_sysdrugselector_data);
        waitFor(() -> drugs.getCount() == 4);
        row(drugs, 0).performClick();
        handBack(edit, search);
        edit.findViewById(R.id.btn_recipetemplateedit_add).performClick();
        assertEquals("请输入实用量!", alertMessage());

        field(edit, R.id.rl_recipetemplateedit_amount).setText("12");
        edit.findViewById(R.id.btn_recipetemplateedit_add).performClick();
        edit.findViewById(R.id.rl_recipetemplateedit_category).performClick();
        // Once a drug line exists, the category is locked.
        assertEquals("已添加药品信息,不能选择类别!", alertMessage());

        field(edit, R.id.rl_recipetemplateedit_templateName).setText("补气");
        edit.findViewById(R.id.toptitlebar_btn_right).performClick();
        // A 中医 template also needs the dose count, so nothing is saved.
        assertEquals("请输入药剂数量!", alertMessage());
        assertNull(server.state().find("recipeTemplates", "templateName", "补气"));
    }

    @Test
    public void alreadyFavouriteDrugAndUnchangedSlotAreNotAddedAgain() {
        Activity list = tapRow(R.id.tv_workbench_drugCollect);
        list.findViewById(R.id.toptitlebar_btn_right).performClick();
        Activity edit = next(list);
        Activity search = openDrugSearch(edit, "维生素C");
        row(search.findViewById(R.id.lv_sysdrugselector_data), 0).performClick();
        handBack(edit, search);
        edit.findViewById(R.id.toptitlebar_btn_right).performClick();
        // The already-favourite drug is refused by the server, and its message is shown in an
        // ECAlertDialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ECAlertDialog);
        assertEquals("请求失败:此药品已收藏", alertMessage());
        assertEquals(3, server.state().list("collectDrugs").size());

        // 排班：选与当前相同的状态不发请求
        Activity s = tapRow(R.id.tv_workbench_scheduling);
        waitFor(() -> days(s).getChildCount() > 0);
        int before = server.state().list("schedulings").size();
        // Item 0 matches the first day's current morning status, so no request is sent and no
        // record is added.
        days(s).getChildAt(0).findViewById(R.id.btn_list_item_schedulingsetting_amWorkStatus).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        assertFalse(choice.isShowing());
        assertSame(choice, ShadowAlertDialog.getLatestAlertDialog());   // 没有加载框：没有发出请求
        assertEquals(before, server.state().list("schedulings").size());
    }

    // ---- helpers ----

    /** Signs in, then taps a row of the 工作站 tab: the screen it opens. */
    private static Activity tapRow(int rowId) {
        // Each call signs in afresh and opens the screen behind the given row.
        MainActivity main = startAsDoctor();
        main.findViewById(rowId).performClick();
        return next(main);
    }

    /** From the favourite-drug edit screen, opens the drug search and searches the given text. */
    private static Activity openDrugSearch(Activity edit, String text) {
        edit.findViewById(R.id.rl_collectiondrugedit_name).performClick();
        Activity search = next(edit);
        assertTrue(search instanceof SysDrugSelectorActivity);
        ListView drugs = search.findViewById(R.id.lv_sysdrugselector_data);
        // The search starts with all eight drugs. It counts as done once fewer, but at least one,
        // remain.
        waitFor(() -> drugs.getCount() == 8);
        search(search, text);
        waitFor(() -> drugs.getCount() < 8 && drugs.getCount() > 0);
        return search;
    }

    private static ViewGroup days(Activity s) {
        // The list's first child is the ViewGroup that holds one cell per day.
        return (ViewGroup) ((ViewGroup) s.findViewById(R.id.lv_schedulingsetting_data)).getChildAt(0);
    }

    private static int indexOf(ListView list, String item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        // Fails the test with the missing item text when no row matches.
        throw new AssertionError(item);
    }

    /** Confirms the latest ECAlertDialog (the delete question). */
    private static void confirmDelete() {
        assertEquals("确认要删除吗?", alertMessage());
        confirmAlert();
    }
}
