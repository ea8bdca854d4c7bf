// Stand-in for the doctor API server: the workstation's data — the doctor's allergies, diagnoses and drug usages
// (0020-0028), the drug list and its leaflet images (0029, 0055), favourite drugs (0030-0032), prescription
// templates (0033-0036), drug recommendations (0040), the schedule (0041, 0042) and the working times (0043).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

public class WorkstationApi {

    /** 类别：0西医 1中医 2全部 */
    static final int ALL = 2;

    private final State state;

    public WorkstationApi(State state) {
        this.state = state;
    }

    public void register(StandInServer server) {
        server.route("DocAllergy/query", c -> list(c, "allergies", "allergy", false));      // 0020
        server.route("DocAllergy/add", c -> add(c, "allergies", "allergy", "allergy", false)); // 0021
        server.route("DocAllergy/delete", c -> delete(c, "allergies"));                  // 0022
        server.route("DocRecipe/queryDiagnosis", c -> list(c, "diagnoses", "diagnosis", true)); // 0023
        server.route("DocRecipe/addDiagnosis", c -> add(c, "diagnoses", "diagnosis", "diagnosis", true)); // 0024
        server.route("DocRecipe/delDiagnosis", c -> delete(c, "diagnoses"));             // 0025
        server.route("DocDrug/queryUsage", c -> list(c, "drugUsages", "usageDesc", true)); // 0026
        server.route("DocDrug/addUsage", c -> add(c, "drugUsages", "usage", "usageDesc", true)); // 0027
        server.route("DocDrug/delUsage", c -> delete(c, "drugUsages"));                  // 0028
        server.route("DocDrug/query", this::drugs);                    // 0029
        server.route("DocDrug/queryCollect", this::collects);          // 0030
        server.route("DocDrug/addCollect", this::addCollect);          // 0031
        server.route("DocDrug/delCollect", c -> delete(c, "collectDrugs")); // 0032
        server.route("DocRecipeTemp/query", this::templates);          // 0033
        server.route("DocRecipeTemp/queryDtl", this::templateDetail);  // 0034
        server.route("DocRecipeTemp/add", this::addTemplate);          // 0035
        server.route("DocRecipeTemp/delete", c -> delete(c, "recipeTemplates")); // 0036
        server.route("DocDrug/recommend", this::recommend);            // 0040
        server.route("DocScheduling/query", this::schedule);           // 0041
        server.route("DocScheduling/add", this::book);                 // 0042
        server.route("DocLogin/setWT", this::workTime);                // 0043
        server.route("DocDrug/queryDrugDescImg", this::descImages);    // 0055
        // 种子里的说明书图片在启动时画出来
        for (JsonElement e : state.list("drugDescImages")) {
            JsonObject img = e.getAsJsonObject();
            state.putImage(img.get("picName").getAsString(), leaflet(img.get("drugId").getAsInt()));
        }
    }

    private JsonObject doctor(Call c) {
        return state.find("doctors", "id", c.string("doctorId"));
    }

    /** 医生自己的过敏史、诊断、用法；有类别的按类别过滤（2为全部） */
    private Reply list(Call c, String list, String textField, boolean hasCategory) {
        if (doctor(c) == null) {
            return Reply.fail("医生不存在");
        }
        int category = c.integer("category");
        JsonArray result = new JsonArray();
        for (JsonElement e : state.list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("doctorId").getAsString().equals(c.string("doctorId"))) {
                continue;
            }
            if (hasCategory && category != ALL && o.get("category").getAsInt() != category) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", o.get("id").getAsString());
            r.addProperty(textField, o.get(textField).getAsString());
            if (hasCategory) {
                r.addProperty("category", o.get("category").getAsInt());
            }
            if (o.has("simpleCode")) {
                r.addProperty("simpleCode", o.get("simpleCode").getAsString());
            }
            result.add(r);
        }
        return Reply.ok(result);
    }

    /** 添加一条：请求字段 bodyField 的文字存为 textField；同一医生同类别下不重复 */
    private Reply add(Call c, String list, String bodyField, String textField, boolean hasCategory) {
        if (doctor(c) == null) {
            return Reply.fail("医生不存在");
        }
        String text = c.string(bodyField).trim();
        if (text.isEmpty()) {
            return Reply.fail("内容不能为空");
        }
        int category = c.integer("category");
        if (hasCategory && category != 0 && category != 1) {
            return Reply.fail("类别有误");
        }
        for (JsonElement e : state.list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("doctorId").getAsString().equals(c.string("doctorId")) && o.get(textField).getAsString().equals(text)
                    && (!hasCategory || o.get("category").getAsInt() == category)) {
                return Reply.fail("该记录已存在");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", state.nextId(list));
        o.addProperty("doctorId", c.string("doctorId"));
        o.addProperty(textField, text);
        if (hasCategory) {
            o.addProperty("category", category);
        }
        if (list.equals("drugUsages")) {
            o.addProperty("simpleCode", "");
        }
        state.list(list).add(o);
        return Reply.ok("操作成功");
    }

    /** 删除医生自己的一条记录（recordId） */
    private Reply delete(Call c, String list) {
        Iterator<JsonElement> it = state.list(list).iterator();
        while (it.hasNext()) {
            JsonObject o = it.next().getAsJsonObject();
            if (o.get("id").getAsString().equals(c.string("recordId"))
                    && o.get("doctorId").getAsString().equals(c.string("doctorId"))) {
                it.remove();
                return Reply.ok("操作成功");
            }
        }
        return Reply.fail("记录不存在");
    }

    /** 药品：类别相符（2为全部），名称或规格含输入的文字 */
    private Reply drugs(Call c) {
        int category = c.integer("category");
        String search = c.string("search").trim();
        JsonArray result = new JsonArray();
        for (JsonElement e : state.list("drugs")) {
            JsonObject d = e.getAsJsonObject();
            if (category != ALL && d.get("category").getAsInt() != category) {
                continue;
            }
            if (!d.get("drugName").getAsString().contains(search) && !d.get("spec").getAsString().contains(search)) {
                continue;
            }
            result.add(d);
        }
        return Reply.ok(result);
    }

    private Reply collects(Call c) {
        if (doctor(c) == null) {
            return Reply.fail("医生不存在");
        }
        int category = c.integer("category");
        JsonArray result = new JsonArray();
        for (JsonElement e : state.list("collectDrugs")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject d = state.find("drugs", "id", o.get("drugId").getAsString());
            if (!o.get("doctorId").getAsString().equals(c.string("doctorId")) || d == null
                    || category != ALL && d.get("category").getAsInt() != category) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("recordId", o.get("id").getAsString());
            r.addProperty("drugId", d.get("id").getAsString());
            for (String f : new String[]{"drugName", "spec", "unit"}) {
                r.addProperty(f, d.get(f).getAsString());
            }
            r.add("price", d.get("price"));
            r.add("attribute", d.get("attribute"));
            result.add(r);
        }
        return Reply.ok(result);
    }

    private Reply addCollect(Call c) {
        if (doctor(c) == null) {
            return Reply.fail("医生不存在");
        }
        if (state.find("drugs", "id", c.string("drugId")) == null) {
            return Reply.fail("药品不存在");
        }
        for (JsonElement e : state.list("collectDrugs")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("doctorId").getAsString().equals(c.string("doctorId"))
                    && o.get("drugId").getAsString().equals(c.string("drugId"))) {
                return Reply.fail("此药品已收藏");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", state.nextId("collectDrugs"));
        o.addProperty("doctorId", c.string("doctorId"));
        o.addProperty("drugId", c.integer("drugId"));
        state.list("collectDrugs").add(o);
        return Reply.ok("操作成功");
    }

    private Reply templates(Call c) {
        if (doctor(c) == null) {
            return Reply.fail("医生不存在");
        }
        int category = c.integer("category");
        JsonArray result = new JsonArray();
        for (JsonElement e : state.list("recipeTemplates")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("doctorId").getAsString().equals(c.string("doctorId"))
                    || category != ALL && t.get("category").getAsInt() != category) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", t.get("id").getAsString());
            r.addProperty("templateName", t.get("templateName").getAsString());
            r.addProperty("category", t.get("category").getAsInt());
            r.addProperty("amount", t.get("amount").getAsInt());
            r.addProperty("usage", t.get("usage").getAsString());
            result.add(r);
        }
        return Reply.ok(result);
    }

    /** 模板的药品，名称、规格、单位、价格取自药品表 */
    private Reply templateDetail(Call c) {
        JsonObject t = state.find("recipeTemplates", "id", c.string("templateId"));
        if (t == null) {
            return Reply.fail("模板不存在");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("drugList")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject d = state.find("drugs", "id", line.get("drugId").getAsString());
            JsonObject r = new JsonObject();
            r.addProperty("drugId", line.get("drugId").getAsString());
            for (String f : new String[]{"drugName", "spec", "unit"}) {
                r.addProperty(f, d.get(f).getAsString());
            }
            r.addProperty("amount", line.get("amount").getAsInt());
            r.add("price", d.get("price"));
            r.addProperty("usage", line.get("usage").getAsString());
            result.add(r);
        }
        return Reply.ok(result);
    }

    private Reply addTemplate(Call c) {
        if (doctor(c) == null) {
            return Reply.fail("医生不存在");
        }
        String name = c.string("templateName").trim();
        int category = c.integer("category");
        JsonArray drugList = c.body.has("drugList") && c.body.get("drugList").isJsonArray()
                ? c.body.getAsJsonArray("drugList") : new JsonArray();
        if (name.isEmpty()) {
            return Reply.fail("模板名称不能为空");
        }
        if (category != 0 && category != 1) {
            return Reply.fail("类别有误");
        }
        if (drugList.size() == 0) {
            return Reply.fail("没有药品信息");
        }
        if (category == 1 && (c.integer("amount") <= 0 || c.string("usage").isEmpty())) {
            return Reply.fail("请输入药剂数量和用法");
        }
        JsonArray lines = new JsonArray();
        for (JsonElement e : drugList) {
            Call line = new Call(e.getAsJsonObject(), c.base);
            JsonObject d = state.find("drugs", "id", line.string("drugId"));
            if (d == null || d.get("category").getAsInt() != category) {
                return Reply.fail("药品不存在:" + line.string("drugId"));
            }
            if (line.integer("amount") <= 0) {
                return Reply.fail("药品数量有误:" + d.get("drugName").getAsString());
            }
            JsonObject o = new JsonObject();
            o.addProperty("drugId", line.string("drugId"));
            o.addProperty("amount", line.integer("amount"));
            o.addProperty("usage", line.string("usage"));
            lines.add(o);
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", state.nextId("recipeTemplates"));
        t.addProperty("doctorId", c.string("doctorId"));
        t.addProperty("templateName", name);
        t.addProperty("category", category);
        t.addProperty("amount", category == 1 ? c.integer("amount") : 0);
        t.addProperty("usage", category == 1 ? c.string("usage") : "");
        t.add("drugList", lines);
        state.list("recipeTemplates").add(t);
        return Reply.ok("操作成功");
    }

    private Reply recommend(Call c) {
        if (doctor(c) == null) {
            return Reply.fail("医生不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", state.nextId("drugRecommends"));
        for (String f : new String[]{"doctorId", "doctorName", "drugName", "manufacturer", "spec", "drugType",
                "retailPrice", "salesman", "salesmanTel"}) {
            if (c.string(f).trim().isEmpty()) {
                return Reply.fail("推荐信息不完整:" + f);
            }
            o.addProperty(f, c.string(f).trim());
        }
        state.list("drugRecommends").add(o);
        return Reply.ok("操作成功");
    }

    /** 开始与结束日期（含）之间已排的日子，yyyy-MM-dd 按文字比较 */
    private Reply schedule(Call c) {
        if (doctor(c) == null) {
            return Reply.fail("医生不存在");
        }
        String start = c.string("startDate");
        String end = c.string("endDate");
        JsonArray result = new JsonArray();
        for (JsonElement e : state.list("schedulings")) {
            JsonObject o = e.getAsJsonObject();
            String date = o.get("schedulingDate").getAsString();
            if (o.get("doctorId").getAsString().equals(c.string("doctorId"))
                    && date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                JsonObject r = o.deepCopy();
                r.remove("id");
                r.remove("doctorId");
                result.add(r);
            }
        }
        return Reply.ok(result);
    }

    /** 把一天的一个时段（0上午 1下午 2晚上）设为 0休息 1网上 2医院 */
    private static final String[] SLOTS = {"amSchedulingStatus", "pmSchedulingStatus", "eveningSchedulingStatus"};

    private Reply book(Call c) {
        if (doctor(c) == null) {
            return Reply.fail("医生不存在");
        }
        String date = c.string("schedulingDate");
        int type = c.integer("schedulingType");
        int status = c.integer("schedulingStatus");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Reply.fail("日期有误");
        }
        if (type < 0 || type > 2 || status < 0 || status > 2) {
            return Reply.fail("排班类型或状态有误");
        }
        JsonObject day = null;
        for (JsonElement e : state.list("schedulings")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("doctorId").getAsString().equals(c.string("doctorId"))
                    && o.get("schedulingDate").getAsString().equals(date)) {
                day = o;
            }
        }
        if (day == null) {
            day = new JsonObject();
            day.addProperty("id", state.nextId("schedulings"));
            day.addProperty("doctorId", c.string("doctorId"));
            day.addProperty("schedulingDate", date);
            for (String slot : SLOTS) {
                day.addProperty(slot, 0);
            }
            state.list("schedulings").add(day);
        }
        day.addProperty(SLOTS[type], status);
        return Reply.ok("操作成功");
    }

    /** 坐诊时间存进医生的记录（0002 登录状态里读到） */
    private Reply workTime(Call c) {
        JsonObject doctor = doctor(c);
        if (doctor == null) {
            return Reply.fail("医生不存在");
        }
        for (String f : new String[]{"amWorkStartTime", "amWorkEndTime", "pmWorkStartTime", "pmWorkEndTime",
                "eveningWorkStartTime", "eveningWorkEndTime"}) {
            doctor.addProperty(f, c.string(f));
        }
        return Reply.ok("操作成功");
    }

    private Reply descImages(Call c) {
        JsonArray result = new JsonArray();
        for (JsonElement e : state.list("drugDescImages")) {
            JsonObject img = e.getAsJsonObject();
            if (img.get("drugId").getAsInt() == c.integer("drugId")) {
                JsonObject r = new JsonObject();
                r.addProperty("createTime", img.get("createTime").getAsString());
                r.addProperty("picLink", c.base + "/files/" + img.get("picName").getAsString());
                result.add(r);
            }
        }
        return Reply.ok(result);
    }

    /** 一张 120x160 的说明书示意图（PNG），颜色随药品变化 */
    static BufferedImage leaflet(int drugId) {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 160);
        g.setColor(new Color(40 * drugId % 256, 90, 160));
        g.fillRect(0, 0, 120, 24);
        for (int y = 36; y < 150; y += 12) {
            g.fillRect(10, y, 100, 4);
        }
        g.dispose();
        return img;
    }
}
