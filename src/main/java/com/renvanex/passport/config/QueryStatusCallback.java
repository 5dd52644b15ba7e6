/*
 * Hands the queryStatus result to the listener as text.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.OnQueryStatusListener;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

final class QueryStatusCallback extends ActionObserver {
    final OnQueryStatusListener listener;

    QueryStatusCallback(BaseAction action, IFailure failure, OnQueryStatusListener listener) {
        super(action, failure);
        this.listener = listener;
    }

    @Override
    public void notifySuccess(Object result) {
        // String.valueOf converts instead of casting, so any result type works, and a null result
        // becomes the string "null".
        listener.onSuccess(String.valueOf(result));
    }
}
