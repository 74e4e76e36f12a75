/*
 * Passes path resolution straight to FilePathHelper.resolvePath.
 */
package com.telmetor.gif.video.util;

public class PathUtil {

    public static String resolvePath(String path) {
        return FilePathHelper.resolvePath(path);
    }
}
