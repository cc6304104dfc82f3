/*
 * Hosts the app's four-tab main screen and drives publishing of a square post after the editor
 * returns. onCreate runs startup work: config, the TTS server, the /myCunList fetch, stats uploads
 * and a delayed push-payload check. It then builds the tab pager and may show the privacy dialog.
 * A result with request code 3302 copies the returned text, tags and media paths into the shared
 * SquarePublisher singleton and starts the upload. The publisher's onProgress, onSuccess2,
 * onError2 and onCancel2 callbacks update publishDialog on the UI thread and write or clear a
 * failed-post cache entry. Back presses and the exit dialog choose between going home, killing the
 * process and finishing.
 */
package com.obrania.tingshudaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.fragments.BookTabsFragment;
import app.fragments.HomeFragment;
import app.fragments.MineFragment;
import app.filepicker.FilePickerConfig;
import app.jalmerio.HistoryFragment;
import app.push.PushLauncher;
import app.square.SquareFragment;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import app.upload.SquarePublisher;
import app.upload.ThreadManager;

import com.obrania.tingshudaren.jiaotang.cun.ProvinceActivity;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.MessageFragment;
import com.example.threelibrary.model.FailedCircleBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.NetworkUtils;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ValueHolder;
import com.google.gson.Gson;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import cache.CacheEntry;
import toast.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;

public class HomeActivity extends LocationBaseActivity implements SquarePublisher.PublishListener, SquarePublisher.SecondaryProgressListener {
    private FixedIndicatorView tabIndicator;
    private IndicatorViewPager tabIndicatorHelper;
    /**
     * Index of the selected bottom tab, kept current by the pager's onPageSelected and read in
     * onBackPressed.
     */
    private int currentPage = 0;

    /**
     * Text, tags and media of the post being published, filled from the editor's result in
     * onActivityResult; onError2 copies publishContent and publishTags into the failed-post
     * record.
     */
    private String publishContent = "";
    private String publishTags = "";
    private List<String> picturePaths = new ArrayList();
    private String videoPath = "";
    private String videoCoverPath = "";
    /**
     * -1 means nothing is being published; onActivityResult sets it from the result extra, where 1
     * takes the video-and-cover branch and any other value the picture-list branch.
     */
    private int publishMode = -1;
    private View editButton;

    /**
     * Target of all upload feedback: progress bar, failure layout and prepending of a published
     * square.
     */
    private SquareFragment publishDialog;
    /**
     * Delivers the one delayed push-check message posted in onCreate.
     */
    private MainHandler handler = new MainHandler(this);

    /**
     * Called before a new editor result is read so paths and text from an earlier post don't carry
     * over; publishTags is left alone here and overwritten later in onActivityResult.
     */
    private void resetPublishState() {
        picturePaths.clear();
        videoPath = "";
        videoCoverPath = "";
        publishMode = -1;
        publishContent = "";
    }

    /** 主界面Handler（用于处理消息推送） */
    private class MainHandler extends Handler {
        /**
         * A weak reference keeps a queued message from holding a destroyed activity; handleMessage
         * stops once it has been cleared.
         */
        private WeakReference<HomeActivity> activityRef;

        public MainHandler(HomeActivity activity) {
            activityRef = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 5402 is the message onCreate posts with a one-second delay; the payload is read from
            // the intent extras under the cn.upush.android.EXTRA key and handed to PushLauncher,
            // and nothing happens when extras or payload are absent.
            if (msg.what == 5402) {
                // 获取消息推送内容
                Bundle bundle = getIntent().getExtras();
                if (bundle == null) {
                    return;
                }
                String pushBody = bundle.getString("cn.upush.android.EXTRA");
                if (pushBody == null) {
                    return;
                }
                PushLauncher.launch(HomeActivity.this, pushBody);
            }
        }
    }

    // 进度监听器
    @Override
    public void onProgress(int progress) {
        // Posting to the UI thread lets this be called from any thread; it stores the percentage
        // for onError2 to save, shows the bar and hides any earlier failure layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadPercent = progress;

                if (publishDialog != null) {
                    publishDialog.setProgressVisibility(View.VISIBLE);
                    publishDialog.setFailedLayoutVisibility(View.GONE);
                    publishDialog.setProgressValue(progress);
                }
            }
        });
    }

    // 成功监听器
    @Override
    public void onSuccess2(final SquareBean squareBean) {
        TrStatic.showToastWithContext(this, "成功");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (publishDialog != null) {
                    publishDialog.setProgressValue(100);
                    publishDialog.setProgressVisibility(View.GONE);
                    uploadPercent = 0;

                    // Puts the new post at the top, then empties the failed-post cache entry and
                    // sets the publisher's base progress back to 0 so the next upload starts from
                    // zero.
                    publishDialog.prependSquare(squareBean);
                    AppApplication.httpHelper.save(new CacheEntry(TrStatic.getFailedCircleKey(), ""));
                    SquarePublisher.getInstance().setBaseProgress(0);
                    // The bar is already hidden; half a second later its value goes from 100 back
                    // to 0 so a later upload doesn't open at full.
                    ThreadManager.postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            publishDialog.setProgressValue(0);
                        }
                    }, 500);

                }

            }
        });

    }

    /**
     * 根据路径获取文件修改日期
     */
    private String formatModifiedDate(String path) {
        // lastModified returns 0 for a missing file, so the result is then the epoch date in the
        // local time zone; otherwise the date is formatted as yyyy-MM-dd, e.g. 2020-05-01.
        File file = new File(path);
        Date date = new Date(file.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Only clicks on editButton do anything: they open the H5 editor route through
     * TrStatic.openWebPage with title "0".
     */
    View.OnClickListener picClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == editButton) {

                UMWeb web = new UMWeb("https://www.baidu.com");
                web.setTitle("This is music title");//标题
                web.setDescription("my description");//描述

                // The hash route is appended to the configured H5 base, e.g. base "h/" gives
                // "h/#/pages/editor/editIndex".
                String url = AppApplication.h5Url + "#/pages/editor/editIndex";
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", url);
                bundle.putString("title", "0");
                TrStatic.openWebPage(bundle);
            }
        }
    };
    /**
     * Last percentage reported by onProgress; onError2 stores it in the failed-post record, and
     * success or cancel set it back to 0.
     */
    private int uploadPercent = 0;

    // 失败监听器
    @Override
    public void onError2() {
        // Runs on the UI thread and records what is needed to retry the post; the local paths and
        // the already uploaded URLs are each joined with commas, e.g. [a, b] becomes "a,b" and an
        // empty list gives "".
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        List<String> uploadedPaths = SquarePublisher.getInstance().getSelectedPaths();
                        StringBuffer uploadPathsBuffer = new StringBuffer();
                        for (int i = 0; i < uploadedPaths.size(); i++) {
                            uploadPathsBuffer.append(uploadedPaths.get(i));
                            if (i < uploadedPaths.size() - 1) {
                                uploadPathsBuffer.append(",");
                            }
                        }
                        List<String> uploadedUrls = SquarePublisher.getInstance().getUploadedUrls();
                        StringBuffer uploadUrlsBuffer = new StringBuffer();
                        for (int i = 0; i < uploadedUrls.size(); i++) {
                            uploadUrlsBuffer.append(uploadedUrls.get(i));
                            if (i < uploadedUrls.size() - 1) {
                                uploadUrlsBuffer.append(",");
                            }
                        }
                        // Paths, URLs, percent, text and tags go into one record with cids, kids
                        // and type fixed at "1"; it is serialised with Gson and saved under the
                        // failed-post key, replacing any earlier record.
                        FailedCircleBean failedCircleBean = new FailedCircleBean();
                        failedCircleBean.setUploadPicsUrl(uploadPathsBuffer.toString());
                        failedCircleBean.setQiniuPicsUrl(uploadUrlsBuffer.toString());
                        failedCircleBean.setPercent(uploadPercent);
                        failedCircleBean.setContent(publishContent);
                        failedCircleBean.setSelectTags(publishTags);
                        failedCircleBean.setCids("1");
                        failedCircleBean.setKids("1");
                        failedCircleBean.setType("1");
                        Gson json = new Gson();
                        String cacheValue = json.toJson(failedCircleBean);
                        AppApplication.httpHelper.save(new CacheEntry(TrStatic.getFailedCircleKey(), cacheValue));
                        // Hides the progress through warmUp(GONE) and shows the failure layout.
                        if (publishDialog != null) {
                            publishDialog.warmUp(View.GONE);
                            publishDialog.setFailedLayoutVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onCancel2() {
        TrStatic.showToastWithContext(this, "取消");

        // Same reset as on success but without adding a post; the inner runOnUiThread runs at once
        // because the outer one already put it on the UI thread.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        publishDialog.setProgressVisibility(View.GONE);
                                        uploadPercent = 0;
                                        AppApplication.httpHelper.save(new CacheEntry(TrStatic.getFailedCircleKey(), ""));
                                        SquarePublisher.getInstance().setBaseProgress(0);
                                        publishDialog.setProgressValue(0);
                                    }
                                });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is handled before the RESULT_OK check, so the file picker's first
        // selected entry is notified whatever the result; selectedFiles must hold at least one
        // entry here.
        if (requestCode == 3) {
            FilePickerConfig.getInstance().selectedFiles.get(0).onPickResult();

            return;
        }
        // Every other request is ignored unless the result is RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }


        if (requestCode == 3302) {
            // Reset first so that even the null-data failure below leaves no stale paths behind.
            resetPublishState();

            if (data == null) {
                showToastShort("发布失败,请稍候再试");
                return;
            }

            // The mode falls back to 1 when the extra is missing, which takes the video branch.
            this.publishMode = data.getIntExtra("publish_circle_mode", 1);
            publishContent = data.getStringExtra("publish_pic_content");
            publishTags = data.getStringExtra("publish_circle_tags");
            boolean toMyBook = data.getBooleanExtra("publish_circle_to_growthphoto", false);
            String circlepaths = data.getStringExtra("publish_pic_list");
            videoPath = data.getStringExtra("publish_video_path");
            videoCoverPath = data.getStringExtra("publish_video_cover");

            // The publisher is a shared singleton, so its three path/URL lists are cleared before
            // being refilled for this post, and summary and mode are set before the upload starts.
            SquarePublisher.getInstance().getSelectedPaths().clear();
            SquarePublisher.getInstance().getUploadedUrls().clear();
            SquarePublisher.getInstance().getPendingPaths().clear();
            SquarePublisher.getInstance().setSummary(this.publishContent);
            SquarePublisher.getInstance().setPublishMode(this.publishMode);

            // Video mode queues the video path, then the cover path, as the selected paths; the
            // pending list stays empty in this branch.
            if (this.publishMode == 1) {
                picturePaths.add(videoPath);
                picturePaths.add((videoCoverPath));

                for (String picturePath : picturePaths) {
                    SquarePublisher.getInstance().getSelectedPaths().add(picturePath);
                }

            } else {

                // Picture mode splits the comma list, e.g. "a.jpg,b.jpg" gives two paths; a null
                // or empty string adds none.
                if (circlepaths != null && !circlepaths.equals("")) {
                    String[] split = circlepaths.split(",");
                    for (String path : split) {
                        picturePaths.add(path);
                    }
                }

                // Each picture adds its path to the selected list and its modified date to the
                // pending list, so both lists share the same index order.
                if (picturePaths != null && picturePaths.size() != 0) {
                    for (String picturePath : picturePaths) {
                        SquarePublisher.getInstance().getSelectedPaths().add(picturePath);

                        SquarePublisher.getInstance().getPendingPaths().add(formatModifiedDate(picturePath));
                    }
                }

                SquarePublisher.getInstance().setCoverPath("圈子标签");
            }
            // Starts the upload; results come back through onProgress, onSuccess2, onError2 and
            // onCancel2.
            SquarePublisher.getInstance().startUploadByType(publishMode);

        }
    }

    /** 底部标签页适配器 */
    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private LayoutInflater inflater;

        /**
         * Titles and icons are both indexed by position, so the two arrays must have the same
         * length; items.length is what getCount reports.
         */
        private String[] items = {"首页", "收藏", "消息", "设置"};

        private int[] icons = {R.drawable.maintab_1_selector, R.drawable.maintab_2_selector,
                R.drawable.maintab_3_selector, R.drawable.maintab_4_selector};

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // convertView is reused when given, and tab_main is inflated only when it is null.
            TextView tab = (TextView) convertView;
            if (tab == null) {
                tab = (TextView) inflater.inflate(R.layout.tab_main, container, false);
            }
            tab.setText(items[position]);
            // setCompoundDrawables does not size drawables itself, so bounds are set before the
            // icon is attached.
            Drawable drawable = getResources().getDrawable(icons[position]);
            drawable.setBounds(0, 0, 50, 50);// 第一0是距左边距离，第二0是距上边距离，50分别是长宽
            // 只放上面
            tab.setCompoundDrawables(null, drawable, null, null);
            return tab;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Every page gets its position and showFrameTitle "true"; page 1 and the fallback also
            // get the tab name and index.
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("showFrameTitle", "true");

            if (position == 0) {
                Fragment fragment = new HomeFragment();
                fragment.setArguments(bundle);
                return fragment;
            } else if (position == 1) {
                Fragment fragment = new HistoryFragment();
                bundle.putString("intent_String_tabname", items[position]);
                bundle.putInt("intent_int_index", position);
                fragment.setArguments(bundle);
                return fragment;
            } else if (position == 2) {
                Fragment fragment = new MessageFragment();
                fragment.setArguments(bundle);
                return fragment;
            } else if (position == 3) {
                Fragment fragment = new MineFragment();
                fragment.setArguments(bundle);
                return fragment;
            } else {
                Fragment fragment = new BookTabsFragment();
                bundle.putString("intent_String_tabname", items[position]);
                bundle.putInt("intent_int_index", position);
                fragment.setArguments(bundle);
                return fragment;
            }
        }
    }

    /**
     * Static flag, true from onCreate until onDestroy, readable without an instance.
     */
    public static boolean visible = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        visible = true;

        hasEvenBus = true;
        startDog();
        Minit(this, true);
        TrStatic.initAppConfig(MyApplication.instance2, this);
        startTtsServer();
        loadCunList();
        TrStatic.uploadCachedTongji();
        TrStatic.uploadTongjiDetailed();
        // Delayed one second before handleMessage reads the push extras.
        handler.sendEmptyMessageDelayed(5402, 1000);

        // isOldAndroid is called once here only to catch an ExceptionInInitializerError; the
        // handler calls it again to pick the message: an old-system warning, or an image-service
        // error that is also shown and reported.
        try {
            TrStatic.isOldAndroid();
        } catch (ExceptionInInitializerError e) {
            if (TrStatic.isOldAndroid()) {
                TrStatic.showToast("你的手机系统版本太低，部分功能可能受限");
            } else {
                TrStatic.showToast("图片服务异常");
                ToastUtil.showError("错误", e);
                ToastUtil.report(e);
            }
        }

        // When offline, the user is asked to enable networking; startup goes on either way.
        if (!NetworkUtils.isConnected()) {
            NetworkUtils.requestEnable(this);
        }

        // Created here, before any upload can start, so the publish callbacks have a target.
        publishDialog = new SquareFragment();

        SViewPager viewPager = (SViewPager) findViewById(R.id.tabmain_viewPager);
        tabIndicator = (FixedIndicatorView) findViewById(R.id.tabmain_indicator);
        tabIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(-0x10000, 0xFF000000 + 0x888888));

        // Binds indicator and pager; TabPagerAdapter supplies both the tab views and the page
        // fragments.
        tabIndicatorHelper = new IndicatorViewPager(tabIndicator, viewPager);
        tabIndicatorHelper.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        // 设置自定义点击效果(屏蔽掉滑动效果, 默认有)
        viewPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With swiping off, pages change only through tab taps, and an offscreen limit of 4 keeps
        // all four fragments alive.
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(4);
        // The privacy dialog is shown while the friendsMessage cache entry is blank; its link
        // listener does nothing.
        if (StringUtils.isBlank(AppApplication.httpHelper.get("friendsMessage"))) {
            showPrivacy(new TrStatic.LinkClickListener() {
                @Override
                public void onClick(ValueHolder extra) {
                }
            });
        }
    }

    /** 加载存列表 */
    public void loadCunList() {
        // On typeCode 1 with a non-empty list, the whole result bean is stored as the cunList
        // preference and event 10010 is sent; any other response, error or cancel leaves the
        // stored list as it was.
        TrStatic.requestGet(TrStatic.buildRequestParams("/myCunList"), new TrStatic.RequestCallback() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
            }

            @Override
            public void onSuccess(String returnStr, int state) {
                ResultBean jsonBean = ResultParser.parseBeanList(returnStr, SuperBean.class);

                if (jsonBean.getTypeCode() == 1) {
                    if (jsonBean.getDataList() != null && jsonBean.getDataList().size() > 0) {
                        JsonPrefs.putObject(thisActivity, "cunList", jsonBean);
                        sendEvent(10010);
                    }

                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the static flag; channels other than 1 upload stats here, while channel 1 does so
        // in onBackPressed.
        visible = false;
        if (AppApplication.channelId != 1) {
            TrStatic.uploadTongji();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(thisActivity, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(thisActivity, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(thisActivity, "取消了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            Toast.makeText(thisActivity, "onStart", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Builder for the exit prompt, replaced on every showExitDialog call.
     */
    AlertDialog.Builder exitDialogBuilder = null;

    @Override
    @Subscribe
    public void onBackPressed() {
        // While playStatus is set, back opens the exit dialog instead of closing the screen.
        if (playStatus) {
            showExitDialog(this);
        } else {
            // Channel 1 uploads stats and kills the process 200 ms later, giving the upload call
            // time to start; the screen is still closed below in the meantime.
            if (AppApplication.channelId == 1) {
                TrStatic.uploadTongji();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 200);
            }
            if (currentPage == 2) {
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void doEvent(MessageBean event) {
        // Events 10009, 100041 and 10004 reload the list and 10014 opens ProvinceActivity; every
        // event is then passed on to the base handler.
        if (event.getCode() == 10009 || event.getCode() == 100041 || event.getCode() == 10004) {
            loadCunList();
        }
        if (event.getCode() == 10014) {
            startActivity(new Intent().setClass(thisActivity, ProvinceActivity.class));
        }
        super.doEvent(event);
    }

    public void showExitDialog(Context content) {

        if (exitDialogBuilder != null) {
            exitDialogBuilder.setCancelable(true);
        }
        // A new builder, and so a new dialog, is made on every call.
        exitDialogBuilder = new AlertDialog.Builder(content);
        exitDialogBuilder.setTitle("提示")
                .setMessage("诗歌播放中，确定退出听书达人？")
                .setPositiveButton("回到桌面", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Sends the user to the launcher and leaves the app and playback running.
                        Intent home_intent = new Intent(Intent.ACTION_MAIN);
                        home_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        home_intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home_intent);
                    }
                })
                .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the music service when one is set; channel 1 also kills the
                        // process, and other channels just finish this activity.
                        dialog.dismiss();
                        if (musicService != null) {
                            stopMusicService();
                        }

                        if (AppApplication.channelId == 1) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                        finish();
                    }
                })
                .show();
    }
}
