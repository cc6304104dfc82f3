/*
 * Stand-in for Banner 1.x (com.youth.banner), not the real library: makes the view of one banner
 * page and shows one image (path: whatever the app put in the image list) in it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
