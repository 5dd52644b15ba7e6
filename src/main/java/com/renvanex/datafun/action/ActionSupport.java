/*
 * Sends one POST request and turns its result into callbacks. actionStart wraps the bytes from
 * setPostData in a request to the subclass's getUrl and hands it to HttpHelper, with this object
 * as the HttpListener. A reply is parsed into a Response, where code 0 means success. Both the
 * optional external listener and the subclass's own onSuccess/onFailure are told, and transport
 * errors take the failure path too.
 */
package com.renvanex.datafun.action;

import android.content.Context;

import com.renvanex.datafun.protocol.ResponseParser;
import com.renvanex.datafun.protocol.entity.Response;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public abstract class ActionSupport implements ActionListener, HttpCode, HttpListener {

    private byte[] postData;

    private HttpHelper httpHelper;

    private ActionListener listener;

    public ActionSupport(Context context) {
        httpHelper = new HttpHelper(context);
    }

    private void doRequest() {
        HttpUriRequest request = httpHelper.createHttpRequest(getUrl());
        // The cast assumes createHttpRequest returns a POST request. setPostData must be called
        // before actionStart so the entity has a body.
        HttpPost post = ((HttpPost) request);
        ByteArrayEntity entity = new ByteArrayEntity(postData);
        entity.setContentType("application/unpack_chinar");
        post.setEntity(entity);
        httpHelper.request(request, this);
    }

    public void actionStart() {
        doRequest();
    }

    @Override
    public final void onComplete(byte[] content) {
        // A parsed code of 0 is success; any other code, with the response's message, goes to the
        // failure callbacks.
        Response resp = ResponseParser.parse(content);
        int code = resp.getCode();
        if (code == 0) {
            // The listener is optional. When set, it is told before the subclass's own hook runs.
            if (listener != null) {
                listener.onSuccess(resp);
            }
            onSuccess(resp);
        } else {
            String msg = resp.getMessage();
            if (listener != null) {
                listener.onFailure(code, msg);
            }
            onFailure(code, msg);
        }
    }

    @Override
    public final void onError(int errCode, String msg) {
        // Transport errors reach the same onFailure path as server error codes, so subclasses
        // handle both in one place.
        if (listener != null) {
            listener.onFailure(errCode, msg);
        }
        onFailure(errCode, msg);
    }

    abstract String getUrl();

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }
}
