/*
 * Holds one custom permission name as a constant in a nested permission class.
 */
package com.bf.sgscq;

public final class Manifest {
    public static final class permission {
        public static final String sgscq="getui.permission.GetuiService.com.bf.sgscq";
    }
}
