/*
 * Union-package user wrapper with no members beyond the platform UserWrapper.
 */
package com.renvanex.union;

public class UserWrapper extends com.renvanex.platform.UserWrapper {

	
	
}
