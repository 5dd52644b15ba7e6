/*
 * Final step of queryAccount: casts the result to a raw List and hands it to the listener stored
 * in the owning QueryAccountFlow.
 */
package com.renvanex.passport.config;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

import java.util.List;

class QueryAccountCallback extends ActionObserver {
    final QueryAccountFlow flow;

    QueryAccountCallback(QueryAccountFlow flow, BaseAction action, IFailure failure) {
        super(action, failure);
        this.flow = flow;
    }

    @Override
    public void notifySuccess(Object result) {
        flow.listener.onSuccess((List) result);
    }
}
