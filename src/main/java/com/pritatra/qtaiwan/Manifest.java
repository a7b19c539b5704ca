/*
 * Declares two permission name strings as constants inside a nested permission class.
 */
package com.pritatra.qtaiwan;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.pritatra.qtaiwan.permission.C2D_MESSAGE";
    }
}
