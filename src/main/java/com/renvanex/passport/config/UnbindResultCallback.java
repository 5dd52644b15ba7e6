/*
 * Observer for unbindAccount. Like BindResultCallback, it ignores the result and calls the
 * IResult's argumentless onSuccess.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.IResult;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

final class UnbindResultCallback extends ActionObserver {
    final IResult result;

    UnbindResultCallback(BaseAction action, IFailure failure, IResult result) {
        super(action, failure);
        this.result = result;
    }

    @Override
    public void notifySuccess(Object results) {
        result.onSuccess();
    }
}
