/*
 * Keeps strings in a folder under the app's cache directory, one file per key, so values outlive
 * the process. get builds a new instance on each call, but every instance points at the same
 * folder, so a value put through one is read by another. put and getAsString are synchronized on
 * their own instance only, so two instances are not locked against each other.
 */
package com.norrorel.hezhisu.commonlibrary.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Small string cache in the app's cache folder, one file per key, so values survive restarts.
 */
public class ACache {
    private File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public synchronized void put(String key, String value) {
        // The file name is the key's hashCode in decimal, so a null key throws here before
        // anything is written.
        File file = new File(mDir, String.valueOf(key.hashCode()));
        // A null value removes the entry, after which getAsString returns null for that key.
        if (value == null) {
            file.delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing was put under the key.
     */
    public synchronized String getAsString(String key) {
        File file = new File(mDir, String.valueOf(key.hashCode()));
        if (!file.exists()) {
            return null;
        }
        // The whole file is read into one array sized by its length.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
