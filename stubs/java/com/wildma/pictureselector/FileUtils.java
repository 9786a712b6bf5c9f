package com.wildma.pictureselector;

import android.content.Context;

import java.io.File;

/** Stand-in for the picture selector's file helper: the cache folder its pictures are copied into. */
public class FileUtils {
    static File cacheDir(Context context) {
        return new File(context.getCacheDir(), "picture_selector");
    }

    public static void deleteAllCacheImage(Context context) {
        File[] files = cacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
