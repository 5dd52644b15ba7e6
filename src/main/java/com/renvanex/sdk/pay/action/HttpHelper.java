package com.renvanex.sdk.pay.action;

import android.content.Context;

import com.renvanex.sdk.pay.IFailure;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 支付的Http请求，在新线程中执行，结果交给 HttpListener
 *
 */
public class HttpHelper {
	/**
	 * 为 true 时请求数据不加密，只做 URL 编码并带上 ingor_encrypt=1
	 */
	public static boolean USE_INGOR_INCRYPT = false;

	public static final int HTTP_GET = 1;
	public static final int HTTP_POST = 2;

	/** 连接超时 */
	public static final int HTTP_REQ_LIMIT_TIME = 15000;
	/** 读取超时 */
	public static final int HTTP_RES_LIMIT_TIME = 25000;

	protected Context context;
	/**
	 * GET unless setMethod is called; ActionSupport sets POST.
	 */
	private int method = HTTP_GET;

	public HttpHelper(Context context) {
		this.context = context;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public HttpUriRequest createHttpRequest(String url) {
		return method == HTTP_POST ? new HttpPost(url) : new HttpGet(url);
	}

	public void request(final String url, final HttpUriRequest request,
			final HttpListener listener) {
		// Each request uses a new thread and a new client, and the listener is called on that
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpParams params = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(params, HTTP_REQ_LIMIT_TIME);
					HttpConnectionParams.setSoTimeout(params, HTTP_RES_LIMIT_TIME);
					HttpResponse response = new DefaultHttpClient(params).execute(request);
					int status = response.getStatusLine().getStatusCode();
					if (status == 200) {
						// The body is decoded as UTF-8 only when the entity names no charset.
						listener.onComplete(EntityUtils.toString(response.getEntity(), "utf-8"));
					} else {
						// Any status other than 200 passes the status code and reason phrase to
						// onError.
						listener.onError(status, response.getStatusLine().getReasonPhrase());
					}
				} catch (Exception e) {
					// Any exception, including a timeout, becomes CODE_SYSTEM_ERROR with the URL
					// in the message.
					listener.onError(IFailure.CODE_SYSTEM_ERROR, url + ": " + e);
				}
			}
		}).start();
	}
}
