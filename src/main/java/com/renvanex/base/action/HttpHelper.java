package com.renvanex.base.action;

import android.content.Context;

import com.renvanex.base.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 统计服务器的HTTP访问。服务器地址请求总发往国内服务器，其回复决定之后的请求发往国内还是海外服务器。
 */
public class HttpHelper {
	public static final String CHINA_HOST = "http://cn.bfdata.example";
	public static final String OVERSEAS_HOST = "http://intl.bfdata.example";

	private static volatile boolean chinaServer = true;

	public static boolean isChinaServer() {
		return chinaServer;
	}

	static void setChinaServer(boolean china) {
		chinaServer = china;
	}

	static String url(String path) {
		return (chinaServer ? CHINA_HOST : OVERSEAS_HOST) + path;
	}

	/**
	 * POST 表单，names 与 values 一一对应
	 */
	static byte[] postForm(Context context, String url, String[] names, Object[] values) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < names.length; i++) {
			pairs.add(new BasicNameValuePair(names[i], String.valueOf(values[i])));
		}
		return post(context, url, new UrlEncodedFormEntity(pairs, "UTF-8"));
	}

	/**
	 * 移动网络下经由系统代理；HTTP 状态不是 200 时抛出 IOException
	 */
	static byte[] post(Context context, String url, HttpEntity entity) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpHost proxy = NetworkUtils.getProxyHost(context);
			if (proxy != null) {
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			byte[] body = EntityUtils.toByteArray(response.getEntity());
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new IOException("http status " + status);
			}
			return body;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
