/*
 * Supplies the picture selector with one shared, stateless ImageEngine that loads every image
 * through Glide from the given Context into the given ImageView. Folder covers and grid cells are
 * cropped to fill the view. Both loadImage forms load into the plain imageView with Glide's
 * default scaling.
 */
package com.example.threelibrary.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Settings shared by the media pickers.
 */
public class PickerConfigUtils {
    private static final ImageEngine GLIDE_ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView,
                              SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            // centerCrop fills the whole view and trims the overflow, so thumbnails of any aspect
            // ratio line up.
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }
    };

    /**
     * The picker's image engine: thumbnails and previews are loaded with Glide.
     */
    public static ImageEngine getImageEngine() {
        // Each call returns the same instance.
        return GLIDE_ENGINE;
    }
}
