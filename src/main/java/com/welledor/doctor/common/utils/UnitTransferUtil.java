/*
 * Converts dp to pixels using the display density and rounds to the nearest pixel; for example,
 * 3dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.welledor.doctor.common.utils;

import android.content.Context;

/**
 * 单位转换
 */
public class UnitTransferUtil {

    /** dp 转 px */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
