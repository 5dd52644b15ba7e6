/*
 * Declares an empty class with no fields or methods.
 */
package com.renvanex.cs.net;

public class CRMRequest {
}
