/*
 * Stand-in for the Paddle-Lite OCR demo module (com.baidu.paddle.lite.demo.ocr), not the real
 * library: parses the model settings, e.g. "1,3,960" split at "," into numbers.
 */
package com.baidu.paddle.lite.demo.ocr;

public class Utils {
    private Utils() {
    }

    public static long[] parseLongsFromString(String string, String delimiter) {
        String[] parts = string.split(delimiter);
        long[] values = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Long.parseLong(parts[i].trim());
        }
        return values;
    }

    public static float[] parseFloatsFromString(String string, String delimiter) {
        String[] parts = string.split(delimiter);
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }
}
