package com.welnolor.shark.util;

import java.io.UnsupportedEncodingException;

/**
 * Encodes only what a URL cannot carry (spaces, non-ASCII, '%', ...) and keeps the URL's own marks
 * such as : / ? & =, so the result still works as a URL. MyURLDecodeUtil.decode gives back the
 * original exactly.
 */
public class MyURLEncodeUtil {

    private static final String KEPT = "-._~:/?#[]@!$&'()*+,;=";

    public static String encode(String s, String enc) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            int j = i;
            while (j < s.length() && !isKept(s.charAt(j))) {
                j++;
            }
            if (j == i) {
                sb.append(s.charAt(i++));
                continue;
            }
            // A run is encoded at once, so surrogate pairs stay together.
            for (byte b : s.substring(i, j).getBytes(enc)) {
                sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
            }
            i = j;
        }
        return sb.toString();
    }

    private static boolean isKept(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || KEPT.indexOf(c) >= 0;
    }
}
