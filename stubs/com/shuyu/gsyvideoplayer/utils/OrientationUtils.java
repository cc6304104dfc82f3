/*
 * Stand-in for GSYVideoPlayer's OrientationUtils (com.shuyu.gsyvideoplayer, not served), not the
 * real library: no sensor listener and no rotation here; it keeps whether rotation is enabled.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {
    private boolean enable = true;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Back to portrait: the view never leaves it here. */
    public int backToProtVideo() {
        return 0;
    }

    public void releaseListener() {
        enable = false;
    }
}
