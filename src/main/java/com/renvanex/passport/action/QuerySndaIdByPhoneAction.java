/*
 * Looks up the account ids linked to a mobile number that has already been through
 * SendSmsCodeAction. setArgs sends the number with the SMS session key stored for it, and onParsed
 * returns the entries of data.bfAccount as a List of strings.
 */
package com.renvanex.passport.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

public class QuerySndaIdByPhoneAction extends BaseAction {

	public QuerySndaIdByPhoneAction(Context context) {
		super(context, 14);
	}

	@Override
	public void onParsed(JSONObject responseJo) throws JSONException {
		JSONObject data = responseJo.getJSONObject("data");
		JSONArray bfAccounts = data.getJSONArray("bfAccount");
		List<String> idList = new ArrayList<String>();
		// An empty bfAccount array yields an empty list, not null.
		int count = bfAccounts.length();
		for(int i=0; i<count; i++) {
			String snadId = bfAccounts.getString(i);
			idList.add(snadId);
		}
		this.result = idList;
	}
	
	@Override
	public void setArgs(Object... args) {
		String mobile = String.valueOf(args[0]);
		params.put("mobile", mobile);
		// This is null when no SMS code was sent for exactly this mobile string, because the map
		// key is the raw text of args[0].
		params.put("smsSessionKey", SendSmsCodeAction.getSmsSessionKey(mobile));
		params.put("appId", AppConfig.getAppId());
		params.put("areaId", AppConfig.getAreaId());
		params.put("clientIp", ClientInfo.getClientIp());
		addDefaultParams(2);
	}
	
	@Override
	protected String getUrlPath() {
		return PassportApi.querySndaIdByPhoneUrl;
	}
}
