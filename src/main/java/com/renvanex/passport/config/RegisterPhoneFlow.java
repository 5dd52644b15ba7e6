package com.renvanex.passport.config;

import android.content.Context;

import com.renvanex.passport.OnBindListener;
import com.renvanex.passport.OnRegisterListener;
import com.renvanex.passport.OnValidateSmsCaptchListener;

/**
 * Continues registerWithPhone. After SMS validation the account is registered through
 * registerWithCaptcha, then the validated phone is bound to the new account with type 0.
 */
final class RegisterPhoneFlow implements OnValidateSmsCaptchListener {
        /**
         * Every step reports failure to this one listener, and the chain stops at the first
         * failure.
         */
        final OnRegisterListener listener;
        final Context context;
        final String account;
        final String phone;
        final String password;

        RegisterPhoneFlow(OnRegisterListener listener, Context context, String account, String phone, String password) {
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
            // Registration starts only once SMS validation has succeeded.
            AccountRequests.registerWithCaptcha(context, new OnRegisterListener() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    listener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(final String sndaId, final String account, final String password) {
                    // Binding runs only after registration. If binding fails, the account already
                    // exists, yet the listener gets onFailure.
                    AccountRequests.bindWithType(context, new OnBindListener() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            listener.onFailure(errorCode, errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            // These are the values from registerWithCaptcha, which shadow the
                            // flow's own account and password fields.
                            listener.onSuccess(sndaId, account, password);
                        }
                    }, sndaId, phone, null, 0);
                }
            }, account, password);
        }
    }
