package com.renvanex.base.action;

import android.content.Context;

import com.renvanex.base.util.JsonUtils;
import com.renvanex.base.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求黑名单：参数 appId, channelId, groupId；回复 {"code":0,"events":[事件ID...],"maps":[{"name":事件ID,
 * "groups":{参数名:[取值...]},"blocked":true}...]}。两个列表存入本地缓存，事件过滤时读取。
 */
public class BlackListAction extends ActionSupport {
	private static final String[] NAMES = { "appId", "channelId", "groupId" };

	/**
	 * 按参数取值屏蔽的事件；groups 的值为 JSON 数组
	 */
	public static class BlackWhiteItem extends JsonUtils.JsonEntity {
		public String name;
		public Map<String, Object> groups = new HashMap<String, Object>();
		public boolean blocked;

		public BlackWhiteItem(JSONObject json) throws Exception {
			name = json.optString("name");
			blocked = json.optBoolean("blocked", true);
			JSONObject items = json.optJSONObject("groups");
			if (items != null) {
				for (Iterator<String> keys = items.keys(); keys.hasNext();) {
					String key = keys.next();
					groups.put(key, items.get(key));
				}
			}
		}
	}

	public BlackListAction(Context context) {
		super(context);
	}

	private static String listKey(String appId, String channelId, String groupId) {
		return "blacklist_" + appId + "_" + channelId + "_" + groupId;
	}

	private static String mapKey(String appId, String groupId) {
		return "blackwhitelist_" + appId + "_" + groupId;
	}

	@Override
	protected byte[] request() throws Exception {
		return HttpHelper.postForm(context, HttpHelper.url("/blacklist"), NAMES, params);
	}

	@Override
	protected Object onResponse(JSONObject reply) {
		JSONArray events = reply.optJSONArray("events");
		JSONArray maps = reply.optJSONArray("maps");
		ResourceUtils.saveCachedString(context, listKey((String) params[0], (String) params[1], (String) params[2]),
				events == null ? "[]" : events.toString());
		ResourceUtils.saveCachedString(context, mapKey((String) params[0], (String) params[2]), maps == null ? "[]" : maps.toString());
		return reply;
	}

	/**
	 * 被屏蔽的事件ID；没有缓存时为 null（全部允许）
	 */
	public static ArrayList<String> getBlackList(Context context, String appId, String channelId, String groupId) {
		try {
			return JsonUtils.parseStringList(ResourceUtils.getCachedString(context, listKey(appId, channelId, groupId)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<BlackWhiteItem> getBlackWhiteList(Context context, String appId, String groupId) {
		try {
			return JsonUtils.parseObjectList(ResourceUtils.getCachedString(context, mapKey(appId, groupId)), BlackWhiteItem.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
