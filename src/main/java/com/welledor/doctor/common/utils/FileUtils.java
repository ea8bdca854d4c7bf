/*
 * Path checks and deletes that accept null or empty paths.
 */
package com.welledor.doctor.common.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

    /** 文件是否存在 */
    public static boolean checkFile(String path) {
        // A directory at the path returns false.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** 删除文件，不存在也算成功 */
    public static boolean delFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        // Returns false only when the file exists and deleting it fails.
        return !file.exists() || file.delete();
    }
}
