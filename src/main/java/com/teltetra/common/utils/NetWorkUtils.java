/*
 * Detects the active network type and runs blocking HTTP requests through HttpURLConnection. Every
 * request starts in open, which applies the shared timeout and any headers; POST and form requests
 * go through openPost and write their body before read is called. read and downFile check the
 * status through isSuccess, so only 2xx answers yield a body, and copy moves the bytes while
 * closing the input side. The request methods block the calling thread until the answer is
 * complete or a timeout fires.
 */
package com.teltetra.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网络工具类：网络类型检测与HTTP请求
 */
public class NetWorkUtils {

    /**
     * Used as both the connect and the read timeout, in milliseconds, so each phase of a request
     * can wait about 15 s.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 当前网络类型：-1 无网络，0 未知，1 2G，2 3G，3 WIFI，4 4G
     */
    public static int getConnectedType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 3;
        }
        // Mobile subtypes are grouped by generation; other network types and unlisted subtypes
        // fall through to 0.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 1;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * GET without extra headers.
     */
    public static String requestByGet(String url) throws IOException {
        return requestByGet(url, null);
    }

    /**
     * GET请求，map的每一项作为请求头
     */
    public static String requestByGet(String url, Map map) throws IOException {
        // open leaves the method at HttpURLConnection's default of GET; the request is sent when
        // read asks for the response code.
        return read(open(url, map));
    }

    public static String requestByPost(String url, String post) throws IOException {
        return requestByPost(url, post, null);
    }

    /**
     * POST请求，map的每一项作为请求头
     */
    public static String requestByPost(String url, String post, Map map) throws IOException {
        HttpURLConnection connection = openPost(url, map);
        // The body must be written and closed before read, because asking for the response ends
        // the request; a null post sends an empty body.
        OutputStream out = connection.getOutputStream();
        out.write(post == null ? new byte[0] : post.getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    /**
     * Same as requestByPost(url, post) with no headers.
     */
    public static String requestURLConnectionPost(String url, String post) throws IOException {
        return requestByPost(url, post, null);
    }

    /**
     * multipart/form-data表单请求：formMap为文本字段，fileMap为文件字段（File或文件路径）
     */
    public static String requestForm(String url, Map formMap, Map fileMap) throws IOException {
        // The boundary must not occur inside the content; the current millisecond makes a clash
        // with field data unlikely.
        String boundary = "----teltetra" + System.currentTimeMillis();
        // Headers are null here, so Content-Type is the only custom header set.
        HttpURLConnection connection = openPost(url, null);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        if (formMap != null) {
            for (Iterator i = formMap.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                // Each text field is one part: the boundary line, Content-Disposition with the key
                // as name, a blank line, the value and CRLF.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        if (fileMap != null) {
            for (Iterator i = fileMap.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                // A value that is not a File is taken as a path through its string form; a missing
                // file throws FileNotFoundException after its part header was already written.
                File file = entry.getValue() instanceof File ? (File) entry.getValue() : new File(String.valueOf(entry.getValue()));
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                // copy closes the file stream, while the shared output stays open for the next
                // part.
                copy(in, out);
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        // The closing delimiter puts -- after the boundary and ends the body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    /**
     * HTTPS GET请求，使用平台默认的证书信任
     */
    public static String requestHttps(String url) throws IOException {
        // The cast throws ClassCastException for a plain http address, so only https URLs work
        // here.
        return read((HttpsURLConnection) open(url, null));
    }

    /**
     * 下载文件到dir下的fileName，2xx应答且写入成功时返回true
     */
    public static boolean downFile(String url, String dir, String fileName) throws IOException {
        HttpURLConnection connection = open(url, null);
        // A non-2xx answer writes no file and releases the connection.
        if (!isSuccess(connection)) {
            connection.disconnect();
            return false;
        }
        // An existing file of that name is overwritten; dir must already exist or FileOutputStream
        // throws.
        OutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            copy(connection.getInputStream(), out);
        } finally {
            // Closed even when the transfer fails, after which the exception propagates to the
            // caller.
            out.close();
        }
        return true;
    }

    /**
     * Creates the connection without connecting; keys and values pass through String.valueOf, so a
     * null becomes the text null.
     */
    private static HttpURLConnection open(String url, Map headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (headers != null) {
            for (Iterator i = headers.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                connection.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return connection;
    }

    private static HttpURLConnection openPost(String url, Map headers) throws IOException {
        HttpURLConnection connection = open(url, headers);
        // Output must be enabled before getOutputStream is called, or that call throws.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        return connection;
    }

    private static boolean isSuccess(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request and waits for the status line if that has not happened
        // yet.
        int code = connection.getResponseCode();
        return code >= 200 && code < 300;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        if (!isSuccess(connection)) {
            // A non-2xx status throws with the code and URL instead of returning the error body.
            throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getURL());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(connection.getInputStream(), body);
        // Decoded as UTF-8 whatever charset the server declares.
        return body.toString("UTF-8");
    }

    /**
     * 复制后关闭输入流，输出流由调用者关闭
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // Works in 8 KB chunks; the finally closes the input even when a read or write fails.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
        }
    }
}
