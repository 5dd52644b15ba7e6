/*
 * Prepares the server request for ordering. putReqData turns six positional values into JSON with
 * a fixed paytype and the basic fields. It stores that JSON in gContent under "data", either
 * URL-encoded with an "ingor_encrypt" flag or encrypted. getURL targets PaySdk.s_reqUrl, and
 * onSuccess keeps the response's "alipaystr" value as data.
 */
package com.renvanex.sdk.pay.action;

import android.content.Context;

import com.renvanex.sdk.pay.PaySdk;
import com.renvanex.sdk.util.SecurityUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付宝下单时和服务器交互的行为
 * 
 *
 */
public class AliPayAction extends ActionSupport {

	public AliPayAction(Context context) {
		super(context);
	}

	/**
	 * The expected order is tradeNo, amount, title, description, uid, token, matching the call in
	 * PaySdk.pay. A null value becomes the text "null".
	 */
	@Override
	public void putReqData(Object... datas) {
		// Any exception, such as too few values or a failed encryption, is printed and swallowed,
		// so gContent may be left without "data".
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("tradeno", String.valueOf(datas[0]));
			// Turns the float into text and then a double, so a float such as 9.9f stays 9.9.
			jsonObj.put("amount", Double.parseDouble(String.valueOf(datas[1])));
			jsonObj.put("title", String.valueOf(datas[2]));
			jsonObj.put("desc", String.valueOf(datas[3]));
			jsonObj.put("uid", String.valueOf(datas[4]));
			jsonObj.put("token", String.valueOf(datas[5]));
			jsonObj.put("paytype", 1001);
			this.putBasicData(jsonObj);
			String value = jsonObj.toString();
			if (HttpHelper.USE_INGOR_INCRYPT) {
				gContent.put("ingor_encrypt", "1");
				value = URLEncoder.encode(value, "utf-8");
				gContent.put("data", value);
			} else {
				value = SecurityUtil.encrypt(value,
						"YOUR_PAY_ENCRYPT_KEY");
				gContent.put("data", value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getURL() {
		return PaySdk.s_reqUrl;
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		// getString throws if "alipaystr" is missing, and the exception propagates through the
		// throws clause.
		this.data = json.getString("alipaystr");
	}
}
