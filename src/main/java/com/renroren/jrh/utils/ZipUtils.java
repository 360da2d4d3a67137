/*
 * Extracts every entry of a zip under a destination directory. It creates directories as it goes
 * and overwrites existing files of the same name.
 */
package com.renroren.jrh.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * 把压缩包的全部条目（含目录）解压到 destPath 下
     */
    public static void upZipFile(File zip, String destPath) throws IOException {
        File destDir = new File(destPath);
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Each entry name is used as it stands, as a path relative to destDir.
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry may come before its directory entry, or have none, so its parents
                // are created here as well.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
