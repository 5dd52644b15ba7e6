/*
 * Delivers the queryBindedMobile or queryBindedEmail result to the listener as a SecurityInfo.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.OnQueryBindedListener;
import com.renvanex.passport.SecurityInfo;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

final class QueryBindedCallback extends ActionObserver {
    final OnQueryBindedListener listener;

    QueryBindedCallback(BaseAction action, IFailure failure, OnQueryBindedListener listener) {
        super(action, failure);
        this.listener = listener;
    }

    @Override
    public void notifySuccess(Object result) {
        // A null listener skips delivery. Otherwise the result must be a SecurityInfo or null, or
        // the cast throws ClassCastException.
        if (listener != null) {
            listener.onSuccess((SecurityInfo) result);
        }
    }
}
