/*
 * Hands the getSmsCaptcha result to the listener as a String.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.OnGetSmsCaptchaListener;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

final class SmsCaptchaCallback extends ActionObserver {
    final OnGetSmsCaptchaListener listener;

    SmsCaptchaCallback(BaseAction action, IFailure failure, OnGetSmsCaptchaListener listener) {
        super(action, failure);
        this.listener = listener;
    }

    @Override
    public void notifySuccess(Object result) {
        // Casts rather than converts, so a result that is not a String throws ClassCastException.
        // The listener is called without a null check.
        listener.onSuccess((String) result);
    }
}
