// Stand-in for the upgrade server: POST /Upgrade.aspx (appName, action=version|downInfo) and the package
// download /packages/<name>.zip, a zip made at run time that holds a placeholder <name>.apk.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpgradeApi {

    private static final String PACKAGES = "/packages/";

    private final State state;

    public UpgradeApi(State state) {
        this.state = state;
    }

    public void register(StandInServer server) {
        server.context("/Upgrade.aspx", this::upgrade);
        server.context(PACKAGES, this::download);
    }

    /** version → 纯文本版本号；downInfo → [{Name, MD5, FileLength, PackageUrl}]；未知的应用或动作回答空 */
    private void upgrade(HttpExchange ex) throws IOException {
        Map<String, String> form = StandInServer.form(ex);
        String appName = form.getOrDefault("appName", "");
        String version = state.publishedVersion(appName);
        String answer = "";
        if (version != null && "version".equals(form.get("action"))) {
            answer = version;
        } else if (version != null && "downInfo".equals(form.get("action"))) {
            String name = packageName(appName, version);
            byte[] zip = packageBytes(appName, version);
            JsonObject item = new JsonObject();
            item.addProperty("Name", name);
            item.addProperty("MD5", md5(zip));
            item.addProperty("FileLength", zip.length);
            item.addProperty("PackageUrl", StandInServer.base(ex) + PACKAGES + name);
            JsonArray list = new JsonArray();
            list.add(item);
            answer = list.toString();
        }
        StandInServer.send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** 下载当前发布的包；应用带 "range: bytes=N-" 续传，从第 N 个字节起回答 */
    private void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PACKAGES.length());
        byte[] zip = null;
        for (JsonElement e : state.list("apps")) {
            String appName = e.getAsJsonObject().get("appName").getAsString();
            String version = e.getAsJsonObject().get("version").getAsString();
            if (packageName(appName, version).equals(name)) {
                zip = packageBytes(appName, version);
            }
        }
        if (zip == null) {
            StandInServer.send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from > 0 && from <= zip.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
                StandInServer.send(ex, 206, "application/zip", Arrays.copyOfRange(zip, from, zip.length));
                return;
            }
        }
        StandInServer.send(ex, 200, "application/zip", zip);
    }

    static String packageName(String appName, String version) {
        return appName + "_" + version + ".zip";
    }

    /** 包内只有一个占位文件，名字同包名而以 .apk 结尾；时间固定，所以同一版本每次得到相同的字节 */
    static byte[] packageBytes(String appName, String version) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry entry = new ZipEntry(appName + "_" + version + ".apk");
                entry.setTime(1704067200000L);
                zip.putNextEntry(entry);
                zip.write(("placeholder package of " + appName + " " + version + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** 小写十六进制 MD5（应用用 equalsIgnoreCase 比较） */
    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
