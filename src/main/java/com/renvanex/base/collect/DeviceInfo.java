package com.renvanex.base.collect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.renvanex.base.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备信息，toString 输出：
 * 
 * <pre>
 * 1,mid
 * 2,model
 * 3,osVer
 * 4,brand
 * </pre>
 * 
 */
public class DeviceInfo implements Packable{
	/*-----------基本参数-----------*/
	public String model;
	public String sdkVersion;
	public LocationInfo location;
	public String cpuAbi;
	public String screenResolution;
	public String country;
	public String operatorName;
	public String language;
	public int timezoneOffset;
	public String osVersion;
	public int deviceFlag;
	public String networkType;
	public boolean hasFlag;
	public String simOperator; 
	public String networkOperator;
	public String extraQ;  // 预留字段
	public String extraR;  // 预留字段
	public long extraLong;  // 预留字段
	public String extraT;  // 预留字段
	public String wifiInfo;
	public String cellInfo;
	public int cellId;
	public int cellLac;
	public String brand;
	/*-----------完整参数-----------*/
	public String imsi; //sim卡唯一ID
	public String imei; //设备唯一ID
	public String macAddress; //mac地址
	public String manufacturer;  // 设备代工厂
	public int sdkInt; //数字形式的SDK版本号
	public String phoneNumber; //手机号
	public String ipAddress; //本机IP地址
	public String mid;
	public String serial; //设备的硬件序列号 (SDK 9+)
	public int isEmulator; // 是否是模拟器
	public String androidId; // android_id
	public String simSerial;  // 卡的序列号
	public String apnName;  // apn
	public String mccCode;  //mcc
	public String mncCode;  //mnc
	public boolean hasProxy; // 是否有代理
	/*-----------Base To msg 参数-----------*/
	public String buildDisplay;/** 构建显示ID */
	public String basebandVersion;
	public float screenWidthInch;
	public float screenHeightInch;
	public String screenSize;
	public int densityDpi;
	//内核
	public String cpuName;
	public String cpuProcessor;
	public int cpuCoreCount;
	public String cpuVariant;
	public float cpuMaxFrequency;
	//GPU
	public String renderer;
	public String vendor;
	//内存
	public int totalMemory;
	public int availableMemory;
	//存储
	public int dataTotal;
	public int dataAvailable;
	public int externalTotal;
	public int externalAvailable;
	//保留0
	public int reserved;

	public DeviceInfo(Context context) {
		collectInfo(context);
		// Must run after collectInfo. It replaces the nulls left by failed or unpermitted lookups
		// with "" (phoneNumber with "0"), so the serializers don't see null for those fields.
		fillDefaults();
	}

	private static String readFirstLine(String filename) {
		FileReader r = null;
		BufferedReader br = null;
		try {
			r = new FileReader(filename);
			br = new BufferedReader(r, 1024);
			// Returns null for an empty file, a missing file or any read error.
			return br.readLine();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Throwable t) {}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Throwable t) {}
			}
		}
		return null;
	}

	public static boolean hasPermission(Context ctx, String permName) {
		// Checks the calling process as well as this app, so during IPC it can return true for a
		// permission this app lacks.
		return ctx.checkCallingOrSelfPermission(permName) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isEmulator(TelephonyManager tm) {
		boolean imeiIsEmulator = false;
		try {
			String imei = tm.getDeviceId();
			if (imei != null && imei.equals("000000000000000")) imeiIsEmulator = true;
			else
				imeiIsEmulator = (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imeiIsEmulator;
	}

	public static String networkType(Context ctx) {
		try {
			String[] netTypeSet = {
					"UNKNOWN",
					"GPRS",
					"EDGE",
					"UMTS",
					"CDMA",
					"EVDO_0",
					"EVDO_A",
					"1xRTT",
					"HSDPA",
					"HSUPA",
					"HSPA",
					"IDEN",
					"EVDO_B",
					"LTE",
					"EHRPD",
					"HSPAP" };
			if (hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				int type = tm.getNetworkType();
				// Network type constants index this table, and values beyond it map to "UNKNOWN".
				// Without READ_PHONE_STATE, or on error, the result is "".
				return type >= 0 && type < netTypeSet.length ?
						netTypeSet[type] : netTypeSet[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int[] externalStorageSizes(Context ctx) {
		// [0] is total and [1] is available, both in KB. Both stay 0 when external storage isn't
		// mounted.
		int[] externalSizes = new int[2];
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			// blockSize/512 gives 512-byte sectors per block, and the final division by 2 turns
			// sectors into KB. Example: 4096-byte blocks give 8 sectors, so 1,000,000 blocks give
			// 8,000,000 / 2 = 4,000,000 KB.
			int sectorSize = sf.getBlockSize() / 512;
			int blockTotals = sf.getBlockCount();
			int blockAvailable = sf.getAvailableBlocks();
			externalSizes[0] = blockTotals * sectorSize / 2;
			externalSizes[1] = sectorSize * blockAvailable / 2;
		}
		return externalSizes;
	}

	public static int totalMemory(Context ctx) {
		int total = 0;
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			// The first line of /proc/meminfo looks like "MemTotal:  2048000 kB", so token 1 is
			// the size in KB.
			total = Integer.valueOf(br.readLine().split("\\s+")[1]);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total;
	}

	public static int[] dataStorageSizes() {
		int[] dataSizes = new int[2];
		StatFs sf = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		// Same KB arithmetic as externalStorageSizes: blocks * (blockSize / 512) / 2.
		dataSizes[0] = sf.getBlockCount() * (sf.getBlockSize() / 512) / 2;
		int availableBlocks = sf.getAvailableBlocks();
		dataSizes[1] = sf.getBlockSize() / 512 * availableBlocks / 2;
		return dataSizes;
	}

	public static int availableMemory(Context ctx) {
		int availableMemory = 0;
		try {
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			// Bytes to KB: 2,147,483,648 bytes gives 2,097,152.
			availableMemory = (int) (info.availMem / 1024.0F);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return availableMemory;
	}

	public static String localIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
				for (; enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address of any interface, which may be IPv6
					// or link-local, or null when there is none.
					if (!inetAddress.isLoopbackAddress()) return inetAddress.getHostAddress().toString();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static float cpuMaxFrequency() {
		float frequency = 0;
		Process process = null;
		try {
			String result = "";
			String[] cmd = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			process = new ProcessBuilder(cmd).start();
			InputStream is = process.getInputStream();

			byte[] buffer = new byte[24];
			while (is.read(buffer) != -1) {
				result = result + new String(buffer);
			}
			is.close();
			// trim also strips the NUL chars left in the unused tail of the 24-byte buffer, since
			// String.trim removes every char up to U+0020. A non-numeric result throws and leaves
			// 0.
			result = result.trim();
			if (!TextUtils.isEmpty(result)) frequency = Float.parseFloat(result.trim());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) process.destroy();
		}
		return frequency;
	}

	public static String networkOperatorName(Context ctx) {
		String res = "";
		try {
			if (hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				res = tm.getNetworkOperatorName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String cpuName() {
		String ret = null;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			// Limit 2 keeps any later colons in the value, so "Processor : ARMv7 rev 1" gives
			// "ARMv7 rev 1". Returns null when the file or its first line is missing.
			ret = text.split(":\\s+", 2)[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String simOperator(Context ctx) {
		String operator = "";
		try {
			if (hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				operator = tm.getSimOperator();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operator;
	}

	public static String networkOperator(Context ctx) {
		try {
			if (hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				return tm.getNetworkOperator();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String[] cpuInfoFields() {
		BufferedReader br;
		// Four slots but only three patterns: index 0 is Processor, 1 is CPU variant and 2 is
		// Hardware. Index 3 stays null.
		String[] res = new String[4];
		List<String> nativeInfo = null;
		br = null;
		try {
			nativeInfo = new ArrayList<String>();
			br = new BufferedReader(new FileReader("/proc/cpuinfo"), 1024);
			String str;
			while ((str = br.readLine()) != null)
				nativeInfo.add(str);

			// Only the first matching line per pattern is kept. For "CPU variant : 0x2" the group
			// is "2", without the 0x.
			String pattern[] = {
					"Processor\\s*:\\s*(.*)",
					"CPU\\s*variant\\s*:\\s*0x(.*)",
					"Hardware\\s*:\\s*(.*)" };

			Pattern p = null;
			Matcher m = null;
			int i = 0;
			int j = 0;
			int len = nativeInfo.size();
			for (i = 0; i < pattern.length; ++i) {
				p = Pattern.compile(pattern[i]);
				for (j = 0; j < len; ++j) {
					m = p.matcher(nativeInfo.get(j));
					if (m.find()) {
						res[i] = m.toMatchResult().group(1);
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	public static int cpuCoreCount() {
		class CpuDirFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				String path = pathname.getName();
				// Pattern.matches needs the whole name to match. So cpufreq and cpuidle are
				// excluded, and only cpu0 to cpu9 count.
				return Pattern.matches("cpu[0-9]", path);
			}
		}
		int coreCount = 1;
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuDirFilter());
			// listFiles returns null when the directory can't be read. The resulting exception is
			// caught and the count stays 1.
			coreCount = files.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return coreCount;
	}

	public static String wifiInfo(Context ctx) {
		try {
			if (!hasPermission(ctx, Manifest.permission.ACCESS_WIFI_STATE)) return "";
			StringBuilder sb = new StringBuilder();
			WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			// Empty string when the permission is missing or Wi-Fi is off.
			if (!wm.isWifiEnabled()) return "";
			WifiInfo conInfo = wm.getConnectionInfo();
			String conMac = null;
			if ((conInfo != null) && (conInfo.getBSSID() != null)) {
				conMac = conInfo.getBSSID();
				// Format: the connected AP as "bssid/rssi;;", then every other scanned AP as
				// "bssid/level;". The connected BSSID is skipped in the scan list, so it appears
				// only once.
				sb.append(conMac).append('/').append(conInfo.getRssi()).append(";;");
			}

			//扫描所有有效AP
			List<ScanResult> scanResults = wm.getScanResults();
			if (scanResults == null) {
				return sb.toString();
			}
			for (ScanResult sr : scanResults) {
				if (sr.BSSID != null && !sr.BSSID.equals(conMac))
					sb.append(sr.BSSID).append('/').append(sr.level).append(';');
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int reserved() {
		return 0;
	}

	public static LocationInfo lastKnownLocation(Context ctx) {
		try {
			LocationInfo info = new LocationInfo();
			LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			Location l = null;
			// With fine permission GPS is tried first, falling back to the network provider. With
			// coarse permission only the network provider is used. Without a fix, or on error, a
			// fresh LocationInfo is returned.
			if (hasPermission(ctx, "android.permission.ACCESS_FINE_LOCATION")) {
				l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (l == null) l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			else if (hasPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION"))
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (l != null) {
				info.latitude = l.getLatitude();
				info.longitude = l.getLongitude();
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return new LocationInfo(); }
	}

	public static String macAddress(Context ctx) {
		String mac = "";
		// WifiManager is asked only below API 23. After that, or whenever it yields nothing, the
		// interface list and then the sysfs files are tried. The result can still be null.
		if ((Build.VERSION.SDK_INT < 23) && hasPermission(ctx, Manifest.permission.ACCESS_WIFI_STATE)) {
			WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			mac = wifiManager.getConnectionInfo().getMacAddress();
		}
		try {
			if (TextUtils.isEmpty(mac)) mac = macFromInterfaces(ctx);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return TextUtils.isEmpty(mac) ? macFromFiles(ctx) : mac;
	}

	private static String macFromFiles(Context ctx) {
		try {
			String[] files = { "/sys/class/net/wlan0/address", "/sys/class/net/eth0/address",
					"/sys/devices/virtual/net/wlan0/address" };
			for (String file : files) {
				String mac = readFirstLine(file);
				if (!TextUtils.isEmpty(mac)) {
					return mac;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String macFromInterfaces(Context ctx) throws Throwable {
		Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
		while (en.hasMoreElements()) {
			NetworkInterface nif = en.nextElement();
			// The first interface named wlan0 or eth0 decides the result. If it has no hardware
			// address, null is returned without looking at the other name.
			if ("wlan0".equals(nif.getName()) || "eth0".equals(nif.getName())) {
				String mac;
				byte[] macBytes = nif.getHardwareAddress();
				if ((macBytes == null) || (macBytes.length == 0)) {
					mac = null;
				} else {
					StringBuilder hex = new StringBuilder();
					byte[] bytes;
					int j = (bytes = macBytes).length;
					for (int i = 0; i < j; i++) {
						byte b = bytes[i];
						hex.append(String.format("%02X:", new Object[] { Byte.valueOf(b) }));
					}
					// Drops the trailing colon left by "%02X:". Bytes 0x0A, 0x1B give "0A:1B:",
					// then "0A:1B", then "0a:1b".
					if (hex.length() > 0) {
						hex.deleteCharAt(hex.length() - 1);
					}
					mac = hex.toString().toLowerCase(Locale.getDefault());
				}
				// 只取第一个 wlan0/eth0 接口
				return mac;
			}
		}
		return null;
	}
	
	public Packable createPacker() {
		return new Packable() { 
			@Override
			public void writeTo(PacketWriter w) throws IOException {
				// The header count must equal the number of writeValue calls below (28). Readers
				// take fields by position, so add or move values only together with this count and
				// with serializedSize.
				w.writeArrayHeader(28);
				w.writeValue(cpuProcessor);
				w.writeValue(cpuCoreCount);
				w.writeValue(cpuMaxFrequency);
				w.writeValue(cpuVariant);
				w.writeValue(vendor);
				w.writeValue(renderer);
				w.writeValue(totalMemory);
				w.writeValue(availableMemory);
				w.writeValue(dataTotal);
				w.writeValue(dataAvailable);
				w.writeValue(externalTotal);
				w.writeValue(externalAvailable);
				w.writeValue(reserved);
				// 获取 像素密度
				w.writeValue(screenWidthInch);
				w.writeValue(screenHeightInch);
				w.writeValue(densityDpi);
				
				w.writeValue(buildDisplay);
				w.writeValue(basebandVersion);
				w.writeValue(imei);
				w.writeValue(macAddress);
				
				w.writeValue(apnName);
				w.writeValue(mccCode);
				w.writeValue(mncCode);
				w.writeValue(hasProxy);
				
				w.writeValue(imsi);
				w.writeValue(screenSize);
				w.writeValue(simSerial);
				w.writeValue(androidId);
			}
			@Override
			public int serializedSize() {
				// Sums the encoded sizes of the header and each field, in the same order writeTo
				// writes them.
				return PacketWriter.sizeOfArrayHeader(28) 
						+ PacketWriter.sizeOf(cpuProcessor)
						+ PacketWriter.sizeOf(cpuCoreCount)
						+ PacketWriter.sizeOf(cpuMaxFrequency)
						+ PacketWriter.sizeOf(cpuVariant)
						+ PacketWriter.sizeOf(vendor)
						+ PacketWriter.sizeOf(renderer)
						+ PacketWriter.sizeOf(totalMemory)
						+ PacketWriter.sizeOf(availableMemory)
						+ PacketWriter.sizeOf(dataTotal)
						+ PacketWriter.sizeOf(dataAvailable)
						+ PacketWriter.sizeOf(externalTotal)
						+ PacketWriter.sizeOf(externalAvailable)
						+ PacketWriter.sizeOf(reserved)
						+ PacketWriter.sizeOf(screenWidthInch)
						+ PacketWriter.sizeOf(screenHeightInch)
						+ PacketWriter.sizeOf(densityDpi)
						
						+ PacketWriter.sizeOf(buildDisplay)
						+ PacketWriter.sizeOf(basebandVersion)
						+ PacketWriter.sizeOf(imei)
						+ PacketWriter.sizeOf(macAddress)
						
						+ PacketWriter.sizeOf(apnName)
						+ PacketWriter.sizeOf(mccCode)
						+ PacketWriter.sizeOf(mncCode)
						+ PacketWriter.sizeOf(hasProxy)
						
						+ PacketWriter.sizeOf(imsi)
						+ PacketWriter.sizeOf(screenSize)
						+ PacketWriter.sizeOf(simSerial)
						+ PacketWriter.sizeOf(androidId);
			}
		};
	}

	void collectInfo(Context ctx) {
		networkType = networkType(ctx);
		operatorName = networkOperatorName(ctx);
		ipAddress = localIpAddress();
		sdkInt = Build.VERSION.SDK_INT;
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		brand = Build.BRAND;
		// e.g. "Android+8.1.0".
		osVersion = "Android+" + Build.VERSION.RELEASE;
		sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
		// Build.SERIAL exists only from API 9.
		if (sdkInt >= Build.VERSION_CODES.GINGERBREAD) serial = Build.SERIAL;

		buildDisplay = Build.DISPLAY;
		basebandVersion = basebandVersion();

		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		densityDpi = metrics.densityDpi;
		// Physical size in inches: 1080 pixels at an xdpi of 403.4 is about 2.68.
		screenWidthInch = ((float) metrics.widthPixels / metrics.xdpi);
		screenHeightInch = ((float) metrics.heightPixels / metrics.ydpi);
		// e.g. 1080 x 1920 at 480 dpi gives "1080*1920*480".
		screenResolution = metrics.widthPixels + "*" + metrics.heightPixels + "*" + densityDpi;
		String[] cpuInfo = cpuInfoFields();
		cpuProcessor = cpuInfo[0];
		cpuVariant = cpuInfo[1];
		cpuCoreCount = cpuCoreCount();
		cpuMaxFrequency = cpuMaxFrequency();
		cpuName = cpuName();
		vendor = "vendor";
		renderer = "Renderder";

		location = DeviceInfo.lastKnownLocation(ctx);
		cpuAbi = Build.CPU_ABI;
		country = Locale.getDefault().getCountry();
		language = Locale.getDefault().getLanguage();
		// Raw offset in ms, ignoring DST, truncated to whole hours. 28,800,000 ms gives 8, and a
		// +5:30 zone (19,800,000 ms) gives 5.
		timezoneOffset = (TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60);
		// 0 when connected over Wi-Fi, 1 otherwise.
		deviceFlag = (NetworkUtils.isWifiConnected(ctx) ? 0 : 1);
		simOperator = simOperator(ctx);
		networkOperator = networkOperator(ctx);
		wifiInfo = wifiInfo(ctx);
		collectCellInfo(ctx);
		macAddress = macAddress(ctx);

		try {
			if (hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
				// "phone" is the value of Context.TELEPHONY_SERVICE.
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService("phone");

				imsi = tm.getSubscriberId();
				imei = tm.getDeviceId();
				simSerial = tm.getSimSerialNumber();
				isEmulator = (isEmulator(tm) ? 1 : 0);
				phoneNumber = tm.getLine1Number();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		androidId = Settings.Secure.getString(ctx.getContentResolver(), "android_id");

		totalMemory = DeviceInfo.totalMemory(ctx);
		availableMemory = DeviceInfo.availableMemory(ctx);
		int[] externalSizes = DeviceInfo.externalStorageSizes(ctx);
		externalTotal = externalSizes[0];
		externalAvailable = externalSizes[1];
		int[] dataSizes = DeviceInfo.dataStorageSizes();
		dataTotal = dataSizes[0];
		dataAvailable = dataSizes[1];
		reserved = DeviceInfo.reserved();

		readApn(ctx);
	}

	@Override
	public void writeTo(PacketWriter w) throws IOException {  
		// Fixed 24-element array where a field's position is its identity on the wire. Keep this
		// order and count in step with serializedSize.
		w.writeArrayHeader(24); 
		w.writeValue(model);
		w.writeValue(sdkVersion);
		w.writeValue(location);
		w.writeValue(cpuAbi);
		w.writeValue(screenResolution);
		w.writeValue(country);
		w.writeValue(operatorName);
		w.writeValue(language);
		w.writeValue(timezoneOffset);
		w.writeValue(osVersion);
		w.writeValue(deviceFlag);
		w.writeValue(networkType);
		w.writeValue(hasFlag);
		w.writeValue(simOperator);
		w.writeValue(networkOperator);
		w.writeValue(extraQ);
		w.writeValue(extraR);
		w.writeValue(extraLong);
		w.writeValue(extraT);
		w.writeValue(wifiInfo);
		w.writeValue(cellInfo);
		w.writeValue(cellId);
		w.writeValue(cellLac);
		w.writeValue(brand); 
	}

	/**
	 * brand, screenResolution, location and mid are not covered here.
	 */
	void fillDefaults() {
		if (this.imsi == null) this.imsi = "";
		if (this.imei == null) this.imei = "";
		if (this.macAddress == null) this.macAddress = "";
		if (this.manufacturer == null) this.manufacturer = "";
		if (this.model == null) this.model = "";
		if (this.osVersion == null) this.osVersion = "";
		if (this.sdkVersion == null) this.sdkVersion = "";
		
		if (this.phoneNumber == null) this.phoneNumber = "0";
		if (this.ipAddress == null) this.ipAddress = "";
		if (this.extraQ == null) this.extraQ = "";
		if (this.extraR == null) this.extraR = "";
		if (this.extraT == null) this.extraT = "";
		if (this.cellInfo == null) this.cellInfo = "";
		if (this.wifiInfo == null) this.wifiInfo = "";
		if (this.networkType == null) this.networkType = "";
		if (this.cpuAbi == null) this.cpuAbi = "";
		if (this.country == null) this.country = "";
		if (this.operatorName == null) this.operatorName = "";
		if (this.language == null) this.language = "";
		if (this.simOperator == null) this.simOperator = "";
		if (this.networkOperator == null) this.networkOperator = "";
		if (this.buildDisplay == null) this.buildDisplay = "";
		if (this.basebandVersion == null) this.basebandVersion = "";
		if (this.cpuProcessor == null) this.cpuProcessor = "";
		if (this.cpuVariant == null) this.cpuVariant = "";
		if (this.apnName == null) this.apnName = "";
		if (this.mccCode == null) this.mccCode = "";
		if (this.mncCode == null) this.mncCode = "";
		if (this.screenSize == null) this.screenSize = "";
		if (this.simSerial == null) this.simSerial = "";
		if (this.androidId == null) this.androidId = "";
		if (this.serial == null) this.serial = "";
	} 
	@Override
	public int serializedSize() {
		return PacketWriter.sizeOfArrayHeader(24)
				+ PacketWriter.sizeOf(model)
				+ PacketWriter.sizeOf(sdkVersion)
				+ location.serializedSize()
				+ PacketWriter.sizeOf(cpuAbi)
				+ PacketWriter.sizeOf(screenResolution)
				+ PacketWriter.sizeOf(country)
				+ PacketWriter.sizeOf(operatorName)
				+ PacketWriter.sizeOf(language)
				+ PacketWriter.sizeOf(timezoneOffset)
				+ PacketWriter.sizeOf(osVersion)
				+ PacketWriter.sizeOf(deviceFlag)
				+ PacketWriter.sizeOf(networkType)
				+ PacketWriter.sizeOf(hasFlag)
				+ PacketWriter.sizeOf(simOperator)
				+ PacketWriter.sizeOf(networkOperator)
				+ PacketWriter.sizeOf(extraQ)
				+ PacketWriter.sizeOf(extraR)
				+ PacketWriter.sizeOf(extraLong)
				+ PacketWriter.sizeOf(extraT)
				+ PacketWriter.sizeOf(wifiInfo)
				+ PacketWriter.sizeOf(cellInfo)
				+ PacketWriter.sizeOf(cellId)
				+ PacketWriter.sizeOf(cellLac)
				+ PacketWriter.sizeOf(brand);
	} 
	@SuppressLint("NewApi")
	public void collectCellInfo(Context context) {
		try {
			if ((!hasPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION))
					&& (!hasPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)))
				return;
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			CellLocation location = telephonyManager.getCellLocation();
			// Other cell location types, like a missing permission, leave cellId, cellLac and
			// cellInfo unchanged.
			if (location instanceof GsmCellLocation) {
				GsmCellLocation gcl = (GsmCellLocation)location;
				cellId = gcl.getCid();
				cellLac = gcl.getLac();
				
				// getPsc exists only from Gingerbread on, hence the version check.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
					cellInfo = "gsm";
				else {
					cellInfo = "gsm:" + gcl.getPsc();
				}	
			} else if (location instanceof CdmaCellLocation) {
				CdmaCellLocation ccl = (CdmaCellLocation)location;
				// For CDMA the base station id fills cellId and the network id fills cellLac.
				cellId = ccl.getBaseStationId();
				cellLac = ccl.getNetworkId(); 
				
				cellInfo = "cdma:" + ccl.getSystemId()+ ":" + ccl.getBaseStationLatitude() + ":" + ccl.getBaseStationLongitude(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public  String basebandVersion() {
		String os = "unknown";
		try { 
			@SuppressWarnings("rawtypes")
			Class cl = Class.forName("android.os.SystemProperties");
			@SuppressWarnings("unchecked")
			Method method = cl.getDeclaredMethod("get", new Class[] { String.class });
			os = (String) method.invoke(null, new Object[] { new String("gsm.version.baseband") }); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return os;
	} 
	public void readApn(Context context) {
		Uri uri = Uri.parse("content://telephony/carriers/preferapn");
		if (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			// Only the first row of the preferred APN is read. The fields stay null when the URI
			// permission is missing or the cursor is empty, and fillDefaults then turns them into
			// "".
			if ((cursor != null) && (cursor.moveToFirst())) {
				try {
					apnName = cursor.getString(cursor.getColumnIndex("apn"));
					mccCode = cursor.getString(cursor.getColumnIndex("mcc"));
					mncCode = cursor.getString(cursor.getColumnIndex("mnc"));
					String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
					// hasProxy becomes true only for a non-blank proxy column and is never reset
					// to false here.
					if ((proxy != null) && (!proxy.trim().equals(""))) this.hasProxy = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public String toString(){
		return (new StringBuilder(64)).append("DeviceInfo [mid=").append(mid).append(", model=").append(model).append(", osVer=").append(osVersion).append(", brand=").append(brand).append("]").toString();
	} 
}
