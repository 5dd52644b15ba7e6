/*
 * Gathers the app's identity and configuration from the package manager and manifest meta-data,
 * and writes it as a 14-element array into analytics packets. The constructor loads package data
 * first and then fillDefaults replaces missing values, so only absent fields get defaults. The
 * channel id read from the APK file wins over the TD_CHANNEL_ID meta-data. Each setter logs the
 * whole config when debug mode is on. writeTo and byteSize must list the same fields in the same
 * order, or the computed size and the written bytes differ.
 */
package com.renvanex.base.runtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.base.collect.Packable;
import com.renvanex.base.collect.PacketWriter;
import com.renvanex.channel.ApkChannelReader;

import java.io.IOException;

public class AppContext implements Packable {
	private String packageName;
	// app版本名称
	private String versionName;
	// app版本号
	private String versionCode;
	// app在数据平台的appid
	private String appId;
	// app基于平台为的渠道
	private String channelId;
	// app所属的游戏组
	private String groupId;
	// 游戏所在区域
	private String areaId = "1";
	private String productId;

	private String packageId;
	private String channelPlatform;
	/**
	 * Holds -1 when the install time cannot be read.
	 */
	private long firstInstallTime;
	private long reservedTime;
	private boolean reservedFlag;
	private long reservedCount;
	private long reservedOffset;
	private String clientType;

	/**
	 * Order matters: fillDefaults must run after loading, or defaults would overwrite manifest
	 * values.
	 */
	public AppContext(Context context) {
		loadPackageInfo(context);
		fillDefaults();
	}

	/**
	 * 获取渠道ID
	 */
	private String resolveChannelId(Context context, Bundle metaData) {
		// The channel id read from the APK file takes priority; an empty result falls back to
		// meta-data.
		String apkPath = getApkSourcePath(context);

		// channelId
		if (!TextUtils.isEmpty(apkPath)) {
			// Besides the return value, this also sets the field directly.
			this.channelId = ApkChannelReader.readChannel(apkPath);
			Log.d("AppContext", "channelId from afexter " + channelId);
		}

		if (TextUtils.isEmpty(channelId)) {
			channelId = readMetaString(metaData, "TD_CHANNEL_ID");
		}

		return channelId;
	}

	/**
	 * 获取属性值，字符串类型
	 */
	private String readMetaString(Bundle metaData, String key) {
		// Any meta-data type is turned into text, so an integer 12 becomes "12"; a null bundle or
		// an absent key gives null.
		return metaData != null && metaData.containsKey(key) ? String.valueOf(metaData.get(key)) : null;
	}

	public static String getApkSourcePath(Context context) {
		String path = null;
		try {
			// Any Throwable, including a null application info, yields a null path.
			path = context.getApplicationInfo().sourceDir;
		} catch (Throwable e) {
		}
		return path;
	}

	/**
	 * appId, areaId and productId are not given defaults here, so they stay null when the manifest
	 * lacks them.
	 */
	public void fillDefaults() {
		if (packageName == null)
			packageName = "";

		if (versionName == null)
			versionName = "";

		if (versionCode == null)
			versionCode = "";

		if (channelId == null)
			channelId = "";

		if (groupId == null)
			groupId = "0";

		if (clientType == null)
			clientType = "1";

		if (packageId == null)
			packageId = "";

		if (channelPlatform == null)
			channelPlatform = "";
	}

	/**
	 * 获取AppContext的参数
	 */
	public void loadPackageInfo(Context context) {

		try {
			// Read before the lookups that can throw, so it is kept even when the package lookup
			// fails.
			firstInstallTime = getFirstInstallTime(context);
			PackageManager packageMgr = context.getPackageManager();

			// package name
			packageName = context.getPackageName();

			// version name/code
			PackageInfo pinfo = packageMgr.getPackageInfo(packageName, 0);

			versionName = pinfo.versionName;
			versionCode = String.valueOf(pinfo.versionCode);

			// other
			ApplicationInfo appInfo = packageMgr.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			Bundle metaData = appInfo.metaData;

			appId = readMetaString(metaData, "TD_APP_ID");

			// After this point a NameNotFoundException is caught, and fields not yet reached keep
			// their earlier values.
			channelId = resolveChannelId(context, metaData);

			// groupid默认为"0"
			groupId = readMetaString(metaData, "TD_GROUP_ID");

			// clientType默认为"1"
			clientType = readMetaString(metaData, "TD_CLIENT_TYPE");

			// 地区
			areaId = readMetaString(metaData, "TD_AREA_ID");

			productId = readMetaString(metaData, "TD_PRODUCT_ID");
			// 研发包ID
			packageId = readMetaString(metaData, "TD_CP_PACKAGE_ID");
			// 渠道平台
			channelPlatform = readMetaString(metaData, "TD_CP_CHANNEL_PLATFORM");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void writeTo(PacketWriter pw) throws IOException {
		// The header count matches the 14 writes that follow; the write order is the record
		// layout, and byteSize must mirror it.
		pw.writeArrayHeader(14);
		pw.write(packageName);
		pw.write(versionName);
		pw.write(versionCode);
		pw.write(reservedTime);
		pw.write(getSdkVersion());
		pw.write(channelId);
		pw.write(reservedFlag);
		pw.write(firstInstallTime);
		pw.write(reservedCount);
		pw.write(reservedOffset);
		pw.write(groupId);
		pw.write(clientType);
		pw.write(packageId);
		pw.write(channelPlatform);
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
		logConfig();
	}

	/**
	 * 打印参数,仅在调试模式时打印.
	 */
	public void logConfig() {
		if (DebugFlags.isDebugEnabled()) {
			Log.i("AppContext", "sdkVersion is " + getSdkVersion());
			Log.i("AppContext", "appid is " + appId);
			Log.i("AppContext", "channelId is " + channelId);
			Log.i("AppContext", "groupId is " + groupId);
			Log.i("AppContext", "osType is " + clientType);
			Log.i("AppContext", "packageId is " + packageId);
			Log.i("AppContext", "channelPlatform is " + channelPlatform);
		}
	}

	/**
	 * 设置appid.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
		logConfig();
	}

	/**
	 * 设置channelId.
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
		logConfig();
	}

	@Override
	public int byteSize() {
		// Sums the encoded size of the header and of each field in writeTo's order, using the
		// boolean size for the flag.
		return PacketWriter.sizeOf(14) + PacketWriter.sizeOf(packageName) + PacketWriter.sizeOf(versionName) + PacketWriter.sizeOf(versionCode)
				+ PacketWriter.sizeOf(reservedTime) + PacketWriter.sizeOf(getSdkVersion()) + PacketWriter.sizeOf(channelId) + PacketWriter.sizeOfBoolean(reservedFlag)
				+ PacketWriter.sizeOf(firstInstallTime) + PacketWriter.sizeOf(reservedCount) + PacketWriter.sizeOf(reservedOffset) + PacketWriter.sizeOf(groupId)
				+ PacketWriter.sizeOf(clientType) + PacketWriter.sizeOf(packageId) + PacketWriter.sizeOf(channelPlatform);
	}

	@SuppressLint("NewApi")
	public long getFirstInstallTime(Context context) {
		// Stays -1 below GINGERBREAD or when the lookup throws.
		long firstInstallTime = -1;
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).firstInstallTime;
			}
		} catch (Exception e) {
		}
		return firstInstallTime;
	}

	public String getSdkVersion() {
		// Fixed SDK version string, sent in request parameters and packets.
		return "Android_BFAnalyticsData_V3.1.0";
	}

	/**
	 * 设置区服ID
	 */
	public void setAreaId(String areaId) {
		this.areaId = areaId;
		logConfig();
	}

	/**
	 * 获取AppID
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * 获取渠道ID
	 */
	public String getChannelId() {
		return channelId;
	}

	/**
	 * 获取Group ID
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * 获取设备类型
	 */
	public String getClientType() {
		return clientType;
	}

	/**
	 * 获取软件版本名称
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * 获取软件版本号
	 */
	public String getVersionCode() {
		return versionCode;
	}

	@Override
	public String toString() {
		// packageName and the reserved fields are left out of this text.
		return "AppContext [verName=" + versionName + ", verCode=" + versionCode + ", appId=" + appId + ", channelId=" + channelId
				+ ", groupId=" + groupId + ", areaId=" + areaId + ", productId=" + productId + ", packageId=" + packageId + ", channelPlatform="
				 + channelPlatform + "]";
	}

}
