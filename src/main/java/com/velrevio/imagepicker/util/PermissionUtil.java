package com.velrevio.imagepicker.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import com.velrevio.velrevio.engines.VelrevioUtils;

public class PermissionUtil {

    /**
     * Before Marshmallow, permissions are granted at install, so this returns true without
     * checking.
     */
    public static boolean hasPermission(Activity activity, @NonNull String perm) {

        if(VelrevioUtils.isMarshmallowOrLater()) {
            return ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * checks permission and returns true if the permission is granted, false otherwise. and asks for permission
     * if the it is not already granted
     */
    public static boolean checkAndRequestPermissions(@NonNull Activity activity, int requestCode, @NonNull String... permissions){

        boolean allPermissionsGranted = true;

        // Stops at the first missing permission. The request below still asks for every permission
        // passed in, including ones already granted.
        for(String permission : permissions) {

            if(!PermissionUtil.hasPermission(activity, permission)) {

                allPermissionsGranted = false;
                break;
            }
        }

        if(!allPermissionsGranted) {

            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        // False means a request was sent, and the outcome arrives in onRequestPermissionsResult
        // with requestCode. With no permissions passed in, this returns true and sends no request.
        return allPermissionsGranted;

    }
}
