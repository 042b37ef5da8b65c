/*
 * Makes a thumbnail in two passes: a bounds-only decode reads the file's size, then a subsampled
 * decode is center-cropped to the requested size.
 */
package com.teltetra.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * 按比例缩小解码图片文件，再裁剪为width x height；无法解码时返回null
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // No size means the file is missing or is not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The sample keeps both sides at least as large as the wanted size before the crop.
        int sample = Math.min(options.outWidth / width, options.outHeight / height);
        options.inJustDecodeBounds = false;
        // A file smaller than the target gives sample 0, so 1 is used instead; a width or height
        // of 0 throws ArithmeticException above. Example: a 1000x800 file for 200x200 gives min(5,
        // 4) = 4.
        options.inSampleSize = Math.max(sample, 1);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Scales and center-crops, recycling the intermediate decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
