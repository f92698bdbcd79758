/*
 * Makes sure a directory exists, creating missing parents; returns false if a file already has
 * that path or creation fails.
 */
package com.belmelix.common.utils;

import java.io.File;

public class FileUtils {

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
