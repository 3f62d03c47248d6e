/*
 * Creates, on construction, an "ad_images" folder under the app cache directory and keeps its path
 * in cacheDir.
 */
package com.calmeza.whatsad;

import android.content.Context;

import java.io.File;

/**
 * Keeps the folder where downloaded ad images are cached.
 */
public class AdImageLoader {

    File cacheDir;

    public AdImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "ad_images");
        cacheDir.mkdirs();
    }
}
