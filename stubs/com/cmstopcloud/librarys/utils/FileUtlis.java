// Stand-in for the maker's utility library (com.cmstopcloud.librarys): FileUtlis deletes files and
// measures a file or a folder.
package com.cmstopcloud.librarys.utils;

import java.io.File;

public class FileUtlis {

    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /** Deletes a file, or a folder with all it holds; true when nothing is left. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** Size of a file or of all files in a folder, in B (1), KB (2), MB (3) or GB (4); 0 when missing. */
    public static double getFileOrFilesSize(String path, int sizeType) {
        long bytes = path == null ? 0 : size(new File(path));
        switch (sizeType) {
            case SIZETYPE_KB:
                return bytes / 1024d;
            case SIZETYPE_MB:
                return bytes / (1024d * 1024);
            case SIZETYPE_GB:
                return bytes / (1024d * 1024 * 1024);
            default:
                return bytes;
        }
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
