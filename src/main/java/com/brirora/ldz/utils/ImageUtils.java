/*
 * Re-encodes an image file as JPEG at the given quality.
 */
package com.brirora.ldz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * 图片压缩.
 */
public class ImageUtils {

    /** 读 srcPath, 以 quality 压成 jpg 写到 dstPath (可以是同一个文件); 失败返回 false. */
    public static boolean compressImage(String srcPath, String dstPath, int quality) {
        // decodeFile returns null for an unreadable image, which returns false before the output
        // file is opened.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(dstPath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path after a successful decode, including a failed write.
            bitmap.recycle();
        }
    }
}
