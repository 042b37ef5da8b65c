/*
 * Formats the current time with the caller's SimpleDateFormat pattern in the default locale; an
 * invalid pattern throws IllegalArgumentException.
 */
package com.teltetra.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class DateUtils {

    /**
     * 按pattern格式化当前时间
     */
    public static String getCurrentTimeString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
