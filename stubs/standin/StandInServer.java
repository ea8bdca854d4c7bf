// Stand-in for the doctor API server (doc/api) and the upgrade server (Upgrade.aspx), for tests and the start command.
// 医生端接口服务器与升级服务器的替身：只听本机回环地址，状态放在内存里，由 seed.json 初始化。
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    /** 一个 doc/api 接口的处理：读请求体，改状态，给出回答 */
    public interface Handler {
        Reply handle(Call call);
    }

    private static final String API = "/doc/api/";

    private final HttpServer http;
    private final State state;
    private final Map<String, Handler> routes = new HashMap<>();

    private StandInServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
    }

    /** 在 127.0.0.1 上启动；port 为 0 时用一个空闲端口 */
    public static StandInServer start(int port) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandInServer server = new StandInServer(http, State.fromSeed());
        http.createContext(API, server::api);
        server.context("/files/", server::file);
        server.context("/protocal/", server::document);
        new LoginApi(server.state).register(server);
        new UpgradeApi(server.state).register(server);
        new IncomeApi(server.state).register(server);
        new InspectionApi(server.state).register(server);
        new WorkstationApi(server.state).register(server);
        new RecipeApi(server.state).register(server);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    /** 登记一个 doc/api 接口，requestUrl 如 "DocLogin/status" */
    public void route(String requestUrl, Handler handler) {
        routes.put(requestUrl, handler);
    }

    /** 登记一个普通路径（升级、文件、管理），处理时锁住状态 */
    public void context(String path, HttpHandler handler) {
        http.createContext(path, ex -> {
            try {
                synchronized (state) {
                    handler.handle(ex);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", "服务器内部错误".getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private void api(HttpExchange ex) throws IOException {
        String url = ex.getRequestURI().getPath().substring(API.length());
        Handler handler = routes.get(url);
        if (handler == null) {
            sendJson(ex, 404, Reply.fail("004", "接口不存在:" + url));
            return;
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            sendJson(ex, 200, Reply.fail("请求格式错误"));
            return;
        }
        Reply reply;
        try {
            synchronized (state) {
                reply = handler.handle(new Call(body, base(ex)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.fail("999", "服务器内部错误");
        }
        sendJson(ex, 200, reply);
    }

    /** GET /files/<name>：上传过的图片 */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = state.file(name);
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    /** GET /protocal/doc.html、privacyPolicy.html：协议页面 */
    private void document(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/protocal/".length());
        String title = name.equals("doc.html") ? "注册及服务协议" : name.equals("privacyPolicy.html") ? "隐私政策" : null;
        if (title == null) {
            send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>替身服务器提供的协议页面。</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** 本服务器对请求方的地址，如 http://127.0.0.1:8084，取自 Host 头 */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    /** 表单参数：查询串加上请求体（application/x-www-form-urlencoded） */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), map);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), map);
        return map;
    }

    private static void parseForm(String text, Map<String, String> map) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8).trim(),
                    URLDecoder.decode(value, StandardCharsets.UTF_8).trim());
        }
    }

    static void sendJson(HttpExchange ex, int status, Reply reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", reply.toJson().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** 单独运行：java standin.StandInServer [port] */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port);
        System.out.println("stand-in doctor API server: http://127.0.0.1:" + server.port() + API);
        System.out.println("stand-in upgrade server:    http://127.0.0.1:" + server.port() + "/Upgrade.aspx");
        System.out.println("audit (admin):              POST http://127.0.0.1:" + server.port()
                + "/admin/audit  mobile=<phone>&result=pass|fail");
    }
}
