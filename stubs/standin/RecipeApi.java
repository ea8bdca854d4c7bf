// Stand-in for the doctor API server: patients and their families, hospital records and check reports
// (DocPatient/*, DocInspection/UserCheckReport), and prescriptions (DocRecipe/add, query, queryDtl).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RecipeApi {

    /** 处方状态：10 待审核，12 审核驳回，20 超时未支付，29 已支付（查询时 queryFlag 0 为全部） */
    static final int WAITING = 10;
    static final int PAID = 29;

    private final State state;

    public RecipeApi(State state) {
        this.state = state;
        // 种子里的图片放进文件表；daysAgo 的处方按今天算出开具时间，让按日期查询的界面看得到
        for (JsonElement e : state.list("seedFiles")) {
            JsonObject f = e.getAsJsonObject();
            state.putFile(f.get("name").getAsString(), Base64.getDecoder().decode(f.get("base64").getAsString()));
        }
        for (JsonElement e : state.list("recipes")) {
            JsonObject r = e.getAsJsonObject();
            if (r.has("daysAgo")) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -r.remove("daysAgo").getAsInt());
                r.addProperty("createtime", format(c));
            }
        }
    }

    public void register(StandInServer server) {
        server.route("DocPatient/patientInfo", this::patientInfo);               // 0047
        server.route("DocPatient/familyInfo", this::familyInfo);                 // 0017
        server.route("DocPatient/hospitalInfo", this::hospitalInfo);             // 0018
        server.route("DocPatient/currentPatientInfo", this::currentPatientInfo); // 0049
        server.route("DocInspection/UserCheckReport", this::checkReports);       // 0054
        server.route("DocRecipe/add", this::saveRecipe);                         // 0037
        server.route("DocRecipe/query", this::queryRecipes);                     // 0038
        server.route("DocRecipe/queryDtl", this::recipeDetail);                  // 0039
    }

    private static String format(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(c.getTime());
    }

    /** 本服务器上的文件（"/files/…"）答成完整地址 */
    private static String url(Call c, String path) {
        return path.startsWith("/") ? c.base + path : path;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    // ---------------- 患者 ----------------

    /** 0047 患者与当前就诊人（本人或某个家人） */
    private Reply patientInfo(Call c) {
        JsonObject p = state.find("patients", "mobile", c.string("mobile"));
        if (p == null) {
            return Reply.fail("患者不存在");
        }
        JsonObject r = new JsonObject();
        for (String f : new String[]{"patientId", "userName", "birthday", "mobile", "province", "city"}) {
            r.addProperty(f, str(p, f));
        }
        r.addProperty("sex", p.get("sex").getAsInt());
        JsonObject family = currentFamily(p);
        r.addProperty("currentPatientId", family == null ? str(p, "patientId") : str(family, "id"));
        r.addProperty("currentPatient", family == null ? str(p, "userName") : str(family, "name"));
        r.addProperty("currentPatientSex", (family == null ? p : family).get("sex").getAsInt());
        r.addProperty("currentPatientBirthday", str(family == null ? p : family, "birthday"));
        r.addProperty("currentPatientAllergy", str(family == null ? p : family, "allergy"));
        r.addProperty("currentRelationShip", family == null ? "本人" : str(family, "relationShip"));
        return Reply.ok(r);
    }

    /** 当前就诊的家人，本人就诊时为 null */
    private JsonObject currentFamily(JsonObject patient) {
        String current = str(patient, "currentPatientId");
        if (current.equals(str(patient, "patientId"))) {
            return null;
        }
        return state.find("patientFamilies", "id", current);
    }

    /** 0017 患者的家人 */
    private Reply familyInfo(Call c) {
        String patientId = c.string("patientId");
        if (state.find("patients", "patientId", patientId) == null) {
            return Reply.fail("患者不存在");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : state.list("patientFamilies")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "patientId").equals(patientId)) {
                JsonObject r = f.deepCopy();
                r.remove("patientId");
                result.add(r);
            }
        }
        return Reply.ok(result);
    }

    /** 0018 就诊记录：userType 0 为患者本人的 Id，1 为家人的 Id；新的在前 */
    private Reply hospitalInfo(Call c) {
        return Reply.ok(hospitalRecords(c, c.string("userId"), c.integer("userType")));
    }

    private JsonArray hospitalRecords(Call c, String userId, int userType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.list("hospitalRecords")) {
            JsonObject h = e.getAsJsonObject();
            if (str(h, "userId").equals(userId) && h.get("userType").getAsInt() == userType) {
                list.add(h);
            }
        }
        list.sort(Comparator.comparing((JsonObject h) -> str(h, "createtime")).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject h : list) {
            JsonObject r = new JsonObject();
            r.addProperty("uploadDataName", str(h, "uploadDataName"));
            r.addProperty("dataImgUrl", url(c, str(h, "dataImgUrl")));
            r.addProperty("createtime", str(h, "createtime"));
            result.add(r);
        }
        return result;
    }

    /** 0049 患者档案：当前就诊人的概要与就诊记录，patientId 为患者（账号）的 Id */
    private Reply currentPatientInfo(Call c) {
        JsonObject p = state.find("patients", "mobile", c.string("mobile"));
        if (p == null) {
            return Reply.fail("患者不存在");
        }
        JsonObject family = currentFamily(p);
        JsonObject who = family == null ? p : family;
        JsonObject r = new JsonObject();
        r.addProperty("patientId", str(p, "patientId"));
        r.addProperty("name", family == null ? str(p, "userName") : str(family, "name"));
        r.addProperty("sex", who.get("sex").getAsInt() == 0 ? "男" : "女");
        r.addProperty("birthday", str(who, "birthday"));
        r.addProperty("relationShip", family == null ? "本人" : str(family, "relationShip"));
        r.add("hospitalInfo", family == null ? hospitalRecords(c, str(p, "patientId"), 0)
                : hospitalRecords(c, str(family, "id"), 1));
        return Reply.ok(r);
    }

    /** 0054 检验报告：患者 Id 与就诊人姓名；同一检验项目的图片排在一起，PicCount 为该项目的图片数 */
    private Reply checkReports(Call c) {
        String userId = String.valueOf(c.integer("userId"));
        String userName = c.string("userName");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.list("checkReports")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "userId").equals(userId) && (userName.isEmpty() || str(o, "userName").equals(userName))) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> o.get("CheckItemId").getAsInt())
                .thenComparing(o -> o.get("Id").getAsInt()));
        JsonArray result = new JsonArray();
        for (JsonObject o : list) {
            int count = 0;
            for (JsonObject other : list) {
                if (other.get("CheckItemId").getAsInt() == o.get("CheckItemId").getAsInt()) {
                    count++;
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("Id", o.get("Id").getAsInt());
            r.addProperty("CheckItemId", o.get("CheckItemId").getAsInt());
            r.addProperty("CheckItem", str(o, "CheckItem"));
            r.addProperty("PicCount", count);
            r.addProperty("ReportTime", str(o, "ReportTime"));
            r.addProperty("ReportImgUrl", url(c, str(o, "ReportImgUrl")));
            result.add(r);
        }
        return Reply.ok(result);
    }

    // ---------------- 处方 ----------------

    /** 药品目录里的一条，没有时为 null */
    private JsonObject drug(String id) {
        return state.find("drugs", "id", id);
    }

    /** 请求里的药品（只带 drugId、amount、usage）按目录补全名称、规格、单位、单价；有误时回答 null 并写入 error */
    private JsonArray drugLines(Call c, String[] error) {
        JsonElement list = c.body.get("drugList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            error[0] = "请录入处方信息";
            return null;
        }
        JsonArray lines = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject d = drug(str(item, "drugId"));
            if (d == null) {
                error[0] = "药品不存在:" + str(item, "drugId");
                return null;
            }
            int amount = item.has("amount") ? item.get("amount").getAsInt() : 0;
            if (amount <= 0) {
                error[0] = "药品数量有误:" + str(d, "drugName");
                return null;
            }
            JsonObject line = new JsonObject();
            line.addProperty("drugId", str(d, "id"));
            line.addProperty("drugName", str(d, "drugName"));
            line.addProperty("spec", str(d, "spec"));
            line.addProperty("unit", str(d, "unit"));
            line.addProperty("amount", amount);
            line.addProperty("price", d.get("price").getAsDouble());
            line.addProperty("usage", str(item, "usage"));
            lines.add(line);
        }
        return lines;
    }

    /** 0037 新开（recipeId 为空）或修改处方，提交后待审核；回答处方 Id */
    private Reply saveRecipe(Call c) {
        String doctorId = c.string("doctorId");
        if (state.find("doctors", "id", doctorId) == null) {
            return Reply.fail("医生不存在");
        }
        if (state.find("patients", "patientId", c.string("patientId")) == null) {
            return Reply.fail("患者不存在");
        }
        if (c.string("diagnosis").isEmpty()) {
            return Reply.fail("请选择临床诊断");
        }
        String[] error = new String[1];
        JsonArray lines = drugLines(c, error);
        if (lines == null) {
            return Reply.fail(error[0]);
        }
        int recipeType = c.integer("recipeType");
        JsonObject recipe;
        String recipeId = c.string("recipeId");
        if (recipeId.isEmpty()) {
            int max = 0;
            for (JsonElement e : state.list("recipes")) {
                max = Math.max(max, e.getAsJsonObject().get("recipeId").getAsInt());
            }
            recipeId = String.valueOf(max + 1);
            recipe = new JsonObject();
            recipe.addProperty("recipeId", recipeId);
            recipe.addProperty("doctorId", doctorId);
            recipe.addProperty("createtime", format(Calendar.getInstance()));
            state.list("recipes").add(recipe);
        } else {
            recipe = state.find("recipes", "recipeId", recipeId);
            if (recipe == null || !str(recipe, "doctorId").equals(doctorId)) {
                return Reply.fail("处方不存在");
            }
            if (recipe.get("status").getAsInt() == PAID) {
                return Reply.fail("处方已支付，不能修改");
            }
        }
        // 金额按目录单价算；中药乘以剂数
        double money = 0;
        for (JsonElement e : lines) {
            money += e.getAsJsonObject().get("amount").getAsInt() * e.getAsJsonObject().get("price").getAsDouble();
        }
        int amount = recipeType == 1 ? c.integer("amount") : 0;
        if (recipeType == 1) {
            money *= amount;
        }
        recipe.addProperty("userId", c.string("patientId"));
        recipe.addProperty("patientName", c.string("patientName"));
        recipe.addProperty("patientSex", c.integer("patientSex"));
        recipe.addProperty("patientAge", c.integer("patientAge"));
        recipe.addProperty("patientAgeUnit", c.string("patientAgeUnit"));
        recipe.addProperty("relationship", c.string("relationship"));
        recipe.addProperty("allergy", c.string("allergy"));
        recipe.addProperty("diagnosis", c.string("diagnosis"));
        recipe.addProperty("diagnosisModel", c.integer("diagnosisModule"));
        recipe.addProperty("scencePhotoImgUrl", c.string("scencePhotoImgUrl"));
        recipe.addProperty("recipeType", recipeType);
        recipe.addProperty("amount", amount);
        recipe.addProperty("usage", recipeType == 1 ? c.string("usage") : "");
        recipe.addProperty("medicalExpense", Math.round(money * 100) / 100.0);
        recipe.addProperty("status", WAITING);
        recipe.addProperty("remark", "");
        recipe.add("drugs", lines);
        return Reply.ok(recipeId);
    }

    /** 0038 处方查询：医生、患者、类别（2 全部）、状态（0 全部）、姓名、开具日期段（yyyyMMdd），新的在前，分页 */
    private Reply queryRecipes(Call c) {
        String doctorId = c.string("doctorId");
        String patientId = c.string("patientId");
        int category = c.integer("category");
        int flag = c.integer("queryFlag");
        String userName = c.string("userName");
        String start = c.string("startDate");
        String end = c.string("endDate");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.list("recipes")) {
            JsonObject r = e.getAsJsonObject();
            String day = str(r, "createtime").substring(0, 10).replace("-", "");
            if (str(r, "doctorId").equals(doctorId)
                    && (patientId.isEmpty() || str(r, "userId").equals(patientId))
                    && (category == 2 || r.get("recipeType").getAsInt() == category)
                    && (flag == 0 || r.get("status").getAsInt() == flag)
                    && (userName.isEmpty() || str(r, "patientName").contains(userName))
                    && (start.isEmpty() || day.compareTo(start) >= 0)
                    && (end.isEmpty() || day.compareTo(end) <= 0)) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparing((JsonObject r) -> str(r, "createtime"))
                .thenComparing(r -> r.get("recipeId").getAsInt()).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject recipe : list) {
            JsonObject r = recipe.deepCopy();
            for (String f : new String[]{"doctorId", "recipeType", "status", "medicalExpense", "drugs"}) {
                r.remove(f);
            }
            r.addProperty("scencePhotoImgUrl", url(c, str(r, "scencePhotoImgUrl")));
            rows.add(r);
        }
        return Reply.ok(Reply.page(rows, c.integer("pageIndex"), c.integer("pageSize")));
    }

    /** 0039 处方的药品 */
    private Reply recipeDetail(Call c) {
        JsonObject r = state.find("recipes", "recipeId", c.string("recipeId"));
        if (r == null) {
            return Reply.fail("处方不存在");
        }
        return Reply.ok(r.get("drugs"));
    }

    // ---------------- 工作站接口的最简版本 ----------------

}
