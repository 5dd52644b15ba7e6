package com.renvanex.union;

import com.renvanex.platform.PlatformSdk;

/**
 * 平台SDK的基本功能接口
 */
public abstract class UnionSdk extends PlatformSdk {

}
