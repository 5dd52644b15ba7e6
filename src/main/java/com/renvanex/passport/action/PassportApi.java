/*
 * Holds the endpoint URLs that the actions share and performs one HTTP exchange per call. A caller
 * picks GET or POST with setRequestMethod, builds the request with createRequest, then either
 * calls executeRequest and readResponseBody in that order or passes the request to executeAsync,
 * which runs the same two steps on a new RequestThread. executeRequest leaves the response, the
 * client, errorCode and errorMessage in fields that readResponseBody and RequestThread read
 * afterwards, so the fields only ever describe the latest request made on this instance.
 */
package com.renvanex.passport.action;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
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

import com.renvanex.passport.util.ClientInfo;

public class PassportApi {
	
	private Context context;
	
	/**
	 * Set by executeRequest and read by readResponseBody; it stays null until a request has been
	 * executed.
	 */
	private HttpResponse response;
	
	/**
	 * Replaced on every executeRequest; readResponseBody shuts down this client's connection
	 * manager once the body has been read.
	 */
	private HttpClient httpClient;

	private int requestMethod;
	
	/**
	 * Package-private so RequestThread can report it after executeRequest returns false; it holds
	 * the HTTP status, 600 or 601.
	 */
	int errorCode;
	
	String errorMessage;
	
	/**
	 * The derived URLs below are concatenated once when the class loads, so assigning a new base
	 * later does not change them.
	 */
	public static String hpsBaseUrl = "http://hps.gameportal.example/";
	
	public static String regUserBaseUrl = "http://reguser.gameportal.example/";
	
	public static String validateSignatureUrl = hpsBaseUrl + "cas/validate.signature";
	
	public static String bindPhoneUrl = hpsBaseUrl + "msc/info/bindPhoneNew";
	
	public static String bindEmailUrl = hpsBaseUrl + "msc/info/bindEmailNew";
	
	public static String unbindPhoneUrl = hpsBaseUrl + "msc/info/unbindPhone";
	
	public static String unbindEmailUrl = hpsBaseUrl + "msc/info/unbindEmail";
	
	public static String queryRealInfoPhoneUrl = hpsBaseUrl + "authen/realInfoPhone/query";
	
	public static String queryRealInfoEmailUrl = hpsBaseUrl + "authen/realInfoEmail/query";
	
	public static String sendCodeUrl = hpsBaseUrl + "msc/info/sendCode";
	
	public static String validCodeUrl = hpsBaseUrl + "msc/info/validCode";
	
	public static String querySndaIdByPhoneUrl = hpsBaseUrl + "msc/info/querySndaIdByPhone";
	
	public static String modifyPwdUrl = hpsBaseUrl + "msc/user/newModifyPwd";
	
	
	public static String queryBindLoginPhoneStatusUrl = hpsBaseUrl + "msc/user/querybindLoginPhoneStatus";
	
	public static String bindLoginPhoneUrl = hpsBaseUrl + "msc/user/bindLoginPhone";
	
	public static String queryBindLoginEmailStatusUrl = hpsBaseUrl + "msc/user/querybindLoginEmailStatus";
	
	public static String bindLoginEmailUrl = hpsBaseUrl + "msc/user/bindLoginEmail";
	
	public static String validateCodeUrl = regUserBaseUrl + "user/validate-code.json";
	
	public static String quickRegisterUrl = regUserBaseUrl + "user/register/quick.json";
	
	public static String usernameRegisterUrl = regUserBaseUrl + "user/register/username.json";
	
	public static String usernameExistenceUrl = regUserBaseUrl + "user/existence/username";
	
	public static String mobileExistenceUrl = regUserBaseUrl + "user/existence/mobile";
	
	public static String emailExistenceUrl = regUserBaseUrl + "user/existence/email";
	
	
	public PassportApi(Context context) {
		this.context = context;
	}
	
	public int getRequestMethod() {
		return this.requestMethod;
	}
	
	public HttpUriRequest createRequest(String url) {
		HttpUriRequest request = null;
		// 1 selects GET, anything else POST
		if(requestMethod == 1) {
			request = new HttpGet(url);
		} else{
			request = new HttpPost(url);
		}
		// Turns off Expect: 100-continue, so a POST sends its body without first waiting for an
		// interim server reply.
		request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		return request;
	}
	
	public void setRequestMethod(int value) {
		this.requestMethod = value;
	}
	
	/**
	 * Returns at once, and the listener is then called on the new thread rather than on the
	 * caller's thread.
	 */
	public void executeAsync(HttpUriRequest request, ResponseListener callback) {
		new RequestThread(this, request, callback).start();
	}
	
	/**
	 * Returns true for status 200 and also when the response has no status line. Any other status
	 * stores its code and reason phrase and returns false.
	 */
	public boolean executeRequest(HttpUriRequest request) {
		boolean success = true;
		// A fresh client for each call; readResponseBody shuts this one down, so the two calls
		// must pair up.
		this.httpClient = createHttpClient();
		try {
			response = this.httpClient.execute(request);
			StatusLine statusLine = this.response.getStatusLine();
			if (statusLine == null) {
				return success;
			}
			int statusCode = statusLine.getStatusCode();
            if (statusCode != 200) {
                errorCode = statusCode;
                errorMessage = statusLine.getReasonPhrase();
                success = false;
            }
		} catch (ConnectTimeoutException ex)  {
			// Connect and read timeouts share code 600 and differ only in the message. These
			// catches have to stay above the general Exception catch, which would otherwise make
			// them unreachable.
			errorCode = 600;
			errorMessage = "connect timeout";
			success = false;
		} catch (SocketTimeoutException ex) {
			errorCode = 600;
			errorMessage = "socket timeout";
			success = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any other failure, such as an unknown host or a protocol error, gets code 601 and
			// has the exception message appended.
			errorCode = 601;
			errorMessage = "request data error " + ex.getMessage();
			success = false;
		}
		return success;
	}
	
	/**
	 * Sets a 15000 ms connect timeout and a 25000 ms read timeout, with HTTP/1.1 and UTF-8 as the
	 * content charset. A proxy that ClientInfo reports for the context becomes the default route.
	 */
	public HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(params, 15000);  
		HttpConnectionParams.setSoTimeout(params, 25000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
		HttpProtocolParams.setContentCharset(params, "UTF-8"); 
		HttpHost proxy = ClientInfo.getProxy(context);
		if(proxy != null) {
			params.setParameter("http.route.default-proxy", proxy);
		}
		return new DefaultHttpClient(params);
	}
	
	/**
	 * Reads the whole entity in 512-byte chunks, builds a String with the platform default
	 * charset, then URL-decodes it. Returns null if no response is stored or reading fails. The
	 * finally block shuts the client down in every case, so call this once per executeRequest.
	 */
	public String readResponseBody() {
		String result = null;
		try {
			if(response == null) {
				return result;
			}
		    InputStream in = this.response.getEntity().getContent();
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    byte[] buffer = new byte[512];
		    for (int n = -1; (n = in.read(buffer)) != -1; ) {
		       out.write(buffer, 0, n);
		    }
		    result = new String(out.toByteArray());
		    // URL-decoding turns every '+' into a space and decodes percent escapes, so "a%20b+c"
		    // becomes "a b c".
		    result = URLDecoder.decode(result, "UTF-8");
		    try {
		    	in.close();	
		    }catch (IOException ex) {
		    	ex.printStackTrace();
		    }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
}
