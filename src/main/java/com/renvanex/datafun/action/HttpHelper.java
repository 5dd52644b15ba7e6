package com.renvanex.datafun.action;

import android.content.Context;

import com.renvanex.base.util.NetworkUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs each request on its own thread and tells the listener there: the body on status 200,
 * otherwise the status or a network error.
 */
public class HttpHelper implements HttpCode {

    private Context context;

    public HttpHelper(Context context) {
        this.context = context;
    }

    public HttpUriRequest createHttpRequest(String url) {
        // A POST with no body set here; callers attach the entity.
        return new HttpPost(url);
    }

    public void request(final HttpUriRequest request, final HttpListener listener) {
        // One thread per request. The listener is called on this background thread, not the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpParams params = new BasicHttpParams();
                // 15 s to connect, and 25 s for each wait on data while reading.
                HttpConnectionParams.setConnectionTimeout(params, 15000);
                HttpConnectionParams.setSoTimeout(params, 25000);
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpHost proxy = NetworkUtils.getProxyHost(context);
                if (proxy != null) {
                    // A proxy from NetworkUtils applies only to this request's client.
                    params.setParameter("http.route.default-proxy", proxy);
                }
                DefaultHttpClient client = new DefaultHttpClient(params);
                byte[] content;
                try {
                    HttpResponse response = client.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    if (status != 200) {
                        listener.onError(status, response.getStatusLine().getReasonPhrase());
                        return;
                    }
                    // The body must be read here, before finally shuts down the connection
                    // manager.
                    content = EntityUtils.toByteArray(response.getEntity());
                } catch (Exception e) {
                    listener.onError(ERROR_NETWORK, String.valueOf(e));
                    return;
                } finally {
                    // This runs on every path, including both early returns, so each client is
                    // shut down once.
                    client.getConnectionManager().shutdown();
                }
                // Called outside the try, so an exception thrown by the listener is not reported
                // as ERROR_NETWORK.
                listener.onComplete(content);
            }
        }, "datafun-http").start();
    }
}
