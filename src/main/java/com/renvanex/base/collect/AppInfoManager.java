package com.renvanex.base.collect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.base.BaseSdk;
import com.renvanex.base.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoManager
{
  /**
   * The entries changed since the last report; each report starts them afresh.
   */
  private static JSONObject updates = new JSONObject();
  private static boolean hasChanges = false;

  // accepts either a JSON object or a JSON array of objects and flattens their entries into one map
  public static Map<Object, Object> parseToMap(String str)
  {
    // Never returns null; empty or unparsable input yields an empty map.
    HashMap map = new HashMap();
    if (TextUtils.isEmpty(str))
    {
      Log.i("AppInfoManager", "str is null");
      return map;
    }
    try
    {
      JSONObject json = new JSONObject(str);
      Iterator<String> keys = json.keys();
      while (keys.hasNext())
      {
        String key = keys.next();
        map.put(key, json.get(key));
      }
    }
    catch (Exception e)
    {
      Log.i("AppInfoManager", "str is not JSONObject");
      try
      {
        JSONArray array = new JSONArray(str);
        // A key repeated in later array items overwrites the earlier value.
        for (int i = 0; i < array.length(); i++)
        {
          Log.i("AppInfoManager", new StringBuilder().append("array.getString(").append(i).append(")=").append(array.getString(i)).toString());
          JSONObject item = new JSONObject(array.getString(i));
          Iterator<String> itemKeys = item.keys();
          while (itemKeys.hasNext())
          {
            String itemKey = itemKeys.next();
            map.put(itemKey, item.get(itemKey));
          }
        }
      }
      catch (JSONException jsonException)
      {
        Log.i("AppInfoManager", "str is not JSONArray");
        jsonException.printStackTrace();
      }
    }
    return map;
  }

  /**
   * The whole JSON text is sent as one value under key "a".
   */
  public static Map<String, Object> wrapJsonMap(JSONObject json)
  {
    HashMap map = new HashMap();
    if (json != null)
      map.put("a", json.toString());
    else
      Log.e("AppInfoManager", "json is null");
    return map;
  }

  private static JSONObject toJson(Map<Object, Object> map)
  {
    JSONObject json = new JSONObject();
    Iterator keys = map.keySet().iterator();
    while (true)
    {
      if (!keys.hasNext())
        return json;
      Object key = keys.next();
      try
      {
        json.put((String)key, map.get(key));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }

  // reports the full app list the first time, afterwards only the entries that changed
  public static void reportAppList(Context context)
  {
    // Keys are package names, values are app labels, so a renamed label counts as a change.
    JSONObject appList = buildAppListJson(context);
    String cached = ResourceUtils.getCachedString(context, "applist_info");
    if (TextUtils.isEmpty(cached))
    {
      ResourceUtils.saveCachedString(context, "applist_info", appList.toString());
      BaseSdk.onEvent(context, "4015", "4015", wrapJsonMap(appList));
    }
    else
    {
      updates = new JSONObject();
      hasChanges = false;
      // Both sides go through parseToMap so values compare as the same JSON types.
      mergeAndSave(context, parseToMap(cached), parseToMap(appList.toString()));
      // True only when this call found a change.
      if (true == hasChanges)
        BaseSdk.onEvent(context, "4015", "4015", wrapJsonMap(updates));
    }
  }

  private static JSONObject buildAppListJson(Context context)
  {
    JSONObject json = new JSONObject();
    ArrayList<AppInfo> apps = getInstalledApps(context);
    for (int i = 0; ; i++)
    {
      if (i >= apps.size())
        return json;
      try
      {
        json.put(apps.get(i).packageName, apps.get(i).appName);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private static ArrayList<AppInfo> getInstalledApps(Context context)
  {
    ArrayList apps = new ArrayList();
    List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
    for (int i = 0; ; i++)
    {
      if (i >= installedPackages.size())
        return apps;
      PackageInfo packageInfo = installedPackages.get(i);
      AppInfo appInfo = new AppInfo();
      // Loading labels queries the package manager for each package, which can be slow for long
      // lists.
      appInfo.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
      appInfo.packageName = packageInfo.packageName;
      appInfo.versionName = packageInfo.versionName;
      appInfo.versionCode = packageInfo.versionCode;
      apps.add(appInfo);
    }
  }

  public static void mergeAndSave(Context context, Map<Object, Object> saved, Map<Object, Object> current)
  {
    // Removed apps are not detected; only new or relabelled packages are recorded.
    Iterator keys = current.keySet().iterator();
    while (true)
    {
      if (!keys.hasNext())
      {
        ResourceUtils.saveCachedString(context, "applist_info", toJson(saved).toString());
        return;
      }
      Object key = keys.next();
      // saved.get(key) is non-null here because parseToMap only holds values read from JSON.
      if ((!saved.containsKey(key)) || (!saved.get(key).equals(current.get(key))))
      {
        try
        {
          updates.put((String)key, current.get(key));
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        saved.put(key, current.get(key));
        hasChanges = true;
      }
    }
  }
}
