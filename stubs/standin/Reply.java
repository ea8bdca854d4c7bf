// Stand-in for the doctor API server (and the upgrade server): the answer {respCode, respMsg}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** 接口的回答："000" 为成功；respMsg 总是字符串，对象或列表放它的 JSON 文本 */
public class Reply {

    public static final String OK = "000";
    public static final String FAIL = "001";

    public final String respCode;
    public final String respMsg;

    private Reply(String respCode, String respMsg) {
        this.respCode = respCode;
        this.respMsg = respMsg;
    }

    public static Reply ok(String msg) {
        return new Reply(OK, msg);
    }

    public static Reply ok(JsonElement payload) {
        return new Reply(OK, payload.toString());
    }

    /** 列表的第 pageIndex 页（从0起）：{totalPages, recordList} */
    public static JsonObject page(List<JsonObject> rows, int pageIndex, int pageSize) {
        int size = Math.max(1, pageSize);
        JsonArray list = new JsonArray();
        for (int i = pageIndex * size; i >= 0 && i < rows.size() && i < (pageIndex + 1) * size; i++) {
            list.add(rows.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("totalPages", (rows.size() + size - 1) / size);
        page.add("recordList", list);
        return page;
    }

    public static Reply fail(String msg) {
        return new Reply(FAIL, msg);
    }

    public static Reply fail(String code, String msg) {
        return new Reply(code, msg);
    }

    public String toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("respCode", respCode);
        o.addProperty("respMsg", respMsg);
        return o.toString();
    }
}
