/*
 * Entry point for games, built on the action classes. Each public method creates an action, sets
 * its params, attaches an ActionObserver that forwards to the caller's listener, and calls
 * execute. init must run first: it loads AppConfig, creates the LoginConfigStore, and fetches and
 * caches one guid config. Register and SMS register first get a guid through ensureGuid, which
 * uses cached configs once each, removing used or expired ones. Password login instead runs two
 * LoginAction calls in a row.
 */
package com.renvanex.woa.core;

import android.content.Context;
import android.util.Log;

import com.renvanex.woa.OnBindListener;
import com.renvanex.woa.OnChangePasswordListener;
import com.renvanex.woa.OnCheckAccountExistListener;
import com.renvanex.woa.OnGetSmsCaptchaListener;
import com.renvanex.woa.OnLoginListener;
import com.renvanex.woa.OnRegisterBySmsListener;
import com.renvanex.woa.OnRegisterListener;
import com.renvanex.woa.OnResetPasswordListener;
import com.renvanex.woa.OnSetRealInfoListener;
import com.renvanex.woa.TokenInfo;
import com.renvanex.woa.WoaSdk;
import com.renvanex.woa.action.ActionObserver;
import com.renvanex.woa.action.ChangePasswordAction;
import com.renvanex.woa.action.CheckAccountAction;
import com.renvanex.woa.action.ConfigAction;
import com.renvanex.woa.action.LoginAction;
import com.renvanex.woa.action.RegisterAction;
import com.renvanex.woa.action.ResetPasswordAction;
import com.renvanex.woa.action.SessionTokenAction;
import com.renvanex.woa.action.SetRealInfoAction;
import com.renvanex.woa.action.SmsCaptchaAction;
import com.renvanex.woa.action.SmsLoginAction;
import com.renvanex.woa.data.LoginConfig;
import com.renvanex.woa.data.LoginConfigStore;
import com.renvanex.woa.data.LoginHistory;

/**
 * 供游戏接入使用的入口类
 */
public class WoaEntry {

    /**
     * Created only in init, so ensureGuid and a cached requestGuid fail with a
     * NullPointerException if init has not run.
     */
    private LoginConfigStore configStore;

    /**
     * First step of password login: a LoginAction with mode 0, whose result goes to the observer;
     * setAction ties the observer to the action before it runs.
     */
    private void requestLoginGuid(Context context, final ActionObserver observer) {
        LoginAction action = new LoginAction(context);
        observer.setAction(action);
        action.setParams(Integer.valueOf(0));
        action.addObserver(observer);
        action.execute();
    }

    public void init(Context context) {
        AppConfig.loadConfig(context);

        configStore = new LoginConfigStore(context.getApplicationContext());

        // Fetches a guid config at start-up and stores it, so a later ensureGuid can use it
        // without another request.
        requestGuid(context, true, null);
    }

    /**
     * 确保一定返回给GUID
     * 
     * @param context
     * @param callback
     */
    public void ensureGuid(final Context context, final GuidCallback callback) {
        // Takes the first stored config. If none is stored, it asks the network without caching
        // and hands the fresh config straight to the callback.
        LoginConfig config = configStore.getFirst();

        if (config == null) {
            requestGuid(context, false, callback);
            return;
        }

        long now = System.currentTimeMillis();
        long timeout = ConfigAction.getTimeout(context);
        // A config older than ConfigAction's timeout is removed and the search is tried again. If
        // removal fails, the store is cleared and a fresh guid is requested, so the recursion
        // cannot loop on a config it cannot remove.
        if (now - config.getTimestamp() > timeout) {
            if (configStore.remove(String.valueOf(config.id))) {
                ensureGuid(context, callback);
            } else {
                configStore.clear();
                requestGuid(context, false, callback);
            }
            return;
        }

        callback.onSuccess(config);
        // The config is removed right after it is handed out, so each cached guid config is used
        // at most once.
        configStore.remove(String.valueOf(config.id));
    }

    /**
     * 检查账号是否存在
     * 
     * @param context
     * @param loginName
     * @param listener
     */
    public void checkAccountExist(final Context context, final String loginName,
            final OnCheckAccountExistListener listener) {
        CheckAccountAction action = new CheckAccountAction(context);
        action.addObserver(new ActionObserver(action, listener) {

            @Override
            public void notifySuccess(Object result) {
                // The Boolean result is passed back together with the name that was checked, so
                // the caller can match replies to requests.
                listener.onSuccess((Boolean) result, loginName);
            }

        });
        action.setParams(new Object[] { loginName });
        action.execute();
    }

    public void bindAccount(Context context, String pwdSessionId, String mobileSessionId, OnBindListener listener) {
        SessionTokenAction action = new SessionTokenAction(context);
        action.setParams(pwdSessionId, mobileSessionId);

        action.addObserver(new ActionObserver(action, listener));

        action.execute();
    }

    /**
     * 修改密码
     * 
     * @param context
     * @param sessionId
     * @param newPassword
     * @param listener
     */
    public void changePassword(Context context, String sessionId, String newPassword,
            OnChangePasswordListener listener) {
        ChangePasswordAction action = new ChangePasswordAction(context);
        action.setParams(sessionId, newPassword);
        action.addObserver(new ActionObserver(action, listener));
        action.execute();
    }

    /**
     * 获取短信验证码
     * 
     * @param context
     * @param phoneNumber
     * @param password
     * @param listener
     */
    public void getSmsCaptcha(Context context, String phoneNumber, String password, final OnGetSmsCaptchaListener listener) {
        SmsCaptchaAction action = new SmsCaptchaAction(context);
        action.addObserver(new ActionObserver(action, listener) {

            @Override
            public void notifySuccess(Object result) {
                listener.onSuccess((String) result);
            }

        });

        // Always uses SMS channel 0, which is the "SL" prefix in SmsCaptchaAction; the password
        // may be null.
        action.buildRequest(Integer.valueOf(0), phoneNumber, password);
        action.execute();
    }

    /**
     * 用用户名和密码登录
     * 
     * @param context
     * @param userName
     * @param password
     * @param listener
     */
    public void login(final Context context, final String userName, final String password, final OnLoginListener listener) {
        // Two steps. requestLoginGuid runs a mode-0 LoginAction, and its result goes, together
        // with the user name and password, into a mode-1 LoginAction. A failure in either step
        // reaches listener.onFailure.
        final ActionObserver observer = new ActionObserver() {

            @Override
            public void notifySuccess(Object result) {
                final LoginAction action = new LoginAction(context);
                action.setParams(Integer.valueOf(1), result, userName, password);
                action.addObserver(new ActionObserver(action, listener) {

                    @Override
                    public void notifyFailure(int code, String message) {
                        super.notifyFailure(code, message);
                    }

                    @Override
                    public void notifySuccess(Object result) {
                        String[] results = (String[]) result;

                        // A successful request can still carry no token; then the action's own
                        // result code and message are reported as a failure.
                        if (results[0] == null) {
                            int code = action.getResultCode();
                            String message = action.getMessage();
                            listener.onFailure(code, message);
                        } else {
                            // The user name and password are saved to history only after a token
                            // is received; this is what loginWithHistory later reads.
                            LoginHistory.Account accountWithPassword = new LoginHistory.Account(userName, password);
                            LoginHistory.save(context, accountWithPassword);
                            WoaSdk.setTokenInfo(new TokenInfo(results[0], results[1]));
                            listener.onSuccess(results[0], results[1], results[2]);
                        }
                    }
                });
                action.execute();
            }

            @Override
            public void notifyFailure(int code, String message) {
                listener.onFailure(code, message);
            }
        };

        requestLoginGuid(context, observer);
    }

    public void registerBySms(final Context context, final String phone, final String smsCode,
            final OnRegisterBySmsListener listener) {
        // SMS registration waits for a guid config from ensureGuid, then sends an SmsLoginAction
        // with it; a guid failure goes straight to the listener.
        ensureGuid(context, new GuidCallback() {

            @Override
            public void onSuccess(LoginConfig loginConfig) {
                SmsLoginAction action = new SmsLoginAction(context);

                action.buildRequest(loginConfig, phone, smsCode);
                action.addObserver(new ActionObserver(action, listener) {
                    @Override
                    public void notifyFailure(int code, String message) {
                        super.notifyFailure(code, message);
                    }

                    @Override
                    public void notifySuccess(Object result) {
                        listener.onSuccess((String) result);
                    }
                });
                action.execute();
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFailure(code, message);
            }
        });
    }

    /**
     * 
     * @param context
     * @param userName
     *            手机或邮箱
     * @param password
     * @param listener
     */
    public void register(final Context context, final String userName, final String password, final OnRegisterListener listener) {
        // Same guid-first pattern as registerBySms. On success the listener gets the returned id
        // together with the user name and password that were submitted.
        ensureGuid(context, new GuidCallback() {

            @Override
            public void onSuccess(LoginConfig loginConfig) {
                RegisterAction action = new RegisterAction(context);
                action.addRegisterParams(loginConfig, userName, password);
                action.addObserver(new ActionObserver(action, listener) {

                    @Override
                    public void notifyFailure(int code, String message) {
                        super.notifyFailure(code, message);
                    }

                    @Override
                    public void notifySuccess(Object result) {
                        listener.onSuccess((String) result, userName, password);
                    }
                });
                action.execute();
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFailure(code, message);
            }

        });
    }

    /**
     * 申请重置密码
     * 
     * @param context
     * @param loginAccount
     *            登录账号，手机号码或者邮箱
     * @param sessionKey
     * @param newPassword
     *            新密码
     * @param listener
     */
    public void resetPassword(Context context, String loginAccount, String sessionKey, String newPassword,
            OnResetPasswordListener listener) {
        ResetPasswordAction action = new ResetPasswordAction(context);
        // The parameters are passed in a different order to match ResetPasswordAction's expected
        // order: account, new password, session key.
        action.buildRequest(loginAccount, newPassword, sessionKey);
        action.addObserver(new ActionObserver(action, listener));
        action.execute();
    }

    public void setRealInfo(Context context, String tempSndaId, String idCard, String realName,
            OnSetRealInfoListener listener) {
        SetRealInfoAction action = new SetRealInfoAction(context);
        // tempSndaId is passed as the sessionId field of the request.
        action.buildRequest(tempSndaId, idCard, realName);
        action.addObserver(new ActionObserver(action, listener));
        action.execute();
    }

    /**
     * Fetches a new guid config. cacheIt decides whether it is stored in configStore. callback may
     * be null, as it is in init, in which case the result is only cached or dropped.
     */
    public void requestGuid(final Context context, final boolean cacheIt, final GuidCallback callback) {
        ConfigAction action = new ConfigAction(context);
        action.addObserver(new ActionObserver(action, callback) {

            @Override
            public void notifyFailure(int code, String message) {
                Log.w("WoaEntry", "request guid from net failure");

                if (callback != null) {
                    // Any network failure reaches the callback with its original code but a fixed
                    // message asking the user to check the network.
                    callback.onFailure(code, "获取guid失败，请检查网络");
                }
            }

            @Override
            public void notifySuccess(Object result) {
                Log.i("WoaEntry", "request guid from net success");

                if (cacheIt) {
                    configStore.save((LoginConfig) result);
                }

                if (callback != null) {
                    callback.onSuccess((LoginConfig) result);
                }
            }

        });

        // An empty array is passed so that setParams is still called before execute, even though
        // this action has no inputs.
        action.setParams(new Object[] {});
        action.execute();
    }

    /**
     * 如果存在历史账号并开始登录返回true，否则返回false
     * 
     * @param context
     * @param listener
     */
    public boolean loginWithHistory(final Context context, OnLoginListener listener) {
        // Returns true as soon as a login has been started; the login's own outcome arrives later
        // through the listener.
        boolean loginStarted = false;

        try {
            LoginHistory.Account account = LoginHistory.load(context);
            if (account == null) {
                // Both an empty history and an error while loading are reported to the listener as
                // code 701, "no history data".
                listener.onFailure(701, "no history data");
            } else {
                login(context, account.userName, account.password, listener);
                loginStarted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure(701, "no history data");
        }

        return loginStarted;
    }

}
