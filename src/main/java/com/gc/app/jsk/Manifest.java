/*
 * Holds the app's custom permission name as a string constant.
 */
package com.gc.app.jsk;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.gc.app.jsk.permission.JPUSH_MESSAGE";
    }
}
