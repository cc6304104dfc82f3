/*
 * Stand-in for the Paddle-Lite OCR demo module (com.baidu.paddle.lite.demo.ocr), not the real
 * library. init() looks for the model and label files (in the app's assets, or as absolute paths)
 * and returns false when they are absent; even when they are present it returns false, because the
 * Paddle-Lite native runtime is not part of this build. The predictor therefore never loads:
 * isLoaded() and runModel() are false, and there is no output image, text or result.
 */
package com.baidu.paddle.lite.demo.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Predictor {
    private static final String TAG = "Predictor";
    private boolean loaded = false;
    private Bitmap inputImage;

    public Predictor() {
    }

    public boolean init(Context appCtx, String modelPath, String labelPath, int cpuThreadNum, String cpuPowerMode,
                        String inputColorFormat, long[] inputShape, float[] inputMean, float[] inputStd,
                        float scoreThreshold) {
        loaded = false;
        if (!exists(appCtx, modelPath) || !exists(appCtx, labelPath)) {
            Log.w(TAG, "OCR model files not found: " + modelPath + ", " + labelPath);
            return false;
        }
        Log.w(TAG, "Paddle-Lite runtime not available; OCR model not loaded");
        return false;
    }

    private static boolean exists(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        if (path.startsWith("/")) {
            return new File(path).exists();
        }
        try {
            String[] children = context.getAssets().list(path);
            if (children != null && children.length > 0) {
                return true;
            }
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setInputImage(Bitmap image) {
        this.inputImage = image;
    }

    public boolean runModel() {
        return false;
    }

    public Bitmap outputImage() {
        return null;
    }

    public String outputResult() {
        return "";
    }

    public ArrayList<OcrResultModel> getOutResults() {
        return new ArrayList<>();
    }
}
