/*
 * Stand-in for VideoProcessor (com.hw.videoprocessor), not the real library: progress of a video
 * processing run, as a fraction from 0 to 1.
 */
package com.hw.videoprocessor.util;

public interface VideoProgressListener {
    void onProgress(float progress);
}
