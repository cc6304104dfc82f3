/*
 * Wraps a DanmakuVideoPlayer found inside a given root view and forwards activity lifecycle events
 * to it. init must run first: it stores the root and URL, configures the player and keeps the
 * screen on. Every lifecycle method dereferences player, so calling one earlier throws
 * NullPointerException. The playing and paused flags mean configuration changes are forwarded only
 * while playback is active, and pause, resume and release go to the full-screen player when one is
 * showing.
 */
package app.comment;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.gsyvideoplayer.video.DanmakuVideoPlayer;
import com.example.threelibrary.R;
import com.example.threelibrary.util.TrStatic;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayerScreen extends BaseScreen {
    private int position = 0;
    private String videoUrl = "";

    public DanmakuVideoPlayer player;

    private boolean playing, paused;
    /**
     * Kept apart from the inherited rootView, so findView in BaseScreen does not search this
     * layout.
     */
    private View rootView2;
    private OrientationUtils orientationUtils;


    public VideoPlayerScreen(Activity activity) {
        super(activity);

    }


    public DanmakuVideoPlayer getPlayer() {
        return player;
    }



    public void init(View rootView, String videoUrl) {
        this.rootView2 = rootView;
        this.videoUrl = videoUrl;
        setupPlayer();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }

    public interface PlayerListener {

    }

    public void setPlayerListener(PlayerListener playerListener1) {

    }

    public void setupPlayer() {
        // Throws ClassCastException if the view with this id is not a DanmakuVideoPlayer.
        player = (DanmakuVideoPlayer) rootView2.findViewById(R.id.danmaku_player);


        player.setmId(tag);
        player.setShrinkImageRes(R.drawable.gsy_custom_shrink);
        player.setEnlargeImageRes(R.drawable.gsy_custom_enlarge);
        // playing is set only when a URL was given; it gates onConfigurationChanged and the extra
        // release in onDestroy.
        if (videoUrl != null) {
            player.setUp(videoUrl, true, new File(TrStatic.videoCacheDir), "测试视频");
            playing = true;
        }
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.we_login);


        hideChrome();
        orientationUtils = new OrientationUtils(activity, player);
        // Created but disabled; it is still passed to onConfigurationChanged and used by
        // disableOrientation.
        orientationUtils.setEnable(false);
        Map<String, String> header = new HashMap<>();
        Map<String, String> commHead = TrStatic.buildCommonParams();
        commHead.put("nihao", "nihao");
        player.setMapHeadData(commHead);


        player.setIsTouchWiget(true);

        player.setRotateViewAuto(false);

        player.setLockLand(false);
        //设置全屏动画
        player.setShowFullAnimation(false);

        //设置需要全屏获取焦点
        player.setNeedLockFull(true);

        //音频焦点冲突时是否释放
        player.setReleaseWhenLossAudio(false);

        player.setDanmaKuShow(false);
        //循环播放
        player.setLooping(true);
        player.setNeedShowWifiTip(false);
    }


    private void hideChrome() {
        player.getTitleTextView().setVisibility(View.GONE);
        player.getBackButton().setVisibility(View.GONE);
    }

    public void disableOrientation() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Skipped before a URL was set up and while paused.
        if (playing && !paused) {
            player
                    .onConfigurationChanged(
                            activity, newConfig, orientationUtils, true, true);
        }
    }

    public void onDestroy() {
        if (playing) {
            // When a full-screen player exists it is released here, and the inline player is then
            // released below as well.
            getActivePlayer().release();
        }
        player.release();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    public void onResume() {
        getActivePlayer().onVideoResume();
        paused = false;
    }

    public void onPause() {
        getActivePlayer().onVideoPause();
        paused = true;
    }

    /**
     * Returns the full-screen window player while it exists, otherwise the inline player, so
     * lifecycle calls reach whichever one is on screen.
     */
    private GSYVideoPlayer getActivePlayer() {
        if (player.getFullWindowPlayer() != null) {
            return player.getFullWindowPlayer();
        }
        return player;
    }
}
