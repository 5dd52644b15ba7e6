/*
 * Asks the server whether the payment group plugin is open and keeps the answer in private shared
 * preferences, so later checks need no request. The request names that plugin in its plgs list and
 * uses a fixed platform id and name instead of the basic fields. onSuccess passes the whole
 * response to saveConfig, which stores the data.status string, and paymentGroupIsOpen reads it
 * back.
 */
package com.renvanex.platform.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renvanex.platform.UserInterface;
import com.renvanex.platform.executor.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPayStatusAction extends ActionSupport{
    /** 后台指定某支付插件是否开放的标记，使用getter、setter方法存取 **/
	private static final String STATUS = "status";
	/**
	 * Serves both as the plugin name sent in the request and as the preferences file name.
	 */
	private final static String PAYMENT_SELECT_STATUS = "com.renvanex.platform.module.Grouper";
	
	public RequestPayStatusAction(Context context) {
		super(context);
	}
	@Override
	public void putReqData(Object... args) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("pid", UserInterface.getInstance().getPid());
			jo.put("appid", AppConfig.getSdkAppId());
			jo.put("channel", AppConfig.getChannelId());
			jo.put("platform_id", "70000");
			jo.put("platform_name", "group");
			
			//data {"plgs"}
			JSONObject data_jo =new JSONObject();
			
			JSONArray plgs = new JSONArray();
			plgs.put(PAYMENT_SELECT_STATUS);
			data_jo.put("plgs", plgs);
			jo.put("data", data_jo);
			
			pContent =jo.toString();
			Log.i("ActionSupport", "request content is "+pContent);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getURL() {
		return formatUrl("plugin/group_status");
	}

	@Override
	protected void onSuccess(JSONObject obj) throws Exception {
		Log.i("ActionSupport", "request payment status success : "+obj.toString());
		saveConfig(obj.toString());
	}
	
	 private static final void savePreferences(Context context, String key, String value) {
	        SharedPreferences sp = context.getSharedPreferences(PAYMENT_SELECT_STATUS, Context.MODE_PRIVATE);
	        // commit writes synchronously, so a read right after this call sees the new value.
	        sp.edit().putString(key, value).commit();
	    }

	    private static final String readPreferences(Context context, String key) {
	        SharedPreferences sp = context.getSharedPreferences(PAYMENT_SELECT_STATUS, Context.MODE_PRIVATE);
	        return sp.getString(key, null);
	    }
	    public static void setPaymentStatus(Context context, String status) {
	        savePreferences(context, STATUS, status);
	    }

	    public static String getPaymentStatus(Context context) {
	        return readPreferences(context, STATUS);
	    }
	    
	    /**
	     * A null input is ignored, and a response without a data object leaves the stored status
	     * unchanged. A data object without status stores an empty string, which paymentGroupIsOpen
	     * treats as closed.
	     */
	    public void saveConfig(String json) {
	    	if (json == null)
	    		return;
	        try {
	        	JSONObject jsonData = new JSONObject(json);
	        	JSONObject data = jsonData.optJSONObject("data");
	            if (data != null) {
	                String status = data.optString("status");
	                setPaymentStatus(context, status);
	                Log.i("ActionSupport", "save payment status : " + status);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }

	/**
	 * Only a stored value of exactly "1" counts as open. No stored value becomes "0" and gives
	 * false, and so does any other value such as "2".
	 */
	public static boolean paymentGroupIsOpen(Context context) {
		String paymentStatus = getPaymentStatus(context);
		if (paymentStatus == null) {
			paymentStatus = "0";
		}
		Log.i("ActionSupport", "payment status is : " + paymentStatus);
		return !paymentStatus.equals("0") && paymentStatus.equals("1");
	}
}
