/*
 * Requests an SMS captcha for a phone number. buildRequest creates a 32-character request id,
 * wraps it in a channel-prefixed message and sends it with the encrypted phone number and an
 * optional plain password. On success the request id becomes the result, and the pair (request id,
 * phone) goes into a static map shared by all instances.
 */
package com.renvanex.woa.action;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.woa.core.AppConfig;
import com.renvanex.woa.util.Crypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求短信验证码
 */
public class SmsCaptchaAction extends BaseAction {

    /**
     * Indexed by the channel number passed to buildRequest: 0 gives "SL" and 1 gives "EM"; any
     * other index throws in buildMessage.
     */
    private static final String[] channelPrefixes = { "SL", "EM" };

    /**
     * Static and public, so it maps request id to phone number across every instance for as long
     * as the process lives.
     */
    public static Map<String, String> smsCaptchaCache = new HashMap<String, String>();

    private String phoneNumber;

    /**
     * Set in buildRequest and read in parseResult, so buildRequest must run before execute.
     */
    private String requestId;

    public SmsCaptchaAction(Context context) {
        super(context, 2);
    }

    @Override
    protected String getPath() {
        return Endpoints.SMS_CAPTCHA;
    }

    /**
     * Builds "A" + at most 16 characters of ANDROID_ID + the current millis, then pads with random
     * characters or cuts to exactly 32. Example: with a 16-character id and 13-digit millis the
     * length is 30, so 2 random characters are added.
     */
    public String generateRequestId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId == null) {
            // A missing ANDROID_ID gives a prefix of only "A" plus millis, about 14 characters,
            // and the remaining 18 are random.
            androidId = "";
        }

        if (androidId.length() > 16) {
            androidId = androidId.substring(0, 16);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("A");
        sb.append(androidId);
        sb.append(System.currentTimeMillis());
        int left = 32 - sb.length();

        if (left < 0) {
            // When the string runs past 32 it drops the leading characters, so the newest part of
            // the timestamp is kept.
            return sb.substring(-left);
        } else {
            sb.append(Crypto.randomString(left));
        }

        return sb.toString();
    }

    @Override
    public void parseResult(JSONObject response) throws Exception {
        Log.i("ActionSupport", "request sms captcha success");
        // The result is the id generated locally in buildRequest, not a value taken from the
        // reply.
        result = requestId;
        smsCaptchaCache.put(requestId, phoneNumber);
    }

    /**
     * 获取短信验证码，参数依次为通道序号、手机号、密码（可选，不用时传null）
     */
    public void buildRequest(Object... args) {
        int channelIndex = Integer.parseInt(String.valueOf(args[0]));
        phoneNumber = String.valueOf(args[1]);
        String password = null;

        // The password is optional; a missing third argument, null, or an empty string leaves the
        // password param out.
        if (args.length > 2 && args[2] != null) {
            password = String.valueOf(args[2]);
        }

        String encPhone = Crypto.encryptPhone(phoneNumber, AppConfig.getAppId());

        String requestId = generateRequestId(context);
        this.requestId = requestId;

        String content = buildMessage(channelIndex, requestId);

        params.put("phone", encPhone);
        params.put("msg", content);

        if (!TextUtils.isEmpty(password)) {
            params.put("password", password); // 该接口不使用公钥加密
        }

        addCommonParams();
    }

    public String buildMessage(int channelIndex, String requestId) {
        String channelPrefix = channelPrefixes[channelIndex];
        String appIdSuffix = "-" + AppConfig.getAppId();
        String areaIdSuffix = "-" + AppConfig.getAreaId();

        // Example: channel 0 with request id R, app id 100 and area 1 gives "FOSLR-0-100-1".
        return "FO" + channelPrefix + requestId + "-0" + appIdSuffix + areaIdSuffix;
    }

}
