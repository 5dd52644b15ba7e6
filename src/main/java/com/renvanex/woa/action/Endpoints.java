package com.renvanex.woa.action;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * WOA 服务器的地址，请求在新线程中执行
 */
public class Endpoints {

	public static String baseUrl = "http://woa.example/";

	/**
	 * These are built once from baseUrl when the class loads, so changing baseUrl later does not
	 * update them.
	 */
	public static String CONFIG = baseUrl + "config";

	public static String CHECK_ACCOUNT = baseUrl + "account/check";

	public static String SMS_CAPTCHA = baseUrl + "sms/captcha";

	public static String SMS_LOGIN = baseUrl + "sms/login";

	public static String LOGIN = baseUrl + "login";

	public static String CHANGE_PASSWORD = baseUrl + "password/change";

	public static String REGISTER = baseUrl + "register";

	public static String SET_REAL_INFO = baseUrl + "realinfo";

	public static String SESSION_TOKEN = baseUrl + "session/token";

	public static String RESET_PASSWORD = baseUrl + "password/reset";

	/**
	 * The context is not kept.
	 */
	public Endpoints(Context context) {
	}

	/**
	 * @param method 1 为 GET，2 为 POST
	 */
	public HttpUriRequest buildRequest(String url, int method) {
		HttpUriRequest request = method == 2 ? new HttpPost(url) : new HttpGet(url);
		// Turns off Expect: 100-continue, so a POST body is sent without waiting for a 100 reply.
		request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		return request;
	}

	public void enqueue(final HttpUriRequest request, final ActionCallback callback) {
		// Each request gets its own thread, and the callback runs on that thread, not the main
		// thread.
		new Thread() {
			@Override
			public void run() {
				execute(request, callback);
			}
		}.start();
	}

	private void execute(HttpUriRequest request, ActionCallback callback) {
		HttpParams params = new BasicHttpParams();
		// Timeouts are in milliseconds: 15 s to connect and 25 s to read.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 25000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpClient client = new DefaultHttpClient(params);
		String body = null;
		int errorCode = 0;
		String errorMessage = null;
		try {
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				// For a status other than 200 the body stays null, so onError gets the status and
				// reason phrase.
				errorCode = statusCode;
				errorMessage = response.getStatusLine().getReasonPhrase();
			} else {
				InputStream in = response.getEntity().getContent();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				// The whole body is collected before decoding, so a UTF-8 character split across
				// two 512-byte reads still decodes correctly.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				in.close();
				body = new String(out.toByteArray(), "UTF-8");
			}
		} catch (ConnectTimeoutException ex) {
			// A connect or read timeout maps to 600; any other exception maps to 601.
			errorCode = 600;
			errorMessage = "connect timeout";
		} catch (SocketTimeoutException ex) {
			errorCode = 600;
			errorMessage = "socket timeout";
		} catch (Exception ex) {
			ex.printStackTrace();
			errorCode = 601;
			errorMessage = "request data error " + ex.getMessage();
		} finally {
			// The client is shut down on every path, after the body has been fully read.
			client.getConnectionManager().shutdown();
		}
		// A 200 with an empty body still calls onResponse with an empty string, because body is
		// null only on error.
		if (body == null) {
			callback.onError(errorCode, errorMessage);
		} else {
			callback.onResponse(body);
		}
	}
}
