/*
 * Reports whether a runtime permission is granted, using RxPermissions bound to the main activity.
 * A revoked permission returns false without prompting, while a permission that is not yet granted
 * starts a request and also returns false, so callers must check again later.
 */
package com.rallalia.baloot.utils;

import com.rallalia.baloot.MainActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

public class CheckPermissionUtil {


    public static boolean CheckPersission(final String permission) {
        if (RxPermissions.getInstance(MainActivity.getInstance()).isRevoked(permission)) {
            return false;
        } else {
            if (!RxPermissions.getInstance(MainActivity.getInstance()).isGranted(permission)) {
                RxPermissions.getInstance(MainActivity.getInstance()).request(permission);
                return false;
            } else {
                return true;
            }
        }
    }
}
