/*
 * Extracts a zip archive into a folder, streaming each entry from one ZipInputStream into its own
 * file through StreamUtils.copy. The first entry whose path would resolve outside the folder stops
 * the whole run with false, and files already written stay in place.
 */
package com.baidu.hao123.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacking zip archives.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Unpacks every entry of the archive below the folder. Entries that would land outside the
     * folder are refused. False when the archive cannot be read or written out.
     */
    public static boolean unzip(File zipFile, File destDir) {
        ZipInputStream zin = null;
        try {
            // The trailing separator keeps a sibling such as "out2" from passing the prefix test
            // for the folder "out".
            String root = destDir.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    // copy reads until the current entry ends, because ZipInputStream reports end
                    // of stream at each entry's end. out is closed, but zin stays open for the
                    // next entry.
                    StreamUtils.copy(zin, out);
                } finally {
                    StreamUtils.closeQuietly(out);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(zin);
        }
    }
}
