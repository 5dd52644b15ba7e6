/*
 * Submits a real-name check for a session. An 8-character random nonce is RSA-encrypted as the
 * signature, and the same nonce is used as the symmetric key for the ID card number and the real
 * name. A successful reply carries nothing that the action uses.
 */
package com.renvanex.woa.action;

import android.content.Context;

import com.renvanex.woa.util.Crypto;

import org.json.JSONObject;

public class SetRealInfoAction extends BaseAction {

    public SetRealInfoAction(Context context) {
        super(context, 6);
    }

    @Override
    protected String getPath() {
        return Endpoints.SET_REAL_INFO;
    }

    @Override
    public void parseResult(JSONObject response) throws Exception {
        // do nothing
    }

    /**
     * 实名认证请求，参数依次为 sessionId、身份证号、真实姓名
     */
    public void buildRequest(Object... args) {
        // One nonce serves both purposes: it is sent RSA-encrypted as signature and is the
        // symmetric key for idCard and realName below.
        String nonce = Crypto.randomString(8);

        params.put("pubKeyVersion", ConfigAction.getPubKeyVersion(context));
        params.put("signature", Crypto.rsaEncrypt(ConfigAction.getPubKey(context), nonce));

        params.put("sessionId", String.valueOf(args[0]));
        params.put("idCard", Crypto.symmetricEncrypt(String.valueOf(args[1]), nonce));
        params.put("realName", Crypto.symmetricEncrypt(String.valueOf(args[2]), nonce));
        addCommonParams();
    }
}
