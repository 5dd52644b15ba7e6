/*
 * Performs the two-step account login, with step chosen by setParams. Step 0 sends request code
 * 204 and extracts a GUID from resultMsg. Step 1 sends request code 201 with encrypted credentials
 * and extracts the session fields. The server's resultMsg is a "^$^"-separated list of NAME=value
 * pairs, which parseResult reads with extractField.
 */
package com.renvanex.woa.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.woa.util.Crypto;

import java.util.Locale;

import org.json.JSONObject;

public class LoginAction extends BaseAction {

    /**
     * Indexed by step, so only steps 0 and 1 are valid; any other step throws when the request
     * code is looked up.
     */
    private static final String[] REQUEST_CODES = new String[]{
            "204", // get guid
            "201"
    };

    /**
     * Set in setParams and read again in parseResult, so setParams must run before execute for the
     * response to be parsed in the matching way.
     */
    private int step;

    public LoginAction(Context ctx) {
        super(ctx, 4);
    }

    /**
     * Returns -1 when the field is absent or not an integer; parsing a null value throws
     * NumberFormatException, which is caught.
     */
    private static int parseIntField(String text, String name) {
        int ret = -1;
        try {
            ret = Integer.parseInt(extractField(text, name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // fields are written as NAME=value and separated by "^$^"
    private static String extractField(String text, String name) {
        String ret = null;
        // Matching is case-insensitive on the name, but the value is cut from the original text,
        // so its case is kept. For example, "GUID=abc^$^X=1" with name "guid" finds the prefix at
        // 0, starts at 5, ends at 8 and returns "abc".
        String upperText = text.toUpperCase(Locale.getDefault());
        String prefix = name.toUpperCase(Locale.getDefault()) + '=';
        int start = upperText.indexOf(prefix);
        if (start < 0)
            return null;
        // Offsets found in the upper-cased copy are reused in the original text, which works while
        // upper-casing keeps the length unchanged.
        start += name.length() + 1;
        int end = text.indexOf("^$^", start);
        if (end < 0) {
            ret = text.substring(start);
        } else {
            ret = text.substring(start, end);
        }
        return ret;
    }

    @Override
    public void parseResult(JSONObject obj) throws Exception {
        // getString throws when resultMsg is missing, which run() reports as a relayed failure.
        String sndaResult = obj.getString("resultMsg");
        switch (step) {
            case 0:
                // result = guid
                Log.i("ActionSupport", "get login guid success");

                result = extractField(sndaResult, "GUID");

                break;
            case 1:
                Log.i("ActionSupport", "get login result success");
                // if the session id in result is null, then it must exists error
                // result is String[6] = session_id, snda_id, session_key, auth_state, is_need_full_info, ret_value
                String sessionKey = extractField(sndaResult, "SESSIONKEY");
                String authState = extractField(sndaResult, "AuthenState");
                String sessionId = extractField(sndaResult, "SessionID");
                String sndaId = extractField(sndaResult, "SndaID");
                String isFull = extractField(sndaResult, "IsNeedFullInfo");
                String ret = extractField(sndaResult, "RetValue");

                // A missing SessionID still arrives as a success notification, since the envelope
                // code was 0. The failure shows only in resultCode, in message, and in a null
                // first element of result, so callers must check result[0].
                if (sessionId == null) {
                    resultCode = parseIntField(sndaResult, "RetValue");
                    message = extractField(sndaResult, "DescMsg");

                }
                // Order is session id, snda id, session key, auth state, need-full-info flag,
                // return value; any field not found is null.
                result = new String[]{sessionId, sndaId,
                        sessionKey, authState, isFull, ret};
                break;
        }

    }

    public void setParams(Object... args) {
        // args[0] must be an Integer step. For step 1, args[1] is appended to the nonce before RSA
        // encryption, and args[2] and args[3] are the account and password.
        step = (Integer) args[0];
        switch (step) {
            case 0:
                break;

            case 1:
                // the account and password are encrypted with a random nonce,
                // the nonce is sent RSA-encrypted in the signature
                String nonce = Crypto.randomString(8);
                String signature = Crypto.rsaEncrypt(ConfigAction.getPubKey(context), nonce + args[1]);
                params.put("signature", signature);
                params.put("pubKeyVersion", ConfigAction.getPubKeyVersion(context));
                // The auto-login and save-time values are passed through as fixed strings.
                params.put("AutoLogin", "1");
                params.put("SaveTime", "30");
                params.put("Account", Crypto.symmetricEncrypt(String.valueOf(args[2]), nonce));
                params.put("Pwd", Crypto.symmetricEncrypt(String.valueOf(args[3]), nonce));
                break;
        }
        params.put("RequestCode", REQUEST_CODES[step]);
        addCommonParams();
    }

    @Override
    protected String getPath() {
        return Endpoints.LOGIN;
    }
}
