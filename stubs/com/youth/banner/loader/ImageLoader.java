/*
 * Stand-in for Banner 1.x (com.youth.banner), not the real library: an image loader whose pages
 * are plain ImageViews; subclasses show the image in displayImage.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
