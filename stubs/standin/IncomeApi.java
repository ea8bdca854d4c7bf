// Stand-in for the doctor API server: income and withdrawals (DocCapital/*) and the doctor's inspection orders
// (DocInspection/InspectionMain, InspectionDetail).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

public class IncomeApi {

    private final State state;

    public IncomeApi(State state) {
        this.state = state;
    }

    public void register(StandInServer server) {
        server.route("DocCapital/incomeDetail", this::incomes);            // 0044
        server.route("DocCapital/add", this::withdraw);                     // 0045
        server.route("DocCapital/withdrawalRecord", this::withdrawals);     // 0046
        server.route("DocCapital/incomeDtl", this::incomeLines);            // 0056（收益明细）
        server.route("DocInspection/InspectionMain", this::inspections);    // 0052
        server.route("DocInspection/InspectionDetail", this::inspectionLines); // 0053
        // 种子里检验单的报告图片（医院上传的扫描件，不在应用里）：没有时画一张
        for (JsonElement o : state.list("inspections")) {
            for (JsonElement item : o.getAsJsonObject().getAsJsonArray("dtlList")) {
                JsonArray imgs = item.getAsJsonObject().getAsJsonArray("reportImgs");
                for (int i = 0; imgs != null && i < imgs.size(); i++) {
                    // A report image that the seed data names but the file store lacks gets a
                    // plain 300 by 400 white sheet with gray ruled lines, where the real server
                    // serves the uploaded hospital scan.
                    if (state.file(imgs.get(i).getAsString()) == null) {
                        state.putImage(imgs.get(i).getAsString(), reportImage());
                    }
                }
            }
        }
    }

    /** 0044 收益明细：按医生和日期段，新的在前，分页；合计为日期段内佣金加补贴 */
    private Reply incomes(Call c) {
        List<JsonObject> rows = select("incomes", o -> o.get("doctorId").getAsString().equals(c.string("doctorId"))
                && inRange(o, c.string("startDate"), c.string("endDate")));
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject o : rows) {
            total = total.add(o.get("commissionMoney").getAsBigDecimal()).add(o.get("subsidy").getAsBigDecimal());
        }
        JsonObject page = Reply.page(rows, c.integer("pageIndex"), c.integer("pageSize"));
        page.addProperty("totalMoney", total.setScale(2, RoundingMode.HALF_UP));
        return Reply.ok(page);
    }

    /** 0045 提现：金额须大于0且不超过余额，记下一条待审核的提现 */
    private Reply withdraw(Call c) {
        String doctorId = c.string("doctorId");
        if (state.find("doctors", "id", doctorId) == null) {
            return Reply.fail("医生不存在");
        }
        BigDecimal money = BigDecimal.valueOf(c.decimal("withdrawalMoney")).setScale(2, RoundingMode.HALF_UP);
        if (money.signum() <= 0) {
            return Reply.fail("提现金额必须大于0");
        }
        if (money.compareTo(new BigDecimal(state.balance(doctorId))) > 0) {
            return Reply.fail("提现金额超过收入余额");
        }
        JsonObject w = new JsonObject();
        w.addProperty("id", state.nextId("withdrawals"));
        w.addProperty("doctorId", doctorId);
        w.addProperty("withdrawalMoney", money);
        w.addProperty("createtime", now());
        w.addProperty("operStatus", 0);
        w.addProperty("errorMsg", "");
        w.addProperty("paymentStatus", 3);
        state.list("withdrawals").add(w);
        return Reply.ok("提现申请已提交");
    }

    /** 0046 提现记录：按医生，新的在前，分页 */
    private Reply withdrawals(Call c) {
        List<JsonObject> rows = select("withdrawals", o -> o.get("doctorId").getAsString().equals(c.string("doctorId")));
        return Reply.ok(Reply.page(rows, c.integer("pageIndex"), c.integer("pageSize")));
    }

    /** 0056 一条收益（处方或检验单）的明细行 */
    private Reply incomeLines(Call c) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : state.list("incomeDtls")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("category").getAsInt() == c.integer("category") && o.get("recordId").getAsInt() == c.integer("recordId")) {
                lines.add(o);
            }
        }
        return Reply.ok(lines);
    }

    /** 0052 检验单查询：按医生、日期段、患者姓名（包含）、支付状态（10未支付即小于15，20已支付），分页 */
    private Reply inspections(Call c) {
        String name = c.string("patientName").trim();
        int operStatus = c.integer("operStatus");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : select("inspections", o -> o.get("doctorId").getAsString().equals(c.string("doctorId"))
                && inRange(o, c.string("startDate"), c.string("endDate"))
                && o.get("patientName").getAsString().contains(name)
                && (operStatus == 0 || (operStatus == 10) == (o.get("operStatus").getAsInt() < 15)))) {
            JsonObject r = o.deepCopy();
            r.remove("dtlList");
            rows.add(r);
        }
        return Reply.ok(Reply.page(rows, c.integer("pageIndex"), c.integer("pageSize")));
    }

    /** 0053 检验单明细：每个项目每张报告图一行（同一项目的行 id 相同），没有报告的项目一行 */
    private Reply inspectionLines(Call c) {
        JsonObject order = state.find("inspections", "id", String.valueOf(c.integer("inspectionId")));
        if (order == null) {
            return Reply.fail("检验单不存在");
        }
        JsonArray lines = new JsonArray();
        JsonArray items = order.getAsJsonArray("dtlList");
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            JsonArray imgs = item.has("reportImgs") ? item.getAsJsonArray("reportImgs") : new JsonArray();
            for (int n = 0; n < Math.max(1, imgs.size()); n++) {
                JsonObject line = item.deepCopy();
                line.remove("reportImgs");
                line.addProperty("id", item.has("id") ? item.get("id").getAsInt() : i + 1);
                line.addProperty("picCount", imgs.size());
                if (n < imgs.size()) {
                    line.addProperty("reportImgUrl", c.base + "/files/" + imgs.get(n).getAsString());
                }
                lines.add(line);
            }
        }
        return Reply.ok(lines);
    }

    /** 列表中满足条件的记录，按 createtime 新的在前 */
    private List<JsonObject> select(String list, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.list(list)) {
            if (test.test(e.getAsJsonObject())) {
                rows.add(e.getAsJsonObject());
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> o.get("createtime").getAsString()).reversed());
        return rows;
    }

    /** createtime（yyyy-MM-dd HH:mm:ss）的日期在 start..end（yyyyMMdd，空为不限）之内 */
    private static boolean inRange(JsonObject o, String start, String end) {
        String day = o.get("createtime").getAsString().substring(0, 10).replace("-", "");
        return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 一张报告单模样的小图 */
    private static BufferedImage reportImage() {
        BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 400);
        g.setColor(Color.GRAY);
        for (int y = 60; y < 380; y += 30) {
            g.drawLine(20, y, 280, y);
        }
        g.dispose();
        return img;
    }
}
