/*
 * Declares the permission-name constants this package refers to.
 */
package com.garvaza.yihao;

public final class Manifest {
    public static final class permission {
        public static final String HARDWARE_TEST="android.permission.HARDWARE_TEST";
    }
}
