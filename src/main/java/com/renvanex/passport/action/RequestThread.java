/*
 * Runs one PassportApi exchange off the caller's thread and reports the outcome to a
 * ResponseListener. On failure it calls onError with the stored code and message; otherwise it
 * calls onSuccess with the body, which is null if reading failed.
 */
package com.renvanex.passport.action;

import org.apache.http.client.methods.HttpUriRequest;

class RequestThread extends Thread {

	final PassportApi client;
	
	final HttpUriRequest request;
	
	final ResponseListener callback;
	
	RequestThread(PassportApi client, HttpUriRequest request, ResponseListener callback) {
		 this.client = client;
		 this.request = request;
		 this.callback = callback;
	}
	
	@Override
	public void run() {
		if(!client.executeRequest(request)) {
			callback.onError(client.errorCode, client.errorMessage);
		} else {
			callback.onSuccess(client.readResponseBody());
		}
	}
}
