/*
 * Finishes an SMS captcha validation. Success is reported only when the server's result equals the
 * phone that was sent, and an empty failure message is replaced by a fixed one.
 */
package com.renvanex.passport.config;

import android.text.TextUtils;

import com.renvanex.passport.OnValidateSmsCaptchListener;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

final class ValidateSmsCallback extends ActionObserver {
    final String phone;
    final OnValidateSmsCaptchListener listener;
    final BaseAction request;

    ValidateSmsCallback(BaseAction action, String phone, OnValidateSmsCaptchListener listener, BaseAction request) {
        // No failure target goes to the base class, since notifyFailure below is overridden and
        // calls the listener itself.
        super(action);
        this.phone = phone;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void notifyFailure(int errorCode, String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            // A null or empty message is replaced by a fixed text, so the listener always gets
            // one.
            errorMsg = "验证码已失效";
        }
        listener.onFailure(errorCode, errorMsg);
    }

    @Override
    public void notifySuccess(Object result) {
        // Example: phone "139" sent, result "138" returned; listener.onFailure gets the request
        // code and a fixed message instead of onSuccess.
        if (result.equals(phone)) {
            listener.onSuccess();
        } else {
            listener.onFailure(request.getRequestCode(), "手机号码不一致");
        }
    }
}
