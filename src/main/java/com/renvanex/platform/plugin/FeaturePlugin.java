package com.renvanex.platform.plugin;

/**
 * 能处理某一特殊功能的插件（例如：实名认证）
 * 这类插件不用服务器控制开关
 * @see PluginImpl
 */
abstract public class FeaturePlugin extends PluginImpl {
}
