/*
 * Checks the runtime permissions needed for camera and storage use, asking for any that are
 * missing. Both public checks build a permission list and pass it to check. check returns true
 * only when all are granted; otherwise it requests just the missing ones with code 256 and returns
 * false. The caller must therefore act again once onRequestPermissionsResult reports the answer.
 * On API 33 and up no storage permissions are added, so checkFilePermission has an empty list and
 * returns true at once.
 */
package com.welledor.doctor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限：缺少时申请（请求码256，结果在onRequestPermissionsResult处理）并返回false
 */
public class Utils {

    public static final int PERMISSION_REQUEST_CODE = 256;

    /** 拍照、选图所需权限 */
    public static boolean checkPermission(Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        addStoragePermission(permissions);
        return check(activity, permissions);
    }

    /** 读写图片文件所需权限 */
    public static boolean checkFilePermission(Activity activity) {
        List<String> permissions = new ArrayList<>();
        addStoragePermission(permissions);
        return check(activity, permissions);
    }

    /** Android 13起不再授予存储读写权限，应用目录与选图也不需要 */
    private static void addStoragePermission(List<String> permissions) {
        // From API 33 on, nothing is added, so only CAMERA may be asked for.
        if (Build.VERSION.SDK_INT < 33) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private static boolean check(Activity activity, List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are collected, so granted ones aren't asked for
            // again.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The request runs asynchronously: false means permission was asked for, not that it was
        // refused.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return false;
    }
}
