/*
 * Loads hot-fix and platform executor jars at startup, asks a server for a newer platform patch,
 * and creates executor objects from the loaded classes. hotFix first reads platformName and
 * platformVersion from the bundled ymndata asset, then loads the local "hotfix" jar and the jar
 * named after platformName through ExecutorLoader, then sends a RequestHotFixAction carrying the
 * loaded patch version. When the reply names a patch file that is not on disk, it is downloaded to
 * its save path. The find methods instantiate classes by name through ExecutorLoader, so they
 * depend on the loading done by hotFix.
 */
package com.renvanex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.renvanex.platform.action.ActionObserver;
import com.renvanex.platform.action.RequestHotFixAction;
import com.renvanex.platform.executor.ExecutorInfo;
import com.renvanex.platform.executor.ExecutorInfoManager;
import com.renvanex.platform.executor.ExecutorLoader;
import com.renvanex.platform.util.DownloadFile;
import com.renvanex.platform.util.DownloadListener;
import com.renvanex.platform.util.DownloadTask;
import com.renvanex.ymnsdk.util.ResourceUtil;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

import org.json.JSONObject;

public class YmnFeatures {
    private static final String PLATFORM_EXECUTOR = "com.renvanex.platform.executor.PlatformExecutor";
    private static final String USER_EXECUTOR = "com.renvanex.platform.executor.UserExecutor";
    private static final String PAYMENT_EXECUTOR = "com.renvanex.platform.executor.PaymentExecutor";
    private static final String TAG = "YmnFeatures";

    /**
     * Returns a constant true, so hotFix always runs the patch load and update steps.
     */
    public static boolean isLazyLoad() {
        return true;
    }

    /**
     * Read from the ymndata asset and left null when the asset is absent or lacks the keys; they
     * are then passed as they are to the executor lookup and the update request.
     */
    private static String platformName;
    private static String platformVersion;

    /**
     * A failure reading ymndata is only printed, so the patch steps still run, possibly with a
     * null platformName. Loading comes before the update request so that platformExecutorInfo
     * holds the current patch version when the request is built.
     */
    public static void hotFix(Context context) {
        try {
            loadYmnData(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isLazyLoad()) {
            loadPlatformExecutorPatch(context);
            updatePlatformExecutorPatch(context);
        }
    }

    /**
     * Parses the asset as a UTF-8 properties file; when the asset is missing the two fields keep
     * their earlier values.
     */
    private static void loadYmnData(Context context) throws Exception {
        if (ResourceUtil.assetFileExist(context, "ymndata")) {
            AssetManager am = context.getAssets();
            Properties ymnData = new Properties(); //属性集合对象
            try (InputStreamReader reader = new InputStreamReader(am.open("ymndata"), "utf-8")) {
                ymnData.load(reader); // 将属性文件流装载到Properties对象中
            }
            platformName = ymnData.getProperty("platformName");
            platformVersion = ymnData.getProperty("platformVersion");
        }
    }

    /**
     * Set by loadExecutorDex to the local jar info for platformName, or to null when there is
     * none; updatePlatformExecutorPatch reads its version.
     */
    private static ExecutorInfo platformExecutorInfo;

    private static void loadPlatformExecutorPatch(Context context) {
        Log.i(TAG, "begin load executor dex");
        // The shared hotfix jar is loaded before the platform-specific jar.
        loadHotFixDex(context);
        loadExecutorDex(context);
        Log.i(TAG, "end load executor dex");
    }

    /**
     * Looks up a local "hotfix" jar, records it in the executor history and loads it; returns null
     * when none is found.
     */
    private static ExecutorInfo loadHotFixDex(Context context) {
        ExecutorInfo info = ExecutorInfoManager.getLocalExecutorInfo(context, "hotfix", ".jar");
        if (info != null) {
            ExecutorInfoManager.setExecutorHistory(context, info);
            ExecutorLoader.hotFix(context, info);
        }
        return info;
    }

    private static void loadExecutorDex(Context context) {
        platformExecutorInfo = ExecutorInfoManager.getLocalExecutorInfo(context, platformName, ".jar");
        if (platformExecutorInfo != null) {
            ExecutorLoader.hotFix(context, platformExecutorInfo);
        } else {
            Log.w(TAG, "didn't exists executor patch " + platformName);
        }
    }

    private static void updatePlatformExecutorPatch(final Context context) {
        // -1 tells the server that no platform patch is loaded; otherwise the loaded version is
        // sent, e.g. version 3 goes out as patVer=3.
        long curPatchVer = -1;
        if (platformExecutorInfo != null)
            curPatchVer = platformExecutorInfo.version;
        RequestHotFixAction action = new RequestHotFixAction(context);
        action.putReqData(platformName, platformVersion, curPatchVer);
        ActionObserver observer = new ActionObserver(action) {
            @Override
            public void onSuccess(Object message) {
                // message is action.data, the "data" object that RequestHotFixAction took from the
                // reply.
                JSONObject data = (JSONObject) message;
                ExecutorInfo info = new ExecutorInfo();
                info.name = platformName;
                info.nativer = platformVersion;
                info.version = data.optLong("patVer");
                // Joins name and patch version, e.g. name "abc" with patVer 5 gives "abc_5.jar" (a
                // missing patVer gives 0), so each version gets its own file and an existing file
                // means that version is already on disk.
                info.fileName = info.name + "_" + info.version + ".jar";
                info.updateUrl = data.optString("patUrl");
                info.savePath = ExecutorInfoManager.getExecutorFile(context, info.name, info.fileName);
                // The history is written before the file exists, so it names the new version even
                // while the download is pending or if it fails.
                ExecutorInfoManager.setExecutorHistory(context, info);
                Log.d(TAG, platformExecutorInfo + " -> " + info);

                if (!info.fileExists()) {
                    downloadPlatformExecutorPatch(context, info);
                } else {
                    Log.d(TAG, "local patch is newest");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.i(TAG, "request hot fix fail " + code + " | " + msg);
            }
        };
        action.addObserver(observer);
        action.actionStart();
    }

    /**
     * Streams info.updateUrl into info.savePath through DownloadTask; the listener only logs, so
     * nothing here loads the new jar once it completes.
     */
    private static void downloadPlatformExecutorPatch(final Context context, ExecutorInfo info) {
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.filePath = info.savePath;
        downloadFile.url = info.updateUrl;

        DownloadTask task = new DownloadTask(context, new DownloadListener() {
            @Override
            public void onBegin(DownloadFile fileInfo) {
                Log.d(TAG, "start download platform executor patch");
            }

            @Override
            public void onUpdate(DownloadFile fileInfo) {
                Log.v(TAG, "downloading platform executor patch... " + fileInfo.downedSize);
            }

            @Override
            public void onError(int code, DownloadFile fileInfo) {
                Log.v(TAG, "download platform executor patch error " + code);
            }

            @Override
            public void onComplete(DownloadFile fileInfo) {
                Log.i(TAG, "download platform executor patch success");
            }
        });
        task.start(downloadFile);
    }

    public static PlatformSdk findPlatformExecutor() {
        return findInstance(PLATFORM_EXECUTOR);
    }

    public static UserInterface findUserExecutor() {
        return findInstance(USER_EXECUTOR);
    }

    public static PaymentInterface findPaymentExecutor() {
        return findInstance(PAYMENT_EXECUTOR);
    }

    /**
     * Finds the class through ExecutorLoader and calls its no-argument constructor; any failure,
     * such as a class that is absent or not yet loaded, is printed and null is returned. The cast
     * is unchecked, so a class of the wrong type fails only where the caller uses the result.
     */
    private static <T> T findInstance(String className) {
        Object o = null;
        try {
            Class cls = ExecutorLoader.findClass(className);
            o = cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (T) o;
    }

    /**
     * Calls the static hook(Activity) of Grouper by reflection when that class is present; any
     * exception, including its absence, is logged as group support not being needed.
     */
    public static void hookGrouper(Activity activity) {
        try {
            Class grouper = Class.forName("com.renvanex.platform.Grouper");
            Log.w(TAG, "need support group");

            Method hookMethod = grouper.getDeclaredMethod("hook", Activity.class);
            hookMethod.setAccessible(true);
            hookMethod.invoke(null, activity);
        } catch (Exception e) {
            Log.i(TAG, "didn't need support group");
        }
    }
}
