package com.welnolor.shark.util;

public class StringUtil {

    /** null or "" */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Only the digits 0-9, at least one. */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
