/*
 * Stand-in for GSYVideoPlayer's player view (com.shuyu.gsyvideoplayer, not served), not the real
 * library: the members the app calls from GSYVideoView/GSYVideoControlView/GSYBaseVideoPlayer in
 * one view. It plays through ExoPlayer (served) into a SurfaceView, sends the given headers with
 * the request, loops when asked, and a tap pauses or resumes. There is no full-screen window, no
 * gesture or rotation handling and no cache: those settings are taken and ignored.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A FrameLayout stacking a SurfaceView, a title and a back button, whose startPlayLogic releases
 * any earlier ExoPlayer and builds a fresh one; it reads the headers and the looping flag only at
 * that moment, so setMapHeadData and setLooping must come before it. A listener maps ExoPlayer's
 * states onto the CURRENT_STATE constants that getCurrentState reports. A tap pauses through
 * onVideoPause, so a later onVideoResume also restarts a video the user paused.
 */
public class GSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private final SurfaceView surfaceView;
    private final TextView titleTextView;
    private final ImageView backButton;
    private ExoPlayer player;
    private String url;
    private boolean looping;
    private Map<String, String> headers = new HashMap<>();
    private int currentState = CURRENT_STATE_NORMAL;
    private boolean pausedByHost;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        backButton = new ImageView(context);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_PLAYING) {
                    onVideoPause();
                } else if (currentState == CURRENT_STATE_PAUSE) {
                    player.play();
                }
            }
        });
    }

    /** Sets the video to play (cache arguments are ignored); returns true. */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        this.url = url;
        titleTextView.setText(title);
        return true;
    }

    /** Starts playing the url given to setUp. */
    public void startPlayLogic() {
        release();
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers);
        player = new ExoPlayer.Builder(getContext()).setMediaSourceFactory(
                new DefaultMediaSourceFactory(new DefaultDataSource.Factory(getContext(), http))).build();
        player.setVideoSurfaceView(surfaceView);
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        player.addListener(new Player.Listener() {
            @Override
            public void onEvents(Player p, Player.Events events) {
                int state = p.getPlaybackState();
                // STATE_IDLE keeps the last state, so the CURRENT_STATE_ERROR that onPlayerError
                // sets survives the idle state that follows an error, since onEvents runs after
                // the individual callbacks.
                currentState = state == Player.STATE_ENDED ? CURRENT_STATE_AUTO_COMPLETE
                        : state == Player.STATE_BUFFERING ? CURRENT_STATE_PLAYING_BUFFERING_START
                        : state == Player.STATE_IDLE ? currentState
                        : p.getPlayWhenReady() ? CURRENT_STATE_PLAYING : CURRENT_STATE_PAUSE;
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                currentState = CURRENT_STATE_ERROR;
            }
        });
        currentState = CURRENT_STATE_PREPAREING;
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();
    }

    public int getCurrentState() {
        return currentState;
    }

    public long getCurrentPositionWhenPlaying() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** Pauses a playing video (the host going to the background). */
    public void onVideoPause() {
        if (player != null && currentState == CURRENT_STATE_PLAYING) {
            pausedByHost = true;
            player.pause();
        }
    }

    /** Resumes a video that onVideoPause paused. */
    public void onVideoResume() {
        if (player != null && pausedByHost) {
            pausedByHost = false;
            player.play();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        currentState = CURRENT_STATE_NORMAL;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMapHeadData(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    /** No full-screen window is opened here, so there is none. */
    public GSYVideoPlayer getFullWindowPlayer() {
        return null;
    }

    /**
     * This stub does nothing here, whereas the library's player enters or leaves full screen when
     * the orientation changes.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
    }

    public void setShrinkImageRes(int res) {
    }

    public void setEnlargeImageRes(int res) {
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setNeedLockFull(boolean needLockFull) {
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }
}
