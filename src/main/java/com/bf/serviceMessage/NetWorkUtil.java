package com.bf.serviceMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 网络请求工具
 */
public class NetWorkUtil {

	/**
	 * 同步GET请求，返回JSON对象；请求或解析失败时返回null
	 */
	public static JSONObject getResponseForGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
