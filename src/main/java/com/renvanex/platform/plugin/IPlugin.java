package com.renvanex.platform.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * A plugin that PluginManager loads and drives through the activity's lifecycle.
 */
public interface IPlugin {

	void init(Context context);

	void onStart();

	void onPause();

	void onResume();

	void onStop();

	void onRelease();

	void onNewIntent(Intent intent);

	/**
	 * Login hook; UserExecutor calls PluginManager.onLogined after the server has verified the
	 * login.
	 */
	void onLogined();
}
