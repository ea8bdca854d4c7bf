/*
 * Converts dp to pixels with the system density, rounding to the nearest pixel: 10.3dp at density
 * 2.0 gives 21.
 */
package com.welledor.doctor.common.utils;

import android.content.res.Resources;

/**
 * 屏幕密度换算（按系统屏幕密度）
 */
public class DensityUtil {

    /** dp 转 px */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
