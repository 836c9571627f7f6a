package com.dormenix.wifi_camera;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels, rounded half away from zero, so negative offsets convert as positive ones do.
     */
    public static int dip2px(Context context, float dp) {
        return Math.round(Math.abs(dp) * context.getResources().getDisplayMetrics().density) * (dp < 0 ? -1 : 1);
    }
}
