/*
 * Recursively writes a directory's files into a zip archive with entry names relative to that
 * directory.
 */
package com.talmeno.lelewl.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtil {

    /** 把目录下的全部文件（含子目录）压成 zipPath，条目路径相对于该目录 */
    public static void zipFolder(String srcDir, String zipPath) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            File dir = new File(srcDir);
            zip(out, dir, "");
        } finally {
            // Closing writes the archive's central directory. Without it the zip is unreadable.
            out.close();
        }
    }

    private static void zip(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // An unreadable directory, or a path that is not a directory, adds nothing.
        if (files == null) return;
        byte[] buffer = new byte[8192];
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories extend the prefix, so "a/b/c.txt" keeps its path. Empty
                // directories produce no entry.
                zip(out, f, prefix + f.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            FileInputStream in = new FileInputStream(f);
            try {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // Each entry must be closed before the next putNextEntry.
            out.closeEntry();
        }
    }
}
