/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not the real library: remembers the
 * render type the app chose (0 texture, 1 surface, 2 GL surface). Nothing renders video here.
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static int renderType = 0;

    private GSYVideoType() {
    }

    public static void setRenderType(int renderType) {
        GSYVideoType.renderType = renderType;
    }
}
