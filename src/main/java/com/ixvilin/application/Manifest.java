/*
 * Holds two permission name strings as constants in a nested permission class.
 */
package com.ixvilin.application;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=".permission.C2D_MESSAGE";
        public static final String IXVILIN_SERVICE="com.ixvilin.application.IXVILIN_SERVICE";
    }
}
