package com.renvanex.platform.executor;

import android.app.Activity;
import android.content.Intent;

import com.renvanex.datafun.Datafun;
import com.renvanex.platform.PaymentInterface;
import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.YmnFeatures;
import com.renvanex.platform.plugin.PluginManager;
import com.renvanex.ymnsdk.feature.YmnPlugins;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.plugin.YmnChannelInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台执行器：初始化配置、补丁、ymn插件和功能插件，把生命周期交给插件，
 * 把插件的结果分给支付回调（2xx）或用户执行器（其余）
 */
public class PlatformExecutor extends PlatformSdk implements PlatformSdkListener {

	/**
	 * These statics are shared with PaymentExecutor and UserExecutor and are set only by init, so
	 * their calls need init first.
	 */
	static Activity activity;
	static YmnChannelInterface channel;
	static List<YmnPluginWrapper> plugins = new ArrayList<YmnPluginWrapper>();

	@Override
	public String getPlatformId() {
		return channel == null ? null : channel.getPluginId();
	}

	@Override
	public String getPlatformName() {
		return channel == null ? null : channel.getPluginName();
	}

	@Override
	public void init(Activity act) {
		activity = act;
		AppConfig.init(act);
		// 数据插件（autoAccess）先初始化统计SDK，补丁请求要用它的设备信息
		plugins = YmnPlugins.load(act, this);
		for (YmnPluginWrapper plugin : plugins) {
			if (plugin instanceof YmnChannelInterface) {
				// The first loaded plugin that is a channel; channel stays null if there is none.
				channel = (YmnChannelInterface) plugin;
				break;
			}
		}
		// DataFunAgent 的设备id来自 Datafun
		Datafun.init(act.getApplicationContext());
		// Must stay after Datafun.init and the plugin load, for the reasons in the notes above.
		YmnFeatures.hotFix(act);
		YmnFeatures.hookGrouper(act);
		UserInterface.getInstance().init(act);
		PluginManager.init(act);
	}

	@Override
	public void onCallBack(int code, String msg) {
		// Codes 200 to 299 are payment results; every other code goes to the UserInterface
		// instance. A null payment listener drops the result.
		PlatformSdkListener listener = code >= 200 && code < 300
				? PaymentInterface.getListener() : (PlatformSdkListener) UserInterface.getInstance();
		if (listener != null) {
			listener.onCallBack(code, msg);
		}
	}

	@Override
	public void onResume() {
		for (YmnPluginWrapper plugin : plugins) {
			plugin.onResume();
		}
		PluginManager.onResume();
	}

	@Override
	public void onPause() {
		for (YmnPluginWrapper plugin : plugins) {
			plugin.onPause();
		}
		PluginManager.onPause();
	}

	@Override
	public void onStop() {
		for (YmnPluginWrapper plugin : plugins) {
			plugin.onStop();
		}
		PluginManager.onStop();
	}

	@Override
	public void onNewIntent(Intent intent) {
		for (YmnPluginWrapper plugin : plugins) {
			plugin.onNewIntent(intent);
		}
		PluginManager.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlike the other lifecycle calls, activity results reach only the ymn plugins, not
		// PluginManager.
		for (YmnPluginWrapper plugin : plugins) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void release() {
		// Plugins are destroyed first, then feature plugins, user state and executor info are
		// released.
		for (YmnPluginWrapper plugin : plugins) {
			plugin.onDestroy();
		}
		PluginManager.onRelease();
		UserInterface.getInstance().release();
		ExecutorInfoManager.release();
	}
}
