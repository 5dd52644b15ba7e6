/*
 * Registers a new user account. The caller first calls addRegisterParams, which encrypts the user
 * name and password with the LoginConfig key and the app id and puts them into the inherited
 * params together with the guid. On success, parseResult takes the returned sndaId as the action's
 * result.
 */
package com.renvanex.woa.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.woa.core.AppConfig;
import com.renvanex.woa.data.LoginConfig;
import com.renvanex.woa.util.Crypto;

import org.json.JSONObject;

/**
 * 注册用户
 */
public class RegisterAction extends BaseAction {

    public RegisterAction(Context context) {
        // Passes 5 to BaseAction; each action in this package passes its own number here.
        super(context, 5);
    }

    @Override
    protected String getPath() {
        return Endpoints.REGISTER;
    }

    @Override
    public void parseResult(JSONObject response) throws Exception {
        Log.i("ActionSupport", "register user success");
        // getString throws when sndaId is missing, so a reply without it fails here instead of
        // leaving result null.
        result = response.getString("sndaId");
    }

    /**
     * 用户注册，参数依次为 LoginConfig、用户名、密码
     */
    public void addRegisterParams(Object... args) {

        // The arguments go by position: args[0] must be a LoginConfig or the cast throws, and
        // args[1] and args[2] are the user name and password.
        LoginConfig config = (LoginConfig) args[0];

        // String.valueOf turns a null user name or password into the text "null", which is then
        // encrypted rather than rejected.
        String encUserName = Crypto.encrypt(config.encryptKey, String.valueOf(args[1]), AppConfig.getAppId());
        String encPassword = Crypto.encrypt(config.encryptKey, String.valueOf(args[2]), AppConfig.getAppId());

        params.put("guid", config.guid);
        params.put("username", encUserName);
        params.put("password", encPassword);
    }

}
