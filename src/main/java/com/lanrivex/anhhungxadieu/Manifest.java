/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.lanrivex.anhhungxadieu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanrivex.anhhungxadieu.permission.C2D_MESSAGE";
    }
}
