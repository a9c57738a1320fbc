/*
 * Holds one constant: the app's custom push-receive permission name.
 */
package com.obderex;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.obderex.permission.MIPUSH_RECEIVE";
    }
}
