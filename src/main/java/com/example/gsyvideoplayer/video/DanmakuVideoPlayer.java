package com.example.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * The video player view with bullet comments (danmaku) that VideoPlayerScreen sets up. No danmaku
 * engine is in this build, so the comment layer stays hidden; mId names the video the comments
 * belong to.
 */
public class DanmakuVideoPlayer extends GSYVideoPlayer {
    private String mId;
    private boolean danmaKuShow;

    public DanmakuVideoPlayer(Context context) {
        super(context);
    }

    public DanmakuVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setDanmaKuShow(boolean danmaKuShow) {
        this.danmaKuShow = danmaKuShow;
    }
}
