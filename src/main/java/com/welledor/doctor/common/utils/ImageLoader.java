/*
 * Shows images in an ImageView from a resource id, a local File, a local path string or an
 * http/https address. Resource and local sources are set at once on the calling thread. A network
 * address goes to a shared pool of three daemon threads, where download buffers the whole body and
 * decodes it with a sample size. The decoded result is posted to the main-looper Handler, which
 * sets it on the view. One instance from getInstance owns that pool and handler, and a placeholder
 * or error resource of 0 means nothing is set.
 */
package com.welledor.doctor.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片显示：资源、本地文件、网络地址（后台线程下载，主线程显示）
 */
public class ImageLoader {

    /** 网络图片读取的最大边长 */
    private static final int MAX_SIZE = 1280;

    /**
     * Created lazily by the synchronized getInstance, so concurrent first callers share one loader
     * and one thread pool.
     */
    private static ImageLoader instance;

    /**
     * Bound to the main looper so results produced on pool threads are applied to views on the UI
     * thread, whatever thread built the loader.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 下载线程（守护线程，不阻止进程退出） */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "imageLoader");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayCricleImage(Context context, int resId, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Routes the string through the general displayImage with no placeholder or error image, so a
     * failed load leaves whatever the view already shows.
     */
    public void displayCricleImage(Context context, String url, ImageView imageView) {
        displayImage(url, context, imageView, 0, 0);
    }

    /**
     * Decodes on the calling thread with both bounds set to MAX_SIZE, and sets the result directly
     * with no error fallback.
     */
    public void displayCricleImage(Context context, File file, ImageView imageView) {
        if (imageView != null && file != null) {
            imageView.setImageBitmap(GetImageUtils.getSmallBitmap(file.getAbsolutePath(), MAX_SIZE, MAX_SIZE));
        }
    }

    /** 本地文件，按宽高缩小读取 */
    public void displayImage(Context context, File file, ImageView imageView, int width, int height) {
        if (imageView != null && file != null) {
            imageView.setImageBitmap(GetImageUtils.getSmallBitmap(file.getAbsolutePath(), width, height));
        }
    }

    public void displayImage(String url, Context context, ImageView imageView) {
        displayImage(url, context, imageView, 0, 0);
    }

    /**
     * 网络或本地图片
     * @param placeholderRes 加载中显示的图片，0不显示
     * @param errorRes 加载失败显示的图片，0不显示
     */
    public void displayImage(final String url, Context context, final ImageView imageView,
                             int placeholderRes, final int errorRes) {
        // A null view ends the call before any work; every later branch relies on a non-null view.
        if (imageView == null) {
            return;
        }
        // The placeholder is set first. It shows until a branch below replaces it, and with
        // errorRes 0 it stays after a failure.
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
        if (TextUtils.isEmpty(url)) {
            showError(imageView, errorRes);
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Bitmap bitmap = GetImageUtils.getSmallBitmap(url, MAX_SIZE, MAX_SIZE);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                showError(imageView, errorRes);
            }
            return;
        }
        // The task captures the view and errorRes. If the same view is requested twice, whichever
        // posted update runs last decides the image shown.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // Download and decoding stay on the pool thread; only the view update is posted,
                // because Android views are touched from the UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            showError(imageView, errorRes);
                        }
                    }
                });
            }
        });
    }

    /**
     * With errorRes 0 the current image, possibly the placeholder, is left in place.
     */
    private void showError(ImageView imageView, int errorRes) {
        if (errorRes != 0) {
            imageView.setImageResource(errorRes);
        }
    }

    /** 下载并缩小读取，失败返回null */
    private Bitmap download(String url) {
        // Returns null for a non-200 status or any exception thrown while connecting, reading or
        // decoding; the finally block disconnects in every case.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Only status 200 continues; any other code yields null, and the caller shows the
            // error image.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            // The whole body is buffered in memory because it is decoded twice, first for bounds
            // and then for pixels.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds the first decode only fills outWidth and outHeight and
            // allocates no pixels, so GetImageUtils.sampleSize can choose a reduction against the
            // 1280 bound.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = GetImageUtils.sampleSize(options, MAX_SIZE, MAX_SIZE);
            options.inJustDecodeBounds = false;
            // Can still return null if the bytes are not a decodable image, which the caller
            // treats like a failed download.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
