/*
 * Keeps the running Application in a static field set in onCreate, so getInstance() returns null
 * until the platform has created the application.
 */
package com.brilalin.review.appframe;

import android.app.Application;

/**
 * 框架的Application基类，供工具类取得全局Context
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
