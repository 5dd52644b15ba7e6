/*
 * Fills the DeviceInfo fields with a snapshot of the hardware and system, taken once at
 * construction. The sources are Build constants, locale and time zone, telephony, display metrics,
 * /proc and /sys files and storage statistics. Most helpers are static and catch their own
 * failures, falling back to zero, an empty string, null or a default, so one unreadable source
 * does not stop the constructor. The MAC lookup tries three sources in turn, and the CPU helpers
 * parse kernel text files line by line. isReported and setReported share a flag in the "datafun"
 * preferences that DatafunEntry uses to send the device detail only once.
 */
package com.renvanex.datafun.entry;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.renvanex.datafun.protocol.entity.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends DeviceInfo so the filled object can be passed straight to RequestFactory.create as the
 * device report.
 */
public class DeviceContext extends DeviceInfo {

    public DeviceContext(Context context) {
        this.model = Build.MODEL;
        this.osName = "android";
        this.osVer = Build.VERSION.RELEASE;
        this.country = Locale.getDefault().getCountry();
        this.language = Locale.getDefault().getLanguage();
        // Whole hours from UTC, taken from the raw offset in milliseconds and ignoring daylight
        // saving: 28800000 gives 8, -18000000 gives -5, and 19800000 (5.5 h) truncates to 5.
        this.timezone = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
        this.mac = getMacAddress(context);

        try {
            // Without READ_PHONE_STATE the imei, imsi and isEmulator fields are left untouched;
            // any exception from the telephony calls is logged and construction continues.
            if(hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                this.imei = telephonyManager.getDeviceId();
                this.imsi = telephonyManager.getSubscriberId();
                this.isEmulator = isEmulator(telephonyManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.densityDpi = displayMetrics.densityDpi;
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;


        this.romInfo = Build.DISPLAY;
        this.baseBand = getBaseBand();

        this.memoryTotal = getTotalMemory(context);

        int[] mobileStorage = getMobileStorage();
        // Only the totals at index 0, in KB, are kept; the available sizes at index 1 are not
        // stored.
        this.mobileTotalSize = mobileStorage[0];

        int[] sdCardMemory = getSDCardMemory(context);
        this.sdCardTotalSize = sdCardMemory[0];

        this.cpuABI = Build.CPU_ABI ;
        this.cpuMaxFreq = getMaxCpuFreq();
        this.cpuCoresNum = getNumCores();
        String [] cpuInfos = getCpuInfo() ;
        // Index 0 is the Processor line; index 1, the CPU variant hex digits, is what goes into
        // cpuImplementor.
        this.cpuDescription = cpuInfos[0];
        this.cpuImplementor = cpuInfos[1];

        // Fixed placeholder text; no GPU query is made.
        this.gpuVendor = "vendor";
        this.gpuRenderer = "renderder";
    }

    public static int getAvailMemory(Context context) {
        int mem = 0;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // availMem is in bytes, so dividing by 1024 gives KB; 0 is returned if the service
            // call throws.
            mem = (int) (mi.availMem / 1024f);// The number of available kilobytes of memory.
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mem;
    }

    public static String getCarrier(Context context) {
        // Returns the network operator name only when READ_PHONE_STATE is granted; otherwise, or
        // on any exception, an empty string.
        try {
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 读取CPU信息.
     *
     * @return Array of String. <br/> 0-Processor <br/> 1-CPU variant <br/> 2-Hardware
     */
    public static String[] getCpuInfo() {
        // Each of the three patterns takes the first matching line of /proc/cpuinfo, and its first
        // group goes into cpuInfo at the pattern's index; a line "CPU variant\t: 0x1" puts "1" at
        // index 1. Unmatched entries and index 3 stay null, and if reading the file fails every
        // entry is null.
        String path = "/proc/cpuinfo";
        String line = "";
        String[] cpuInfo = new String[4];
        BufferedReader reader = null;
        try {
            List<String> lines = new ArrayList<String>();
            FileReader fr = new FileReader(path);
            reader = new BufferedReader(fr, 1024);
            while ((line = reader.readLine()) != null)
                lines.add(line);

            String[] patternStrs = {"Processor\\s*:\\s*(.*)", "CPU\\s*variant\\s*:\\s*0x(.*)",
                    "Hardware\\s*:\\s*(.*)"};
            String lineStr = "";
            int iCount = lines.size();
            for (int i = 0; i < patternStrs.length; i++) {
                Pattern pattern = Pattern.compile(patternStrs[i]);
                for (int j = 0; j < iCount; j++) {
                    lineStr = lines.get(j);
                    Matcher matcher = pattern.matcher(lineStr);
                    if (matcher.find()) {
                        cpuInfo[i] = matcher.toMatchResult().group(1);
                        break;
                    }
                }
            }
            return cpuInfo;//取出数组后,注意对回参对象的非空判断
        } catch (Exception e) {
            e.printStackTrace();
            return cpuInfo;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            // Splits only at the first colon followed by whitespace, so "Processor\t: AArch64
            // Processor rev 4" yields "AArch64 Processor rev 4"; a first line without such a
            // separator throws and null is returned.
            String[] array = text.split(":\\s+", 2);
            return array[1];
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        String mac = "";
        // The WifiManager source is used only below API 23 and with ACCESS_WIFI_STATE. An empty
        // result falls through to the network interfaces, then to the /sys files, so the result is
        // null if all three fail.
        if(Build.VERSION.SDK_INT < 23 && hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            mac = wm.getConnectionInfo().getMacAddress();
        }
        try {
            if (TextUtils.isEmpty(mac)) {// android6.0
                mac = getMacAddressByNetworkInterface(context);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (TextUtils.isEmpty(mac))
            mac = getMacAddressBySysFile(context);

        return mac;
    }

    /**
     * android 6.0通过NetworkInterface获取MAC地址
     */
    private static String getMacAddressByNetworkInterface(Context context) throws Throwable {
        // Stops at the first interface named wlan0 or eth0; if that interface has no hardware
        // address, null is returned without checking the other name. Bytes become uppercase hex
        // pairs joined by colons, the trailing colon is removed and the text lower-cased, so bytes
        // 0x0A, 0xBC give "0a:bc".
        String strMacAddr = null;
        String name = "";
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            name = ni.getName();
            if ("wlan0".equals(name) || "eth0".equals(name)) {
                byte[] addr = ni.getHardwareAddress();
                if (addr == null || addr.length == 0)
                    break;

                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                strMacAddr = buf.toString();
                strMacAddr = strMacAddr.toLowerCase(Locale.getDefault());
                break;
            }
        }
        return strMacAddr;
    }

    /**
     * 通过读mac文件获取mac地址
     */
    private static String getMacAddressBySysFile(Context context) {
        try {
            // Returns the first non-empty first line among these paths, or null if none yields
            // one.
            String[] URL = new String[]{
                    "/sys/class/net/wlan0/address",
                    "/sys/class/net/eth0/address",
                    "/sys/devices/virtual/net/wlan0/address"};
            String mac;
            for (String url : URL) {
                mac = readStringFromFile(url);
                if (!TextUtils.isEmpty(mac))
                    return mac;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static float getMaxCpuFreq() {
        float result = 0;
        String cpuMaxFreqText = "";// unit kHz
        ProcessBuilder cmd;
        Process process = null;
        try {
            // Reads the kernel maximum for cpu0, as kHz text, through a cat process; 0 is returned
            // when the output is empty or cannot be parsed, and the process is destroyed in every
            // case.
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                cpuMaxFreqText = cpuMaxFreqText + new String(re);
            }
            in.close();
            cpuMaxFreqText = cpuMaxFreqText.trim();
            if (!TextUtils.isEmpty(cpuMaxFreqText))
                result = Float.parseFloat(cpuMaxFreqText.trim());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (process != null)
                process.destroy();
        }
        return result;
    }

    /**
     * 读取机身存储容量（K单位）: 0-总容量, 1-可用容量
     */
    public static int[] getMobileStorage() {
        // The block size is first turned into 512-byte units and the product halved to get KB:
        // 4096-byte blocks give 8 units, so 1000000 blocks give 1000000 * 8 / 2 = 4000000 KB.
        // Index 1 applies the same arithmetic to the blocks available to apps.
        int[] result = new int[2];
        // 取得data目录路径
        StatFs mobileStat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // 获取block的SIZE
        int mobileBlockSize = mobileStat.getBlockSize();
        // 获取BLOCK数量
        int mobileTotalBlocks = mobileStat.getBlockCount();
        result[0] = mobileTotalBlocks * (mobileBlockSize / 512) / 2;
        // 获取可供程序使用的Block的数量
        int mobileAvailBlocks = mobileStat.getAvailableBlocks();
        result[1] = mobileBlockSize / 512 * mobileAvailBlocks / 2; // K单位的可用容量
        return result;
    }

    public static String getNetworkOperator(Context context) {
        // Same permission check and empty-string fallback as getCarrier, but returns the
        // registered network's numeric MCC+MNC code.
        try {
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getNetworkOperator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getNumCores() {
        // Counts entries named cpu followed by exactly one digit, so cpu0 to cpu7 give 8 while
        // cpufreq or cpuidle are ignored. If the listing fails, including a null array from
        // listFiles, the default of 1 is kept.
        int result = 1;
        try {
            // Private Class to display only CPU devices in the directory listing
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by a single digit number
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            result = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取SD卡的容量
     */
    public static int[] getSDCardMemory(Context context) {

        // Both entries stay 0 unless external storage is mounted; otherwise the sizes use the same
        // 512-byte-unit arithmetic as getMobileStorage and come out in KB.
        int[] sdCardInfo = new int[2];
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            int bSize = sf.getBlockSize() / 512;
            int bCount = sf.getBlockCount();
            int availBlocks = sf.getAvailableBlocks();

            sdCardInfo[0] = bCount * bSize / 2;// K单位的总容量
            sdCardInfo[1] = bSize * availBlocks / 2;// K单位的可用容量
        }

        return sdCardInfo;
    }

    public static String getSimOperator(Context context) {
        // Like getNetworkOperator but returns the SIM provider's code; an empty string when the
        // permission is missing or a call throws.
        try {
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getSimOperator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 读取手机总内存
     */
    public static int getTotalMemory(Context context) {
        // Takes the number from the first line of /proc/meminfo, which the kernel reports in kB:
        // "MemTotal:  3809020 kB" splits on whitespace into "3809020". 0 is returned if the file
        // cannot be read.
        int result = 0;
        FileReader fileReader;
        try {
            fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String text = bufferedReader.readLine();
            String[] array = text.split("\\s+");
            result = Integer.valueOf(array[1]);
            bufferedReader.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * 读取手机当前接触到的无线AP的地址和信号强度
     *
     * @return AP1's BSSID/1's level;AP2's BSSID/2's level;...
     */
    public static String getWifiAPMacAddress(Context context) {
        // Output is "BSSID/level" pairs: the connected AP comes first followed by ";;", then each
        // other scanned AP followed by ";", for example "aa:../-50;;bb:../-70;". An empty string
        // is returned without ACCESS_WIFI_STATE, with Wi-Fi off, or on any exception.
        try {
            if (!hasPermission(context, "android.permission.ACCESS_WIFI_STATE"))
                return "";

            StringBuilder builder = new StringBuilder();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled())
                return "";

            WifiInfo wInfo = wifiManager.getConnectionInfo();

            String aroundMac = null;
            if (wInfo != null && wInfo.getBSSID() != null) {
                aroundMac = wInfo.getBSSID();
                builder.append(aroundMac).append('/').append(wInfo.getRssi()).append(";;");
            }

            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null)
                return builder.toString();

            for (ScanResult result : results) {
                // Skips the connected AP so it is not listed twice; when nothing is connected
                // aroundMac is null and every scan result with a BSSID is kept.
                if (result.BSSID != null && !result.BSSID.equals(aroundMac)) {
                    builder.append(result.BSSID).append('/').append(result.level).append(';');
                }
            }
            return builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the permission for the calling process or this app itself.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断手机是否为模拟器
     */
    public static boolean isEmulator(TelephonyManager tm) {
        try {
            String imei = tm.getDeviceId();
            // Counts as an emulator when the reported IMEI is fifteen zeros or Build.MODEL is
            // "sdk" or "google_sdk"; false if the IMEI call throws.
            return (imei != null && imei.equals("000000000000000")
                    || (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取文件中的String
     */
    private static String readStringFromFile(String path) {
        // Returns only the first line, or null when the file is missing or unreadable; both
        // readers are closed and any close error is ignored.
        String result = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(path);
            bufferedReader = new BufferedReader(fileReader, 1024);
            result = bufferedReader.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null)
                try {
                    fileReader.close();
                } catch (Throwable e) {
                }
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (Throwable e) {
                }
        }
        return result;
    }


    /**
     * 获得baseband
     */
    public String getBaseBand() {
        // Reads the system property gsm.version.baseband through reflection on
        // SystemProperties.get(String); "unknown" remains when the reflective call fails.
        String baseband = "unknown";
        try {
            Class<?> baseBandICSClass = Class.forName("android.os.SystemProperties");
            Method method = baseBandICSClass.getDeclaredMethod("get", new Class[]{String.class});
            baseband = (String) method.invoke(null, new Object[]{new String(
                    "gsm" + ".version.baseband")});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseband;
    }

    public boolean isReported(Context context) {
        // Shares the "datafun" preferences file and "device_reported" key with setReported; false
        // until setReported has run once.
        SharedPreferences prefs = context.getSharedPreferences("datafun", Context.MODE_PRIVATE);
        return prefs.getBoolean("device_reported", false);
    }

    public void setReported(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("datafun", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk later, so isReported
        // sees the flag immediately.
        prefs.edit().putBoolean("device_reported", true).apply();
    }
}
