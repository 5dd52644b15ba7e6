/*
 * Union listener type that declares nothing beyond the PlatformSdkListener it extends.
 */
package com.renvanex.union;

import com.renvanex.platform.PlatformSdkListener;

public interface UnionSdkListener extends PlatformSdkListener {

}
