/*
 * Second step of bindVerified. It receives the SMS captcha validation outcome and forwards a
 * failure unchanged to the bind listener. On success it starts a type-0 bind with the stored
 * account, phone and password. All fields are set at construction and only read afterward.
 */
package com.renvanex.passport.config;

import android.content.Context;

import com.renvanex.passport.OnBindListener;
import com.renvanex.passport.OnValidateSmsCaptchListener;

final class BindSmsFlow implements OnValidateSmsCaptchListener {
        final OnBindListener listener;
        final Context context;
        final String account;
        final String phone;
        final String password;

        BindSmsFlow(OnBindListener listener, Context context, String account, String phone, String password) {
            this.listener = listener;
            this.context = context;
            this.account = account;
            this.phone = phone;
            this.password = password;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            listener.onFailure(errorCode, errorMsg);
        }

        @Override
        public void onSuccess() {
            // Type 0 binds a mobile; plain bind uses 1, an e-mail. The arguments are
            // passed through in the order they were stored.
            AccountRequests.bindWithType(context, listener, account, phone, password, 0);
        }
    }
