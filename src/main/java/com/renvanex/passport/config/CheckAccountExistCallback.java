/*
 * Turns the checkAccountExist result, an Object array, into the listener's onSuccess arguments.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.OnCheckAccountExistListener;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

final class CheckAccountExistCallback extends ActionObserver {
    final OnCheckAccountExistListener listener;

    CheckAccountExistCallback(BaseAction action, IFailure failure, OnCheckAccountExistListener listener) {
        super(action, failure);
        this.listener = listener;
    }

    @Override
    public void notifySuccess(Object result) {
        // A null listener drops the result. Element 0 becomes the flag and element 1 the string
        // through the inherited asBoolean and stringOf, so the array needs at least two elements.
        if (listener != null) {
            Object[] array = (Object[]) result;
            listener.onSuccess(asBoolean(array[0]), stringOf(array[1]));
        }
    }
}
