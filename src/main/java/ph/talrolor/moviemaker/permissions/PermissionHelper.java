/*
 * Runs a permission check in up to three steps: a synchronous self-check, an explanation dialog,
 * then a system request through the activity's result registry. Each path ends in onGranted or
 * onDenied on the given callback. The same message is reused for both dialogs, and only the title
 * changes between them.
 */
package ph.talrolor.moviemaker.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Map;

/**
 * Checks runtime permissions: grants at once when all are held; otherwise shows the message under
 * the info title, asks for the missing ones, and shows it again under the warning title when some
 * stay denied.
 */
public class PermissionHelper {

    /**
     * The context must be a ComponentActivity whenever a permission is missing, because the OK
     * button casts it to request the rest.
     */
    public static void check(Context context, String[] permissions, String message,
                             PermissionDialogBuilder builder, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        // The dialog cannot be cancelled by Back or by an outside touch, so the user must choose
        // OK (which requests the permissions) or cancel (which reports the missing list as
        // denied).
        new AlertDialog.Builder(context).setTitle(builder.infoTitle).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> request((ComponentActivity) context, missing, message, builder, callback))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onDenied(context, missing))
                .show();
    }

    private static void request(ComponentActivity activity, ArrayList<String> missing, String message,
                                PermissionDialogBuilder builder, PermissionCallback callback) {
        // The launcher is held in a one-element list because the result lambda must reach the
        // launcher returned by this same register call, which a local variable could not yet hold.
        ArrayList<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
        // Registering through the registry with a key, rather than with a lifecycle owner, allows
        // registration at any time but requires a manual unregister, which the callback does first
        // so the key can be used again.
        launcher.add(activity.getActivityResultRegistry().register("permissions",
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher.get(0).unregister();
                    ArrayList<String> denied = new ArrayList<>();
                    for (String permission : missing) {
                        // A permission absent from the result map, or mapped to false, counts as
                        // denied.
                        if (!Boolean.TRUE.equals(result.get(permission))) {
                            denied.add(permission);
                        }
                    }
                    if (denied.isEmpty()) {
                        callback.onGranted();
                        return;
                    }
                    new AlertDialog.Builder(activity).setTitle(builder.warningTitle).setMessage(message).setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onDenied(activity, denied))
                            .show();
                }));
        launcher.get(0).launch(missing.toArray(new String[0]));
    }

    /**
     * Holds the two dialog titles; a title left unset stays null.
     */
    public static class PermissionDialogBuilder {
        String infoTitle;
        String warningTitle;

        public PermissionDialogBuilder setInfoTitle(String infoTitle) {
            this.infoTitle = infoTitle;
            return this;
        }

        public PermissionDialogBuilder setWarningTitle(String warningTitle) {
            this.warningTitle = warningTitle;
            return this;
        }
    }
}
