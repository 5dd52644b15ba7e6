/*
 * Sends an order to the pay endpoint and writes the server's trade details back into the caller's
 * order map. putReqData must run before onSuccess, because it stores the map reference that
 * onSuccess fills in. Afterwards the caller sees trade_code and the three callback fields in its
 * own map.
 */
package com.renvanex.platform.action;

import android.content.Context;

import com.renvanex.platform.PaymentInterface;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class RequestOrderAction extends ActionSupport {
	
	private Map<String, String> order;
	
	public RequestOrderAction(Context context) {
		super(context);
	}

	@Override
	public void putReqData(Object... datas) {
		try {
			// The cast is unchecked: a non-map argument or an empty argument list throws inside
			// the try, so pContent is not set.
			order = (Map<String, String>) datas[0];
			JSONObject jo = new JSONObject();
			putBasicData(jo);
			jo.put("pid", UserInterface.getInstance().getPid());
			jo.put("ext", PaymentInterface.getInstance().getExt());
			
			JSONObject orderJson = new JSONObject();
			// A key missing from the map gives null, and org.json drops a null value, so that
			// field is left out of the request.
			orderJson.put("order_id", order.get("order_id"));
			orderJson.put("product_id", order.get("product_id"));
			orderJson.put("product_name", order.get("product_name"));
			orderJson.put("product_price", order.get("product_price"));
			orderJson.put("product_count", order.get("product_count"));
			orderJson.put("role_id", order.get("role_id"));
			orderJson.put("role_name", order.get("role_name"));
			orderJson.put("role_grade", order.get("role_grade"));
			orderJson.put("role_balance", order.get("role_balance"));
			orderJson.put("server_id", order.get("server_id"));
			orderJson.put("notify_url", order.get("notify_url"));
			orderJson.put("ext", order.get("ext"));
			jo.put("data", orderJson);
			pContent = jo.toString();
			Logger.i("ActionSupport", "request content is " + pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getURL() {
		return formatUrl("pay");
	}

	@Override
	protected void onSuccess(JSONObject obj) throws Exception {
		Logger.i("ActionSupport", "submit info success");
		this.data = obj;
		// Each getString throws if its key is absent. data is already set by then, and fields put
		// before the failure stay in the map.
		JSONObject object = obj.getJSONObject("data");
		order.put("trade_code", object.getString("trade_code"));
		order.put("client_callback", object.getString("client_callback"));
		order.put("platform_callback", object.getString("platform_callback"));
		order.put("platform_notify_url", object.getString("platform_notify_url"));
	}
}
