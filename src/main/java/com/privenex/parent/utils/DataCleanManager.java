/*
 * Measures and empties the app's internal and external cache folders by walking each tree
 * recursively. The external folder counts only when external storage is mounted, and the cache
 * folders themselves are kept; only their contents are removed.
 */
package com.privenex.parent.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;

/**
 * Size and cleanup of the app's cache folders (internal and external).
 */
public class DataCleanManager {

    /** Deletes the contents of /data/data/<package>/cache. */
    public void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /** Deletes the contents of the internal and the external cache folders. */
    public void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /** Total size of both cache folders, formatted for display, e.g. "1.23 MB". */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += folderSize(context.getExternalCacheDir());
        }
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Sums file lengths depth-first; a null or missing path counts as 0, and a folder that cannot
     * be listed adds nothing.
     */
    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // A null external cache or a plain file is skipped here, which is what stops the recursion
        // at files; the caller then deletes those files.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied before delete is called, because File.delete fails on a
                // non-empty folder.
                deleteContents(child);
                child.delete();
            }
        }
    }
}
