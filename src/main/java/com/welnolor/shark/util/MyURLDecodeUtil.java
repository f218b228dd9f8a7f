package com.welnolor.shark.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Turns each run of %XX back into text in the given charset; every other character, '+' too, is
 * kept as it is. The reverse of MyURLEncodeUtil.encode.
 */
public class MyURLDecodeUtil {

    public static String decode(String s, String enc) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i <= s.length()) {
            int hi = i + 2 < s.length() && s.charAt(i) == '%' ? Character.digit(s.charAt(i + 1), 16) : -1;
            int lo = hi >= 0 ? Character.digit(s.charAt(i + 2), 16) : -1;
            if (lo >= 0) {
                bytes.write(hi * 16 + lo);
                i += 3;
                continue;
            }
            if (bytes.size() > 0) {
                sb.append(new String(bytes.toByteArray(), enc));
                bytes.reset();
            }
            if (i < s.length()) {
                sb.append(s.charAt(i));
            }
            i++;
        }
        return sb.toString();
    }
}
