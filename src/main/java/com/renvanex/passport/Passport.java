/*
 * Exposes the account SDK's operations as methods that each forward their arguments to a matching
 * method of AccountRequests, along with the caller's Context and listener. Every method returns
 * void, and outcomes reach the caller only through the listener it passes in. The class keeps no
 * state of its own, so any order needed between calls, such as init before the rest, is left to
 * AccountRequests. Four methods, the login-switch queries and setters, are instance methods and
 * need a Passport object; all the others are static. PassportInstance finds these methods by exact
 * name and parameter types, so changing a signature here silently breaks that lookup.
 */
package com.renvanex.passport;

import android.content.Context;

import com.renvanex.passport.config.AccountRequests;

public class Passport {

    /**
     * 初始化 SDK
     * @param context 安卓SDK Activity or Application
     */
    public static void init(Context context){
        // Only forwards the context; whether an Activity or the Application is given is left to
        // AccountRequests.
        AccountRequests.init(context);
    }

    /**
     * 绑定手机
     * @param context Context Interface
     * @param listener 收到结果后的回调
     */
    public static void bindMobile(Context context,final OnBindListener listener,
                                  String accountId, String phone,String smsCode){
        // The trailing argument to bindVerified is always null here, so callers of this overload
        // cannot supply a password.
        AccountRequests.bindVerified(context,listener,accountId,phone,smsCode,null);
    }

    /**
     * 绑定邮箱
     */
    public static void bindEmail(Context context,final OnBindListener listener,
                                 String mail,String accountId){
        // The trailing null is passed through in the same way for email binding. BindAction takes
        // the account first and the address bound second.
        AccountRequests.bind(context,listener,accountId,mail,null);
    }

    /**
     * 查询当前绑定的手机
     */
    public static void queryBindedMobile(Context context,
                                         final OnQueryBindedListener listener,
                                         final String accountId){
        // The query takes only the account id; the phone and email variants differ solely in which
        // AccountRequests method they call.
        AccountRequests.queryBindedMobile(context, listener, accountId);
    }

    /**
     * 查询当前绑定Email
     */
    public static void queryBindedEmail(Context context,
                                        final OnQueryBindedListener listener,
                                        final String accountId){
        AccountRequests.queryBindedEmail(context, listener,accountId);
    }

    /**
     * 查询手机登录状态
     * @param listener 返回成功或者失败
     */
    public void queryMobileToLogin(Context context,final OnQueryStatusListener listener,
                                          String phone,String accountId){
        // Phone status goes to queryStatus and the email variant below goes to
        // queryStatusSecondary, with the same argument order: address first, then account id.
        AccountRequests.queryStatus(context, listener, phone, accountId);
    }

    /**
     * 查询邮箱登录状态
     * @param listener 返回成功或者失败
     */
    public void queryEmailToLogin(Context context,final OnQueryStatusListener listener,
                                         String email,String accountId){
        AccountRequests.queryStatusSecondary(context, listener, email, accountId);
    }


    /**
     * 设置当前手机为登录ID
     * @param phone 手机号
     * @param querySessionKey queryMobileToLogin 返回的 querySessionKey
     */
    public void setMobileToLogin(Context context,final IResult listener,
                                        String phone, String accountId, String querySessionKey, String smsSessionKey){
        // The two session keys are passed in the order they are declared; because both are String,
        // a swap at a call site would not be caught by the compiler.
        AccountRequests.bindAccount(context, listener, phone, accountId, querySessionKey, smsSessionKey);
    }

    /**
     * 设置邮箱作为当前登录账号
     */
    public void setEmailToLogin(Context context, final IResult listener,
                                       String email, String accountId, String querySessionKey, String emailSessionKey){
        AccountRequests.unbindAccount(context, listener, email, accountId, querySessionKey, emailSessionKey);
    }
    /**
     * 图片验证码
     */
    public static void getImageCaptcha(Context context,final OnGetImageCaptchaListener listener){
        AccountRequests.getImageCaptcha(context,listener);
    }

    /**
     * 发送手机验证码
     */
    public static void getSmsCaptcha(final Context context,
                                     final OnGetSmsCaptchaListener listener, String phone){
        // The three-argument form passes a null Boolean, not false, so AccountRequests receives
        // the flag as unset.
        getSmsCaptcha(context, listener, phone, null);
    }

    /**
     * 发送手机验证码
     */
    public static void getSmsCaptcha(final Context context,
                                     final OnGetSmsCaptchaListener listener,
                                     final String phone,final Boolean isspecial){
        AccountRequests.getSmsCaptcha(context,listener,phone, isspecial);
    }

    /**
     * 验证短信验证码
     */
    public static void validateSmsCaptch(Context context,
                                         OnValidateSmsCaptchListener listener,
                                         String phone, String captcha){
        // PassportInstance looks this method up by the exact spelling validateSmsCaptch, so
        // renaming it in only one of the two places stops the call.
        AccountRequests.validateSmsCaptcha(context, listener, phone, captcha);
    }

    /**
     * 检查账号是否存在
     */
    public static void checkAccountExist(Context context,
                                         final OnCheckAccountExistListener listener,
                                         String account){
        AccountRequests.checkAccountExist(context, listener, account);
    }

    /**
     * 注册
     */
    public static void register(Context context,final OnRegisterListener listener){
        AccountRequests.register(context,listener);
    }

    /**
     * 邮箱注册
     */
    public static void register(Context context,final OnRegisterListener listener,
                                String mail, String password){
        // The register overloads differ only by parameter count: two arguments go to register,
        // four (mail, password) go to registerWithCaptcha, and six go to registerWithPhone.
        AccountRequests.registerWithCaptcha(context, listener, mail, password);
    }

    /**
     * 手机注册
     */
    public static void register(Context context,final OnRegisterListener listener,
                                String account, String phone,
                                String password, String smsCode){
        AccountRequests.registerWithPhone(context, listener, account, phone, password, smsCode);
    }

    /**
     * 改密码
     */
    public static void changePassword(Context context,
                                      OnChangePasswordListener listener,
                                      String userName, String oldPassword, String newPassword){
        AccountRequests.changePassword(context, listener, userName, oldPassword, newPassword);
    }

    /**
     * 查询account返回多个账号
     */
    public static void queryAccountsByMobile(Context context,
                                             OnQueryAccountListener listener,
                                             String phone,String smsCode){
        // Forwards the phone and the SMS code to AccountRequests.queryAccount in that order.
        AccountRequests.queryAccount(context, listener, phone, smsCode);
    }

}
