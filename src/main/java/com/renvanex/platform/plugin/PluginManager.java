/*
 * Finds plugin classes by scanning the app's class list, creates one instance of each, keeps them
 * in a static map keyed by class name, and then keeps only those that are open. init loads the
 * plugins once and requests the status of every plugin that is not a FeaturePlugin through
 * RequestPluginsStatusAction. checkPluginStatus then runs init on each open plugin, after giving
 * PluginImpl subclasses their PluginInfo, and removes closed ones from the map. The inited and
 * initing flags stop init from running twice and block the lifecycle and function dispatchers
 * until loading has happened. After that, the dispatchers pass each call to every plugin still in
 * the map.
 */
package com.renvanex.platform.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.platform.action.ActionObserver;
import com.renvanex.platform.action.RequestPluginsStatusAction;
import com.renvanex.platform.util.Logger;

import dalvik.system.DexFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PluginManager {

    private static final String TAG = "PluginManager";

    /**
     * Filled by loadAllPlugins and shrunk by checkPluginStatus, so after a status check it holds
     * only open plugins; every dispatcher iterates it.
     */
    private static HashMap<String, IPlugin> plugins = new HashMap<String, IPlugin>();

    /**
     * inited is set once loading has been attempted; initing stays true while a status request
     * from init is outstanding.
     */
    private static boolean inited = false;
    private static boolean initing = false;

    /**
     * 初始化插件系统
     */
    public static void init(Context context) {
        // A second init while the status request is still pending is ignored.
        if (initing) {
            Log.w(TAG, "call init more than once");
            return;
        }

        // On later calls the classes are not scanned again; stored statuses are applied again,
        // which can remove more plugins and runs init again on those still open.
        if (inited) {
            checkPluginStatus(context); // check again !
            return;
        }

        // A load failure is only printed; init goes on with whatever plugins were put in the map
        // before it.
        try {
            loadAllPlugins(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here on the dispatchers are active, and a second init returns early until initing
        // is cleared.
        initing = inited = true;

        // With no plugins found there is nothing to request, so init ends here and releases the
        // guard.
        if (!plugins.isEmpty()) {
            updatePluginsStatus(context);
        } else {
            initing = false;
        }
    }

    /**
     * Open plugins get their PluginInfo if they extend PluginImpl and are then initialized; closed
     * ones are collected for removal.
     */
    public static void checkPluginStatus(final Context context) {
        List<String> closedKeys = new ArrayList<String>();
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IPlugin> entry = iterator.next();
            String key = entry.getKey();

            // check plugin status
            if (isPluginOpen(context, key, entry.getValue())) {
                Logger.i(TAG, "call plugin init " + key);

                IPlugin plugin = entry.getValue();
                // Other IPlugin implementations are initialized without PluginInfo.
                if (plugin instanceof PluginImpl) {
                    PluginInfo info = getPluginInfo(context, key);
                    ((PluginImpl) plugin).setPluginInfo(info);
                }

                // If init throws, the exception is printed and the plugin stays in the map, so it
                // still receives lifecycle and function calls.
                try {
                    plugin.init(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            Logger.i(TAG, "plugin is closed " + key);
            closedKeys.add(key);
        }

        // Removal waits until iteration ends, because removing from the HashMap inside the entry
        // loop would throw ConcurrentModificationException.
        for (String key : closedKeys) {
            plugins.remove(key);
        }
    }

    /**
     * Scans every class in the app's own code path; only names under the com.renvanex prefix are
     * loaded and tested.
     */
    private static void loadAllPlugins(Context context) throws Exception {
        // Lists every class name in the APK at the package code path.
        DexFile dexFile = new DexFile(context.getPackageCodePath());
        Enumeration<String> entries = dexFile.entries();
        while (entries.hasMoreElements()) {

            String clsName = entries.nextElement();
            if (TextUtils.isEmpty(clsName) || !clsName.startsWith("com.renvanex")) {
                continue;
            }

            Class<?> cls;
            try {
                // Classes that cannot be found are printed and skipped.
                cls = Class.forName(clsName);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            if (isValidatePlugin(cls)) {
                // Requires a public no-argument constructor; if creating the instance throws, the
                // exception leaves this method, the scan ends, and init keeps the plugins already
                // loaded.
                IPlugin plugin = (IPlugin) cls.newInstance();
                plugins.put(clsName, plugin);
                Logger.i(TAG, "load plugin success " + clsName);
            }
        }
        dexFile.close();
    }

    /**
     * Any class that can be assigned to IPlugin passes, apart from the four base types named here,
     * so plugin classes need no registration.
     */
    private static boolean isValidatePlugin(Class<?> cls) {
        return IPlugin.class.isAssignableFrom(cls)
                && !IPlugin.class.equals(cls)
                && !ExtendPlugin.class.equals(cls)
                && !PluginImpl.class.equals(cls)
                && !FeaturePlugin.class.equals(cls);
    }

    /**
     * Only class names of plugins that are not FeaturePlugins are sent, because FeaturePlugins are
     * always treated as open.
     */
    private static void updatePluginsStatus(final Context context) {
        JSONArray plgArray = new JSONArray();
        Iterator<String> iterator = plugins.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (plugins.get(key) instanceof FeaturePlugin) {
                continue;
            }
            plgArray.put(key);
        }

        if (plgArray.length() > 0) {
            // get plugin status
            final boolean isGetted = RequestPluginsStatusAction
                    .isGetted(context);
            if (isGetted) {
                checkPluginStatus(context);
            }
            RequestPluginsStatusAction action = new RequestPluginsStatusAction(
                    context);
            action.putReqData(plgArray);
            action.addObserver(new ActionObserver(action) {
                @Override
                public void onSuccess(Object message) {
                    // Without a stored status, plugins start only after the first reply; on
                    // failure only the FeaturePlugins start.
                    if (!isGetted) {
                        checkPluginStatus(context);
                    }
                    // Clearing initing lets a later init reach the checkPluginStatus path.
                    initing = false;
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    if (!isGetted) {
                        checkPluginStatus(context);
                    }
                    initing = false;
                }
            });
            action.actionStart();
        } else {
            // Only FeaturePlugins were loaded, so no request is made and they are initialized
            // right away.
            checkPluginStatus(context);
            initing = false;
        }
    }

    /**
     * FeaturePlugins skip the status lookup; every other plugin is decided by
     * RequestPluginsStatusAction.isOpen for its class name.
     */
    private static boolean isPluginOpen(Context context, String plgName,
            IPlugin plugin) {
        return (plugin instanceof FeaturePlugin)
                ? true
                : RequestPluginsStatusAction.isOpen(context, plgName);
    }

    private static PluginInfo getPluginInfo(Context context, String plgName) {
        return RequestPluginsStatusAction.getPluginInfo(context, plgName);
    }

    /**
     * This dispatcher and the ones through onNewIntent do nothing before init and catch each
     * plugin's exception, so one failing plugin does not stop the rest.
     */
    public static void onStart() {
        if (inited) {
            for (IPlugin plugin : plugins.values()) {
                try {
                    plugin.onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void onPause() {
        if (inited) {
            for (IPlugin plugin : plugins.values()) {
                try {
                    plugin.onPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void onResume() {
        if (inited) {
            for (IPlugin plugin : plugins.values()) {
                try {
                    plugin.onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void onStop() {
        if (inited) {
            for (IPlugin plugin : plugins.values()) {
                try {
                    plugin.onStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void onRelease() {
        if (inited) {
            for (IPlugin plugin : plugins.values()) {
                try {
                    plugin.onRelease();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void onNewIntent(Intent intent) {
        if (inited) {
            for (IPlugin plugin : plugins.values()) {
                try {
                    plugin.onNewIntent(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 完成登录验证后调用
     */
    public static void onLogined() {
        if (inited) {
            for (IPlugin plugin : plugins.values()) {
                plugin.onLogined();
            }
        }
    }
    
    /**
     * Returns true at the first ExtendPlugin that claims the name; returns false before init or
     * when none claims it.
     */
    public static boolean isSupportFunction(String functionName) {
        if (!inited) {
            return false;
        }
        for (IPlugin plugin : plugins.values()) {
            if (!(plugin instanceof ExtendPlugin)) {
                continue;
            }
            if (((ExtendPlugin) plugin).isSupportFunction(functionName)) {
                Logger.i(TAG, String.format("%s is support function %s",
                        plugin.getClass().getName(), functionName));
                return true;
            }
        }
        return false;
    }

    /**
     * Broadcasts to every ExtendPlugin without asking isSupportFunction first, so each plugin must
     * ignore names it does not handle.
     */
    public static void callFunction(String functionName) {
        if (!inited) {
            return;
        }
        for (IPlugin plugin : plugins.values()) {
            if (!(plugin instanceof ExtendPlugin)) {
                continue;
            }
            Logger.i(TAG, String.format("%s call function %s", plugin
                    .getClass().getName(), functionName));
            try {
                ((ExtendPlugin) plugin).callFunction(functionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The log line joins args with TextUtils.join outside the try, so args must not be null.
     */
    public static void callFunction(String functionName, String[] args) {
        if (!inited) {
            return;
        }
        for (IPlugin plugin : plugins.values()) {
            if (!(plugin instanceof ExtendPlugin)) {
                continue;
            }
            Logger.i(TAG, String.format("%s call function %s (%s)", plugin
                    .getClass().getName(), functionName, TextUtils.join(",",
                    args)));
            try {
                ((ExtendPlugin) plugin).callFunction(functionName, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first non-empty result from a PluginImpl. Null and "" both count as no answer,
     * and a plugin that throws is skipped. For example, if one plugin returns null and the next
     * returns "ok", the call yields "ok".
     */
    public static String callFunctionWithResult(String functionName,
            String... args) {
        if (!inited) {
            return null;
        }
        // HashMap iteration order is not specified, so when several plugins answer, the order in
        // which they were loaded does not decide which result is returned.
        for (IPlugin plugin : plugins.values()) {
            if (!(plugin instanceof PluginImpl)) {
                continue;
            }

            Logger.i(TAG,
                    String.format("%s call function with result %s (%s)",
                            plugin.getClass().getName(), functionName,
                            TextUtils.join(",", args)));

            String result = "";
            try {
                result = ((PluginImpl) plugin).callFunctionWithResult(
                        functionName, args);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // Returned when no plugin gave a non-empty result.
        return null;
    }

}
