/*
 * Sets up app-wide state once per process: the static instance, the preferences helper and the
 * image loader.
 */
package com.melroria.nyjmall.base;

import android.app.Application;

import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MallApplication extends Application {

    private static MallApplication instance;

    public static MallApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Done here so both are ready before any screen reads the stored user or loads an image.
        SharedPreferencesUtils.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
