/*
 * Checks each permission against the context, collects the ones not granted and requests only that
 * subset under the caller's request code, so the answer arrives later through the activity's
 * permission callback.
 */
package com.solvemex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 检查权限，缺少的向 Activity（context）申请；全部已授予时返回 true
     */
    public static boolean checkPermissionFirst(Context context, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Reached only when something is missing, and then the context must be an Activity or this
        // cast throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
