/*
 * Gives one random UUID string per installation. The first call creates the file in the app's
 * files directory if it is missing and then reads it back, and the result is cached in a static
 * field. The method is synchronized, so two threads can't both create the file.
 */
package com.privenex.parent.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A random id made on first use and kept in the app's files, so it lasts until the app is
 * uninstalled or its data cleared.
 */
public class InstallationId {

    private static final String FILE = "INSTALLATION";
    private static String id;

    public static synchronized String id(Context context) {
        if (id == null) {
            File file = new File(context.getFilesDir(), FILE);
            try {
                // An existing file is never rewritten, so the id stays the same across process
                // restarts.
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                FileInputStream in = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                int n = in.read(bytes);
                in.close();
                // read returns -1 at end of stream, so the max keeps the length non-negative, and
                // an empty file gives an empty id.
                id = new String(bytes, 0, Math.max(n, 0), "UTF-8");
            } catch (IOException e) {
                // The id stays null after a failure, so the next call tries the file again.
                throw new RuntimeException(e);
            }
        }
        return id;
    }
}
