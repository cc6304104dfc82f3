/*
 * Stand-in for UMeng Share (com.umeng.socialize), not the real library: an image to share, from a
 * local file or a URL. ShareAction sends a file as the shared stream.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    public enum CompressStyle {
        SCALE, QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    private final Object source;

    public UMImage(Context context, File file) {
        this.source = file;
    }

    public UMImage(Context context, String url) {
        this.source = url;
    }

    public void setThumb(UMImage thumb) {
    }

    /** The local file, or null for an image given by URL. */
    public File asFile() {
        return source instanceof File ? (File) source : null;
    }

    @Override
    public String toString() {
        return String.valueOf(source);
    }
}
