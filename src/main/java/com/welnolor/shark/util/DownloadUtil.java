/*
 * Tells whether a directory already contains a file named exactly like the last path segment of a
 * URL.
 */
package com.welnolor.shark.util;

import android.util.Log;

import java.io.File;

public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    public static boolean isExist(String dirPath, String url){
        String fileName = subFileNameWithURL(url);
        final String targetName = new File(fileName).getName();
        final File path = new File(dirPath);
        boolean isExist = false;
        Log.i(TAG, "isExist: path = " + path);
        // listFiles returns null when the path is not a readable directory, in which case the
        // result stays false.
        if (path.listFiles() != null){
            final File[] listFiles = path.listFiles();
            for (File childFile : listFiles) {
                final String childName = childFile.getName();
                //  检查目录中是否已有同名文件
                if (childName.equals(targetName)) {
                    isExist = true;
                    break;
                }

            }
        }
        return isExist;
    }

    /**
     * For example "a/b.mp3" gives "b.mp3"; split drops trailing empty strings, so "a/b/" gives
     * "b".
     */
    public static String subFileNameWithURL(String url) {
        String[] strArr = url.split("/");
        return strArr[strArr.length-1];
    }

}
