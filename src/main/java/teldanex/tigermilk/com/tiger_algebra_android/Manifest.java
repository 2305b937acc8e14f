/*
 * Holds the C2D_MESSAGE permission name, built from this package's name plus a permission suffix.
 */
package teldanex.tigermilk.com.tiger_algebra_android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "teldanex.tigermilk.com.tiger_algebra_android.permission.C2D_MESSAGE";
    }
}
