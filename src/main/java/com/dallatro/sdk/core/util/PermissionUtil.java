package com.dallatro.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

    /**
     * True only when every one of the permissions is granted; false for a null context.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null permissions array also gives false.
        if (context == null || permissions == null) {
            return false;
        }
        // An empty permission list skips the loop and returns true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
