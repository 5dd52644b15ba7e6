package com.renvanex.ymnsdk.feature.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记插件中可以被游戏通过 callFunction(name, args) 调用的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface YFunction {

	/**
	 * Compared by exact, case-sensitive equality. RUNTIME retention lets findFunction see it
	 * through reflection.
	 */
	String name();
}
