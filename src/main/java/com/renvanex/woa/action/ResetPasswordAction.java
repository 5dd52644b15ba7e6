/*
 * Resets an account's password. buildRequest stores the account and the new password, then sends
 * the password RSA-encrypted with the public key from ConfigAction, along with its key version and
 * the session key. When the request succeeds, parseResult saves the account with its new password
 * to LoginHistory.
 */
package com.renvanex.woa.action;

import android.content.Context;

import com.renvanex.woa.data.LoginHistory;
import com.renvanex.woa.util.Crypto;

import org.json.JSONObject;

public class ResetPasswordAction extends BaseAction {

    /**
     * Kept from buildRequest so that parseResult can save them once the request succeeds.
     */
    private String loginAccount;

    private String newPassword;

    public ResetPasswordAction(Context context) {
        super(context, 8);
    }

    @Override
    protected String getPath() {
        return Endpoints.RESET_PASSWORD;
    }

    @Override
    public void parseResult(JSONObject response) throws Exception {
        LoginHistory.Account account = new LoginHistory.Account(loginAccount, newPassword);
        // Saving happens only on success, so a failed reset leaves the stored login history
        // unchanged.
        LoginHistory.save(context, account);
    }

    /**
     * 重置密码，参数依次为登录账号（手机号或者邮箱）、新密码、sessionKey
     */
    public void buildRequest(Object... args) {

        // Argument order is account, new password, session key; WoaEntry.resetPassword reorders
        // its own parameters to match.
        this.loginAccount = String.valueOf(args[0]);
        this.newPassword = String.valueOf(args[1]);

        params.put("pubKeyVersion", ConfigAction.getPubKeyVersion(context));

        params.put("loginAccount", loginAccount);

        params.put("password", Crypto.rsaEncrypt(ConfigAction.getPubKey(context), newPassword));

        params.put("sessionKey", String.valueOf(args[2]));

        addCommonParams();

    }

}
