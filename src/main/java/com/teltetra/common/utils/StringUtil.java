/*
 * Treats both null and zero-length strings as empty; whitespace counts as content.
 */
package com.teltetra.common.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * null或空字符串时返回true
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }
}
