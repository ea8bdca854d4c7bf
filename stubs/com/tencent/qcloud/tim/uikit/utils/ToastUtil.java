// Stand-in for the chat UI kit's com.tencent.qcloud.tim.uikit.utils.ToastUtil (not served by any registry).
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welledor.doctor.DemoApplication;

/**
 * 提示信息：在主线程显示Toast（可在任意线程调用）
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void toastLongMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final String message, final int duration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DemoApplication.instance(), message, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
