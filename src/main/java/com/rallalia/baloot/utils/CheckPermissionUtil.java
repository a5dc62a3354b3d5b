package com.rallalia.baloot.utils;

import com.rallalia.baloot.MainActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

public class CheckPermissionUtil {


    /**
     * Returns true only if already granted; when not yet decided it fires a request and still
     * returns false, so callers must ask again later.
     */
    public static boolean CheckPersission(final String permissions) {
        if (RxPermissions.getInstance(MainActivity.getInstance()).isRevoked(permissions)) {
            return false;
        } else {
            if (!RxPermissions.getInstance(MainActivity.getInstance()).isGranted(permissions)) {
                RxPermissions.getInstance(MainActivity.getInstance()).request(permissions);
                return false;
            } else {
                return true;
            }
        }
    }
}
