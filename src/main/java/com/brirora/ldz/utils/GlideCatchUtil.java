/*
 * Empties a directory tree depth-first, deleting subfolders after their contents while keeping the
 * given folder itself.
 */
package com.brirora.ldz.utils;

import java.io.File;

/**
 * 缓存文件清理.
 */
public class GlideCatchUtil {

    /** 删除文件夹里的文件 (文件夹本身保留). */
    public static void deleteFolderFile(String filePath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        // listFiles gives null for missing paths or plain files.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteFolderFile(f.getAbsolutePath());
            }
            f.delete();
        }
    }
}
