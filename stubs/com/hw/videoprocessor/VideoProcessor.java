/*
 * Stand-in for VideoProcessor (com.hw.videoprocessor), not the real library: there is no codec
 * pipeline here, so process() has the machine's ffmpeg (Debian package ffmpeg, through
 * ffmpeg.FFmpegUtils.run) re-encode the input to the output at the set size (rounded to even) and
 * video bitrate, H.264 with AAC audio. It blocks until done; the listener gets the fraction done,
 * and a listener of the app's own kind (listener.VideoCompressListener) also hears onComplete once
 * the output is written, or onError. A non-zero exit code is thrown as an IOException.
 */
package com.hw.videoprocessor;

import android.content.Context;

import com.hw.videoprocessor.util.VideoProgressListener;

import ffmpeg.FFmpegUtils;
import listener.VideoCompressListener;

import java.io.IOException;

public class VideoProcessor {
    private VideoProcessor() {
    }

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static class Processor {
        private final Context context;
        private String input;
        private String output;
        private int outWidth;
        private int outHeight;
        private int bitrate;
        private VideoProgressListener listener;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public void process() throws Exception {
            String scale = "scale=" + (outWidth > 0 ? outWidth / 2 * 2 : -2) + ":" + (outHeight > 0 ? outHeight / 2 * 2 : -2);
            String[] command = {"ffmpeg", "-y", "-i", input, "-vf", scale, "-c:v", "libx264", "-b:v", String.valueOf(bitrate),
                    "-c:a", "aac", output};
            int code = FFmpegUtils.run(command, percent -> {
                if (listener != null) {
                    listener.onProgress(percent / 100f);
                }
            });
            VideoCompressListener own = listener instanceof VideoCompressListener ? (VideoCompressListener) listener : null;
            if (code != 0) {
                IOException e = new IOException("ffmpeg exit code " + code + ": " + FFmpegUtils.lastOutput);
                if (own != null) {
                    own.onError(e);
                }
                throw e;
            }
            if (own != null) {
                own.onComplete();
            }
        }
    }
}
