/*
 * Completes the username register request by pairing the returned id with the credentials captured
 * when the request was built.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.OnRegisterListener;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

/**
 * Success uses only the first element of the String array. The user name and password come from the
 * request itself.
 */
final class UsernameRegisterCallback extends ActionObserver {
    final OnRegisterListener listener;
    final String userName;
    final String password;

    UsernameRegisterCallback(BaseAction action, IFailure failure, OnRegisterListener listener, String userName, String password) {
        super(action, failure);
        this.listener = listener;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void notifyFailure(int errorCode, String errorMsg) {
        // Only defers to ActionObserver, so failure handling is unchanged.
        super.notifyFailure(errorCode, errorMsg);
    }

    @Override
    public void notifySuccess(Object result) {
        // A null listener drops the result. Example: result {"42", ...} with user "user1" and
        // password "pw" gives onSuccess("42", "user1", "pw").
        if (listener != null) {
            String[] array = (String[]) result;
            listener.onSuccess(array[0], userName, password);
        }
    }
}
