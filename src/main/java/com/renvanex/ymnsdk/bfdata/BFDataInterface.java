/*
 * Wraps the BaseSdk data library as a plugin loaded at application level. onInit reads the
 * autoAccess property into asYmnPlugin, and BaseSdk is initialized only when that flag is set.
 * onResume and onPause then forward to BaseSdk only when the flag is set and the context is an
 * Activity. The functions exposed by name forward events, report the device id, and return channel
 * info read from the installed APK as JSON.
 */
package com.renvanex.ymnsdk.bfdata;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renvanex.apk.ApkChannelReader;
import com.renvanex.base.BaseSdk;
import com.renvanex.base.runtime.AppContext;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

@YPlugin(entrance = YPlugin.Entrance.APPLICATION, strategy = YPlugin.Policy.FORCE)
public class BFDataInterface extends YmnPluginWrapper {

	/**
	 * Set once in onInit and read by onResume and onPause, so lifecycle forwarding depends on init
	 * having run first.
	 */
	boolean asYmnPlugin;

	@Override
	public String getPluginId() {
		return "34";
	}

	@Override
	public String getPluginName() {
		return "bfdata";
	}

	@Override
	public String getSdkVersion() {
		return "3.1.0";
	}

	@Override
	public int getPluginVersion() {
		return 1;
	}

	@Override
	public void onInit(Context context) {
		super.onInit(context);
		// equals is case-sensitive, so only the exact string "true" enables it; a missing property
		// or "TRUE" leaves it false.
		asYmnPlugin = "true".equals(getPropertie("autoAccess"));
		if(asYmnPlugin)
		BaseSdk.init(getContext());
		// Both init flags are updated whether or not BaseSdk.init ran.
		setInited(true);
		setIniting(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The instanceof check guards the cast; with an application context nothing is forwarded.
		if (asYmnPlugin && getContext() instanceof Activity)
			BaseSdk.onResume((Activity)getContext());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (asYmnPlugin && getContext() instanceof Activity)
			BaseSdk.onPause((Activity)getContext());
	}

	@YFunction(name = "bfdata_onevent")
	public void onEvent(String eventName, String eventLabel, LinkedHashMap<String, String> params) {
		// Copies the string map into an Object-valued map, keeping insertion order; a null params
		// map throws from putAll.
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.putAll(params);
		BaseSdk.onEvent(getContext(), eventName, eventLabel, data);
	}

	@YFunction(name = "bfdata_get_deviceid")
	public String getDeviceIdSync() {
		// The id is both pushed through sendResult with code 2300 and returned to a direct caller.
		sendResult(2300, BaseSdk.getDeviceIdSync(getContext()));
		return BaseSdk.getDeviceIdSync(getContext());
	}

	@YFunction(name = "bfdata_get_extra_info")
	public String getExtraInfo() {
		String apkPath = AppContext.getApkSourcePath(getContext());
		// Returns null when the APK path is empty or no channel info is found; otherwise returns
		// the channel map serialized as a JSON object.
		if (!TextUtils.isEmpty(apkPath) && ApkChannelReader.readChannelInfo(apkPath) != null) {
			Map<String, String> extra = ApkChannelReader.readChannelInfo(apkPath);
			return new Gson().toJson(extra);
		}
		return null;
	}

}
