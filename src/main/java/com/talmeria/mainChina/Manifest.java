/*
 * Declares the app's custom push-message permission name as a constant.
 */
package com.talmeria.mainChina;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.talmeria.mainChina.permission.JPUSH_MESSAGE";
    }
}
