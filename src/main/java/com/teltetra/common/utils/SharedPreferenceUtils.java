/*
 * Reads and writes single string values in a named private SharedPreferences file through one
 * shared instance that keeps no state of its own.
 */
package com.teltetra.common.utils;

import android.content.Context;

/**
 * SharedPreferences工具类，fileName为SharedPreferences文件名
 */
public class SharedPreferenceUtils {

    private static SharedPreferenceUtils instance = new SharedPreferenceUtils();

    private SharedPreferenceUtils() {
    }

    public static SharedPreferenceUtils getInstance() {
        return instance;
    }

    /**
     * 不存在时返回""
     */
    public String getString(Context context, String fileName, String key) {
        // A missing key yields an empty string, so a stored empty value looks the same as an
        // absent one.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public void put(Context context, String fileName, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so the caller is not
        // blocked.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
