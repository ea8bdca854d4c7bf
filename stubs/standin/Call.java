// Stand-in for the doctor API server (and the upgrade server): one request the app POSTed to doc/api.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** 一次 doc/api 请求：请求实体的 JSON，和本服务器对请求方的地址 */
public class Call {

    public final JsonObject body;
    /** 如 http://127.0.0.1:8084，用来拼本服务器上的地址 */
    public final String base;

    public Call(JsonObject body, String base) {
        this.body = body;
        this.base = base;
    }

    /** 字符串字段，缺失或 null 时为 "" */
    public String string(String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** 整数字段，缺失或不是数字时为 0 */
    public int integer(String name) {
        try {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 小数字段，缺失或不是数字时为 0 */
    public double decimal(String name) {
        try {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
