package com.renvanex.base.collect;

/**
 * Only appName and packageName are reported; the version fields are filled but not read here.
 */
public class AppInfo
{
  public String appName;
  public String packageName;
  public String versionName;
  public int versionCode = 0;
}
