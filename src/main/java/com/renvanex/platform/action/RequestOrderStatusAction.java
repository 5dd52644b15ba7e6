package com.renvanex.platform.action;

import android.content.Context;

import com.renvanex.platform.UserInterface;
import com.renvanex.platform.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * 查询订单是否已支付：datas[0] 为下单时的订单 map（含 trade_code），data 中 status 为 "1" 表示已支付
 */
public class RequestOrderStatusAction extends ActionSupport {

	public RequestOrderStatusAction(Context context) {
		super(context);
	}

	@Override
	public void putReqData(Object... datas) {
		try {
			// An empty datas or a non-Map first entry throws, and the catch leaves pContent
			// unchanged.
			Map<String, String> order = (Map<String, String>) datas[0];
			JSONObject jo = new JSONObject();
			putBasicData(jo);
			jo.put("pid", UserInterface.getInstance().getPid());
			JSONObject data = new JSONObject();
			// A missing trade_code gives null, and org.json's put with null drops the key.
			data.put("trade_code", order.get("trade_code"));
			jo.put("data", data);
			pContent = jo.toString();
			Logger.i("ActionSupport", "request content is " + pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getURL() {
		return formatUrl("pay/status");
	}

	@Override
	protected void onSuccess(JSONObject obj) throws Exception {
		// Throws when the reply has no data object.
		this.data = obj.getJSONObject("data");
	}
}
