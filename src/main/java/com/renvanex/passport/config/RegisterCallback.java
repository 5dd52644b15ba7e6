/*
 * Observer for the argumentless register call; it passes the server's three result strings to the
 * listener.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.OnRegisterListener;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

final class RegisterCallback extends ActionObserver {
    final OnRegisterListener listener;

    RegisterCallback(BaseAction action, IFailure failure, OnRegisterListener listener) {
        super(action, failure);
        this.listener = listener;
    }

    @Override
    public void notifyFailure(int errorCode, String errorMsg) {
        // Defers entirely to the inherited failure handling.
        super.notifyFailure(errorCode, errorMsg);
    }

    @Override
    public void notifySuccess(Object result) {
        // The result must be a String array of at least three elements, and all three go to
        // onSuccess in order. Unlike UsernameRegisterCallback, nothing here comes from the
        // request.
        String[] array = (String[]) result;
        listener.onSuccess(array[0], array[1], array[2]);
    }
}
