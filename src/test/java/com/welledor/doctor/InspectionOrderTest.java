/*
 * Robolectric tests for the inspection-order flow. The order form opens for a patient's mobile,
 * and its header fields are filled through picker screens. Items are then chosen in an editor and
 * saved to server state, and a stored order is reopened from its JSON. addPatient seeds a patient
 * whose current family member is a 30-year-old daughter, plus one diagnosis for doctor "1".
 * openForm, pick and tapRow carry the navigation, and each pick hands the picker's result back to
 * its caller before the next step. Validation tests check the alert for each missing field and
 * that nothing is stored.
 */
package com.welledor.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welledor.doctor.inspection.InspectionEditActivity;
import com.welledor.doctor.inspection.InspectionManageActivity;
import com.welledor.doctor.main.MainActivity;
import com.welledor.doctor.recipe.CurrentPatientInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

/** Inspection orders: the order form for a patient, its items picked and saved, and an existing order reopened. */
@RunWith(RobolectricTestRunner.class)
public class InspectionOrderTest extends AppTestBase {

    /**
     * The mobile number serves both as the lookup key of the seeded patient and as the argument
     * that opens the form.
     */
    private static final String PATIENT = "13911112222";

    /** A patient whose current member is his daughter, 30 years old, and a diagnosis of the seeded doctor. */
    private static void addPatient() {
        // Returns early when the patient already exists, so a second call adds no duplicate
        // patient, family member or diagnosis.
        if (server.state().find("patients", "mobile", PATIENT) != null) {
            return;
        }
        server.state().list("patients").add(JsonParser.parseString("{\"patientId\":\"21\",\"userName\":\"王强\",\"sex\":0,"
                + "\"birthday\":\"1968-03-01\",\"mobile\":\"" + PATIENT + "\",\"province\":\"广东省\",\"city\":\"广州市\","
                + "\"allergy\":\"无\",\"currentPatientId\":\"22\"}"));
        // The birthday is 30 years and one day before today, so the computed age is 30 whenever
        // the tests run.
        server.state().list("patientFamilies").add(JsonParser.parseString("{\"id\":\"22\",\"patientId\":\"21\","
                + "\"name\":\"王小红\",\"sex\":1,\"relationShip\":\"女儿\",\"birthday\":\""
                + LocalDate.now().minusYears(30).minusDays(1) + "\",\"allergy\":\"无\"}"));
        server.state().list("diagnoses").add(JsonParser.parseString(
                "{\"id\":\"91\",\"doctorId\":\"1\",\"diagnosis\":\"缺铁性贫血\",\"category\":0}"));
    }

    /** The order form opened for the patient as its startWindow does. */
    private static InspectionManageActivity openForm() {
        addPatient();
        MainActivity main = startAsDoctor();
        InspectionManageActivity.startWindow(main, PATIENT);
        InspectionManageActivity form = (InspectionManageActivity) next(main);
        // The form fills in the patient after it starts, so the helper waits for the name before
        // returning.
        waitFor(() -> text(form, R.id.tv_inspectionmanage_patientName).length() > 0);
        return form;
    }

    /** Taps the first row of the list that shows the text, scrolled into view. */
    private static void tapRow(Activity a, int listId, String text) {
        ListView list = (ListView) a.findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches when the string form of its map values contains the text, so any
            // column can match, and the first match wins.
            if (((Map<?, ?>) list.getAdapter().getItem(i)).values().toString().contains(text)) {
                int pos = i;
                // setSelection scrolls the row into view. getChildAt counts only visible children,
                // hence pos minus the first visible position; for example, row 7 with row 5 first
                // visible is child 2.
                list.setSelection(pos);
                waitFor(() -> list.getFirstVisiblePosition() <= pos && list.getLastVisiblePosition() >= pos);
                list.getChildAt(pos - list.getFirstVisiblePosition()).performClick();
                return;
            }
        }
        // Fails the test when no row matches instead of silently tapping nothing.
        throw new AssertionError("no row shows " + text);
    }

    /** Starts the picker the caller started for a result, taps the row with the text, hands its result back. */
    private static void pick(Activity caller, int listId, String text) {
        // The caller must have just started the picker, as every field tap in these tests does.
        Activity picker = next(caller);
        tapRow(picker, listId, text);
        handBack(caller, picker);
    }

    /** Fills the order header: department, a purpose and the diagnosis. */
    private static void fillHeader(Activity form) {
        field(form, R.id.in_inspectionmanage_belongDepartment).performClick();
        pick(form, R.id.lv_simpledata_data, "内科");
        // Ticking checkReason supplies the purpose, which is why the saved order's checkPurpose
        // reads 查因.
        form.findViewById(R.id.cb_inspectionmanage_checkReason).performClick();
        field(form, R.id.in_inspectionmanage_diagnosis).performClick();
        pick(form, R.id.lv_simpledata_data, "缺铁性贫血");
    }

    /** Taps 编辑检验单 and goes on past its notice. */
    private static void editOrder(Activity form) {
        form.findViewById(R.id.btn_inspectionmanage_edit).performClick();
        // The notice must be confirmed before either the validation alert or the editor appears.
        confirmAlert();
    }

    @Test
    public void newOrderShowsThePatientAndTakesDepartmentDiagnosisAndPurposes() {
        InspectionManageActivity form = openForm();
        assertEquals("王小红", text(form, R.id.tv_inspectionmanage_patientName));
        // The sex and age come from the daughter's record, 1 and the seeded birthday, not from the
        // patient's own.
        assertEquals("女   30岁", text(form.findViewById(R.id.in_inspectionmanage_sex), R.id.tv_showlinenobutton_value));

        fillHeader(form);
        assertEquals("内科", field(form, R.id.in_inspectionmanage_belongDepartment).getText().toString());
        assertEquals("缺铁性贫血", field(form, R.id.in_inspectionmanage_diagnosis).getText().toString());

        // The view button must start CurrentPatientInfoActivity with the patient's mobile as the
        // "mobile" extra.
        form.findViewById(R.id.btn_inspectionmanage_view).performClick();
        Intent record = shadowOf(form).getNextStartedActivity();
        assertEquals(CurrentPatientInfoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(PATIENT, record.getStringExtra("mobile"));
    }

    @Test
    public void orderFormRefusesAMissingDepartmentPurposeOrDiagnosis() {
        InspectionManageActivity form = openForm();
        editOrder(form);
        assertEquals("请选择科室!", alertMessage());
        field(form, R.id.in_inspectionmanage_belongDepartment).performClick();
        pick(form, R.id.lv_simpledata_data, "外科");
        editOrder(form);
        assertEquals("请至少选择一项检查目的!", alertMessage());
        form.findViewById(R.id.cb_inspectionmanage_healthExam).performClick();
        editOrder(form);
        assertEquals("请选择临床诊断!", alertMessage());
        assertNotEquals(InspectionEditActivity.class.getName(),
                shadowOf(form).peekNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void itemsArePickedFromTheDepartmentsListAndSavedAsANewOrder() {
        InspectionManageActivity form = openForm();
        fillHeader(form);
        editOrder(form);
        Activity editor = next(form);

        // the items of center 1 for 内科, then searched
        field(editor, R.id.rl_inspectionedit_itemName).performClick();
        Activity selector = next(editor);
        ListView items = (ListView) selector.findViewById(R.id.lv_inspectionitemselector_data);
        waitFor(() -> items.getAdapter().getCount() == 6);
        search(selector, "常规");
        // The wait also checks child views and the first name, since the adapter count can change
        // before the list redraws.
        waitFor(() -> items.getAdapter().getCount() == 2 && items.getChildCount() == 2
                && text(row(items, 0), R.id.tv_list_item_inspectionitemselector_name).equals("血常规"));
        assertEquals("尿常规", text(row(items, 1), R.id.tv_list_item_inspectionitemselector_name));
        tapRow(selector, R.id.lv_inspectionitemselector_data, "血常规");
        handBack(editor, selector);

        field(editor, R.id.rl_inspectionedit_itemName).performClick();
        pick(editor, R.id.lv_inspectionitemselector_data, "肝功能");
        ListView rows = (ListView) editor.findViewById(R.id.lv_inspectionedit_data);
        waitFor(() -> rows.getChildCount() == 2);

        // A successful save finishes the editor. The order appended last to server state is the
        // saved one, and its id comes back as the recordId extra.
        editor.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(editor::isFinishing);
        assertEquals("检验单保存成功", ShadowToast.getTextOfLatestToast());
        JsonArray orders = server.state().list("inspections");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals(order.get("id").getAsString(), shadowOf(editor).getResultIntent().getStringExtra("recordId"));
        assertEquals("王小红", order.get("patientName").getAsString());
        assertEquals(21, order.get("userId").getAsInt());
        // Concatenating age with unit, and department with diagnosis and purpose, lets each
        // assertion check several fields at once.
        assertEquals("30岁", order.get("patientAge").getAsInt() + order.get("patientAgeUnit").getAsString());
        assertEquals("内科缺铁性贫血查因", order.get("belongDepart").getAsString() + order.get("diagnosis").getAsString()
                + order.get("checkPurpose").getAsString());
        assertEquals(2, order.getAsJsonArray("dtlList").size());
        // 105.0 is the sum of the two chosen items' prices in the seeded data.
        assertEquals(105.0, order.get("totalExpense").getAsDouble(), 0.001);

        // After handBack the form shows the total with 元 and reveals its right title button. Going
        // back then returns InspectionManageActivity.resultCode.
        handBack(form, editor);
        assertEquals("105.0元", text(form, R.id.tv_inspectionmanage_totalMoneyValue));
        assertEquals(View.VISIBLE, form.findViewById(R.id.toptitlebar_btn_right).getVisibility());
        form.findViewById(R.id.toptitlebar_btn_back).performClick();
        assertEquals(InspectionManageActivity.resultCode, shadowOf(form).getResultCode());
    }

    @Test
    public void anExistingOrderOpensWithItsDetail() {
        // Builds a stored order with two lines copied from items "6" and "1", then opens the form
        // from the order's JSON together with the value 7.
        JsonObject order = JsonParser.parseString("{\"doctorId\":\"1\",\"userId\":21,\"patientName\":\"王小红\","
                + "\"patientSex\":1,\"patientAge\":30,\"patientAgeUnit\":\"岁\",\"relationship\":\"女儿\","
                + "\"diagnosis\":\"缺铁性贫血\",\"belongDepart\":\"内科\",\"belongDepartId\":1,\"checkPurpose\":\"查因,其它\","
                + "\"createtime\":\"2025-05-06 10:00:00\",\"operStatus\":10,\"refundFlag\":0,\"totalExpense\":35.0}")
                .getAsJsonObject();
        order.addProperty("id", server.state().nextId("inspections"));
        JsonArray lines = new JsonArray();
        for (String itemId : new String[]{"6", "1"}) {
            JsonObject line = server.state().find("inspectionItems", "checkItemId", itemId).deepCopy();
            // Reading lines.size() before each add gives line ids 900, then 901.
            line.addProperty("id", 900 + lines.size());
            lines.add(line);
        }
        order.add("dtlList", lines);
        server.state().list("inspections").add(order);

        MainActivity main = startAsDoctor();
        InspectionManageActivity.startWindow(main, order.toString(), 7);
        Activity form = next(main);
        ListView rows = (ListView) form.findViewById(R.id.lv_inspectionmanage_data);
        waitFor(() -> rows.getChildCount() == 2);
        // Rows keep the dtlList order and are numbered from 1, so item "6" shows first as 1.空腹血糖.
        assertEquals("1.空腹血糖", text(row(rows, 0), R.id.tv_list_item_inspectionitem_name));
        assertEquals("采样内容：静脉血2ml", text(row(rows, 1), R.id.tv_list_item_inspectionitem_content));
        assertEquals("35.0元", text(form, R.id.tv_inspectionmanage_totalMoneyValue));
        assertEquals("王小红", text(form, R.id.tv_inspectionmanage_patientName));
        assertEquals("内科", field(form, R.id.in_inspectionmanage_belongDepartment).getText().toString());
        // checkPurpose holds 查因,其它, and the other checkbox must come up ticked.
        assertTrue(((CheckBox) form.findViewById(R.id.cb_inspectionmanage_other)).isChecked());
        // A reopened order hides the patient-record button and labels the edit button 修改检验单.
        assertEquals(View.GONE, form.findViewById(R.id.btn_inspectionmanage_view).getVisibility());
        assertEquals("修改检验单", text(form, R.id.btn_inspectionmanage_edit));

        // the detail goes on to the item editor
        editOrder(form);
        Activity editor = next(form);
        ListView items = (ListView) editor.findViewById(R.id.lv_inspectionedit_data);
        waitFor(() -> items.getChildCount() == 2);
        assertEquals("血常规", text(row(items, 1), R.id.tv_list_item_inspectionedit_itemName));
    }

    @Test
    public void itemEditorRefusesAnEmptyOrderAndAnItemTwice() {
        InspectionManageActivity form = openForm();
        fillHeader(form);
        editOrder(form);
        Activity editor = next(form);
        int orders = server.state().list("inspections").size();

        editor.findViewById(R.id.toptitlebar_btn_right).performClick();
        assertEquals("请添加检验项目信息!", alertMessage());
        for (int i = 0; i < 2; i++) {
            field(editor, R.id.rl_inspectionedit_itemName).performClick();
            pick(editor, R.id.lv_inspectionitemselector_data, "尿常规");
        }
        assertEquals("此项目已添加", alertMessage());
        ListView rows = (ListView) editor.findViewById(R.id.lv_inspectionedit_data);
        waitFor(() -> rows.getChildCount() == 1);

        editor.findViewById(R.id.toptitlebar_btn_back).performClick();
        assertEquals("该检验单未保存,是否放弃本次操作?", alertMessage());
        assertEquals(orders, server.state().list("inspections").size());
    }
}
