/*
 * Returns the external storage root path ending in a separator, so a file name can be appended to
 * it directly.
 */
package com.teltetra.common.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 外部存储根目录，以分隔符结尾
     */
    public static String getSDPATH() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }
}
