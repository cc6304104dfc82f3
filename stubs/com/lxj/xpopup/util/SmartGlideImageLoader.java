/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: the image viewer's loader backed by
 * Glide (served): loadImage puts the picture into the ImageView, getImageFile downloads it into
 * Glide's cache and returns that file (blocking; off the main thread).
 */
package com.lxj.xpopup.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;

public class SmartGlideImageLoader implements XPopupImageLoader {

    public SmartGlideImageLoader() {
    }

    @Override
    public void loadImage(int position, Object uri, ImageView imageView) {
        Glide.with(imageView).load(uri).into(imageView);
    }

    @Override
    public File getImageFile(Context context, Object uri) {
        try {
            return Glide.with(context).downloadOnly().load(uri).submit().get();
        } catch (Exception e) {
            Log.w("SmartGlideImageLoader", "download failed: " + uri, e);
            return null;
        }
    }
}
