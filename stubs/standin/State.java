// Stand-in for the doctor API server (and the upgrade server): its in-memory state, seeded from /standin/seed.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** 内存中的数据：种子是一个按名字放列表的对象（hospitals、doctors、incomes…），另有短信验证码和上传的文件 */
public class State {

    private final JsonObject data;
    /** 手机号 → 最近一次发出的短信验证码 */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** 文件名 → 上传的图片 */
    private final Map<String, byte[]> files = new HashMap<>();

    public State(JsonObject data) {
        this.data = data;
    }

    static State fromSeed() {
        try (InputStream in = State.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/standin/seed.json not on the class path");
            }
            return new State(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** 名为 name 的列表，没有时建一个空的 */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** 列表中 field 的值（按文本比较）等于 value 的第一条，没有时为 null */
    public synchronized JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** 列表中最大的 id 加一 */
    public synchronized int nextId(String list) {
        int max = 0;
        for (JsonElement e : list(list)) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    public synchronized void putSmsCode(String mobile, String code) {
        smsCodes.put(mobile, code);
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /** 画出来的图片，存成 PNG 文件 */
    public synchronized void putImage(String name, BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.put(name, out.toByteArray());
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized int fileCount() {
        return files.size();
    }

    /** 余额 = 收入（佣金 + 补贴）减去未失败的提现（paymentStatus 2 为失败），两位小数 */
    public synchronized String balance(String doctorId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement e : list("incomes")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("doctorId").getAsString().equals(doctorId)) {
                sum = sum.add(o.get("commissionMoney").getAsBigDecimal()).add(o.get("subsidy").getAsBigDecimal());
            }
        }
        for (JsonElement e : list("withdrawals")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("doctorId").getAsString().equals(doctorId) && o.get("paymentStatus").getAsInt() != 2) {
                sum = sum.subtract(o.get("withdrawalMoney").getAsBigDecimal());
            }
        }
        return sum.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 应用当前发布的版本号，如 "1.14"；没有该应用时为 null */
    public synchronized String publishedVersion(String appName) {
        JsonObject app = find("apps", "appName", appName);
        return app == null ? null : app.get("version").getAsString();
    }

    /** 改发布的版本号，测试可借此让它比应用的 1.13 新或不新 */
    public synchronized void setPublishedVersion(String appName, String version) {
        JsonObject app = find("apps", "appName", appName);
        if (app == null) {
            app = new JsonObject();
            app.addProperty("appName", appName);
            list("apps").add(app);
        }
        app.addProperty("version", version);
    }
}
