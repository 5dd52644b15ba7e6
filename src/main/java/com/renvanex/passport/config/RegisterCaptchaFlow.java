/*
 * Second step of registerWithCaptcha. It receives the image-captcha fetch and forwards a failure
 * unchanged. It then either refuses with error 800 or registers with the stored user name and
 * password.
 */
package com.renvanex.passport.config;

import android.content.Context;

import com.renvanex.passport.OnGetImageCaptchaListener;
import com.renvanex.passport.OnRegisterListener;

/**
 * Continues registerWithCaptcha. Registration proceeds only when the fetched image captcha does not
 * have to be entered.
 */
final class RegisterCaptchaFlow implements OnGetImageCaptchaListener {
        final OnRegisterListener listener;
        final Context context;
        final String userName;
        final String password;

        RegisterCaptchaFlow(OnRegisterListener listener, Context context, String userName, String password) {
            this.listener = listener;
            this.context = context;
            this.userName = userName;
            this.password = password;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            listener.onFailure(errorCode, errorMsg);
        }

        @Override
        public void onSuccess(String captchaId, boolean needValidate, String captchaData) {
            // This path has no way to supply captcha text, so a required captcha ends the flow
            // with code 800 and no register request.
            if (needValidate) {
                listener.onFailure(800, "regist need validateCode, please use the other method");
            } else {
                // The captcha id from the fetch is forwarded, but the captcha text is null, since
                // none has to be entered.
                AccountRequests.register(context, listener, this.userName, this.password, captchaId, null);
            }
        }
    }
