// Stand-in for the doctor API server: inspection items and orders (DocInspection/InspectionItem, InspectionOrder).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 检验项目（种子列表 inspectionItems）与检验单（列表 inspections）。
 * 一张检验单：InspectionManEntity 的字段（id、userId、patientName…、createtime、operStatus、refundFlag、totalExpense），
 * 另有 doctorId、patientMobile，和明细 dtlList；每条明细有 id、checkItemId、checkItem、checkContent、checkMoney、
 * 四个分成点，和报告图片的文件名列表 reportImgs（医院上传，新单为空）。
 */
public class InspectionApi {

    /** 支付状态：小于 15 为未支付 */
    static final int UNPAID = 10;

    private final State state;

    public InspectionApi(State state) {
        this.state = state;
    }

    public void register(StandInServer server) {
        server.route("DocInspection/InspectionItem", this::items);     // 0050
        server.route("DocInspection/InspectionOrder", this::order);    // 0051
    }

    /** 0050 检验项目：所属中心与科室的项目（科室为 0 时不限；没有 departmentId 的项目属于每个科室），项目名或采样内容含搜索文字 */
    private Reply items(Call c) {
        int centerId = c.integer("centerId");
        int departmentId = c.integer("departmentId");
        String search = c.string("search").trim();
        JsonArray result = new JsonArray();
        for (JsonElement e : state.list("inspectionItems")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("centerId").getAsInt() != centerId) {
                continue;
            }
            if (departmentId != 0 && item.has("departmentId") && item.get("departmentId").getAsInt() != departmentId) {
                continue;
            }
            if (!search.isEmpty() && !item.get("checkItem").getAsString().contains(search)
                    && !item.get("checkContent").getAsString().contains(search)) {
                continue;
            }
            result.add(item);
        }
        return Reply.ok(result);
    }

    /** 0051 检验单：inspectionId 为 0 时新增，否则修改那张；明细按项目库的名称、内容与价格存下；回答单号 */
    private Reply order(Call c) {
        String doctorId = c.string("doctorId");
        if (state.find("doctors", "id", doctorId) == null) {
            return Reply.fail("医生不存在");
        }
        if (c.integer("patientId") == 0) {
            return Reply.fail("患者信息有误");
        }
        JsonArray lines = c.body.has("dtlList") && c.body.get("dtlList").isJsonArray()
                ? c.body.getAsJsonArray("dtlList") : new JsonArray();
        if (lines.size() == 0) {
            return Reply.fail("请添加检验项目");
        }
        JsonObject order;
        int inspectionId = c.integer("inspectionId");
        if (inspectionId == 0) {
            order = new JsonObject();
            order.addProperty("id", state.nextId("inspections"));
            order.addProperty("doctorId", doctorId);
            order.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            order.addProperty("operStatus", UNPAID);
            order.addProperty("refundFlag", 0);
        } else {
            order = state.find("inspections", "id", String.valueOf(inspectionId));
            if (order == null || !order.get("doctorId").getAsString().equals(doctorId)) {
                return Reply.fail("检验单不存在");
            }
        }

        JsonArray dtlList = new JsonArray();
        double total = 0;
        int lineId = nextLineId();
        for (JsonElement e : lines) {
            int checkItemId = new Call(e.getAsJsonObject(), c.base).integer("checkItemId");
            JsonObject item = state.find("inspectionItems", "checkItemId", String.valueOf(checkItemId));
            if (item == null) {
                return Reply.fail("检验项目不存在:" + checkItemId);
            }
            JsonObject line = new JsonObject();
            line.addProperty("id", lineId++);
            for (String f : new String[]{"checkItemId", "checkItem", "checkContent", "checkMoney", "doctorComissionPoint",
                    "courierCommissionPoint", "salesmanCommissionPoint", "partnerCommissionPoint"}) {
                line.add(f, item.get(f));
            }
            line.add("reportImgs", new JsonArray());
            dtlList.add(line);
            total += item.get("checkMoney").getAsDouble();
        }

        order.addProperty("userId", c.integer("patientId"));
        order.addProperty("patientName", c.string("patientName"));
        order.addProperty("patientMobile", c.string("patientMobile"));
        order.addProperty("patientSex", c.integer("patientSex"));
        order.addProperty("patientAge", c.integer("patientAge"));
        order.addProperty("patientAgeUnit", c.string("patientAgeUnit"));
        order.addProperty("relationship", c.string("relationship"));
        order.addProperty("diagnosis", c.string("diagnosis"));
        order.addProperty("belongDepart", c.string("belongDepart"));
        order.addProperty("belongDepartId", c.integer("belongDepartId"));
        order.addProperty("checkPurpose", c.string("checkPurpose"));
        order.addProperty("totalExpense", Math.round(total * 100) / 100.0);
        order.add("dtlList", dtlList);
        if (inspectionId == 0) {
            state.list("inspections").add(order);
        }
        return Reply.ok(order.get("id").getAsString());
    }

    /** 所有检验单明细中最大的 id 加一 */
    private int nextLineId() {
        int max = 0;
        for (JsonElement e : state.list("inspections")) {
            for (JsonElement line : e.getAsJsonObject().getAsJsonArray("dtlList")) {
                max = Math.max(max, line.getAsJsonObject().get("id").getAsInt());
            }
        }
        return max + 1;
    }
}
