/*
 * Fetches the login configuration and caches it. parseResult builds a LoginConfig as the result
 * and writes selected server fields to ResourceUtils' cached strings. The static getters read them
 * back with defaults. Those cached values include the RSA public key and its version, which
 * ChangePasswordAction and LoginAction use to encrypt credentials. On the next request, setParams
 * sends the cached config and SMS-intercept versions back to the server.
 */
package com.renvanex.woa.action;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renvanex.woa.data.LoginConfig;
import com.renvanex.base.util.ResourceUtils;
import com.renvanex.woa.util.DeviceInfo;

import org.json.JSONObject;

public class ConfigAction extends BaseAction {

	public ConfigAction(Context ctx) {
		super(ctx, 0);
	}

    /**
     * The default of 25200000 ms equals 7 hours, and it applies until a config response caches
     * "timeoutGuid".
     */
    public static long getTimeout(Context ctx) {
        return getLongConfig(ctx, "timeoutGuid", 25200000L);
    }

	/**
	 * An absent, empty or non-numeric cached value yields defValue; parse errors are caught and
	 * only printed.
	 */
	private static long getLongConfig(Context ctx, String key, long defValue) {
		long value = defValue;
		try {

			String str = ResourceUtils.getCachedString(ctx, key);
			if (!TextUtils.isEmpty(str)) {

				value = Long.parseLong(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private static String getStringConfig(Context ctx, String key, String defValue) {
		String value = defValue;
		try {
			String str = ResourceUtils.getCachedString(ctx, key);
			if (!TextUtils.isEmpty(str)) {

				value = str;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

    /**
     * A null or missing key leaves the cache unchanged. A value optLong cannot convert is stored
     * as "0", its default.
     */
    private void saveLong(String key, JSONObject obj) {
        if (!obj.isNull(key)) {

            long value = obj.optLong(key);

            ResourceUtils.saveCachedString(context, key, String.valueOf(value));
        }
    }

	public static String getPubKeyVersion(Context ctx) {

		String defValue = "1.0.1";
		return getStringConfig(ctx, "pubKeyVersion", defValue);
	}

    /**
     * Empty strings are not cached, so an empty server value never overwrites an earlier one.
     */
    private void saveString(String key, JSONObject obj) {
        if (!obj.isNull(key)) {

            String str = obj.optString(key);
            if (!TextUtils.isEmpty(str)) {

                ResourceUtils.saveCachedString(context, key, str);
            }
        }
    }

	/**
	 * The built-in key is used until a config response has cached "pubKey"; read errors also fall
	 * back to it.
	 */
	public static String getPubKey(Context ctx) {
		String defValue = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBANaXfXzDAON6GRKkk0G2FQVI/1MGjE7OEcDI8sv4EPhjhxon0a6oL//dDWuWwCSMUGfHY6xGwEvChO/LBY30Wo8CAwEAAQ==";
		try {
			String str = ResourceUtils.getCachedString(ctx, "pubKey");
			if (!TextUtils.isEmpty(str)) {
				defValue = str;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	@Override
	public void parseResult(JSONObject obj) throws Exception {
		LoginConfig config = new LoginConfig();
		config.guid = obj.optString("guid");
		// Missing guidtime and strongLogin become -1, which lets them be told apart from real
		// values; timeoutToExp defaults to 10*60*1000 = 600000 ms.
		config.guidTime = obj.optLong("guidtime", -1L);
		config.encryptKey = obj.optString("key");
		config.country = obj.optString("country");
		config.isDualCard = obj.optInt("isDualCard");
		config.isRegistered = obj.optInt("isRegistered");
		config.strongLogin = obj.optInt("strongLogin", -1);
		config.timeoutToExp = obj.optLong("timeoutToExp", 10*60*1000L);
		config.fastCallBack = obj.optString("fastCallBack");
		result = config;

        saveLong("timeoutReadSMS", obj);
        saveLong("timeoutTryLogin", obj);
        saveLong("timeoutGuid", obj);
        saveLong("intevalFirstTry", obj);

        saveLong("intevalNextTry", obj);
        saveLong("intevalReadSMS", obj);
        saveLong("timeoutMustLoginFeedback", obj);
        saveLong("loginFeedbackPopTimes", obj);
        saveString("smsInterceptVersion", obj);


        saveString("configVersion", obj);
        saveString("countryCode", obj);
        saveString("timeoutBindMobile", obj);
        saveString("timeoutPreMobileLoginProcess", obj);
        // Caching pubKeyVersion together with pubKey keeps the version sent by later requests
        // matched to the key used for encryption.
        saveString("pubKeyVersion", obj);
        saveString("pubKey", obj);
	}

	public void setParams(Object... args) {

        String configVersion = ResourceUtils.getCachedString(context, "configVersion");
        // configVersion is sent only once one has been cached, while smsInterceptVersion is always
        // sent, as "0" when nothing is cached.
        if (!TextUtils.isEmpty(configVersion)) {
            params.put("configVersion", configVersion);
        }
        String smsInterceptVersion = ResourceUtils.getCachedString(context, "smsInterceptVersion");
        if (TextUtils.isEmpty(smsInterceptVersion)) {
            smsInterceptVersion = "0";
        }
        params.put("smsInterceptVersion", smsInterceptVersion);
        params.put("pubKeyVersion", getPubKeyVersion(context));

        // Device identifiers are URL-encoded here because send copies param values into the query
        // string unchanged.
        String imsi = DeviceInfo.getImsi(context);
        if (!TextUtils.isEmpty(imsi)) {
            params.put("imsi", urlEncode(imsi));
        }
        String imei = DeviceInfo.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei", urlEncode(imei));
        }
        params.put("model", urlEncode(Build.MODEL));
        addCommonParams();
	}

	@Override
	protected String getPath() {
		return Endpoints.CONFIG;
	}
}
