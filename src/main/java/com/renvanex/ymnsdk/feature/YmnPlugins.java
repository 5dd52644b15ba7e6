package com.renvanex.ymnsdk.feature;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.ResourceUtil;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 插件注册表：assets/ymndata 的 plugins 列出插件类名，带 @YPlugin 的类被创建并初始化；
 * 同一文件中的 <插件名>.<key> 是插件的配置
 */
public class YmnPlugins {

	private static final String TAG = "YmnPlugins";
	private static final String YMN_DATA = "ymndata";

	private static Properties config;
	/** 插件只创建一次，Activity 重建时用新的 Activity 再次初始化 */
	private static final Map<String, YmnPluginWrapper> instances = new HashMap<String, YmnPluginWrapper>();

	/**
	 * Loaded once per process and cached. A missing or unreadable ymndata leaves empty Properties,
	 * and loading is not retried.
	 */
	private static synchronized Properties getConfig(Context context) {
		if (config == null) {
			Properties properties = new Properties();
			try {
				if (ResourceUtil.assetFileExist(context, YMN_DATA)) {
					// A UTF-8 reader keeps non-ASCII values intact; Properties.load on a raw
					// stream would read ISO-8859-1.
					properties.load(new InputStreamReader(context.getAssets().open(YMN_DATA), "utf-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			config = properties;
		}
		return config;
	}

	public static String getProperty(Context context, String key) {
		return getConfig(context).getProperty(key);
	}

	/** 创建（首次）并初始化所有插件，初始化失败的插件不返回 */
	public static synchronized List<YmnPluginWrapper> load(Activity activity, PlatformSdkListener listener) {
		List<YmnPluginWrapper> plugins = new ArrayList<YmnPluginWrapper>();
		// The list is comma-separated, e.g. "a.B, c.D,," gives two names; blanks are skipped.
		for (String name : getConfig(activity).getProperty("plugins", "").split(",")) {
			name = name.trim();
			if (name.length() == 0) {
				continue;
			}
			try {
				Class<?> cls = Class.forName(name);
				YPlugin yPlugin = cls.getAnnotation(YPlugin.class);
				// A class needs both @YPlugin and YmnPluginWrapper as an ancestor. Unknown class
				// names throw and are caught below.
				if (yPlugin == null || !YmnPluginWrapper.class.isAssignableFrom(cls)) {
					Log.w(TAG, "not a ymn plugin " + name);
					continue;
				}
				// Instances are keyed by class name and outlive each call. A reload re-sets the
				// listener and re-inits the same object with the new Activity.
				YmnPluginWrapper plugin = instances.get(name);
				if (plugin == null) {
					// Requires an accessible no-argument constructor.
					plugin = (YmnPluginWrapper) cls.newInstance();
					instances.put(name, plugin);
				}
				plugin.setResultListener(listener);
				plugin.onInit(yPlugin.entrance() == YPlugin.Entrance.APPLICATION
						? activity.getApplicationContext() : activity);
				plugins.add(plugin);
				Log.i(TAG, "load plugin " + plugin.getPluginName() + " " + plugin.getSdkVersion());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return plugins;
	}
}
