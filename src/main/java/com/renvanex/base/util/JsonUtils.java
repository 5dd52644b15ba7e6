/*
 * Turns JSON array text into lists: strings come straight from the array, while objects are built
 * by calling the given entity class's public constructor that takes a JSONObject. The parse
 * methods return null for null input and otherwise hand a freshly parsed JSONArray to the matching
 * to* method, so malformed text surfaces as a JSONException.
 */
package com.renvanex.base.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static class JsonEntity {

	}

	public static ArrayList<String> parseStringList(String str)
			throws JSONException {
		if (str == null) {
			return null;
		}

		return toStringList(new JSONArray(str));
	}

	public static <T extends JsonEntity> ArrayList<T> parseObjectList(String str, Class<T> clazz) throws Exception {
		if(str == null) {
			return null;
		}

		return toObjectList(new JSONArray(str), clazz);
	}

	public static ArrayList<String> toStringList(JSONArray array) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}

		return list;
	}

	public static <T extends JsonEntity> ArrayList<T> toObjectList(JSONArray array, Class<T> clazz) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// getConstructor finds only public constructors, so the class must declare a public
			// one taking JSONObject; a missing constructor or a non-object element throws and no
			// partial list is returned.
			Constructor<T> ctr = clazz.getConstructor(JSONObject.class);
			ctr.setAccessible(true);
			list.add(ctr.newInstance(array.getJSONObject(i)));
		}

		return list;
	}

}
