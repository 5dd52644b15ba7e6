package com.renvanex.platform.action;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 在线程中执行平台请求：method 1 为 GET，2 为 POST
 */
public class HttpHelper {

	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;
	/** 连接或读取失败 */
	public static final int ERROR_NETWORK = -1;

	/**
	 * In milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	private int method = METHOD_GET;

	public HttpHelper(Context context) {
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public HttpUriRequest createHttpRequest(String url) {
		// Any value other than METHOD_POST, unknown ones included, builds a GET.
		return method == METHOD_POST ? new HttpPost(url) : new HttpGet(url);
	}

	/**
	 * Returns at once, and listener runs on the new thread. url only feeds the error message;
	 * request already holds its address.
	 */
	public void request(final String url, final HttpUriRequest request, final HttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
				HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
				try {
					HttpResponse response = client.execute(request);
					int status = response.getStatusLine().getStatusCode();
					// A response without an entity gives an empty body, not null.
					String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "utf-8");
					// Only 200 counts as success; any other status, 204 included, reaches onError
					// with the HTTP status as code.
					if (status == 200) {
						listener.onComplete(body);
					} else {
						listener.onError(status, body);
					}
				} catch (Exception e) {
					// onComplete runs inside the try, so an exception it throws also ends up in
					// onError.
					listener.onError(ERROR_NETWORK, url + " " + e);
				} finally {
					// Each request gets its own client, shut down whatever the outcome.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
