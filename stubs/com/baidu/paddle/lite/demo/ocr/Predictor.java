/*
 * Stand-in for the Paddle-Lite OCR demo module (com.baidu.paddle.lite.demo.ocr), not the real
 * library. The Paddle-Lite native runtime is not part of this build, so the predictor hands the work
 * on to the machine's Tesseract (Debian packages tesseract-ocr, tesseract-ocr-chi-sim): init() is
 * true when the `tesseract` command runs; runModel() runs it on the input image and reads its TSV
 * output into text boxes (one per recognised line: its corner points and its text).
 */
package com.baidu.paddle.lite.demo.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class Predictor {
    private static final String TAG = "Predictor";
    private boolean loaded = false;
    private Bitmap inputImage;
    private Bitmap outputImage;
    private String outputResult = "";
    private ArrayList<OcrResultModel> results = new ArrayList<>();

    public Predictor() {
    }

    /**
     * Every argument is ignored here: no model or label file is read and no thread, colour, shape,
     * mean, std or threshold setting applies, unlike the Paddle-Lite demo, which loads its model
     * and labels from these paths; this only checks that tesseract starts and exits with 0.
     */
    public boolean init(Context appCtx, String modelPath, String labelPath, int cpuThreadNum, String cpuPowerMode,
                        String inputColorFormat, long[] inputShape, float[] inputMean, float[] inputStd,
                        float scoreThreshold) {
        try {
            loaded = new ProcessBuilder("tesseract", "--version").redirectErrorStream(true).start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, "tesseract not available: " + e);
            loaded = false;
        }
        return loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setInputImage(Bitmap image) {
        this.inputImage = image;
    }

    public boolean runModel() {
        if (inputImage == null) {
            return false;
        }
        ArrayList<OcrResultModel> found = new ArrayList<>();
        File image = null;
        try {
            image = File.createTempFile("ocr", ".png");
            try (OutputStream out = new FileOutputStream(image)) {
                inputImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process p = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "chi_sim+eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                OcrResultModel line = null;
                for (String row; (row = r.readLine()) != null; ) {
                    // level page block par line word left top width height conf text
                    String[] c = row.split("\t", -1);
                    if (c.length < 12 || !c[0].matches("\\d+")) {
                        continue;
                    }
                    int left = Integer.parseInt(c[6]), top = Integer.parseInt(c[7]);
                    int right = left + Integer.parseInt(c[8]), bottom = top + Integer.parseInt(c[9]);
                    if (c[0].equals("4")) {
                        line = new OcrResultModel();
                        line.addPoints(left, top);
                        line.addPoints(right, top);
                        line.addPoints(right, bottom);
                        line.addPoints(left, bottom);
                        found.add(line);
                    } else if (c[0].equals("5") && line != null && !c[11].trim().isEmpty()) {
                        String label = line.getLabel(), word = c[11].trim();
                        // Words of Latin script are spaced; Chinese characters are not.
                        boolean spaced = !label.isEmpty() && label.charAt(label.length() - 1) < 0x2E80 && word.charAt(0) < 0x2E80;
                        line.setLabel(label + (spaced ? " " : "") + word);
                    }
                }
            }
            if (p.waitFor() != 0) {
                return false;
            }
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, "tesseract failed: " + e);
            return false;
        } finally {
            if (image != null) {
                image.delete();
            }
        }
        results = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        outputImage = inputImage.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(3);
        Canvas canvas = new Canvas(outputImage);
        for (OcrResultModel m : found) {
            if (!m.getLabel().isEmpty()) {
                results.add(m);
                text.append(results.size()).append(":").append(m.getLabel()).append("\r\n");
                Point a = m.getPoints().get(0), b = m.getPoints().get(2);
                canvas.drawRect(a.x, a.y, b.x, b.y, paint);
            }
        }
        outputResult = text.toString();
        return true;
    }

    public Bitmap outputImage() {
        return outputImage;
    }

    public String outputResult() {
        return outputResult;
    }

    public ArrayList<OcrResultModel> getOutResults() {
        return results;
    }
}
