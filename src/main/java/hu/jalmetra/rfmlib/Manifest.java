/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package hu.jalmetra.rfmlib;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="hu.jalmetra.rfmlib.permission.C2D_MESSAGE";
    }
}
