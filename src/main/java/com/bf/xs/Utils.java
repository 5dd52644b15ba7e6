/*
 * Declares an empty class with no members.
 */
package com.bf.xs;

public class Utils {
}
