/*
 * Performs blocking HTTP requests with HttpURLConnection and hands each outcome to an HttpListener
 * on the calling thread. getHttpConnection opens the connection, going through an HTTP proxy when
 * getProxy finds one, and applies timeouts and JSON headers. post and get then send the request,
 * read the whole body into a string, and call onSuccess only for status 200. Each call overwrites
 * the responseCode, responseMsg and response fields, so an instance holds the result of its latest
 * request.
 */
package com.renvanex.cs.net;

import android.content.Context;
import android.os.Build;

import com.renvanex.cs.common.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class HttpHelper {
    /**
     * 设置HTTP链接请求超时的时间
     */
    public static final int HTTP_REQ_LIMIT_TIME = 15000;

    /*
     * 设置HttpUrlConnection从inputStream读取超时时间（读取返回数据超时）
     */
    public static final int HTTP_RES_LIMIT_TIME = 25000;

    public static final int HTTP_GET = 1;
    public static final int HTTP_POST = 2;

    /** any big value is good. */
    public static final int OPTIMIZE_SIZE = 4 * 1024;// 4K
    /**
     * Chooses where proxy settings come from: system properties on Android 4.0 and later, and the
     * android.net.Proxy helpers before that.
     */
    private final static boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private int responseCode;
    private String responseMsg;
    private String response;

    private Context context;

    public HttpHelper(Context aContext) {
        context = aContext;

    }

    /**
     * @param url
     *            请求链接
     * @param headers
     *            设置HTTP头域的字段
     * @param method
     *            请求方式(GET or POST)
     */
    public HttpURLConnection getHttpConnection(String url, HashMap<String, String> headers, int method)
            throws IOException {
        URL u = new URL(url);
        Proxy proxy = getProxy();
        HttpURLConnection conn;
        // A null proxy means a direct connection.
        if (proxy == null) {
            conn = (HttpURLConnection)u.openConnection();
        } else {
            conn = (HttpURLConnection)u.openConnection(proxy);
        }

        if (method == HTTP_POST) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
        }
        // 设置HTTP请求超时的时间
        conn.setConnectTimeout(HTTP_REQ_LIMIT_TIME);
        // 设置HttpUrlConnection从inputStream读取超时时间（读取返回数据超时）
        conn.setReadTimeout(HTTP_RES_LIMIT_TIME);
        // Caller headers are applied after these defaults, so a map entry named Content-Type
        // replaces the JSON default.
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/json");
        if (headers != null) {
            Iterator<String> iterator = headers.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                conn.setRequestProperty(key, headers.get(key));
            }
        }
        return conn;
    }

    public void post(String url, HashMap<String, String> headers, String content, HttpListener listener) {
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        BufferedInputStream bis = null;

        try {
            conn = getHttpConnection(url, headers, HTTP_POST);
            dos = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));

            // The body is always sent as UTF-8 bytes, whatever the platform default is.
            byte[] postContent = content.getBytes("UTF-8");
            dos.write(postContent);
            dos.flush();

            // 先取状态码：非 2xx 时 getInputStream 会抛异常
            responseCode = conn.getResponseCode();
            responseMsg = conn.getResponseMessage();

            // Only 200 counts as success; 201, 204 and every other status go to onFail with that
            // status and its message.
            switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                bis = new BufferedInputStream(conn.getInputStream());
                byte[] tmp = new byte[OPTIMIZE_SIZE];
                int len = 0;
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((len = bis.read(tmp)) != -1)
                    baos.write(tmp, 0, len);
                // ByteArrayOutputStream.toString decodes with the platform default charset, which
                // on Android is UTF-8.
                response = baos.toString();
                listener.onSuccess(response);
                break;
            default:
                listener.onFail(responseCode, responseMsg);
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Connection, write and read failures reach the listener as code -1 with the exception
            // message.
            listener.onFail(-1, e.getMessage());
        } finally {
            // Each close is checked for null because the try may fail before a stream or the
            // connection was created.
            try {
                if (dos != null)
                    dos.close();
                if (bis != null)
                    bis.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void get(String url, HashMap<String, String> headers, HttpListener listener) {
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;

        try {
            conn = getHttpConnection(url, headers, HTTP_GET);
            // Unlike post, this reads the body before checking the status. getInputStream throws
            // for statuses of 400 and up, so those reach onFail as -1 rather than as their status
            // code.
            bis = new BufferedInputStream(conn.getInputStream());
            byte[] tmp = new byte[OPTIMIZE_SIZE];
            int len = 0;
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((len = bis.read(tmp)) != -1)
                baos.write(tmp, 0, len);

            responseCode = conn.getResponseCode();
            responseMsg = conn.getResponseMessage();

            switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                response = baos.toString();
                listener.onSuccess(response);
                break;
            default:
                listener.onFail(responseCode, responseMsg);
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFail(-1, e.getMessage());
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Proxy getProxy() {
        Proxy proxy = null;

        // A proxy is looked up only when DeviceUtils.isCmwapNet reports true; otherwise this
        // returns null and the connection goes direct.
        if (DeviceUtils.isCmwapNet(context)) {
            String host;
            int port;

            if (IS_ICS_OR_LATER) {
                host = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                // A missing port property becomes -1, which the check below treats as no proxy.
                if (portStr == null) {
                    portStr = "-1";
                }
                port = Integer.parseInt(portStr);
            } else {
                host = android.net.Proxy.getHost(context);
                port = android.net.Proxy.getPort(context);
            }

            // Both a host and a port are needed; for example, a host with port -1 yields null.
            if (host != null && port != -1) {
                SocketAddress addr = new InetSocketAddress(host, port);

                proxy = new Proxy(Proxy.Type.HTTP, addr);
            }
        }
        return proxy;
    }
}
