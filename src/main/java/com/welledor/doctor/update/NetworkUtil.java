/*
 * Reports whether the device has a connected network, through one lazily created, process-wide
 * instance that keeps only the application context.
 */
package com.welledor.doctor.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    private static NetworkUtil instance;
    private final Context context;

    private NetworkUtil(Context context) {
        // Keeping the application context means the single instance doesn't hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkUtil getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (instance == null) {
            instance = new NetworkUtil(context);
        }
        return instance;
    }

    /** 当前是否有可用网络 */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Gives false when there is no active network or it isn't connected.
        return info != null && info.isConnected();
    }
}
