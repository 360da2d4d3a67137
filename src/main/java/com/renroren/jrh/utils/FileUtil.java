/*
 * Returns a path's size in bytes. File.length() gives 0 for a missing file.
 */
package com.renroren.jrh.utils;

import java.io.File;

public class FileUtil {

    public static long getFileSize(String path) {
        return new File(path).length();
    }
}
