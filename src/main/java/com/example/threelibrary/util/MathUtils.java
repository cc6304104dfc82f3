package com.example.threelibrary.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic helpers.
 */
public class MathUtils {
    /**
     * a / b rounded half-up to scale decimals, e.g. div(1080, 1920, 2) = 0.56.
     */
    public static double div(double a, double b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * size scaled by ratio, e.g. scaleSize(1280, 0.25) = 320.0.
     */
    public static Double scaleSize(int size, Double ratio) {
        return BigDecimal.valueOf(size).multiply(BigDecimal.valueOf(ratio)).doubleValue();
    }
}
