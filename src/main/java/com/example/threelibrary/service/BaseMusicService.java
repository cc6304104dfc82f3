/*
 * Plays a list of audio tracks with ExoPlayer inside an Android service that clients can bind to
 * or start, keeping the current index, paging in more tracks from a list URL, and saving listening
 * progress to a history database. onStartCommand reads the cached list and an index from the
 * intent, calls setPlaylist and then playAt, and runs the service in the foreground with a
 * notification. playAt loads one media item, seeks to the saved history position and sets
 * startOnReady, so the player listener starts playback once the state reaches ready; the ended
 * state then schedules playNext. A 200 ms timer that reschedules itself, started in onCreate,
 * reports progress to the registered PlaybackListener and writes a history row each second. A
 * phone state listener pauses on ringing or off-hook, and resumes after the call if ringing had
 * paused a playing track.
 */
package com.example.threelibrary.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.Music.Mp3Activity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.MusicListKeys;
import com.example.threelibrary.util.NetworkUtils;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.google.android.exoplayer2.text.CueGroup;

public class BaseMusicService extends Service {

    /**
     * Shared by playback, paging and the timer: loadMore appends to it in place, while
     * setPlaylist, loadPlaylist and onStartCommand replace the reference.
     */
    public List<XimaMp3> playlist = new ArrayList<>();
    public ExoPlayer player;
    /**
     * Index into playlist of the track loaded in the player; -1 means none, and getCurrentMp3 then
     * returns null.
     */
    private int currentIndex = -1;
    public Handler mainHandler;
    /**
     * Track length in milliseconds, cached each time the player reaches the ready state;
     * seekToPercent and the progress callbacks read this copy, not the player.
     */
    public long duration;
    /**
     * Last page already in playlist; loadMore raises it before the request and lowers it again on
     * error, so a failed page is asked for again next time.
     */
    private int page = 1;
    /**
     * Set when a page comes back with fewer than 20 items or there is no list URL; it stops
     * playNext from loading more and lets it report that there is no next track.
     */
    private boolean reachedEnd = false;
    public String albumId;
    private boolean loadFinished;

    private String playUrl;


    private String listUrl;

    /**
     * Set when playback ends while the device is offline; playOrResume then moves on with playNext
     * instead of resuming the ended item.
     */
    private boolean networkError = false;
    /**
     * True only when the ringing branch paused a playing track, so the idle branch resumes only
     * playback it stopped itself.
     */
    private boolean resumeAfterCall = false;
    /**
     * Record for the track playAt last loaded; historyTimeStr holds its saved position in
     * milliseconds as text.
     */
    public History history = new History();
    String historyTimeStr = null;

    /**
     * Grows by 200 on each timer call, so every fifth call it is a multiple of 1000 and a history
     * row is saved.
     */
    private int tickCount = 0;
    /**
     * Consumed once by the ready-state handler, so buffering or seeking later never restarts
     * playback after the user has paused.
     */
    private boolean startOnReady = false;
    /**
     * Set in onDestroy; the next timer call returns without rescheduling, which ends the timer
     * chain.
     */
    private boolean destroyed = false;


    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Checks both bounds before indexing: with 3 tracks, index 3 or -1 gives null instead of an
     * exception.
     */
    public XimaMp3 getCurrentMp3() {
        if (playlist != null && playlist.size() > currentIndex && currentIndex > -1) {
            return playlist.get(currentIndex);
        } else {
            return null;
        }
    }

    /**
     * Replaces playlist with the cached copy and returns it; currentIndex and the player are left
     * unchanged.
     */
    public List<XimaMp3> loadPlaylist() {
        return playlist = TrStatic.getCacheList(MusicListKeys.musicListKey, XimaMp3.class);
    }

    /**
     * Fetches the next page asynchronously: with page 2 it asks for page 3, and the result is
     * appended only when the callback runs, after the caller has already gone on.
     */
    public void loadMore() {

        ToastUtil.log("加载新的");
        if (!StringUtils.isBlank(listUrl)) {


            page++;
            RequestParams params = TrStatic.buildRequestParams(listUrl);
            params.addQueryStringParameter("albumId", albumId);
            params.addQueryStringParameter("page", page + "");

            x.http().get(params, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {

                    // Returning false makes the request go on to the network rather than accept a
                    // cached response.
                    return false;
                }


                @Override
                public void onSuccess(String result) {
                    List list = ResultParser.parseBeanList(result, XimaMp3.class).getDataList();
                    // A page shorter than 20 items is treated as the last page; the items are
                    // still appended.
                    if (list.size() < 20) reachedEnd = true;
                    playlist.addAll(list);
                    // Stores the whole grown list under the key that onStartCommand and
                    // loadPlaylist read, so a later start sees the appended tracks.
                    TrStatic.saveCacheObject(MusicListKeys.musicListKey, playlist);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Rolls back the early increment so the same page is requested again.
                    page--;
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    loadFinished = true;
                }
            });


        } else {
            // Without a list URL nothing can be paged, so the list is marked complete and playNext
            // stops asking.
            reachedEnd = true;
        }

    }

    /**
     * Replaces the list and its paging state; page should be the page the list already holds,
     * since loadMore asks for page + 1. currentIndex and the player are not touched.
     */
    public void setPlaylist(List<XimaMp3> list, String id, int page, String name, String from, String url) {
        playlist = list;
        this.albumId = id;
        this.listUrl = url;
        this.page = page;
        reachedEnd = false;
    }

    public void showToast(final String msg) {
        // Posting to the main looper lets timer, network or listener callbacks show a toast from
        // any thread; a new handler is created on each call.
        mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void pause() {
        if (player != null) {
            // Clears a pending start, so a prepare still in progress does not begin playing when
            // it becomes ready.
            startOnReady = false;
            player.pause();
        } else {
            TrStatic.showToast("暂停出错，请反馈给管理员");
        }
    }

    public void playOrResume() {
        // After an offline end the ended item would only replay its end, so the flag is cleared
        // and the next track is played instead.
        if (networkError) {
            networkError = false;
            playNext();
        } else {
            player.play();
        }
    }

    /**
     * Timer callbacks (onTimerTick, onPlayingChanged, onProgressUpdate) arrive every 200 ms;
     * onPlaybackReady fires once on ready and again about a second later through progressHandler;
     * onTrackSwitch fires from playAt and on ready.
     */
    public interface PlaybackListener {
        void onPlayingChanged(boolean isPlaying);

        void onProgressUpdate(long duration, long currentTime);

        void onPlaybackReady();  // 播放准备就绪时触发

        void onTimerTick(int tick);

        void onTrackSwitch();
    }

    /**
     * Single listener; setting a new one replaces the old, and null is allowed because every call
     * site checks it.
     */
    private PlaybackListener playbackListener;

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                //铃声音量
                int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

                // Only an audible ringer pauses playback; with ring volume 0 the call does not
                // interrupt the track.
                if (ringVolume > 0) {
                    ToastUtil.log("当电话打进来时");
                    if (player != null && player.isPlaying()) {
                        resumeAfterCall = true;
                        player.pause();
                    }

                }
            } else if (state == 2) {
                if (player != null) {
                    try {
                        player.pause();
                    } catch (Exception e) {

                    }
                }
                ToastUtil.log("接电话");
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                // 挂断电话后恢复播放
                if (player != null && resumeAfterCall && !player.isPlaying()) {
                    player.play();
                    resumeAfterCall = false;
                }
                ToastUtil.log("闲置状态");
            }
        }
    };

    /**
     * In-process binding: a client casts the IBinder from onBind and calls getService to reach
     * this instance directly.
     */
    public class LocalBinder extends Binder {
        public BaseMusicService getService() {
            return BaseMusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        ToastUtil.log("BaseMusicService----------------_>onBind");
        return new LocalBinder();
    }

    /**
     * Handler created while the service object is built, so it delivers on that thread's looper;
     * message 20001 repeats onPlaybackReady after the delayed post in the ready handler.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20001:
                    if (playbackListener != null) {
                        playbackListener.onPlaybackReady();
                    }
                    break;
            }
        }
    };

    /**
     * Set on a player error and cleared on the next ready state; the delayed auto-advance after an
     * ended state checks it so a failed track does not move on.
     */
    public boolean playFailed = false;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.log("BaseMusicService----------------_>onCreate");
        // Created once here; every later method calls it without creating one, so it must run
        // before any playback call.
        player = new ExoPlayer.Builder(getApplication()).build();
        // Only onPlayerError and onPlaybackStateChanged add behaviour; the other overrides only
        // call the interface defaults.
        player.addListener(new Player.Listener() {
            @Override
            public void onDeviceInfoChanged(DeviceInfo error) {
                Player.Listener.super.onDeviceInfoChanged(error);
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {


                Player.Listener.super.onPlayerErrorChanged(error);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                ToastUtil.log("播放失败了");

                // Reads the URI of the item that failed and copies playlist to look up the current
                // entry's fallback URL.
                String u = player.getCurrentMediaItem().localConfiguration.uri.toString();
                playFailed = true;
                List<XimaMp3> list = new ArrayList<>(playlist);
                final XimaMp3 musicEntity = list.get(currentIndex);
                String url = musicEntity.getPlayUrl64Temp();

                // If the failing URI contains that host text, or there is no fallback URL, the
                // failure is reported and playback stops there; otherwise it is reported and
                // retried once with getPlayUrl64Temp.
                if (u.indexOf("cdn.example") > -1 || StringUtils.isBlank(url)) {

                    TrStatic.showToast("播放失败，请联系客服");
                    // Reports the failing track's mId and URI to the server's insertErrorVideo
                    // endpoint, with no callback for the response.
                    RequestParams params = TrStatic.buildRequestParams(TrStatic.serverUrl + "/insertErrorVideo");
                    params.addQueryStringParameter("videoMId", new ArrayList<XimaMp3>(playlist).get(currentIndex).getmId());
                    params.addQueryStringParameter("fun", "4");
                    params.addQueryStringParameter("summary", u);
                    TrStatic.requestGet(params, null);
                } else {

                    RequestParams params = TrStatic.buildRequestParams(TrStatic.serverUrl + "/insertErrorVideo");
                    params.addQueryStringParameter("videoMId", new ArrayList<XimaMp3>(playlist).get(currentIndex).getmId());
                    params.addQueryStringParameter("fun", "4");
                    params.addQueryStringParameter("summary", u);
                    TrStatic.requestGet(params, null);

                    // Replaces the single media item with the fallback URL and prepares again;
                    // playFailed stays true until that item reaches the ready state.
                    player.stop();
                    player.clearMediaItems();
                    MediaItem mediaItem1 = new MediaItem.Builder()
                            .setUri(url)
                            .build();
                    player.addMediaItem(mediaItem1);
                    player.prepare();
                }
                Player.Listener.super.onPlayerError(error);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }


            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // 3 is Player.STATE_READY and 4, below, is Player.STATE_ENDED.
                if (playbackState == 3) {
                    playFailed = false;
                    ///播放准备就绪
                    if (startOnReady) {
                        startOnReady = false;
                        player.play();
                    }
                    duration = player.getDuration();
                    // 延迟更新进度
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //通知播放时总时间
                            final Message message = new Message();
                            message.what = 20001;
                            progressHandler.sendMessage(message);

                        }
                    }, 1000);
                    if (playbackListener != null) {
                        playbackListener.onPlaybackReady();
                        playbackListener.onTrackSwitch();
                    }
                }

                if (playbackState == 4) {
                    ToastUtil.log("播放完成");
                    // Passing true also removes the foreground notification that onStartCommand
                    // posted.
                    stopForeground(true);
                    if (!NetworkUtils.isConnected()) {
                        ToastUtil.log("网络异常");
                        // Returns before the default callback; playOrResume reads this flag to
                        // skip to the next track once the user presses play.
                        networkError = true;
                        return;
                    } else {
                        // Advances one second later, and only if there was no error and the
                        // position is past one second, so an item that ends within its first
                        // second does not move on.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!playFailed) {
                                    if (player.getCurrentPosition() > 1000) {
                                        playNext();
                                    }
                                }
                            }
                        }, 1000);
                    }

                }
                Player.Listener.super.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }


            @Override
            public void onMediaMetadataChanged(MediaMetadata playbackParameters) {
                Player.Listener.super.onMediaMetadataChanged(playbackParameters);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, reason);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters error) {
                Player.Listener.super.onPlaybackParametersChanged(error);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.Listener.super.onPositionDiscontinuity(reason);
            }

            @Override
            public void onIsLoadingChanged(boolean shuffleModeEnabled) {
                Player.Listener.super.onIsLoadingChanged(shuffleModeEnabled);
            }

            // ExoPlayer 2.19.1's Player.Listener no longer has onSeekProcessed, so this is a plain
            // method with nothing to delegate to.
            public void onSeekProcessed() {
            }

            @Override
            public void onIsPlayingChanged(boolean isLoading) {
                Player.Listener.super.onIsPlayingChanged(isLoading);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onDeviceVolumeChanged(int events, boolean recognize) {
                Player.Listener.super.onDeviceVolumeChanged(events, recognize);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldEvent, Player.PositionInfo newEvent, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldEvent, newEvent, reason);
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onVolumeChanged(float volume) {
                Player.Listener.super.onVolumeChanged(volume);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands playbackInfo) {
                Player.Listener.super.onAvailableCommandsChanged(playbackInfo);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int reason) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(reason);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Player.Listener.super.onSurfaceSizeChanged(width, height);
            }


            @Override
            public void onCues(CueGroup cueGroup) {
                Player.Listener.super.onCues(cueGroup);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
                Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean isPlaying) {
                Player.Listener.super.onShuffleModeEnabledChanged(isPlaying);
            }

            @Override
            public void onCues(List cues) {
                Player.Listener.super.onCues(cues);
            }

            @Override
            public void onTracksChanged(Tracks parameters) {
                Player.Listener.super.onTracksChanged(parameters);
            }
        });


        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registers phoneStateListener for call state changes for the life of the service.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Starts the 200 ms timer once; from here it keeps rescheduling itself.
        startProgressTimer();
    }


    @Override
    public void onDestroy() {
        ToastUtil.log("BaseMusicService----------------_>onDestroy");
        ToastUtil.log("挂壁了service");
        // Set before releasing the player so the next timer call stops instead of reading the
        // released player.
        destroyed = true;
        player.stop();
        player.release();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ToastUtil.log("BaseMusicService----------------_>onStartCommand");


        Intent intent1 = new Intent();

        // The notification built below opens this activity when tapped.
        intent1.setClass(AppApplication.instance, Mp3Activity.class);//设置你点击通知后，跳到那个页面
        if (intent != null) {
            String albumId = intent.getStringExtra("albumId");
            int page = intent.getIntExtra("page", 0);
            String name = intent.getStringExtra("name");
            String listUrl = intent.getStringExtra("listUrl");
            // A default index of -1 leaves playback as it is; only the notification is posted.
            int index = intent.getIntExtra("index", -1);
            // Both list and playlist point to the cached list, so setPlaylist below keeps the same
            // object.
            List<XimaMp3> list = playlist = TrStatic.getCacheList(MusicListKeys.musicListKey, XimaMp3.class);
            if (index > -1) {
                // Set before setPlaylist, which does not change the index, and before playAt,
                // which sets it again from its argument.
                currentIndex = index;
                setPlaylist(list, albumId, page, "ximaMp3", "", listUrl);
                playAt(currentIndex);
                // Starting on the last cached track fetches the next page: with 10 tracks and
                // index 9, loadMore runs.
                if (playlist.size() == (currentIndex + 1)) {
                    //拉取新数据
                    loadMore();
                }
            }
        }
        Notification notification;
        PendingIntent pendingIntent = PendingIntent.getActivity(BaseMusicService.this, 0, intent1, 0);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Android 8.0 and later need a channel; creating one with the same id on each start keeps
        // a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_1";
            String channelName = "143";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            notification = new Notification.Builder(AppApplication.instance, channelId).setCategory(Notification.CATEGORY_MESSAGE).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.notifi_title)).setContentText(getString(R.string.notifi_title)).setContentIntent(pendingIntent).setAutoCancel(true).build();
        } else {
            notification = new Notification.Builder(BaseMusicService.this).setContentTitle(getString(R.string.notifi_title))
                    .setContentText(getString(R.string.notifi_content))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent).build();
        }
        // The same id on each start replaces the one notification instead of adding more.
        startForeground(12346, notification);//让服务前台运行。传递的id 不能为零
        // With START_STICKY the system may restart the service with a null intent, which the null
        // check above handles by only posting the notification.
        return START_STICKY;  // 除非明确停止，否则在后台运行
    }

    /**
     * The index is saved and the listener told before the bounds check, so an out-of-range index
     * changes currentIndex but leaves the player as it was.
     */
    public void playAt(int index) {
        currentIndex = index;
        TrStatic.saveLastPosition(index);
        if (playbackListener != null) {
            playbackListener.onTrackSwitch();
        }


        if (playlist == null) return;
        try {
            // A get on a copy of the list inside try catches an out-of-range index before the
            // player is stopped.
            playUrl = new ArrayList<XimaMp3>(playlist).get(currentIndex).getPlayUrl64();
        } catch (Exception e) {
            return;
        }


        playUrl = new ArrayList<XimaMp3>(playlist).get(currentIndex).getPlayUrl64();


        // The player only ever holds one item; track order is handled here and in playNext and
        // playPrevious, not by ExoPlayer's queue.
        player.stop();
        player.clearMediaItems();
        // 设置新的媒体项
        MediaItem mediaItem1 = new MediaItem.Builder()
                .setUri(playUrl)
                .build();
        player.addMediaItem(mediaItem1);
        final XimaMp3 mp = playlist.get(index);
        try {
            // findById returns null when the track has no saved row, and the next check turns that
            // into an empty record.
            history = AppApplication.historyDb.findById(History.class, mp.getmId());
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (history == null) history = new History();
        historyTimeStr = history.historyTime;
        // Text that does not parse leaves 0, so the seek goes to the start; the timer stores "0"
        // for short or nearly finished tracks, which therefore start from the beginning.
        if (historyTimeStr != null) {
            Long l = 0l;
            try {
                l = Long.parseLong(historyTimeStr);
            } catch (Exception e) {

            }
            player.seekTo(l);
        }
        // Set just before prepare so the ready-state handler starts playback once loading
        // finishes.
        startOnReady = true;
        player.prepare();
    }


    public void playNext() {
        if (currentIndex < playlist.size() - 1) {
            ToastUtil.log(currentIndex);
            // Prefetches when fewer than five tracks remain, counting the current one: with 20
            // tracks at index 16, 20 − 16 = 4, so loadMore runs before moving to 17.
            if (playlist.size() - currentIndex < 5 && !reachedEnd)
                //加载新的
                loadMore();

            playAt(++currentIndex);
        } else if (reachedEnd) {
            ToastUtil.log("没有下一首了");
            showToast("没有下一首了");
        }
    }

    public void playPrevious() {
        // playAt sets currentIndex from its argument, so the post-decrement in the call is
        // overwritten and the net result is the previous index.
        if (currentIndex > 0) {
            currentIndex--;
            playAt(currentIndex--);
        }
    }

    // 按百分比跳转进度
    public void seekToPercent(long percent) {
        long duration = this.duration;
        // Percent runs 0 to 100 against the cached duration: 25 on a 200000 ms track seeks to
        // 50000 ms; before the first ready state the duration is 0, so it seeks to 0.
        player.seekTo((long) (duration * (percent / 100f)));
    }

    // 定时器：定期回调更新（每200ms），每秒保存一次播放历史


    public void startProgressTimer() {

        if (destroyed) return;
        tickCount += 200;
        if (tickCount % 1000 == 0) {
            if (playlist != null && currentIndex != -1 && playlist.size() > currentIndex) {
                final XimaMp3 mp = playlist.get(currentIndex);
                History his = new History();
                if (mp != null) {
                    // Stores 0 when there is no player, the length is 0 or at most 8 minutes, or
                    // the position has reached 7.5 minutes; otherwise it stores the position in
                    // ms. A 20-minute track at 3 minutes saves "180000".
                    his.setHistoryTime((player == null || player.getDuration() == 0 || player.getDuration() <= 8 * 60 * 1000 || player.getCurrentPosition() >= (7.5 * 60 * 1000)) ? 0 + "" : player.getCurrentPosition() + "");
                    his.setUuid(TrStatic.getUuid());
                    his.setCateGory(mp.getMp3Type() + "");
                    his.setmId(mp.getmId());
                    his.setTitle(mp.getTitle());
                    his.setYuliu1(mp.getDetailType());
                    his.setYuliu2(mp.getFun() + "");
                    his.setSummary("");
                    his.setCoverImg(mp.getCoverLarge());//封面路径
                    his.setDuration(player.getDuration() / 1000 + ""); // seconds, as the history list shows them
                    his.setUrl(mp.getPlayUrl64());
                    his.setFromWhere(mp.getFromWhere());
                    his.sethType(4);
                    his.setUpdated_at(TrStatic.getCurrentTimeSeconds());
                    his.setStatus(1);

                    try {
                        // Deleting by mId before saving keeps one history row per track, holding
                        // the latest position.
                        AppApplication.historyDb.deleteById(History.class, his.getmId());
                        AppApplication.historyDb.save(his);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        // Listener calls run on every tick, including while paused; exceptions are logged so the
        // timer still reschedules.
        if (playbackListener != null) {
            playbackListener.onTimerTick(tickCount);
            if (player != null) {
                try {
                    playbackListener.onPlayingChanged(player.isPlaying());
                    // Uses the duration cached on ready, which stays 0 until the first track is
                    // ready.
                    long duration = this.duration;
                    long currentTime = player.getCurrentPosition();
                    playbackListener.onProgressUpdate(duration, currentTime);
                } catch (Exception e) {
                    ToastUtil.log(e);
                }

            }
        }
        // The timer reschedules itself from onCreate until the service is destroyed. It keeps
        // running through pauses and while no track is set.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                startProgressTimer();
            }
        }, 200);
    }

}
