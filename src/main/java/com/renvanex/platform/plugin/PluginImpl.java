/*
 * Base for plugins that handle named function calls and can return a string result, carrying the
 * PluginInfo that PluginManager sets before init.
 */
package com.renvanex.platform.plugin;

/**
 * 有能力处理函数调用的插件
 * @see FeaturePlugin
 */
public abstract class PluginImpl implements ExtendPlugin {
	
    protected PluginInfo pluginInfo;

    public void setPluginInfo(PluginInfo info) {
        this.pluginInfo = info;
    }

    public abstract String callFunctionWithResult(String functionName,
            String... args);

}
