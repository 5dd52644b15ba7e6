/*
 * Observer for changePassword that discards the action's result and calls the listener's
 * argumentless onSuccess. The failure target passed at construction goes to ActionObserver.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.OnChangePasswordListener;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

final class ChangePasswordCallback extends ActionObserver {
    final OnChangePasswordListener listener;

    ChangePasswordCallback(BaseAction action, IFailure failure, OnChangePasswordListener listener) {
        super(action, failure);
        this.listener = listener;
    }

    @Override
    public void notifySuccess(Object result) {
        listener.onSuccess();
    }
}
