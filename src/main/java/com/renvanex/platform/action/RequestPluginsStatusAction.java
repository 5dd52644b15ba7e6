/*
 * Fetches the open status and settings of the plugins the caller names, keeps the raw response in
 * private shared preferences, and caches the parsed PluginInfo entries in a static map keyed by
 * plugin name. A successful response marks the status as fetched, saves it, and then rebuilds the
 * cache from the saved text. getPluginInfos loads the cache from preferences on first use, so a
 * status saved in an earlier session can answer isOpen before any new request.
 */
package com.renvanex.platform.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.executor.AppConfig;
import com.renvanex.platform.plugin.PluginInfo;
import com.renvanex.platform.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPluginsStatusAction extends ActionSupport {
	
	/** 获取插件状态标记，使用getter、setter方法存取 **/
	private static final String KEY_GETTED = "getted";
	/** 获取插件状态数据，使用getter、setter方法存取 **/
	private static final String KEY_CFGS = "cfgs";
	/** 获取插件状态请求标识 **/
	private static final String PLGS_STATUS_CFG = "plgs_status";
	/** 开启标识 **/
	private static final String VALUE_TRUE = "true";
	
	/** {@link com.renvanex.platform.plugin.PluginInfo} **/
	private static Map<String, PluginInfo> pluginInfos;
	
	public RequestPluginsStatusAction(Context context) {
		super(context);
	}

	@Override
	public void putReqData(Object... args) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("appid", AppConfig.getSdkAppId());
			jo.put("channel", AppConfig.getChannelId());
			jo.put("package_id", AppConfig.getConfigId());
			jo.put("platform_id", PlatformSdk.getInstance().getPlatformId());
			jo.put("platform_name", PlatformSdk.getInstance().getPlatformName());
			if (AppConfig.isDebug())
				jo.put("isDebug", String.valueOf(1));
			
			jo.put("pid", UserInterface.getInstance().getPid());
			JSONObject data_jo = new JSONObject();
			// Whatever the caller passes first becomes the plgs value. With no arguments this
			// throws inside the try and leaves pContent unset.
			data_jo.put("plgs", args[0]);
			jo.put("data", data_jo);
			pContent =jo.toString();
			Logger.i("ActionSupport", "request content is "+pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getURL() {
		return formatUrl("plugin/status");
	}

	@Override
	protected void onSuccess(JSONObject obj) throws Exception {
		Logger.i("ActionSupport", "request plugins status success");
		// Saving must come before loading, since loadLocalPluginInfos parses the stored cfgs text
		// rather than obj.
		setGetted(context);
		saveCfgs(context, obj);
		loadLocalPluginInfos(context);
	}
	
	public static boolean isGetted(Context context) {
		return VALUE_TRUE.equals(readPreferences(context, KEY_GETTED));
	}

	public static void setGetted(Context context) {
		savePreferences(context, KEY_GETTED, VALUE_TRUE);
	}
	
	public static void saveCfgs(Context context, Object obj) {
		savePreferences(context, KEY_CFGS, obj.toString());
	}
	
	public static Map<String, PluginInfo> getPluginInfos(Context context) {
		// The map is assigned before loading, so the nested getPluginInfos call inside
		// loadLocalPluginInfos finds it non-null and returns it instead of recursing.
		if (pluginInfos == null) {
			pluginInfos = new HashMap<String, PluginInfo>();
			loadLocalPluginInfos(context);
		}
		return pluginInfos;
	}
	
	public static PluginInfo getPluginInfo(Context context, String plgName) {
		return getPluginInfos(context).get(plgName);
	}
	
	private static void loadLocalPluginInfos(Context context) {
		try {
			String pluginCfg = readPreferences(context, KEY_CFGS);
			// With nothing stored, the cache keeps its current entries. Otherwise it is cleared
			// first, so plugins missing from the new response drop out.
			if (!TextUtils.isEmpty(pluginCfg)) {
				Map<String, PluginInfo> infos = getPluginInfos(context);
				infos.clear();
				JSONObject object = new JSONObject(pluginCfg);
				Map<String, PluginInfo> localInfos = convertCfgsToPluginInfos(object);
				if (localInfos != null && !localInfos.isEmpty()) {
					infos.putAll(localInfos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 解析出的插件信息直接写入静态缓存 pluginInfos **/
	private static Map<String, PluginInfo> convertCfgsToPluginInfos(JSONObject jsonData) throws JSONException {
		Map<String, PluginInfo> infos = new HashMap<String, PluginInfo>();
		JSONObject data = jsonData.optJSONObject("data");
		if (data != null) {
			JSONArray array = data.optJSONArray(KEY_CFGS);
			if (array != null) {
				for (int i=0; i<array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					PluginInfo info = new PluginInfo(object);
					// Entries go into the static map, which getPluginInfos has created before this
					// runs. A later entry with the same name replaces an earlier one.
					pluginInfos.put(info.getName(), info);
				}
			}
		}
		return infos;
	}
	
	/**
	 * A plugin absent from the cache counts as closed, for example before any status has been
	 * fetched or saved.
	 */
	public static boolean isOpen(Context context, String plgName) {
		Map<String, PluginInfo> infos = getPluginInfos(context);
		if (infos.containsKey(plgName))
			return infos.get(plgName).isOpen();
		else
			return false;
	}

    private static final void savePreferences(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PLGS_STATUS_CFG, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    private static final String readPreferences(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PLGS_STATUS_CFG, Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }
}
