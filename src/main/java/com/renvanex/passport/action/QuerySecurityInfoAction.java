/*
 * Fetches the real-info record for a phone or an email and turns it into a SecurityInfo. setArgs
 * must run before getUrlPath and onParsed, because it sets type and sndaId, which pick the
 * endpoint and the JSON keys and fill the result. A response without the p-prefixed target yields
 * a SecurityInfo with both elements null. Otherwise the p fields become the binded element and the
 * v fields the binging element.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.SecurityInfo;
import com.renvanex.passport.SecurityInfo.Element;

import org.json.JSONException;
import org.json.JSONObject;

public class QuerySecurityInfoAction extends BindAction {

	/**
	 * Kept from setArgs so that onParsed can put it into the SecurityInfo; the response is never
	 * read for it.
	 */
	private String sndaId;
	
	public QuerySecurityInfoAction(Context context) {
		super(context, 4);
	}

	@Override
	public void onParsed(JSONObject responseJo) throws JSONException {
		JSONObject data = responseJo.getJSONObject("data");
		// Type 0 means phone and any other value means email, so type 1 checks for "pemail".
		if(!data.has(type == 0 ? "pphone" : "pemail")) {
			SecurityInfo security = new SecurityInfo();
			security.setSndaId(sndaId);
			security.setBindedElement(null);
			security.setBingingElement(null);
			this.result = security;
		} else {
			
			// Once the p target exists, every key read here and below uses getString. A single
			// missing key therefore throws JSONException and no result is set.
			String p1_target = data.getString(type == 0 ? "pphone" : "pemail");
			String p1_fromId = data.getString("pfromId");
			String p1_verityFrom = data.getString("pverifyType");
			String p1_validateTime = data.getString("pvaliDateTime");
			String p1_effectTime = data.getString("peffectTime");
			String p1_lastUpdateIp = data.getString("plastUpdateIp");
			
			Element pe = new Element();
			pe.setTarget(p1_target);
			pe.setFromID(p1_fromId);
			pe.setVerifyType(p1_verityFrom);
			pe.setValidateTime(p1_validateTime);
			pe.setEffectTime(p1_effectTime);
			pe.setLastUpdateIP(p1_lastUpdateIp);
			
			// The v target key follows the same type choice as the p target, "vphone" for 0 and
			// "vemail" otherwise.
			String p2_target = data.getString(type == 0 ? "vphone" : "vemail");
			String p2_fromId = data.getString("vfromId");
			String p2_verityFrom = data.getString("vverifyType");
			String p2_validateTime = data.getString("vvalidateTime");
			String p2_effectTime = data.getString("veffectTime");
			String p2_lastUpdateIp = data.getString("vlastUpdateIp");
			
			Element ve = new Element();
			ve.setTarget(p2_target);
			ve.setFromID(p2_fromId);
			ve.setVerifyType(p2_verityFrom);
			ve.setValidateTime(p2_validateTime);
			ve.setEffectTime(p2_effectTime);
			ve.setLastUpdateIP(p2_lastUpdateIp);
			
			SecurityInfo security = new SecurityInfo();
			security.setSndaId(sndaId);
			security.setBindedElement(pe);
			security.setBingingElement(ve);
			
			this.result = security;
		}
	}
	
	@Override
	public void setArgs(Object... args) {
		// args[0] must be an Integer: null fails on unboxing and any other type fails the cast.
		this.type = (Integer)args[0];
		sndaId = String.valueOf(args[1]);
		params.put("sndaId", sndaId);
		addDefaultParams(2);
	}
	
	@Override
	protected String getUrlPath() {
		return type == 0 ? PassportApi.queryRealInfoPhoneUrl : PassportApi.queryRealInfoEmailUrl;
	}
}
