/*
 * Same conversion as QueryStatusCallback, for queryStatusSecondary. The result becomes a string
 * via String.valueOf, so null arrives as "null", and the listener must be non-null.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.OnQueryStatusListener;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

final class QueryStatusSecondaryCallback extends ActionObserver {
    final OnQueryStatusListener listener;

    QueryStatusSecondaryCallback(BaseAction action, IFailure failure, OnQueryStatusListener listener) {
        super(action, failure);
        this.listener = listener;
    }

    @Override
    public void notifySuccess(Object result) {
        listener.onSuccess(String.valueOf(result));
    }
}
