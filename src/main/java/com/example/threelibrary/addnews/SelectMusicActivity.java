/*
 * Lets the user pick a background track: it fetches the list from "/bgmList", shows it in a
 * ListView, plays a preview of the tapped track with a MediaPlayer, and returns the chosen name
 * and URL when onClick fires. musicList is the shared state: each entry's check flag marks the
 * selected row and its prepareOK flag hides that row's spinner. The row click sets those flags,
 * and playMusic or onPlayFailed later sets prepareOK. getView reads both flags to draw each row.
 * At most one MediaPlayer is held; releaseMediaPlayer runs before each new preview and again in
 * onDestroy.
 */
package com.example.threelibrary.addnews;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.upload.ThreadManager;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.MusicListBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectMusicActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    private MusicAdapter adapter;
    /**
     * Backing list read directly by MusicAdapter; loadData clears and refills it in place, and its
     * entries carry the check and prepareOK flags that drive row styling.
     */
    private List<MusicListBean.ResultBean> musicList = new ArrayList<>();
    /**
     * playingUrl and playingName hold the last tapped track and are what onClick returns; both
     * stay null if no row was tapped.
     */
    private String playingUrl;
    private String playingName;
    public MediaPlayer mediaPlayer;
    /**
     * Position of the last tapped row; -1 before any tap, so the first tap on any row (0..n-1)
     * counts as a change and starts playback.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addnews_activity_select_music);
        initViews();
        loadData();
    }

    private void initViews() {
        ProgressBar loadingView = (ProgressBar) getView(R.id.music_loading);
        listView = (ListView) getView(R.id.music_listview);
        adapter = new MusicAdapter();
        listView.setAdapter(adapter);
    }

    private void loadData() {
        TrStatic.requestGet(TrStatic.buildRequestParams("/bgmList"), new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {
                musicList.clear();
                // The parsed list replaces the old contents, then the adapter redraws every row
                // from it.
                musicList.addAll(ResultParser.parseBeanList(result, MusicListBean.ResultBean.class).getDataList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                getView(R.id.music_loading).setVisibility(View.GONE);
            }
        });
    }

    /** The done button (android:onClick): hands the chosen track (bgmName, bgmUrl) back to the opener. */
    @Override
    public void onClick(View v) {
        // Extras are whatever the last row tap recorded, so finishing without a tap returns null
        // name and URL with RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("bgmName", playingName).putExtra("bgmUrl", playingUrl));
        finish();
    }

    class MusicAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MusicAdapter() {
            inflater = LayoutInflater.from(SelectMusicActivity.this);
        }

        @Override
        public int getCount() {
            return musicList == null ? 0 : musicList.size();
        }

        @Override
        public Object getItem(int position) {
            return musicList == null ? null : musicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MusicViewHolder musicViewHolder;
            // Holder pattern: children are looked up once per inflated row and cached in the
            // view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                musicViewHolder = new MusicViewHolder();
                convertView = inflater.inflate(R.layout.addnews_item_music_list, parent, false);
                musicViewHolder.nameView = (TextView) convertView.findViewById(R.id.music_name);
                musicViewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.music_check);
                musicViewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_music_lay);
                musicViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.music_progress);
                convertView.setTag(musicViewHolder);
            } else {
                musicViewHolder = (MusicViewHolder) convertView.getTag();
            }
            // Both branches set text color, background, check icon and spinner, because a recycled
            // view still shows whatever the previous row left on it.
            if (musicList.get(position).isCheck()) {
                musicViewHolder.nameView.setTextColor(getResources().getColor(R.color.action_bar_color));
                musicViewHolder.itemLayout.setBackground(getResources().getDrawable(R.drawable.music_item_bg));
                musicViewHolder.checkIcon.setVisibility(View.VISIBLE);
                // A selected row shows its spinner until prepareOK is true, i.e. until the preview
                // has started, been skipped or failed.
                musicViewHolder.progressBar.setVisibility(musicList.get(position).isPrepareOK() ? View.GONE : View.VISIBLE);
            } else {
                musicViewHolder.progressBar.setVisibility(View.GONE);
                musicViewHolder.nameView.setTextColor(getResources().getColor(R.color.black_new));
                musicViewHolder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
                musicViewHolder.checkIcon.setVisibility(View.GONE);
            }
            musicViewHolder.nameView.setText(musicList.get(position).getBgmName());
            musicViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the selection clears every row's flags, checks the new row, starts
                    // its preview and records its URL and name. Example: with row 0 selected,
                    // tapping row 2 unchecks row 0; row 2 is checked with prepareOK false, so its
                    // spinner shows until playMusic marks it ready.
                    if (position != selectedIndex) {
                        for (MusicListBean.ResultBean music : musicList) {
                            music.setCheck(false);
                            music.setPrepareOK(false);
                        }
                        musicList.get(position).setCheck(true);
                        playMusic(musicList.get(position).getBgmUrl(), position);
                        playingUrl = musicList.get(position).getBgmUrl();
                        playingName = musicList.get(position).getBgmName();
                        MusicAdapter.this.notifyDataSetChanged();
                    }
                    // Stored even when unchanged, so tapping the selected row again neither
                    // restarts playback nor redraws.
                    selectedIndex = position;
                }
            });
            return convertView;
        }
    }

    class MusicViewHolder {
        TextView nameView;
        ImageView checkIcon;
        LinearLayout itemLayout;
        ProgressBar progressBar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    public void playMusic(final String url, final int index) {
        try {
            // Stops and frees any earlier preview first, so only the newest track plays.
            releaseMediaPlayer();
            // A row with no URL plays nothing but is marked ready at once so its spinner
            // disappears.
            if (TextUtils.isEmpty(url)) {
                musicList.get(index).setPrepareOK(true);
                adapter.notifyDataSetChanged();
                return;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // 设置资源准备监听器
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts as soon as preparation completes; the ready flag is set 500
                    // ms later, so the spinner stays up about half a second after sound begins. If
                    // the user has since picked another row, this index is unchecked and getView
                    // ignores its prepareOK.
                    mediaPlayer.start();
                    ThreadManager.postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            musicList.get(index).setPrepareOK(true);
                            adapter.notifyDataSetChanged();
                        }
                    },500L);
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onPlayFailed(index);
        } catch (SecurityException e) {
            e.printStackTrace();
            onPlayFailed(index);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onPlayFailed(index);
        } catch (IOException e) {
            e.printStackTrace();
            onPlayFailed(index);
        }
    }


    /**
     * Shows a short toast and marks the row ready so its spinner stops even though nothing is
     * playing.
     */
    public void onPlayFailed(int index){
        showToastShort("播放失败");
        musicList.get(index).setPrepareOK(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no player exists, so playMusic and onDestroy can both call it; clearing
     * the field afterwards keeps a released player from being reused.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
