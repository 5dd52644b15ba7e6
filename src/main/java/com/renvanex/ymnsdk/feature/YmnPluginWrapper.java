package com.renvanex.ymnsdk.feature;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.ymnsdk.feature.protocol.YFunction;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * ymn插件的基类：生命周期、配置、结果回调，以及按 @YFunction 名称调用插件方法
 */
public abstract class YmnPluginWrapper {

	private static final String TAG = "YmnPluginWrapper";

	private Context context;
	private PlatformSdkListener resultListener;
	private boolean inited;
	private boolean initing;

	public abstract String getPluginId();

	public abstract String getPluginName();

	public abstract String getSdkVersion();

	public abstract int getPluginVersion();

	/**
	 * Overrides must call super so that getContext() and getPropertie() have a context. Only
	 * initing is set here; inited stays as it was.
	 */
	public void onInit(Context context) {
		this.context = context;
		setIniting(true);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onDestroy() {
	}

	public Context getContext() {
		return context;
	}

	/** 插件配置（ymndata 中的 <插件名>.<key>），没有时为 null */
	public String getPropertie(String key) {
		// Plugin name "pay" and key "appId" read the ymndata key "pay.appId".
		return YmnPlugins.getProperty(context, getPluginName() + "." + key);
	}

	public void setInited(boolean inited) {
		this.inited = inited;
	}

	public void setIniting(boolean initing) {
		this.initing = initing;
	}

	public void setResultListener(PlatformSdkListener listener) {
		this.resultListener = listener;
	}

	public void sendResult(int code, String msg) {
		Log.i(TAG, getPluginName() + " result " + code + " " + msg);
		// Without a listener the result is only logged.
		if (resultListener != null) {
			resultListener.onCallBack(code, msg);
		}
	}

	public boolean isSupportFunction(String name) {
		return findFunction(name) != null;
	}

	/**
	 * 调用 @YFunction(name) 方法：String 参数原样传入，Map 参数由 json 字符串转换，缺少的参数为 null
	 */
	public Object callFunction(String name, String... args) throws Exception {
		// An unknown name returns null, the same as a method that returns null. Use
		// isSupportFunction to tell them apart.
		Method method = findFunction(name);
		if (method == null) {
			return null;
		}
		Class<?>[] types = method.getParameterTypes();
		Object[] values = new Object[types.length];
		// Extra args are ignored and missing ones stay null. A null for a primitive parameter
		// makes invoke throw IllegalArgumentException.
		for (int i = 0; i < types.length && args != null && i < args.length; i++) {
			values[i] = Map.class.isAssignableFrom(types[i]) ? toMap(args[i]) : args[i];
		}
		// Exceptions thrown inside the plugin method arrive wrapped in InvocationTargetException.
		return method.invoke(this, values);
	}

	private Method findFunction(String name) {
		// Only public methods, inherited ones included, are found. If two share a name, the first
		// in getMethods' unspecified order wins.
		for (Method method : getClass().getMethods()) {
			YFunction function = method.getAnnotation(YFunction.class);
			if (function != null && function.name().equals(name)) {
				return method;
			}
		}
		return null;
	}

	private static LinkedHashMap<String, String> toMap(String json) throws Exception {
		if (json == null) {
			return null;
		}
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		JSONObject object = new JSONObject(json);
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			// optString turns values into text, e.g. {"n":1} maps "n" to "1". A malformed json
			// throws out of callFunction.
			map.put(key, object.optString(key));
		}
		return map;
	}
}
