package com.example.threelibrary.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Short form of a play count: below 10000 the number itself, then 万 (10^4) and 亿 (10^8) with
 * one decimal, e.g. 12345 → "1.2万".
 */
public class PlayCountFormatter {
    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 100000000) {
            return BigDecimal.valueOf(count).divide(BigDecimal.valueOf(10000), 1, RoundingMode.DOWN).toPlainString() + "万";
        }
        return BigDecimal.valueOf(count).divide(BigDecimal.valueOf(100000000), 1, RoundingMode.DOWN).toPlainString() + "亿";
    }
}
