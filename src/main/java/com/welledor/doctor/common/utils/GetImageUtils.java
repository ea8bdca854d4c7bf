/*
 * Starts camera, gallery and crop activities for results, and keeps the file state the caller
 * needs when those results come back. showImagePickDialog stores the camera output in
 * imageUriFromCamera for a later startPhotoZoom call. showImageSelectDialog stores a file path in
 * mFilePath, which the caller reads directly. Both fields are static, so a newer launch overwrites
 * them. The remaining helpers save, downscale and locate bitmaps, and every launch goes through
 * start, which turns a missing handler app into a toast.
 */
package com.welledor.doctor.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.welledor.doctor.DemoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、相册选图、裁剪与图片文件
 * 请求码：5001 拍照(后裁剪)，5002 相册(后裁剪)，5003 裁剪结果(extras "data")，
 * 5004 相册选图(不裁剪)，5005 拍照到 mFilePath(不裁剪)
 */
public class GetImageUtils {

    public static final int REQUEST_CAMERA = 5001;
    public static final int REQUEST_PHOTO = 5002;
    public static final int REQUEST_CROP = 5003;
    public static final int REQUEST_SELECT_FILE = 5004;
    public static final int REQUEST_CAMERA_FILE = 5005;

    /** 拍照(5001)的输出地址，裁剪和取消时用 */
    public static Uri imageUriFromCamera;
    /** 拍照(5005)的输出文件路径 */
    public static String mFilePath;

    /**
     * 选择头像/签名：拍照或相册，之后裁剪（5001/5002 -> 5003）
     */
    public static void showImagePickDialog(final Activity activity, Context context, View view, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera. The URI is stored before launch so the result
                        // handler can crop it, or delete it on cancel.
                        if (which == 0) {
                            File file = newCameraFile(activity);
                            imageUriFromCamera = fileUri(activity, file);
                            openCamera(activity, imageUriFromCamera, REQUEST_CAMERA);
                        } else {
                            openAlbum(activity, REQUEST_PHOTO);
                        }
                    }
                }).show();
    }

    /**
     * 选择证件图片：拍照到 mFilePath（5005）或相册选图（5004），不裁剪
     */
    public static void showImageSelectDialog(final Activity activity, Context context, View view, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            File file = newCameraFile(activity);
                            // The path is saved before launch because a capture given EXTRA_OUTPUT
                            // may return no data in its result.
                            mFilePath = file.getAbsolutePath();
                            openCamera(activity, fileUri(activity, file), REQUEST_CAMERA_FILE);
                        } else {
                            openAlbum(activity, REQUEST_SELECT_FILE);
                        }
                    }
                }).show();
    }

    /** 裁剪图片，结果（5003）的 extras "data" 为裁剪后的图片 */
    public static void startPhotoZoom(Activity activity, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the cropping app read a content URI such as one from FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data puts the 1:1, 300x300 crop into the result extras rather than into a file.
        intent.putExtra("return-data", true);
        start(activity, intent, REQUEST_CROP);
    }

    /** 删除拍照前创建的地址（取消拍照时） */
    public static void deleteImageUri(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            // A file URI is removed from disk, and any other scheme goes to the content resolver.
            // Failures are only logged.
            if ("file".equals(uri.getScheme())) {
                new File(uri.getPath()).delete();
            } else {
                context.getContentResolver().delete(uri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片（JPEG）到图片目录
     * @return 文件路径
     */
    public static String saveFile(Context context, Bitmap bitmap, String fileName) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap to save");
        }
        File dir = new File(FileAccessor.IMESSAGE_IMAGE);
        // Falls back to internal storage when FileAccessor reports no external store, or when the
        // directory is missing and can't be created.
        if (!FileAccessor.isExistExternalStore() || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getFilesDir();
        }
        File file = new File(dir, fileName);
        // An existing file of the same name is truncated and overwritten.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            // Closing in finally releases the stream even when compress or flush throws, and the
            // IOException still reaches the caller.
            out.close();
        }
        return file.getAbsolutePath();
    }

    /** 按宽高缩小读取图片，读取失败返回null */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // A file that can't be decoded makes this return null.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** 缩小倍数（2的幂），使图片不小于要求的宽高 */
    static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int size = 1;
        // A target of zero or less means no downscaling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return size;
        }
        // Doubles while the halved image still meets both targets. For 4000x3000 with targets
        // 1000x750 it goes 1, 2, 4, then stops because 4000/8 is below 1000, so decoding yields
        // 1000x750.
        while (options.outWidth / (size * 2) >= reqWidth && options.outHeight / (size * 2) >= reqHeight) {
            size *= 2;
        }
        return size;
    }

    /** 本地头像文件是否存在（注册时保存的头像） */
    public static boolean isFileExist() {
        File file = getPicFile();
        // A null path and a directory both count as absent.
        return file != null && file.isFile();
    }

    /** 本地头像文件（注册第二步保存的路径），没有返回null */
    public static File getPicFile() {
        // Reads the path saved under touxiangpath in the "userHeadPath" preferences file. An empty
        // value means there is no avatar.
        String path = DemoApplication.instance().getSharedPreferences("userHeadPath", Context.MODE_PRIVATE)
                .getString("touxiangpath", "");
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    private static File newCameraFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Uses the app-specific external pictures directory, or internal files when that directory
        // is unavailable or can't be made.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getFilesDir();
        }
        // Millisecond timestamps keep successive captures from sharing a name.
        return new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
    }

    private static Uri fileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.welledor.doctor.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    private static void openCamera(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Grants the camera app permission to write the image into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, requestCode);
    }

    private static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, intent, requestCode);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            // With no app for the intent, the user sees a toast instead of a crash, and the caller
            // gets no result callback.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showMessage("没有可用的应用");
        }
    }
}
