/*
 * Turns one plugin's JSON configuration into a name, an integer status and a map of string
 * parameters. PluginManager obtains these objects through RequestPluginsStatusAction and hands
 * them to PluginImpl subclasses before their init. Any parsing error is printed rather than
 * thrown, so a bad config still yields an object with whatever fields were read before the
 * failure.
 */
package com.renvanex.platform.plugin;

import android.text.TextUtils;

import com.renvanex.platform.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 插件信息
 *
 */
public class PluginInfo {

    protected final static String TAG = "PluginInfo";

    private String name;

    private int status;

    private Map<String, String> params;

    public PluginInfo(JSONObject cfg) {
        try {
            this.name = cfg.optString("name");
            this.status = cfg.optInt("status");
            this.params = new HashMap<>();

            // optString returns the value as text, so a nested params object is re-parsed from its
            // string form; empty text, the literal "null" or an empty array "[]" leave the map
            // empty instead of failing.
            String temp_kvs = cfg.optString("params");
            if (TextUtils.isEmpty(temp_kvs) || "null".equals(temp_kvs)
                    || "[]".equals(temp_kvs)) {
                return;
            }

            JSONObject kvs = new JSONObject(temp_kvs);
            Logger.i(TAG, "config params is " + kvs);
            Iterator<String> keys = kvs.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // String.valueOf turns every value into text, so a number 5 is stored as "5" and a
                // JSON null as "null".
                String value = String.valueOf(kvs.opt(key));
                this.params.put(key, value);
            }
        } catch (Exception ex) {
            // Parsing stops at the first error; params keeps only the keys read so far.
            ex.printStackTrace();
        }
    }

    /**
     * 插件是否开启了
     */
    public boolean isOpen() {
        // Only status 1 counts as open; a missing status reads as 0 through optInt and so is
        // closed.
        return this.status == 1;
    }

    public String getName() {
        return this.name;
    }

    public int getStatus() {
        return this.status;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public String getParam(String key) {
        // Returns null for a key that was never configured.
        return this.params != null ? this.params.get(key) : null;
    }
}
