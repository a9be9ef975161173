package com.raltarel;

/**
 * Custom permission names carrying the com.raltarel package prefix.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.raltarel.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.raltarel.permission.MAPS_RECEIVE";
    }
}
