/*
 * Gives two lookups that answer null instead of throwing: the trimmed first line of a readable
 * file, and an Android system property read through reflection.
 */
package com.obratix.android.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads device values: the first line of a system file, or a system property.
 */
public class SystemPropReader {
    public static String readFile(File file) {
        if (file == null || !file.canRead()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            // An empty file gives null, while a blank first line gives an empty string.
            return line != null ? line.trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getProperty(String key) {
        try {
            // SystemProperties is a hidden platform class, so it is looked up by name; any
            // failure, errors included, becomes null.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Throwable t) {
            return null;
        }
    }
}
