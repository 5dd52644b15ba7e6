/*
 * Logs in with a uuid and an SMS code to obtain a token. buildRequest keeps the LoginConfig, the
 * uuid and the code, and sends the guid, the plain uuid and the encrypted code. On success,
 * parseResult takes the returned token as the result. It then builds a JSON record of device and
 * app details, encodes it, and stores it through WoaSdk.setTokenInfo.
 */
package com.renvanex.woa.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.base.util.ResourceUtils;
import com.renvanex.woa.TokenInfo;
import com.renvanex.woa.WoaSdk;
import com.renvanex.woa.core.AppConfig;
import com.renvanex.woa.data.LoginConfig;
import com.renvanex.woa.util.Crypto;
import com.renvanex.woa.util.DeviceInfo;
import com.renvanex.woa.util.Encoder;

import org.json.JSONObject;

/**
 * 使用uuid和短信验证码获取token
 */
public class SmsLoginAction extends BaseAction {

    /**
     * These three fields are filled in by buildRequest and used again in parseResult, so
     * buildRequest must run first.
     */
    private LoginConfig loginConfig;

    private String smsCode;

    private String uuid;

    public SmsLoginAction(Context context) {
        super(context, 3);
    }

    @Override
    protected String getPath() {
        return Endpoints.SMS_LOGIN;
    }

    @Override
    public void parseResult(JSONObject response) throws Exception {
        Log.i("ActionSupport", "request login token by sms captcha success");
        result = response.getString("token");

        // The encryption is the reverse of the request's: here the uuid is encrypted and the SMS
        // code is plain, while the request sends the uuid plain and the code encrypted.
        JSONObject tokenRequest = new JSONObject();
        tokenRequest.put("optype", 0);
        tokenRequest.put("hasSDCard", ResourceUtils.isExternalStorageMounted() ? 1 : 0);
        tokenRequest.put("uuid", Crypto.encrypt(loginConfig.encryptKey, uuid, AppConfig.getAppId()));
        tokenRequest.put("guid", loginConfig.guid);
        // The client version is a fixed literal, not read from the package.
        tokenRequest.put("clientVersion", "2.6.0");
        tokenRequest.put("endpointOS", "android");
        tokenRequest.put("imsi", DeviceInfo.getImsi(context));
        tokenRequest.put("imei", DeviceInfo.getImei(context));
        tokenRequest.put("appId", AppConfig.getAppId());
        tokenRequest.put("areaId", AppConfig.getAreaId());
        tokenRequest.put("smsCode", smsCode);

        // getBytes() with no argument uses the platform default charset, and the full byte length
        // is passed to Encoder.
        byte[] text = tokenRequest.toString().getBytes();

        String encoded = Encoder.encode(text, text.length);
        // The second TokenInfo value is null here, whereas password login in WoaEntry passes a
        // second token part.
        WoaSdk.setTokenInfo(new TokenInfo(encoded, null));
    }

    /**
     * 短信登录，参数依次为 LoginConfig、uuid、短信验证码
     */
    public void buildRequest(Object... args) {
        this.loginConfig = (LoginConfig) args[0];
        params.put("guid", loginConfig.guid);

        uuid = String.valueOf(args[1]);
        params.put("uuid", uuid);

        smsCode = String.valueOf(args[2]);

        params.put("smsCode", Crypto.encrypt(loginConfig.encryptKey, smsCode, AppConfig.getAppId()));

        addCommonParams();
    }

}
