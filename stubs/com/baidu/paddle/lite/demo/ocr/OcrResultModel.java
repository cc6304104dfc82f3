/*
 * Stand-in for the Paddle-Lite OCR demo module (com.baidu.paddle.lite.demo.ocr), not the real
 * library: one recognised text box (its corner points and its text). The stand-in Predictor never
 * recognises anything, so none are made.
 */
package com.baidu.paddle.lite.demo.ocr;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class OcrResultModel {
    private final List<Point> points = new ArrayList<>();
    private String label = "";

    public List<Point> getPoints() {
        return points;
    }

    public String getLabel() {
        return label;
    }
}
