/*
 * Bridges SMS validation to the account query in queryAccount. A validation failure goes straight
 * to the query listener. Success starts a code-14 action with the stored phone, observed by
 * QueryAccountCallback.
 */
package com.renvanex.passport.config;

import android.content.Context;

import com.renvanex.passport.OnQueryAccountListener;
import com.renvanex.passport.OnValidateSmsCaptchListener;
import com.renvanex.passport.action.ActionFactory;
import com.renvanex.passport.action.BaseAction;

final class QueryAccountFlow implements OnValidateSmsCaptchListener {
    final OnQueryAccountListener listener;
    final Context context;
    final String phone;

    QueryAccountFlow(OnQueryAccountListener listener, Context context, String phone) {
        this.listener = listener;
        this.context = context;
        this.phone = phone;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        listener.onFailure(errorCode, errorMsg);
    }

    @Override
    public void onSuccess() {

        BaseAction action = ActionFactory.create(context, 14);
        action.setArgs(phone);
        // The flow passes itself so the callback can reach its listener, and passes that listener
        // again as the failure target.
        action.addObserver(new QueryAccountCallback(this, action, listener));
        action.request();
    }
}
