/*
 * Unpacks the image-captcha result, a three-element Object array, for the listener.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.OnGetImageCaptchaListener;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

final class ImageCaptchaCallback extends ActionObserver {
    final OnGetImageCaptchaListener listener;

    ImageCaptchaCallback(BaseAction action, IFailure failure, OnGetImageCaptchaListener listener) {
        super(action, failure);
        this.listener = listener;
    }

    @Override
    public void notifySuccess(Object result) {
        // A null listener skips delivery. Element 0 is the captcha id, element 1 the need-to-enter
        // flag and element 2 the captcha data, the order RegisterCaptchaFlow reads them in.
        if (listener != null) {
            Object[] array = (Object[]) result;
            this.listener.onSuccess(stringOf(array[0]), asBoolean(array[1]), stringOf(array[2]));
        }
    }
}
