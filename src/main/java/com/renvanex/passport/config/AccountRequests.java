/*
 * Static entry points for the account requests. Each method gets a BaseAction from ActionFactory
 * by a numeric code, sets its arguments, attaches an ActionObserver subclass that turns the raw
 * result into the caller's listener callback, and calls request. Multi-step operations chain
 * requests: a flow object stands in as the listener of a first step, such as SMS captcha
 * validation, and its onSuccess starts the next request. Most callbacks receive the caller's
 * listener twice, once as the failure target handed to ActionObserver and once for success.
 */
package com.renvanex.passport.config;

import android.content.Context;

import com.renvanex.passport.IResult;
import com.renvanex.passport.OnBindListener;
import com.renvanex.passport.OnChangePasswordListener;
import com.renvanex.passport.OnCheckAccountExistListener;
import com.renvanex.passport.OnGetImageCaptchaListener;
import com.renvanex.passport.OnGetSmsCaptchaListener;
import com.renvanex.passport.OnQueryAccountListener;
import com.renvanex.passport.OnQueryBindedListener;
import com.renvanex.passport.OnQueryStatusListener;
import com.renvanex.passport.OnRegisterListener;
import com.renvanex.passport.OnValidateSmsCaptchListener;
import com.renvanex.passport.action.ActionFactory;
import com.renvanex.passport.action.ActionObserver;
import com.renvanex.passport.action.BaseAction;

public class AccountRequests {
    /**
     * Delegates to AppConfig.init, which reads the app id and area id from the application's
     * manifest meta-data.
     */
    public static void init(Context context) {
        AppConfig.init(context);
    }

    /**
     * isMobile goes along as the second action argument. SmsCaptchaCallback hands the string
     * result to the listener, and the same listener is also given to ActionObserver as its failure
     * target.
     */
    public static void getSmsCaptcha(Context context, final OnGetSmsCaptchaListener listener, String phone, Boolean isMobile) {

        BaseAction action = ActionFactory.create(context, 5);
        action.setArgs(phone, isMobile);
        action.addObserver(new SmsCaptchaCallback(action, listener, listener));
        action.request();
    }

    public static void validateSmsCaptcha(Context context, final OnValidateSmsCaptchListener listener, String phone, String captcha) {
        // The action is passed twice to ValidateSmsCallback: once as the observed action and once
        // as the request whose code becomes the error code when the server returns a different
        // phone. Several flows in this package use this method as their first step.
        BaseAction action = ActionFactory.create(context, 6);
        action.setArgs(phone, captcha);
        action.addObserver(new ValidateSmsCallback(action, phone, listener, action));
        action.request();
    }

    /**
     * This action takes no arguments, so setArgs is called empty. The listener receives the
     * captcha id, a need-to-enter flag and the captcha data.
     */
    public static void getImageCaptcha(Context context, final OnGetImageCaptchaListener listener) {
        BaseAction action = ActionFactory.create(context, 12);
        action.setArgs();
        action.addObserver(new ImageCaptchaCallback(action, listener, listener));
        action.request();
    }

    /**
     * Two requests in a row. QueryAccountFlow acts as the validation listener, and only after the
     * SMS captcha for phone validates does it start the account query for that same phone. A
     * validation failure goes straight to listener.onFailure.
     */
    public static void queryAccount(Context context, final OnQueryAccountListener listener, String phone, String captcha) {
        validateSmsCaptcha(context, new QueryAccountFlow(listener, context, phone), phone, captcha);
    }

    /**
     * The leading argument 0 selects this argumentless form, and the username overload passes 1
     * followed by its fields. RegisterCallback forwards three strings from the result array.
     */
    public static void register(Context context, final OnRegisterListener listener) {
        BaseAction action = ActionFactory.create(context, 11);
        action.setArgs(0);
        action.addObserver(new RegisterCallback(action, listener, listener));
        action.request();
    }

    /**
     * On success the listener gets the returned sndaId plus the user name and password given
     * here, not values echoed by the server.
     */
    public static void register(Context context, final OnRegisterListener listener, String userName, String password, String captchaId, String captcha) {

        // Same action code as the other register, with mode 1 and the credentials. The captcha may
        // be null, as RegisterCaptchaFlow passes it.
        BaseAction action = ActionFactory.create(context, 11);
        action.setArgs(1, userName, password, captchaId, captcha);
        action.addObserver(new UsernameRegisterCallback(action, listener, listener, userName, password));

        action.request();
    }

    // Fetches an image captcha first and registers only if none has to be entered.
    public static void registerWithCaptcha(Context context, final OnRegisterListener listener, String userName, String password) {
        // Instead of registering, RegisterCaptchaFlow reports error 800 to the listener when the
        // captcha must be entered.
        getImageCaptcha(context, new RegisterCaptchaFlow(listener, context, userName, password));

    }

    // Validates the SMS captcha first, then registers the account and binds the phone to it.
    public static void registerWithPhone(Context context, final OnRegisterListener listener, String account, String phone, String password, String smsCode) {
        validateSmsCaptcha(context, new RegisterPhoneFlow(listener, context, account, phone, password), phone, smsCode);
    }


    public static void bind(Context context, final OnBindListener listener, String accountId, String target, String password) {
        bindWithType(context, listener, accountId, target, password, 1);
    }

    /**
     * Type 1 (an e-mail) comes from bind and type 0 (a mobile) from bindVerified. Here the
     * observer is added before the arguments are set, unlike the other requests.
     */
    static void bindWithType(Context context, final OnBindListener listener, String accountId, String target, String password, int type) {

        BaseAction action = ActionFactory.create(context, 2);
        action.addObserver(new ActionObserver(action, listener));
        // Argument order is type, account id, target, password. BindSmsFlow passes the phone as
        // the target.
        action.setArgs(type, accountId, target, password);
        action.request();
    }

    // Validates the SMS captcha first, then binds the phone (type 0).
    public static void bindVerified(Context context, final OnBindListener listener, String account, String phone, String captcha, String password) {
        // BindSmsFlow keeps account, phone and password until validation succeeds, then calls
        // bindWithType with type 0.
        validateSmsCaptcha(context, new BindSmsFlow(listener, context, account, phone, password), phone, captcha);
    }

    /**
     * Type 0 queries the bound mobile and type 1 the bound email. Both share the same action and
     * callback.
     */
    public static void queryBindedMobile(Context context, final OnQueryBindedListener listener, String accountId) {
        queryBindedWithType(context, listener, accountId, 0);
    }

    public static void queryBindedEmail(Context context, final OnQueryBindedListener listener, String accountId) {
        queryBindedWithType(context, listener, accountId, 1);
    }

    /**
     * Both bound-contact queries share action code 4, and only the leading type argument differs.
     * QueryBindedCallback casts the result to SecurityInfo.
     */
    private static void queryBindedWithType(Context context, final OnQueryBindedListener listener, String accountId, int type) {

        BaseAction action = ActionFactory.create(context, 4);
        action.setArgs(type, accountId);

        action.addObserver(new QueryBindedCallback(action, listener, listener));
        action.request();
    }

    /**
     * The listener gets a flag and a string taken from the first two elements of the result array.
     */
    public static void checkAccountExist(Context context, final OnCheckAccountExistListener listener, String account) {
        BaseAction action = ActionFactory.create(context, 13);
        action.setArgs(account);

        action.addObserver(new CheckAccountExistCallback(action, listener, listener));
        action.request();
    }

    public static void changePassword(Context context, final OnChangePasswordListener listener, String userName, String oldPsw, String newPsw) {

        BaseAction action = ActionFactory.create(context, 15);

        action.setArgs(userName, oldPsw, newPsw);

        action.addObserver(new ChangePasswordCallback(action, listener, listener));
        action.request();
    }

    /**
     * @param context  上下文
     * @param listener 回调监听
     * @param phone    手机号
     * @param accountId 账号ID
     */
    public static void queryStatus(Context context, final OnQueryStatusListener listener, String phone,
                                   String accountId) {

        // queryStatusSecondary does the same with an e-mail under code 18. Both callbacks apply
        // String.valueOf to the result, so a null result arrives as the text "null".
        BaseAction action = ActionFactory.create(context, 16);

        action.setArgs(phone, accountId);

        action.addObserver(new QueryStatusCallback(action, listener, listener));
        action.request();
    }

    public static void queryStatusSecondary(Context context, final OnQueryStatusListener listener, String email,
                                            String accountId) {

        BaseAction action = ActionFactory.create(context, 18);

        action.setArgs(email, accountId);

        action.addObserver(new QueryStatusSecondaryCallback(action, listener, listener));
        action.request();
    }

    /**
     * IResult serves as both failure target and success callback, and its onSuccess receives no
     * data from the result.
     */
    public static void bindAccount(Context context, final IResult result, String phone, String accountId, String querySessionKey, String smsSessionKey) {

        BaseAction action = ActionFactory.create(context, 17);

        action.setArgs(phone, accountId, querySessionKey, smsSessionKey);

        action.addObserver(new BindResultCallback(action, result, result));
        action.request();
    }

    /**
     * Mirrors bindAccount under code 19, using an e-mail and an e-mail session key in place of a
     * phone and SMS session key.
     */
    public static void unbindAccount(Context context, final IResult result, String email, String accountId, String querySessionKey, String emailSessionKey) {

        BaseAction action = ActionFactory.create(context, 19);

        action.setArgs(email, accountId, querySessionKey, emailSessionKey);

        action.addObserver(new UnbindResultCallback(action, result, result));
        action.request();
    }
}
