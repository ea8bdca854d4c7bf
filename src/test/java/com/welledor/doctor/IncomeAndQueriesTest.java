/*
 * Robolectric tests walk the doctor's personal-center screens: the income balance and its popup
 * menu, the income and withdrawal record lists, the withdrawal form, and the prescription and
 * inspection queries. Each test starts as the doctor and clicks through real views. It compares
 * the rendered text with records kept in server.state(), some of which the test adds first. Paged
 * lists show 20 rows at first, so several tests seed enough records to need a second page. The
 * private helpers at the end pick dates, wait for a new alert, reduce a pull-to-refresh list to
 * its data rows, and drive a load-more that fails offline before it succeeds.
 */
package com.welledor.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.main.MainActivity;
import com.welledor.doctor.personcenter.IncomeDtlActivity;
import com.welledor.doctor.personcenter.IncomeRecordActivity;
import com.welledor.doctor.personcenter.InspectionQueryActivity;
import com.welledor.doctor.personcenter.InspectionQueryDtlActivity;
import com.welledor.doctor.personcenter.MyIncomeActivity;
import com.welledor.doctor.personcenter.RecipeQueryManageActivity;
import com.welledor.doctor.personcenter.WithawalMoneyActivity;
import com.welledor.doctor.personcenter.WithdrawRecordActivity;
import com.welledor.doctor.selcom.HistoryRecipeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 个人中心: income, withdrawals and their records, the prescription and inspection report queries. */
@RunWith(RobolectricTestRunner.class)
public class IncomeAndQueriesTest extends AppTestBase {

    /**
     * Compares the balance label with doctor "1"'s balance from server state. It then opens the
     * top-right popup menu twice, because tapping a menu entry dismisses it, as the assertion
     * after the first tap shows.
     */
    @Test
    public void incomeShowsTheBalanceAndItsMenuOpensBothRecordLists() {
        MyIncomeActivity income = openIncome();
        assertEquals("¥" + server.state().balance("1"), text(income, R.id.tv_myincome_balance));

        income.findViewById(R.id.toptitlebar_tv_right).performClick();
        // The popup is looked up through the application shadow's latest popup window, so the
        // second opening must fetch it again rather than reuse the dismissed one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tv_queryfunction_incomeRecord).performClick();
        assertFalse(menu.isShowing());
        assertTrue(next(income) instanceof IncomeRecordActivity);

        income.findViewById(R.id.toptitlebar_tv_right).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_queryfunction_withawalRecord).performClick();
        assertTrue(next(income) instanceof WithdrawRecordActivity);
    }

    /**
     * Uses a March 2025 range. The seeded incomes in it must be two records whose amounts, 45.5
     * and 35.0, add to the shown total 80.5. The 35.0 already contains its 5.0 subsidy, which is
     * printed inside the amount text.
     */
    @Test
    public void incomeRecordsOfADateRangeOpenTheirDetail() {
        MyIncomeActivity income = openIncome();
        income.findViewById(R.id.tv_myincome_incomdeDetail).performClick();
        Activity records = next(income);
        pickDate(records, R.id.rl_incomerecord_startDate, 2025, 3, 1);
        pickDate(records, R.id.rl_incomerecord_endDate, 2025, 3, 31);
        records.findViewById(R.id.toptitlebar_btn_right).performClick();
        ListView list = records.findViewById(R.id.lv_incomerecord_data);
        // The list fills asynchronously, so the test polls the wrapped adapter's count rather than
        // reading it at once.
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("80.5", text(records, R.id.tv_incomerecord_totalMoney));
        View newest = rows(list).getView(0, null, list);
        assertEquals("检验", text(newest, R.id.tv_list_item_incomerecord_type));
        assertEquals("+45.5", text(newest, R.id.tv_list_item_incomerecord_money));
        assertEquals("+35.0(其中补贴:5.0)", text(rows(list).getView(1, null, list), R.id.tv_list_item_incomerecord_money));

        // Tapping the first row opens the detail of that income. The detail is expected to list
        // two lines, and the second line is checked for item, patient and commission text.
        newest.performClick();
        Activity detail = next(records);
        assertTrue(detail instanceof IncomeDtlActivity);
        ListView lines = detail.findViewById(R.id.lv_incomedtl_data);
        waitFor(() -> lines.getAdapter().getCount() == 2);
        View line = lines.getAdapter().getView(1, null, lines);
        assertEquals("肿瘤标志物", text(line, R.id.tv_list_item_incomedtl_itemName));
        assertEquals("王芳", text(line, R.id.tv_list_item_incomedtl_patientName));
        assertEquals("佣金金额：27.5", text(line, R.id.tv_list_item_incomedtl_commissionMoney));
    }

    /**
     * Adds 21 one-yuan incomes for doctor "1", one more than a page holds. The first query shows
     * 20 rows while the total already reads 21.0, so the total counts every match, not just the
     * loaded page.
     */
    @Test
    public void incomeRecordsComeTwentyAPageAndLoadMore() {
        for (int i = 1; i <= 21; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", server.state().nextId("incomes"));
            o.addProperty("doctorId", "1");
            o.addProperty("category", 0);
            o.addProperty("recipeId", 1);
            o.addProperty("commissionMoney", 1.0);
            o.addProperty("subsidy", 0);
            // %02d zero-pads the day, so i = 3 gives 2024-06-03 10:00:00 and every createtime
            // falls inside the picked June range.
            o.addProperty("createtime", String.format("2024-06-%02d 10:00:00", i));
            server.state().list("incomes").add(o);
        }
        MyIncomeActivity income = openIncome();
        income.findViewById(R.id.tv_myincome_incomdeDetail).performClick();
        Activity records = next(income);
        pickDate(records, R.id.rl_incomerecord_startDate, 2024, 6, 1);
        pickDate(records, R.id.rl_incomerecord_endDate, 2024, 6, 30);
        records.findViewById(R.id.toptitlebar_btn_right).performClick();
        ListView list = records.findViewById(R.id.lv_incomerecord_data);
        waitFor(() -> rows(list).getCount() == 20);
        assertEquals("21.0", text(records, R.id.tv_incomerecord_totalMoney));
        TextView more = footer(list);
        assertEquals(View.VISIBLE, more.getVisibility());
        loadMoreAfterAFailure(list, 21);
        // Once the 21st row has arrived the footer hides, since nothing is left to load.
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void withdrawalIsRecordedAndTheBalanceReloads() {
        MyIncomeActivity income = openIncome();
        String before = server.state().balance("1");
        income.findViewById(R.id.btn_myincome_withawMoney).performClick();
        Activity withdraw = next(income);
        assertEquals("本次可提现" + Double.valueOf(before) + "元", text(withdraw, R.id.tv_withawalmoney_tip));

        int count = server.state().list("withdrawals").size();
        ((EditText) withdraw.findViewById(R.id.et_withawalmoney_balance)).setText("33.3");
        // The latest alert is captured before the tap, so alert() waits for a new dialog instead
        // of returning an older one.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        withdraw.findViewById(R.id.btn_withawal_confirm).performClick();
        assertEquals("操作成功", alert(shown));
        assertEquals(count + 1, server.state().list("withdrawals").size());
        String after = server.state().balance("1");
        // The server deducts exactly 33.3, compared with a 0.001 tolerance for floating-point
        // error; a balance of 100.0 would become 66.7.
        assertEquals(Double.valueOf(before) - 33.3, Double.valueOf(after), 0.001);
        assertEquals("本次可提现" + Double.valueOf(after) + "元", text(withdraw, R.id.tv_withawalmoney_tip));

        // Backing out after a successful withdrawal must set WithawalMoneyActivity.resultCode.
        // handBack passes that result to the income screen, which then shows the new balance.
        withdraw.findViewById(R.id.toptitlebar_btn_back).performClick();
        assertEquals(WithawalMoneyActivity.resultCode, shadowOf(withdraw).getResultCode());
        handBack(income, withdraw);
        waitFor(() -> ("¥" + after).equals(text(income, R.id.tv_myincome_balance)));
    }

    @Test
    public void withdrawalRecordsShowEachState() {
        for (int i = 1; i <= 20; i++) {
            server.state().list("withdrawals").add(withdrawal(String.format("2025-05-%02d 08:00:00", i)));
        }
        MyIncomeActivity income = openIncome();
        income.findViewById(R.id.toptitlebar_tv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_queryfunction_withawalRecord).performClick();
        Activity records = next(income);
        ListView list = records.findViewById(R.id.lv_withdrawrecord_data);
        int mine = 0;
        for (Object o : server.state().list("withdrawals")) {
            mine += ((JsonObject) o).get("doctorId").getAsString().equals("1") ? 1 : 0;
        }
        int expected = mine;
        waitFor(() -> rows(list).getCount() == 20);
        loadMoreAfterAFailure(list, expected);
        // After the second page arrives, the last two rows must be a refused 20.0 withdrawal with
        // its reason visible and a paid 50.0 one from March. This places them after the twenty
        // added May records.
        View failed = rows(list).getView(expected - 2, null, list);
        assertEquals("20.0(审核失败)", text(failed, R.id.tv_list_item_withdrawalrecord_money));
        assertEquals("银行卡信息有误", text(failed, R.id.tv_list_item_withdrawalrecord_reason));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tv_list_item_withdrawalrecord_reason).getVisibility());
        View paid = rows(list).getView(expected - 1, null, list);
        assertEquals("50.0(已到账)", text(paid, R.id.tv_list_item_withdrawalrecord_money));
        assertEquals("2025-03-15 16:00:00", text(paid, R.id.tv_list_item_withdrawalrecord_time));
    }

    @Test
    public void recipeQueryOpensTheCategoryOnItsRowFiltersAndShowsTheDrugs() {
        MainActivity main = startAsDoctor();
        main.findViewById(R.id.tv_main_my).performClick();
        TextView chineseRow = main.findViewById(R.id.tv_fragment_westRecipe);
        assertEquals("我的中医处方单", chineseRow.getText().toString());
        chineseRow.performClick();
        Activity query = next(main);
        assertTrue(query instanceof RecipeQueryManageActivity);
        assertEquals("中医处方查询", text(query, R.id.toptitlebar_tv_title));
        pickDate(query, R.id.rl_recipequerymanage_startDate, 2025, 3, 1);
        pickDate(query, R.id.rl_recipequerymanage_endDate, 2025, 4, 30);
        query.findViewById(R.id.toptitlebar_btn_right).performClick();
        ListView list = query.findViewById(R.id.lv_recipequerymanage_data);
        waitFor(() -> rows(list).getCount() == 2);

        // Picking item 1 of the status dialog shows 已支付 on the row. The query must be run again
        // before the list narrows from 2 rows to 1.
        query.findViewById(R.id.rl_recipequerymanage_operStatus).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("已支付", text(query.findViewById(R.id.rl_recipequerymanage_operStatus), R.id.tv_showlinebutton_value));
        query.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> rows(list).getCount() == 1);
        View row = rows(list).getView(0, null, list);
        assertEquals("张伟", text(row, R.id.tv_list_item_historyrecipe_userName));
        assertEquals("脾胃虚弱", text(row, R.id.tv_list_item_historyrecipe_diagnosis));

        row.performClick();
        Activity detail = next(query);
        assertTrue(detail instanceof HistoryRecipeDetailActivity);
        ListView drugs = detail.findViewById(R.id.lv_historyrecipedetail_data);
        waitFor(() -> drugs.getAdapter().getCount() == 2);
        assertEquals("党参", text(drugs.getAdapter().getView(1, null, drugs), R.id.tv_list_item_recipechinese_drugName));
        assertEquals("药剂数量：7", text(detail, R.id.tv_historyrecipedetail_chCount));
        // isShown is false when the button or any of its parents is not visible, so the detail
        // screen offers no right-hand title action.
        assertFalse(detail.findViewById(R.id.toptitlebar_btn_right).isShown());

        main.findViewById(R.id.tv_fragment_chineseRecipe).performClick();
        assertEquals("西医处方查询", text(next(main), R.id.toptitlebar_tv_title));
    }

    @Test
    public void inspectionReportsFilterByNameAndStatusAndOpenTheirItemsAndReports() {
        MainActivity main = startAsDoctor();
        main.findViewById(R.id.tv_main_my).performClick();
        main.findViewById(R.id.tv_fragment_checkItem).performClick();
        Activity query = next(main);
        assertTrue(query instanceof InspectionQueryActivity);
        pickDate(query, R.id.rl_inspectionquery_startDate, 2025, 3, 1);
        pickDate(query, R.id.rl_inspectionquery_endDate, 2025, 4, 30);
        query.findViewById(R.id.rl_inspectionquery_operStatus).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        query.findViewById(R.id.toptitlebar_btn_right).performClick();
        ListView list = query.findViewById(R.id.lv_inspectionquery_data);
        waitFor(() -> rows(list).getCount() == 3);
        assertEquals("已退费", text(rows(list).getView(0, null, list), R.id.tv_list_item_inspectionquery_payStatus));

        ((EditText) query.findViewById(R.id.rl_inspectionquery_userName).findViewById(R.id.et_showeditlinenobutton_value)).setText("张伟");
        // The name goes into the edit text nested inside the userName row. The query must be run
        // again for it to apply, leaving one paid row.
        query.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> rows(list).getCount() == 1);
        View row = rows(list).getView(0, null, list);
        assertEquals("查因", text(row, R.id.tv_list_item_inspectionquery_checkPurpose));
        assertEquals("已支付", text(row, R.id.tv_list_item_inspectionquery_payStatus));

        row.performClick();
        Activity detail = next(query);
        assertTrue(detail instanceof InspectionQueryDtlActivity);
        assertEquals("贫血待查", text(detail, R.id.tv_inspectionquerydtl_diagnosis));
        ListView items = detail.findViewById(R.id.lv_inspectionquerydtl_data);
        waitFor(() -> items.getAdapter().getCount() == 3);
        View second = items.getAdapter().getView(1, null, items);
        assertEquals("血常规", text(second, R.id.tv_list_item_inspectionquerydtl_name));
        assertEquals("2/2", text(second, R.id.tv_list_item_inspectionquerydtl_number));
        second.findViewById(R.id.btn_list_item_inspectionquerydtl_view).performClick();
        // the placeholder shows first; the report drawn by the stand-in is 400 high
        assertEquals(400, popupPicture().getHeight());

        // The third item has no uploaded report, so its view button raises an alert instead of a
        // picture.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        items.getAdapter().getView(2, null, items).findViewById(R.id.btn_list_item_inspectionquerydtl_view).performClick();
        assertEquals("报告还未上传", alert(shown));
    }

    @Test
    public void withdrawalRefusesAnEmptyOrTooLargeAmountAndTheServerChecksTheBalanceAgain() {
        MyIncomeActivity income = openIncome();
        income.findViewById(R.id.btn_myincome_withawMoney).performClick();
        Activity withdraw = next(income);
        View confirm = withdraw.findViewById(R.id.btn_withawal_confirm);
        EditText amount = withdraw.findViewById(R.id.et_withawalmoney_balance);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        confirm.performClick();
        assertEquals("请输入提现金额", alert(shown));
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        // Adds 1 to the shown balance, so 100.0 would become 101.0, which is over what the screen
        // allows.
        amount.setText(String.valueOf(Double.valueOf(server.state().balance("1")) + 1));
        confirm.performClick();
        assertEquals("输入的提现金额超过收入余额", alert(empty));

        // 另一台设备在此期间提走了1元：界面上的可提现金额已过时，服务器按余额拒绝
        server.state().list("withdrawals").add(withdrawal("2025-05-01 08:00:00"));
        // count is taken after the extra record is added, so the later assertion shows that the
        // refused request stored no withdrawal.
        int count = server.state().list("withdrawals").size();
        AlertDialog tooLarge = ShadowAlertDialog.getLatestAlertDialog();
        withdraw.findViewById(R.id.tv_withawalmoney_all).performClick();
        confirm.performClick();
        assertEquals("查询失败:提现金额超过收入余额", alert(tooLarge));
        assertEquals(count, server.state().list("withdrawals").size());
        // Backing out after only failed attempts leaves RESULT_CANCELED, unlike the success case,
        // so the caller gets no reload signal.
        withdraw.findViewById(R.id.toptitlebar_btn_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(withdraw).getResultCode());
    }

    @Test
    public void queriesLoadAFailedPageAgainAndANewQueryOfOnePageLoadsNoMore() {
        for (int i = 0; i < 20; i++) {
            // deepCopy leaves the seeded record untouched while the copy gets its new id.
            JsonObject recipe = server.state().find("recipes", "recipeId", "2").deepCopy();
            recipe.addProperty("recipeId", String.valueOf(300 + i));
            server.state().list("recipes").add(recipe);
            JsonObject order = server.state().find("inspections", "id", "2").deepCopy();
            order.addProperty("id", server.state().nextId("inspections"));
            server.state().list("inspections").add(order);
        }
        MainActivity main = startAsDoctor();
        main.findViewById(R.id.tv_main_my).performClick();
        main.findViewById(R.id.tv_fragment_westRecipe).performClick();
        Activity recipes = next(main);
        pickDate(recipes, R.id.rl_recipequerymanage_startDate, 2025, 3, 1);
        pickDate(recipes, R.id.rl_recipequerymanage_endDate, 2025, 4, 30);
        recipes.findViewById(R.id.toptitlebar_btn_right).performClick();
        ListView recipeList = recipes.findViewById(R.id.lv_recipequerymanage_data);
        waitFor(() -> rows(recipeList).getCount() == 20);
        loadMoreAfterAFailure(recipeList, 22);

        main.findViewById(R.id.tv_fragment_checkItem).performClick();
        Activity query = next(main);
        pickDate(query, R.id.rl_inspectionquery_startDate, 2025, 3, 1);
        pickDate(query, R.id.rl_inspectionquery_endDate, 2025, 4, 30);
        query.findViewById(R.id.toptitlebar_btn_right).performClick();
        ListView list = query.findViewById(R.id.lv_inspectionquery_data);
        waitFor(() -> rows(list).getCount() == 20);
        EditText name = query.findViewById(R.id.rl_inspectionquery_userName).findViewById(R.id.et_showeditlinenobutton_value);
        // A name filter that yields one row must hide the footer. Clearing the name and querying
        // again restarts at 20 rows, and load-more still reaches all 24, so a new query resets
        // paging.
        name.setText("张伟");
        query.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals(View.GONE, footer(list).getVisibility());
        name.setText("");
        query.findViewById(R.id.toptitlebar_btn_right).performClick();
        waitFor(() -> rows(list).getCount() == 20);
        loadMoreAfterAFailure(list, 24);
    }

    /** Load more fails once (the stand-in out of reach), then is tapped again: the page that failed comes. */
    private static void loadMoreAfterAFailure(ListView list, int all) {
        // Taps the footer while offline and expects the 网络异常 alert. It then taps again online and
        // waits for exactly all rows, so a skipped or doubled page fails the wait.
        TextView more = footer(list);
        offline(more::performClick);
        assertEquals("网络异常", alertMessage());
        more.performClick();
        waitFor(() -> rows(list).getCount() == all);
    }

    /** A withdrawal of 1 yuan by the seeded doctor, awaiting review. */
    private static JsonObject withdrawal(String createtime) {
        JsonObject o = new JsonObject();
        // Each call takes a fresh id from nextId("withdrawals"), so records added in a loop stay
        // distinct.
        o.addProperty("id", server.state().nextId("withdrawals"));
        o.addProperty("doctorId", "1");
        o.addProperty("withdrawalMoney", 1.0);
        o.addProperty("createtime", createtime);
        o.addProperty("operStatus", 0);
        o.addProperty("errorMsg", "");
        o.addProperty("paymentStatus", 3);
        return o;
    }

    /** 个人中心 → 我的收益, with the balance loaded. */
    private static MyIncomeActivity openIncome() {
        // The non-null tag on the balance view is the signal this helper treats as "balance
        // loaded"; reading the label earlier could see it empty.
        MainActivity main = startAsDoctor();
        main.findViewById(R.id.tv_main_my).performClick();
        main.findViewById(R.id.tv_fragmentmy_withawMoney).performClick();
        MyIncomeActivity income = (MyIncomeActivity) next(main);
        waitFor(() -> income.findViewById(R.id.tv_myincome_balance).getTag() != null);
        return income;
    }

    /** Taps a date row and sets the date in its picker (month 1-12). */
    private static void pickDate(Activity activity, int rowId, int year, int month, int day) {
        activity.findViewById(rowId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes a 0-based month, so March is passed as 2.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date-set callback before the row label is checked. For
        // example, 2025, 3, 1 must read 2025-03-01.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format("%d-%02d-%02d", year, month, day),
                text(activity.findViewById(rowId), R.id.tv_showlinebutton_value));
    }

    /** The message of the app's next alert (other than the given one), once it shows. */
    private static String alert(AlertDialog before) {
        // Only a showing ECAlertDialog other than before counts, so date pickers, choice dialogs
        // and the earlier alert are ignored.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ECAlertDialog
                && ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return alertMessage();
    }

    /** The rows of a pull-to-refresh list, without its header and footer. */
    private static ListAdapter rows(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
        // present. getWrappedAdapter returns just the data rows, so counts exclude the load-more
        // footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
