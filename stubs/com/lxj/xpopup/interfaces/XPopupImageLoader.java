/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: how the image viewer loads a page's
 * image into an ImageView, and how a picture is fetched as a file for saving.
 */
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);

    /** Blocking; call off the main thread. Returns null when the image cannot be fetched. */
    File getImageFile(Context context, Object uri);
}
