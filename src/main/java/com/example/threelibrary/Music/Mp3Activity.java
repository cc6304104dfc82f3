/*
 * Plays the current track of a shared playlist on a two-page screen, with a cover page and a lyric
 * page, a seek bar, prev/next buttons and collect, share, download and comment actions. onCreate
 * binds the views, builds the pager, then wires the controls. The controls call
 * refreshPlayingSong, which reads the list and index from TrStatic into the inherited ximaMp3 and
 * mId. Messages reaching doHandler redraw the progress, the time labels and the play icon from
 * inherited player state. Per-track permission flags arrive later from the mp3detail request, and
 * they decide which action buttons show and what each click does.
 */
package com.example.threelibrary.Music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.materialiconlib.MaterialIconView;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.Mp3Info;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.LyricPrefs;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.MultiTouchViewPager;
import com.example.threelibrary.view.PlayPauseView;
import com.example.threelibrary.view.lyric.LyricView;
import com.jgl.baselibrary.model.ShareInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import transformer.DefaultConverter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class Mp3Activity extends BaseActivity implements
         View.OnClickListener {
    PlayPauseView playPauseButton;
    MultiTouchViewPager pager;
    SeekBar progressBar;
    TextView positionText;
    TextView durationText;
    TextView titleText;
    MaterialIconView prevButton;
    MaterialIconView nextButton;
    MaterialIconView downloadButton;
    AppCompatImageView backButton;
    MaterialIconView moreButton;
    AppCompatImageView collectButton;
    AppCompatImageView collectedButton;
    AppCompatImageView collectingButton;
    MaterialIconView shareButton;
    MaterialIconView commentButton;
    TextView geciText;

    private CircleImageView coverImage;
    /**
     * Pages are added in a fixed order: index 0 is the cover and index 1 is the lyrics, and
     * pageIndex and the geci button rely on that order.
     */
    private List<View> pageViews = new ArrayList<>();
    private View coverView;
    private View lyricPageView;
    private LyricView lyricView;
    private int pageIndex;

    public List<XimaMp3> ximaMp3List = new ArrayList<>();
    /**
     * Null or blank means the lyrics for the current track have not been fetched yet. Each refresh
     * resets it, so the next loadLyric goes back to the network.
     */
    private String lyricContent = null;
    /**
     * Starts as a non-null instance, so the click handlers can read its flags before the detail
     * request has answered.
     */
    Mp3Info mp3Info = new Mp3Info();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_yinyue);
        Minit(this, true);
        if (paramBundle != null) {
            // Only the value "no" has an effect: initPlayerControls then hides the lyrics button.
            hasGeci = paramBundle.getString("hasGeci", "yes");
        }

        // Order matters here: initViewPager needs the pager found by bindViews, and
        // initPlayerControls writes into titleText and coverImage, which the first two calls set
        // up.
        bindViews();
        initViewPager();
        initPlayerControls();
        progressBar.setOnSeekBarChangeListener(new SeekListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void doHandler(Message msg) {

        // Message 2 only reloads the track info. Message 1 is the progress and status update
        // below.
        if (msg.what == 2) {
            refreshPlayingSong();
        }
        if (msg.what == 1) {
            // An empty playlist leaves nothing to show, so the screen closes instead of drawing
            // progress.
            if (musicService.loadPlaylist().size()==0){
                finish();
                return;
            }
            if (ximaMp3 == null) {
                refreshPlayingSong();
            }
            // seekbarState is false while the user drags or just after a seek, so the bar is not
            // pulled back under the finger. A zero duration is skipped because it is the divisor
            // below.
            if (progressBar != null && duration != 0 && seekbarState) {
                if (lyricView != null) {
                    lyricView.setCurrentTimeMillis(position);
                }
                if (progressBar != null) {
                    // Converts to a percentage, e.g. position 30000 and duration 120000 give
                    // 100*30000/120000 = 25.
                    progressBar.setProgress((int) (100 * position / duration));
                }
                // In the last second the label shows the full duration. For example, duration
                // 185400 and position 184800 differ by 600, so it shows 185 seconds rather than
                // 184 and the label matches the end.
                if ((duration - position < 1000) && (duration > position)) {
                    positionText.setText(TimeUtils.formatSeconds((int) (duration / 1000)));
                } else {
                    positionText.setText(TimeUtils.formatSeconds((int) (position / 1000)));
                }
                durationText.setText(TimeUtils.formatSeconds((int) (duration / 1000)));
            }
            if (playStatus) {
                // The icon is only switched when it disagrees with playStatus, so repeated
                // messages leave it untouched.
                if (!playPauseButton.isPlaying()) {
                    playPauseButton.play();
                }
            } else {
                if (playPauseButton.isPlaying()) {
                    playPauseButton.pause();
                }
            }
        }
        super.doHandler(msg);
    }

    public String currentMId = "";
    /**
     * The first block acts on the ximaMp3 set by an earlier call. When its mId differs from
     * currentMId it fetches the detail flags and prefetches share data once per track. The second
     * block then reloads the entry at the shared play position.
     */
    public void refreshPlayingSong() {
        if (ximaMp3 != null) {
            updateActionButtons(ximaMp3.getMp3Info());
            if (ximaMp3.getmId() == null || !ximaMp3.getmId().equals(currentMId)) {
                currentMId = ximaMp3.getmId();
                loadMp3Detail();
                share(false);
            }
        }
        // Cleared so that loadLyric fetches the lyrics of the newly selected track rather than
        // reusing the previous one.
        lyricContent = null;
        ximaMp3List = TrStatic.getXimaMp3List();
        int index = TrStatic.getPlayPosition();
        // An index outside the list leaves the old track on screen and only shows an error toast.
        if (ximaMp3List != null && ximaMp3List.size()>index) {
            ximaMp3 = ximaMp3List.get(index);
            mId = ximaMp3.getmId();
            if (ximaMp3.getMp3Info() != null) {
                mp3Info = ximaMp3.getMp3Info();
            }
            titleText.setText(ximaMp3.getName());
            TrStatic.loadImage(coverImage, ximaMp3.getCoverMiddle());
            // The lyrics are only fetched here when the lyric page is the one showing. Otherwise
            // onPageSelected loads them later.
            if (pageIndex == 1) {
                loadLyric(true);
            }
        }else {
            TrStatic.showToast("音乐列表有误");
        }
    }
    /**
     * For each flag, 1 shows the matching control and any other value hides it. The click handlers
     * separately treat 2 as "refuse with the server's message".
     */
    public void updateActionButtons(Mp3Info mp3Info){
        if (mp3Info == null)return;
        if (mp3Info.getCanCommit() == 1) {
            findViewById(R.id.songCommentTv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.songCommentTv).setVisibility(View.GONE);
        }
        if (mp3Info.getCanGeCi() == 1) {
            findViewById(R.id.geci).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.geci).setVisibility(View.GONE);
        }
        if (mp3Info.getCanShare() == 1) {
            findViewById(R.id.shareIv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.shareIv).setVisibility(View.GONE);
        }
        if (mp3Info.getCanDown() == 1) {
            findViewById(R.id.downloadIv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.downloadIv).setVisibility(View.GONE);
        }
        if (mp3Info.getCanCollect() == 1) {
            findViewById(R.id.collect_wrap).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.collect_wrap).setVisibility(View.GONE);
        }
    }
    public String hasGeci = "yes";

    public void initPlayerControls() {
        // Called twice on purpose. If ximaMp3 is still null, the first call only fills it from the
        // list. The second call then sees an mId that differs from the empty currentMId and
        // triggers loadMp3Detail and share(false).
        refreshPlayingSong();
        startService();
        if (hasGeci.equals("no")) {
            $(R.id.geci).setVisibility(View.GONE);
        }
        // This replaces the Activity listener that bindViews set on the same button, because a
        // View keeps only one click listener, so onClick never sees pr_btn or next_btn.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 a toast is shown instead of stepping back. Next has no such bound
                // check and leaves the end of the list to musicService.
                if (musicService!=null && musicService.getCurrentIndex() == 0) {
                    TrStatic.showToastWithContext(thisActivity,"前面没有更多视频了");
                } else if (musicService != null) {
                    musicService.playPrevious();
                    refreshPlayingSong();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService != null) {
                    musicService.playNext();
                    refreshPlayingSong();
                }
            }
        });
        refreshPlayingSong();
        super.onStart();
    }

    /**
     * Routes every bound control, including plain labels, to onClick, which acts only on the ids
     * it checks. Clicks on the other views do nothing.
     */
    public void bindViews() {
        playPauseButton = findViewById(R.id.playPauseIv);
        backButton = findViewById(R.id.backIv);
        moreButton = findViewById(R.id.songMore);
        collectButton = findViewById(R.id.collectIv);
        collectedButton = findViewById(R.id.collectIvEd);
        collectingButton = findViewById(R.id.collectIvIng);
        shareButton = findViewById(R.id.shareIv);
        commentButton = findViewById(R.id.songCommentTv);
        geciText = findViewById(R.id.geci);

        pager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progressSb);

        positionText = findViewById(R.id.position_time);
        durationText = findViewById(R.id.duration_time);
        titleText = findViewById(R.id.xiqu_name);
        prevButton = findViewById(R.id.pr_btn);
        nextButton = findViewById(R.id.next_btn);
        downloadButton = findViewById(R.id.downloadIv);
        playPauseButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        collectedButton.setOnClickListener(this);
        collectingButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        geciText.setOnClickListener(this);
        pager.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        positionText.setOnClickListener(this);
        durationText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    public void initViewPager() {
        coverView = LayoutInflater.from(this).inflate(R.layout.frag_player_coverview, pager, false);
        pageViews.add(coverView);
        lyricPageView = LayoutInflater.from(this).inflate(R.layout.frag_player_lrcview, pager, false);
        pageViews.add(lyricPageView);
        coverImage =  coverView.findViewById(R.id.civ_cover);

        lyricView =  lyricPageView.findViewById(R.id.lyricShow);

        TextView tvQuality = coverView.findViewById(R.id.tv_quality);
        View tvSoundEffect =  coverView.findViewById(R.id.tv_sound_effect);
        tvSoundEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The adapter gets the list built above. An offscreen limit of 2 keeps both pages alive,
        // so lyricView survives swiping back to the cover.
        pageradapter.PageAdapter adapter = new pageradapter.PageAdapter(pageViews);
        pager.setAdapter(adapter);
        pager.setPageTransformer(false, new DefaultConverter());
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Any page other than 0 is the lyric page, so selecting it fetches the lyrics or
            // applies the cached ones.
            public void onPageSelected(int index) {
                pageIndex = index;
                //选中到后一页的时候, 才加载可能会有的歌词
                if (index != 0) {
                    loadLyric(true);
                }
            }
        });
    }

    /**
     * Pauses progress updates for the length of a drag and for a short settle time after it.
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onStartTrackingTouch(SeekBar seekBar) {
            seekbarState = false;
        }

        public void onProgressChanged(SeekBar seekBar, int i, boolean isFromUser) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (musicService != null) {
                seekbarState = false;
                // The bar's progress is passed as a percentage, the same scale doHandler writes
                // into it.
                musicService.seekToPercent(seekBar.getProgress());
                // resume progress updates once the seek has had time to settle
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            seekbarState = true;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
    /**
     * Uses the cached lyricContent when present. Otherwise it requests the lyrics for the current
     * mId and takes the text from the result's msg field. A failed request leaves the cache blank,
     * so the next selection tries again.
     */
    public void loadLyric(boolean selected) {
        if (StringUtils.isBlank(lyricContent)) {
            RequestParams params = TrStatic.buildRequestParams("/newChangshiLrc");
            params.addQueryStringParameter("mId", ximaMp3.getmId());
            params.addQueryStringParameter("fun", ximaMp3.getFun() + "");
            params.addQueryStringParameter("detailType", ximaMp3.getDetailType());
            TrStatic.requestGet(params, new TrStatic.RequestCallback() {
                @Override
                public void onSuccess(String result,int code) {
                    // The lyrics arrive in the msg field; the parsed data object is not used.
                    ResultBean re = ResultParser.parseBean(result, XimaMp3.class);
                    lyricContent = re.getMsg();
                    applyLyricStyle(selected);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            applyLyricStyle(true);
        }
    }
    /**
     * A canDown value of 2 refuses with the server's message. Otherwise a download needs a current
     * track and a logged-in user. It is then requested with fun 4 for the current mId, and the
     * track's JSON is kept in apiResult.
     */
    @Override
    public void canDownLoadCallBack() {
        if (mp3Info.getCanDown() == 2) {
            TrStatic.showToast(mp3Info.getCanDownMsg());
        } else {
            if (ximaMp3 != null) {
                if (TrStatic.checkLogin(true)) {
                    apiResult = JSON.toJSONString(ximaMp3);
                    DownFile downFile = new DownFile();
                    downFile.setmId(mId);
                    downFile.setDetailType(ximaMp3.getDetailType());
                    downFile.setFun(4);
                    TrStatic.umengEvent("downMp3", "downMp3");
                    TrStatic.getDownloadUrl(downFile, dActivity);
                }
            } else {
                TrStatic.showToast("系统错误，请稍后下载");
            }
        }
    }

    /**
     * The flag checks below use mp3Info, which the detail request fills. Before that request
     * answers, the default instance is what gets read.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.playPauseIv) {
            if (musicService != null) {
                if (playPauseButton.isPlaying()) {
                    musicService.pause();
                } else {
                    musicService.playOrResume();
                }
            }
            playPauseButton.play();
        } else if (i == R.id.backIv ) {
            finish();
        } else if (i == R.id.songMore) {
            showMoreMenu();
        } else if (i == R.id.downloadIv) {
            canDownLoad();
        } else if (i == R.id.collectIv) {
            // A canCollect value of 2 refuses. Otherwise status 1 is sent and the toast shows at
            // once, without waiting for the request.
            if (mp3Info.getCanCollect() == 2) {
                TrStatic.showToast(mp3Info.getCanCollectMsg());
            }else {
                saveCollect(1);
                TrStatic.showToast("已收藏");
            }
        } else if (i == R.id.collectIvEd) {
            saveCollect(2);
            TrStatic.showToast("取消收藏");
        } else if (i == R.id.collectIvIng) {
            // The in-progress icon is left visible after a failed detail request, so tapping it
            // retries that request.
            TrStatic.showToast("网络不好,请稍后操作");
            loadMp3Detail();
        } else if (i == R.id.shareIv) {
            if (mp3Info.getCanShare() == 2) {
                TrStatic.showToast(mp3Info.getCanShareMsg());
            }else {
                share(true);
            }
        } else if (i == R.id.songCommentTv) {
            if (mp3Info.getCanCommit() == 2) {
                TrStatic.showToast(mp3Info.getCanCommitMsg());
            }else {
                // Opens the shared detail screen in comment mode for this track: id 0, fun 4 and
                // the track's comment URL.
                Intent intent = new Intent();
                intent.setClass(thisActivity, SuperDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", 0);
                bundle.putString("mId", ximaMp3.getmId());
                bundle.putString("title", ximaMp3.getTitle() + "的评论");
                bundle.putString("detailType", ximaMp3.getDetailType());
                bundle.putBoolean("progressViewStatus", false);
                bundle.putString("webUrl", ximaMp3.getCommentWebUrl());
                bundle.putInt("fun", 4);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (i == R.id.geci) {
            // Jumps to page 1, the lyric page, which fires onPageSelected and loads the lyrics.
            if (pager != null) {
                pager.setCurrentItem(1);
            }
        }
    }
    /**
     * Status 1 shows the collected icon. Any other value, such as 2, shows the uncollected icon.
     */
    public void updateCollectButtons(int status) {
        if (status == 1) {
            findViewById(R.id.collectIv).setVisibility(View.GONE);
            findViewById(R.id.collectIvEd).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.collectIv).setVisibility(View.VISIBLE);
            findViewById(R.id.collectIvEd).setVisibility(View.GONE);
        }
    }
    /**
     * On success it hides the in-progress icon, replaces mp3Info and redraws the collect and
     * action buttons from it. On error it shows only the in-progress icon, which then acts as a
     * retry button.
     */
    public void loadMp3Detail() {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/mp3detail");
        params.addQueryStringParameter("mId", ximaMp3.getmId());
        params.addQueryStringParameter("detailType", ximaMp3.getDetailType());
        params.addQueryStringParameter("fun", ximaMp3.getFun() + "");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int code) {
                ResultBean re = ResultParser.parseBean(result, Mp3Info.class);
                findViewById(R.id.collectIvIng).setVisibility(View.GONE);
                mp3Info = ((Mp3Info) re.getData());
                updateCollectButtons(mp3Info.getCollected());
                updateActionButtons(mp3Info);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                findViewById(R.id.collectIvIng).setVisibility(View.VISIBLE);
                findViewById(R.id.collectIvEd).setVisibility(View.GONE);
                findViewById(R.id.collectIv).setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }
    public void saveCollect(int status) {
        // The icon is switched before the request is built, so the screen reflects the new state
        // even if the request later fails.
        updateCollectButtons(status);
        CollectBean collect = new CollectBean();
        collect.setCollectType(4);
        collect.setCollectId(mId);
        collect.setCoverImg(ximaMp3.getCoverLarge());
        collect.setSummary(ximaMp3.getTitle());
        collect.setStatus(status);
        collect.setDetailType(ximaMp3.getDetailType());
        collect.setTitle(ximaMp3.getTitle());
        TrStatic.collect(collect);
    }
    /**
     * With show false the share data is only fetched in the background for the current track. With
     * true, TrStatic.fetchShareInfo is also asked to present the share UI.
     */
    public void share(Boolean show) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setmId(ximaMp3.getmId());
        shareInfo.setFun(4);
        shareInfo.setDetailType(ximaMp3.getDetailType());
        TrStatic.fetchShareInfo(show,shareInfo,dActivity);
    }
    public void showMoreMenu() {
        new XPopup.Builder(thisActivity).autoDismiss(true).asCenterList("更多操作",
            new String[]{"添加到歌单"}, new OnSelectListener() {
                @Override
                public void onSelect(int position, String text) {
                    // Matched by label text, since this string is the menu's only entry.
                    if ("添加到歌单".equals(text)) {
                        SuperBean superBean = new SuperBean();
                        superBean.setFun(4);
                        superBean.setmId(mId);
                        superBean.setTitle("添加到歌单");
                        superBean.setCreate_title("新建歌单");
                        addSongSheet(superBean);
                    }
                }
            }).show();
    }
    /**
     * The size, color and touch settings are applied only when selected is true. The lyric text
     * itself is always set, even when it is still null.
     */
    public void applyLyricStyle(boolean selected) {
        if (selected) {
            lyricView.setTextSize(LyricPrefs.getLyricSize());
            lyricView.setHighLightTextColor(LyricPrefs.getLyricColor());
            lyricView.setTouchable(true);
        }
        lyricView.setLyricContent(lyricContent);
    }
}
