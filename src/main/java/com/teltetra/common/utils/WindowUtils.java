/*
 * Converts dp to px by screen density, rounding half up: 10 dp at density 1.5 gives 15 px, 3 dp
 * gives 5.
 */
package com.teltetra.common.utils;

import android.content.Context;

/**
 * 屏幕工具类
 */
public class WindowUtils {

    /**
     * dp转为px，按屏幕密度四舍五入
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
