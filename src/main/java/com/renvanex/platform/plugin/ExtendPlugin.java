package com.renvanex.platform.plugin;

/**
 * A plugin that answers function calls by name.
 */
public interface ExtendPlugin extends IPlugin {

	boolean isSupportFunction(String function);

	void callFunction(String function);

	void callFunction(String function, String[] params);
}
