/*
 * Exposes one permission name constant, scoped under the app's own package.
 */
package au.com.veltelor.android.babygames.bubblepop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "au.com.veltelor.android.babygames.bubblepop.permission.C2D_MESSAGE";
    }
}
