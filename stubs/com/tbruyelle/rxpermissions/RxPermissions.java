// Replacement for RxPermissions: checks and requests runtime permissions straight through the
// platform's Context, PackageManager and Activity calls.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private static RxPermissions instance = null;
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    /**
     * Keeps one instance per context; a new context (for example a recreated activity) replaces it.
     */
    public static synchronized RxPermissions getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new RxPermissions(context);
        }
        return instance;
    }

    public boolean isGranted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRevoked(String permission) {
        return context.getPackageManager().isPermissionRevokedByPolicy(permission, context.getPackageName());
    }

    /**
     * Asks the user through the activity's permission dialog; the answer arrives in that activity's
     * onRequestPermissionsResult. With a context that is not an activity nothing can be asked.
     */
    public void request(String... permissions) {
        // Unlike the library, no Observable reports the answer back to the caller.
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(permissions, REQUEST_CODE);
        }
    }
}
