/*
 * Stores the Application object in a static field during onCreate, so code without a Context can
 * reach it; instance() returns null before that.
 */
package com.welledor.doctor;

import android.app.Application;

/**
 * 应用入口：保存全局 Application 实例
 */
public class DemoApplication extends Application {

    private static DemoApplication instance;

    public static DemoApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
