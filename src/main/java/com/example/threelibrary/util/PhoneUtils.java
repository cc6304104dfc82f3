package com.example.threelibrary.util;

import java.util.regex.Pattern;

/**
 * Phone number checks.
 */
public class PhoneUtils {
    /** Mainland China mobile number: 11 digits starting with 13-19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }
}
