package com.renvanex.ymnsdk.feature.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个ymn插件：entrance 决定插件拿到的是 Activity 还是 Application 的 Context
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface YPlugin {

	/**
	 * The only attribute YmnPlugins.load reads.
	 */
	Entrance entrance();

	/**
	 * Has the single value FORCE; YmnPlugins.load does not read it.
	 */
	Policy strategy();

	enum Entrance {
		ACTIVITY, APPLICATION
	}

	enum Policy {
		FORCE
	}
}
