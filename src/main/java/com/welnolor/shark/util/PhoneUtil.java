/*
 * Accepts a mobile number only when it has exactly 11 characters and StringUtil.isNumeric passes
 * it.
 */
package com.welnolor.shark.util;

public class PhoneUtil {

    private static final int PHONE_NUMBER_LENGTH = 11;

    public static boolean isValidMobile(String mobile)  {
        return mobile.length() == PHONE_NUMBER_LENGTH && StringUtil.isNumeric(mobile);
    }
}
