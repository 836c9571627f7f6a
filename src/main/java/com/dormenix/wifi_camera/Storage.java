/*
 * Static helpers for the external storage root, the installed version name, and dp-to-pixel
 * conversion by screen density.
 */
package com.dormenix.wifi_camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * Storage paths, the app's version and dp conversions.
 */
public class Storage {

    /**
     * The primary external storage root, without a trailing slash; never null.
     */
    public static String getNormalSDCardPath() {
        String sPath = "" + Environment.getExternalStorageDirectory();
        while (sPath.endsWith("/") && sPath.length() > 1) sPath = sPath.substring(0, sPath.length() - 1);
        return sPath;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, when the package is not found.
            return "";
        }
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 rounds non-negative values to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5, which becomes 5.
        return (int) (dip2pxF(context, dp) + 0.5f);
    }

    public static float dip2pxF(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
