// Stand-in for the doctor API server: registration and login (Sms/send, DocLogin/*), the common lists and
// uploads (DocCom/*), and the hospital's audit of a registered doctor (POST /admin/audit, outside the app).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class LoginApi {

    /** 审核状态：0 待填资料，1 审核未通过需重填，2 待审核，3 审核通过 */
    static final int AUDIT_NEW = 0;
    static final int AUDIT_FAILED = 1;
    static final int AUDIT_WAITING = 2;
    static final int AUDIT_PASSED = 3;

    /** 证件资料（0004）的图片字段：签名，证书两面，身份证正反面，执业证书 */
    static final String[] CARD_IMAGES = {"signatureImgUrl", "cetificateImg1Url", "cetificateImg2Url",
            "idCardImgFrontUrl", "idCardImgBackUrl", "credentialImgUrl"};

    private final State state;

    public LoginApi(State state) {
        this.state = state;
    }

    public void register(StandInServer server) {
        server.route("Sms/send", this::sendSms);                   // 0048
        server.route("DocLogin/status", this::status);             // 0002
        server.route("DocLogin/login", this::login);               // 0001
        server.route("DocLogin/info", this::info);                 // 0003
        server.route("DocLogin/cards", this::cards);               // 0004
        server.route("DocCom/jobs", c -> Reply.ok(state.list("jobTitles")));               // 0005
        server.route("DocCom/hospitals", c -> Reply.ok(state.list("hospitals")));          // 0006
        server.route("DocCom/departments", this::departments);     // 0007
        server.route("DocCom/expertCategory", c -> Reply.ok(state.list("expertCategories"))); // 0008
        server.route("DocCom/UploanFile", this::upload);           // 0009
        server.context("/admin/audit", this::audit);
    }

    /** 医生的整条记录（LoginRespEntity 与 LoginStatusRespEntity 的字段），余额现算 */
    JsonObject record(JsonObject doctor) {
        JsonObject r = doctor.deepCopy();
        r.addProperty("balance", state.balance(doctor.get("id").getAsString()));
        return r;
    }

    private Reply sendSms(Call c) {
        String mobile = c.string("mobile");
        if (mobile.isEmpty()) {
            return Reply.fail("手机号不能为空");
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        state.putSmsCode(mobile, code);
        return Reply.ok(code);
    }

    private Reply status(Call c) {
        JsonObject doctor = state.find("doctors", "mobile", c.string("mobilePhone"));
        if (doctor == null) {
            return Reply.fail("该手机号尚未注册");
        }
        return Reply.ok(record(doctor));
    }

    /** 新手机号建账号（待填资料），已有的直接回答其记录 */
    private Reply login(Call c) {
        String mobile = c.string("mobilePhone");
        if (mobile.isEmpty()) {
            return Reply.fail("手机号不能为空");
        }
        JsonObject doctor = state.find("doctors", "mobile", mobile);
        if (doctor == null) {
            doctor = newDoctor(String.valueOf(state.nextId("doctors")), mobile);
            state.list("doctors").add(doctor);
        }
        return Reply.ok(record(doctor));
    }

    private static JsonObject newDoctor(String id, String mobile) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("mobile", mobile);
        for (String f : new String[]{"userName", "birthday", "jobtitle", "workUnit", "department", "expertCategory",
                "introduce", "skillDesc", "imgurl", "signatureImgUrl", "cetificateImg1Url", "cetificateImg2Url",
                "idCardImgFrontUrl", "idCardImgBackUrl", "failureReason", "certificateNumber", "idCard",
                "exclusiveQRCodeImgUrl", "credentialImgUrl", "amWorkStartTime", "amWorkEndTime", "pmWorkStartTime",
                "pmWorkEndTime", "eveningWorkStartTime", "eveningWorkEndTime"}) {
            d.addProperty(f, "");
        }
        for (String f : new String[]{"sex", "jobtitleId", "workUnitId", "departmentId", "centerId",
                "expertCategoryId", "failureModuleIndex"}) {
            d.addProperty(f, 0);
        }
        d.addProperty("userStatus", 2);
        d.addProperty("auditStatus", AUDIT_NEW);
        d.addProperty("delTag", 0);
        return d;
    }

    /** 0003 基本资料：id 对应种子列表里的名称一并存下 */
    private Reply info(Call c) {
        JsonObject doctor = state.find("doctors", "id", c.string("doctorId"));
        if (doctor == null) {
            return Reply.fail("医生不存在");
        }
        String jobtitle = nameOf("jobTitles", c.integer("jobtitleId"), "jobTitleName");
        String department = nameOf("departments", c.integer("departmentId"), "depName");
        String expertCategory = nameOf("expertCategories", c.integer("expertCategoryId"), "categoryName");
        if (jobtitle == null) {
            return Reply.fail("职称不存在");
        }
        if (department == null) {
            return Reply.fail("科室不存在");
        }
        if (expertCategory == null) {
            return Reply.fail("专家类别不存在");
        }
        String birthday = c.string("birthday");
        if (birthday.matches("\\d{8}")) {
            birthday = birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6);
        }
        JsonObject hospital = state.find("hospitals", "hpFullName", c.string("workUnit"));
        doctor.addProperty("userName", c.string("name"));
        doctor.addProperty("sex", c.integer("sex"));
        doctor.addProperty("birthday", birthday);
        doctor.addProperty("jobtitleId", c.integer("jobtitleId"));
        doctor.addProperty("jobtitle", jobtitle);
        doctor.addProperty("departmentId", c.integer("departmentId"));
        doctor.addProperty("department", department);
        doctor.addProperty("expertCategoryId", c.integer("expertCategoryId"));
        doctor.addProperty("expertCategory", expertCategory);
        doctor.addProperty("workUnit", c.string("workUnit"));
        doctor.addProperty("workUnitId", hospital == null ? 0 : hospital.get("id").getAsInt());
        doctor.addProperty("introduce", c.string("introduce"));
        doctor.addProperty("skillDesc", c.string("skillDesc"));
        doctor.addProperty("imgurl", c.string("headUrl"));
        return Reply.ok("操作成功");
    }

    /** 列表中 id 对应的名称；id 为 0 时为 ""，找不到时为 null */
    private String nameOf(String list, int id, String nameField) {
        if (id == 0) {
            return "";
        }
        JsonObject o = state.find(list, "id", String.valueOf(id));
        return o == null ? null : o.get(nameField).getAsString();
    }

    /** 0004 证件资料：存下后进入待审核 */
    private Reply cards(Call c) {
        JsonObject doctor = state.find("doctors", "id", c.string("doctorId"));
        if (doctor == null) {
            return Reply.fail("医生不存在");
        }
        doctor.addProperty("certificateNumber", c.string("certificateNumber"));
        doctor.addProperty("idCard", c.string("idCard"));
        // 只收下发来的非空图片地址
        for (String f : CARD_IMAGES) {
            if (!c.string(f).isEmpty()) {
                doctor.addProperty(f, c.string(f));
            }
        }
        doctor.addProperty("auditStatus", AUDIT_WAITING);
        doctor.addProperty("failureReason", "");
        doctor.addProperty("failureModuleIndex", 0);
        return Reply.ok("操作成功");
    }

    /** 0007 科室：hospitalId 为 0 时全部；没有 hospitalId 的科室属于每家医院 */
    private Reply departments(Call c) {
        int hospitalId = c.integer("hospitalId");
        JsonArray result = new JsonArray();
        for (JsonElement e : state.list("departments")) {
            JsonObject d = e.getAsJsonObject();
            if (hospitalId == 0 || !d.has("hospitalId") || d.get("hospitalId").getAsInt() == hospitalId) {
                result.add(d);
            }
        }
        return Reply.ok(result);
    }

    /** 0009 上传图片：解码后留在内存，回答它在本服务器上的地址 */
    private Reply upload(Call c) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(c.string("picBase64Str"));
        } catch (IllegalArgumentException e) {
            return Reply.fail("图片数据有误");
        }
        if (bytes.length == 0) {
            return Reply.fail("图片数据为空");
        }
        String type = c.string("picType").isEmpty() ? "png" : c.string("picType").toLowerCase();
        String name = c.string("doctorId") + "_" + c.integer("optionType") + "_" + (state.fileCount() + 1) + "." + type;
        state.putFile(name, bytes);
        return Reply.ok(c.base + "/files/" + name);
    }

    /** 医院的审核（不在应用里）：POST /admin/audit mobile=<手机号>&result=pass|fail */
    private void audit(HttpExchange ex) throws IOException {
        Map<String, String> form = StandInServer.form(ex);
        String result = form.getOrDefault("result", "");
        if (!result.equals("pass") && !result.equals("fail")) {
            StandInServer.sendJson(ex, 400, Reply.fail("result 应为 pass 或 fail"));
            return;
        }
        JsonObject doctor = state.find("doctors", "mobile", form.getOrDefault("mobile", ""));
        if (doctor == null) {
            StandInServer.sendJson(ex, 404, Reply.fail("该手机号尚未注册"));
            return;
        }
        if (result.equals("pass")) {
            doctor.addProperty("auditStatus", AUDIT_PASSED);
            doctor.addProperty("failureReason", "");
            // 审核通过时发给医生专属的二维码名片内容（只作二维码文字，不会被访问）
            if (doctor.get("exclusiveQRCodeImgUrl").getAsString().isEmpty()) {
                doctor.addProperty("exclusiveQRCodeImgUrl", "http://card.example/doctor/" + doctor.get("id").getAsString());
            }
        } else {
            doctor.addProperty("auditStatus", AUDIT_FAILED);
            doctor.addProperty("failureReason", "资料审核未通过，请重新填写");
        }
        StandInServer.sendJson(ex, 200, Reply.ok(record(doctor)));
    }
}
