/*
 * Union-package payment wrapper; it adds nothing to the platform PaymentWrapper it extends.
 */
package com.renvanex.union;

public class PaymentWrapper extends com.renvanex.platform.PaymentWrapper {

	
}
