/*
 * Sends POST requests over HttpURLConnection, either as JSON in UTF-8 or as a form body in a
 * chosen charset, and decodes the reply in that same charset. postRequest and Post both funnel
 * into post, which first rewrites the address through serverUrl, so the doctor.server system
 * property redirects every request. A non-200 status or an I/O error returns an empty string, the
 * same value an empty 200 body gives.
 */
package com.welledor.doctor.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * HTTP请求。失败时返回""。
 * 系统属性 doctor.server（如 http://127.0.0.1:8765）设置时，请求地址的协议、主机和端口换成它。
 */
public class NetUtils {

    /**
     * POST json
     * @return 返回内容，失败返回""
     */
    public static String postRequest(String json, String url) {
        return post(json, url, "application/json; charset=utf-8", StandardCharsets.UTF_8);
    }

    /**
     * POST 表单（如 appName=x&action=version）
     * @param utf8 true按UTF-8编码，false按系统默认编码
     * @return 返回内容，失败返回""
     */
    public static String Post(String formBody, String url, boolean utf8) {
        // With utf8 false the platform default charset encodes the body and decodes the reply, and
        // its name is written into the Content-Type header.
        Charset charset = utf8 ? StandardCharsets.UTF_8 : Charset.defaultCharset();
        return post(formBody, url, "application/x-www-form-urlencoded; charset=" + charset.name(), charset);
    }

    private static String post(String body, String url, String contentType, Charset charset) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            // A null body is sent as zero bytes instead of throwing.
            out.write((body == null ? "" : body).getBytes(charset));
            out.close();
            // getResponseCode completes the request and reads the status; the body is read only
            // for 200.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return new String(bytes.toByteArray(), charset);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 服务器地址：设置了 doctor.server 时替换协议、主机和端口，否则原样返回
     */
    public static String serverUrl(String url) {
        // Example: for a property ending in "/" and a url whose path and query are /api/x?a=1, the
        // slash is cut and the result is the property followed by /api/x?a=1. getFile excludes any
        // fragment, so a fragment is dropped. A blank property, or a url that URL cannot parse,
        // returns the url unchanged.
        String server = System.getProperty("doctor.server");
        if (server == null || server.trim().length() == 0) {
            return url;
        }
        try {
            URL u = new URL(url);
            String base = server.trim();
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            return base + u.getFile();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
