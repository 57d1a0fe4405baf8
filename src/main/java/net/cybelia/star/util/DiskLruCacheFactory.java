/*
 * Creates DiskLruCache instances rooted in a named sub-directory of the app cache, on external
 * storage when it is mounted and available. Nothing is pooled, so two calls with the same name
 * give two separate instances over one directory.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import libcore.io.DiskLruCache;

/**
 * Opens a DiskLruCache under the cache directory. Every call returns a new instance, which the
 * caller closes itself.
 */
public class DiskLruCacheFactory {

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes for each cache directory.
     */
    private static final long MAX_SIZE = 10 * 1024 * 1024;

    /**
     * @param uniqueName sub-directory of the cache directory, e.g. "luck"
     * @param n          used both as the cache version and the value count; values below 1 count as 1
     * @return the open cache, or null when it cannot be opened
     */
    public static DiskLruCache newInstance(Context context, String uniqueName, int n) {
        // DiskLruCache.open rejects a value count below 1, hence the floor. Since n is also the
        // version, opening an existing directory with a different n makes DiskLruCache discard the
        // entries already stored there.
        int value = Math.max(1, n);
        try {
            File dir = getDiskCacheDir(context, uniqueName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return DiskLruCache.open(dir, value, value, MAX_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The external cache directory when storage is mounted, otherwise the internal one.
     */
    private static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage reports mounted, so the internal
        // cache is the fallback.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }
}
