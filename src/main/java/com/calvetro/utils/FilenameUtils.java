package com.calvetro.utils;

/**
 * File name helpers. Extensions are returned with their leading dot.
 */
public class FilenameUtils {

    /** The last extension of the file name, with its dot, or null when it has none. */
    public static String getExtension(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot);
    }

    public static String getExtension(String path, boolean withDot) {
        String ext = getExtension(path);
        return ext == null || withDot ? ext : ext.substring(1);
    }

    /** The file name without its folder and, when removeExtension, without its last extension. */
    public static String getBasename(String path, boolean removeExtension) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return removeExtension && dot >= 0 ? name.substring(0, dot) : name;
    }

    private static String getName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
