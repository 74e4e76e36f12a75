package com.telmetor.gif.video.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a path or URL into a stable name that is safe as a file name: its MD5 in hex.
 */
public class FilePathHelper {

    public static String resolvePath(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
