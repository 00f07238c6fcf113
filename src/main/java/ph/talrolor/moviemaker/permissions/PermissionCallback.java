/*
 * Receives the outcome of a PermissionHelper check: either all granted, or the permissions still
 * missing.
 */
package ph.talrolor.moviemaker.permissions;

import android.content.Context;

import java.util.ArrayList;

public interface PermissionCallback {
    void onGranted();

    void onDenied(Context context, ArrayList<String> deniedPermissions);
}
