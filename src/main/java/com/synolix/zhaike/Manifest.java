/*
 * Declares the custom permission name this package defines, as a string constant.
 */
package com.synolix.zhaike;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.synolix.zhaike.permission.JPUSH_MESSAGE";
    }
}
