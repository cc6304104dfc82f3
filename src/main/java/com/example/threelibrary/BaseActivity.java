/*
 * Provides the common activity base that subclasses set up by calling Minit once their layout is
 * set. Minit reads the intent extras, styles the title bar and status bar, and registers with
 * EventBus and the activity stack manager. For the activity whose simple class name is
 * HomeActivity, it also refreshes the config, sets download limits and finishes the other
 * activities. Two audio paths share the instance: a bound music service drives the rotating cover
 * image through myhandler, and an ExoPlayer reads text-to-speech playlists from a local HTTP
 * server and drives a per-activity floating control. State moves both ways as MessageBean event
 * codes handled in onEvent and doEvent, and onDestroy undoes the registration, handlers, player
 * and service binding.
 */
package com.example.threelibrary;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.allen.library.SuperTextView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.arialyy.aria.core.Aria;
import com.example.JustWebViewActivity;
import com.example.threelibrary.XPopup.FolderPopup;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.model.CommonResult;
import com.example.threelibrary.model.Config;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.service_download.BaseDownloadAriaService;
import com.example.threelibrary.util.ValueHolder;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.DeviceUtil;
import com.example.threelibrary.util.CodecUtils;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.ServiceUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TextCleaner;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.roundImage.RoundedImageView;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.flyco.roundview.RoundLinearLayout;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.gyf.immersionbar.ImmersionBar;
import com.jgl.baselibrary.model.ShareInfo;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import app.ui.FunListFragment;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;
import cache.CacheEntry;
import toast.ToastUtil;
import app.recentphotos.AlbumPhotoFragment;
import app.recentphotos.PhotoCategoryFragment;
import pub.devrel.easypermissions.AfterPermissionGranted;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import n4.MainFragment;
import com.lxj.xpopup.XPopup;
import com.lzf.easyfloat.EasyFloat;
import u3.PrivacyDialog;
import w3.NoticeVoteEvent;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public CommonResult myCommonResult;

    /**
     * Uptime in ms of the last start attempt. Together with mActivityJumpTag it drives the 500 ms
     * debounce in startActivitySelfCheck.
     */
    private long mActivityJumpTime;

    /**
     * Component class name or action of the last intent checked by startActivitySelfCheck.
     */
    private String mActivityJumpTag;

    /**
     * Popup most recently shown by addSongSheet.
     */
    public BasePopupView xPopup;

    /**
     * Main-looper handler used for the TTS progress loop (updateProgressAction); onDestroy removes
     * that runnable from it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * On API 11 and up this uses recreate(). Below that it finishes the activity and starts it
     * again from the same intent, so the extras carry over in both cases.
     */
    public static void restartActivity(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
        } else {
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }
    }

    /**
     * ExoPlayer for TTS reading. It is created lazily in playReadMp3 and released and nulled in
     * onDestroy. Event codes in doEvent and phoneStateListener pause, resume and stop it.
     */
    public ExoPlayer mPlayer;

    /**
     * Copied from the extras by initFunActivity and appended to every request built by getDParams.
     */
    public String queryCunMId;
    public String queryUuid;
    /**
     * Extra "fun", 0 when absent; getDParams also sends it.
     */
    public int fun = 0;

    public boolean webLoaded = false;

    private SwipeBackActivityHelper mHelper;

    /**
     * Full name of the runtime subclass, not of BaseActivity. Fields initialise in declaration
     * order, so this is set before showFloatReatTextTag and that tag includes it.
     */
    public String className = getClass().getName();

    public String apiResult = "";

    /**
     * When true, initFunActivity registers with EventBus and onDestroy unregisters. A subclass
     * must set it before Minit and leave it unchanged so that both checks agree.
     */
    public boolean hasEvenBus = true;
    public Context Mcontext;
    public Context context;

    /**
     * Call this after the layout is set, because every init step looks views up by id.
     * initFunActivity runs first (extras, fields, title), then initFunView (status bar,
     * title_text). initMusic runs only when bindService is true; it creates mServiceConnection,
     * without which startService starts the service but never binds it. The HomeActivity reminder
     * below reads activityName, which initFunActivity has just filled.
     */
    public void Minit(AppCompatActivity activity, boolean bindService) {
        this.musicActivity = bindService;
        Mcontext = activity;
        initFunActivity(activity);
        initFunView();
        if (bindService) {
            initMusic();
        }

        if (!hasStartDog) {
            if (activityName.indexOf("HomeActivity") > -1) {
                TrStatic.showToast("你需要startDog");
            }
        }
    }

    /**
     * Same setup as the two-argument form, but it never calls initMusic, and musicActivity keeps
     * whatever value it already holds.
     */
    public void Minit(AppCompatActivity activity) {
        this.musicActivity = musicActivity;
        Mcontext = activity;
        initFunActivity(activity);
        initFunView();
    }


    /**
     * Runs after initFunActivity. A subclass must therefore set barInit, barFit and barColor
     * before Minit for initStatusBar to see them.
     */
    public void initFunView() {
        initStatusBar();
        title_text = (TextView) findViewById(R.id.title_text);
    }

    /**
     * Intent and extras captured by initFunActivity. paramBundle stays null when the intent
     * carries no extras, which getParamInt, getParamString and setTitle check for.
     */
    public Bundle paramBundle = null;
    public Intent paramIntent = null;
    /**
     * Wall-clock ms at which initFunActivity ran.
     */
    public long startTime;

    /**
     * The order of steps matters. activityName is parsed before the HomeActivity branch,
     * paramBundle is read before setTitle, and thisActivity is assigned before the loading popup
     * is built from it.
     */
    public void initFunActivity(AppCompatActivity context) {

        isRunning = true;
        //都设置统一的
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Reads "dark_mode" from prefs "MEIWEI", defaulting to false.
        prefs = getSharedPreferences("MEIWEI", Context.MODE_PRIVATE);
        darkMode = prefs.getBoolean("dark_mode", false);


        startTime = System.currentTimeMillis();
        String contextName = context.toString();

        // The left button of the common title bar finishes the screen through goback; setTitle
        // later changes its icon and tint.
        commonTitleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
        if (commonTitleBar != null && commonTitleBar.getLeftImageButton() != null) {
            commonTitleBar.getLeftImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goback(v);
                }
            });
        }


        // Takes the text between the last dot and the '@' of Object.toString(). For example,
        // "com.example.HomeActivity@1a2b3c" gives "HomeActivity", and for a nested class
        // "a.Outer$Inner@5f" gives "Outer$Inner".
        activityName = contextName.substring(contextName
                .lastIndexOf(".") + 1, contextName.indexOf("@"));
        // The following startup work runs only for the activity whose parsed name is HomeActivity.
        if ("HomeActivity".equals(activityName)) {
            if (AppApplication.isReady) {
                this.reloadGetNewConfig();
            }
            // Clears the "createFloatReadTxt" cache flag. Until playback sets the flag again,
            // showFloatReadText dismisses the reading float instead of showing it.
            TrStatic.saveCache("createFloatReadTxt", null);
            if (AppApplication.debugMode) {
                ToastUtil.log("sh1--->" + TrStatic.getSignatureSha1(AppApplication.instance));
            }

            // success stays false when userSession is missing, so in that case both toasts appear.
            Boolean success = false;


            if (AppApplication.instance.userSession == null) {
                TrStatic.showToast("需要实例化Method方法");
            } else {
                success = AppApplication.instance.userSession.isHomeVisible();
            }
            if (!success) {
                TrStatic.showToast("HomeActivity 需要激活runnig");
            }


            // Applies the download task count and speed limits from the current config. In debug
            // mode, while AppApplication.isExiting is set, the speed is capped at 128 instead of
            // the configured value.
            if (AppApplication.buildConfig.hasAriaDown) {
                int num = AppApplication.config.getMaxTaskNum();
                int speed = AppApplication.config.getMaxSpeed();
                if (AppApplication.debugMode) {
                    if (AppApplication.isExiting) {
                        Aria.get(this).getDownloadConfig().setMaxTaskNum(num).setMaxSpeed(128);
                    } else {
                        Aria.get(this).getDownloadConfig().setMaxTaskNum(num).setMaxSpeed(speed);
                    }
                } else {
                    Aria.get(this).getDownloadConfig().setMaxTaskNum(num).setMaxSpeed(speed);
                }
            }


            //监控一段时间后，关闭其他的activity
            Random rand = new Random();
            // thisTime is 0, 1 or 2, so the cleanup below is given a delay of 1000, 1500 or 2000
            // ms.
            final int thisTime = rand.nextInt(3);
            // Snapshot of the shared activity stack taken now. Activities pushed during the delay
            // are not finished by the task, but activityStack.clear() still drops them from the
            // shared list.
            final Stack<Activity> stack = new Stack<>();
            for (int i = 0; i < AppApplication.activityStack.size(); i++) {
                stack.add(AppApplication.activityStack.get(i));
            }
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Does nothing if this activity was destroyed in the meantime (isRunning
                    // false). Each snapshot entry whose name is not HomeActivity is finished, and
                    // an exception on one entry is swallowed so the rest are still processed.
                    if (isRunning) {
                        for (int i = 0; i < stack.size(); i++) {
                            try {
                                Activity activity = stack.get(i);
                                String activityName = activity.toString();
                                activityName = activityName.substring(activityName
                                        .lastIndexOf(".") + 1, activityName.indexOf("@"));
                                if (!"HomeActivity".equals(activityName)) {
                                    activity.finish();
                                }
                            } catch (Exception e) {

                            }
                        }
                        AppApplication.activityStack.clear();
                    }
                }
            }, (thisTime + 2) * 500);

            //更新下配置
            refreshConfig();

            // When selfUpdate is 1, a task given 5000 ms first checks for an update, either tied
            // to this activity or globally. It then records an analytics sign-in with the user
            // uuid, or with "nologin" and the device id when no one is logged in. It does nothing
            // if the activity has stopped running.
            if (AppApplication.config.selfUpdate == 1) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRunning) {
                            if (TrStatic.isUpdateInActivity()) {
                                TrStatic.checkUpdateWithActivity(Boolean.FALSE, thisActivity);
                            } else {
                                TrStatic.checkUpdate(Boolean.FALSE, false);
                            }
                            //友盟记录用户
                            if (TrStatic.checkLogin(false)) {
                                MobclickAgent.onProfileSignIn(TrStatic.getUuid());
                            } else {
                                MobclickAgent.onProfileSignIn("nologin", DeviceUtil.getDeviceId(thisActivity));
                            }
                        }
                    }
                }, 5000);
            }
        }

        // Paired with removeActivity in onDestroy.
        ActivityStackManager.getInstance().addActivity(this);

        if (!this.hasEvenBus) {
        } else {
            EventBus.getDefault().register(this);
        }
        // mId, id, queryCunMId, queryUuid and fun are read only when extras exist, and detailType
        // is replaced only by a non-blank value.
        paramIntent = context.getIntent();
        paramBundle = paramIntent.getExtras();
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
            id = paramBundle.getInt("id");
            if (!StringUtils.isBlank(paramBundle.getString("detailType"))) {
                detailType = paramBundle.getString("detailType");
            }
            queryCunMId = paramBundle.getString("queryCunMId");
            queryUuid = paramBundle.getString("queryUuid");
            fun = paramBundle.getInt("fun");
        }

        this.context = context;
        this.thisActivity = context;
        // The cast assumes the activity passed in is a BaseActivity.
        dActivity = (BaseActivity) context;
        // Binds the subclass's annotated views, so the layout must already be set.
        ButterKnife.bind(this);
        setTitle();
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.w("activity", className);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Overwrites the id read from the extras. An absent "id" extra gives -1 here, whereas
        // Bundle.getInt would give 0.
        id = getIntent().getIntExtra("id", -1);
        // The "user" prefs back getPassword and the other profile getters, which cannot be used
        // before this point.
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Loading popup that an outside touch cannot dismiss; dismissLoadingDialog relies on it
        // existing.
        loading = new XPopup.Builder(thisActivity).dismissOnTouchOutside(false).asLoading();

    }

    public void steepStatusBar() {
    }


    /**
     * Toggles the swipe-back gesture through the helper's SwipeBackLayout.
     */
    public void setSwipeBackEnable(boolean boole) {
        getSwipeBackLayout().setEnableGesture(boole);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    /**
     * The what code for myhandler messages whose obj is shown as a toast; sendMsg(String) uses it.
     */
    public final int TOAST = 10002;

    /**
     * Latest playing state from the music service; myhandler reads it to show or hide the header.
     */
    public boolean playStatus;

    public void active_back(View view) {
        finish();
    }


    /**
     * Cover image shown while the music service plays, looked up from R.id.mp3_cirle in initMusic.
     */
    public ImageView header;
    /**
     * These three views are the mutually exclusive play, pause and loading states of the
     * "testFloat" float built by createAppFloat. playBaidu resets them to the play state when the
     * local server check fails.
     */
    public RoundedImageView play;
    public RoundedImageView tvOpenMainPause;
    public RoundLinearLayout ttsLoading;

    public BaseActivity dActivity;

    public AppCompatActivity getContext() {
        return thisActivity;
    }

    /**
     * Handler built without a looper, so it uses the looper of the thread that constructs the
     * activity. What 1 shows the header and reloads the cover when playStatus is true, and hides
     * the header otherwise. What 2 only reloads the cover. Both are handled only while isRunning,
     * but every message is still passed to doHandler.
     */
    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isRunning) {
                if (msg.what == 1) {
                    if (playStatus) {
                        CharSequence name = context.toString();

                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                            giveHeaderImg();
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                    }
                }
                if (msg.what == 2) {
                    //重新加载Media
                    giveHeaderImg();
                }
            }
            doHandler(msg);
        }
    };

    /**
     * Hook that subclasses may extend. It also shows TOAST messages and treats 121212 as a request
     * to read the m3u8 URL in msg.obj, which is how playBaidu starts playback.
     */
    public void doHandler(Message msg) {
        if (msg.what == TOAST) {
            TrStatic.showToast("" + msg.obj);
        }
        if (msg.what == 121212) {
            playReadMp3(msg.obj.toString());
        }
    }

    /**
     * Every registered activity receives these events. Only HomeActivity starts playback for
     * 10015, and only an activity that already holds an mPlayer reacts to 100043 (pause), 100044
     * (play) and 1000441 (stop). 100048 resyncs the reading float.
     */
    public void doEvent(MessageBean messageBean) {

        final String name = context.toString();
        // Same simple-name parse as in initFunActivity, applied to the context field.
        final String nameTemp = name.substring(name.lastIndexOf(".") + 1, name.indexOf("@"));
        if (messageBean.getCode() == 10015) {
            if ("HomeActivity".equals(nameTemp)) {
                final SuperBean bean = (SuperBean) messageBean.getData();
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        play(bean);
                    }
                });

            }
        }

        if (messageBean.getCode() == 100043) {
            if (mPlayer != null) {
                mPlayer.pause();
            }
        }

        if (messageBean.getCode() == 100044) {
            if (mPlayer != null) {
                mPlayer.play();
            }
        }

        if (messageBean.getCode() == 1000441) {
            if (mPlayer != null) {
                mPlayer.stop();
            }
        }

        if (messageBean.getCode() == 100048) {
            showFloatReadText();
        }
    }

    public void onStartCommand() {

    }

    /**
     * Reloads the header only when its imageloader_uri tag differs from the resolved cover URL; a
     * null resolved URL always reloads. The launcher icon is the error image.
     */
    public void giveHeaderImg() {
        if (ximaMp3 != null) {
            if (header != null) {
                String nowUrl = TrStatic.resolveUrl(ximaMp3.getCoverLarge());
                String oldUrl = (String) header.getTag(R.id.imageloader_uri);
                if (nowUrl != null && nowUrl.equals(oldUrl)) {

                } else {
                    TrStatic.loadImageWithError(header, ximaMp3.getCoverLarge(), R.mipmap.ic_launcher);
                }
            }
        }
    }

    /**
     * The title comes from the "titleBar" extra when one is given, otherwise from the default in
     * titleBar. The toolbar's navigation icon finishes the screen through active_back.
     */
    public void setTitle() {

        if (paramBundle != null && paramBundle.getString("titleBar") != null) {
            titleBar = paramBundle.getString("titleBar");
        }
        //如果有Title就显示
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        CommonTitleBar commonTitleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
        if (toolbar != null) {
            toolbar.setTitle(titleBar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    active_back(v);
                }
            });
        }

        if (commonTitleBar != null) {
            if (StringUtils.isNotBlank(titleBar) && commonTitleBar.getCenterTextView() != null) {
                commonTitleBar.getCenterTextView().setText(titleBar);
                commonTitleBar.getCenterTextView().setTextColor(AppApplication.instance.getResources().getColor(R.color.white));
            }
            if (commonTitleBar.getLeftImageButton() != null) {
                commonTitleBar.getLeftImageButton().setImageResource(R.drawable.mdi_arrow_left);
                commonTitleBar.getLeftImageButton().setImageTintList(ColorStateList.valueOf(AppApplication.instance.getResources().getColor(R.color.white)));
            }
        }


        // On platform "23", HomeActivity keeps its own styling. Every other screen with a toolbar
        // gets light-on-dark or dark-on-light colours according to dark_mode, plus a matching
        // status bar colour.
        if (TrStatic.platformId.equals("23")) {
            if ("HomeActivity".equals(TrStatic.getSimpleClassName(thisActivity))) {
                return;
            }
            if (toolbar != null) {
                if (darkMode) {
                    toolbar.setNavigationIcon(R.drawable.back_white);
                    toolbar.setTitleTextColor(getResources().getColor(R.color.white));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark_dark));
                } else {
                    toolbar.setNavigationIcon(R.drawable.icon_black_left_back);
                    toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark_dark));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                }
                if (darkMode) {
                    ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.colorPrimaryDark_dark).init();
                } else {
                    ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.colorPrimaryDark).init();
                }
            }
        }
    }

    public TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    public ImageView findImageView(int id) {
        return (ImageView) findViewById(id);
    }

    public SuperTextView findSuperTextView(int id) {
        return (SuperTextView) findViewById(id);
    }

    public LinearLayout getLinearLayout(int linearLayoutId) {
        return super.findViewById(linearLayoutId);
    }

    /**
     * 简写的findViewById
     *
     * @param id
     * @param <T>
     * @return
     */
    protected <T extends View> T $(int id) {
        // Unchecked generic lookup: a wrong T surfaces as a ClassCastException at the caller's
        // assignment, not here.
        return super.findViewById(id);
    }

    /**
     * 替代默认的findviewbyId
     *
     * @param id
     * @param <T>
     * @return
     */
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }


    //朗读控制浮窗
    public void createFloatReadTxt() {

        if (!ifSHowReadText()) {
            return;
        }
        if (hasCreate) {
            return;
        }
        hasCreate = true;
        final BaseActivity thisA = this;
        EasyFloat.with(thisActivity)
                .setLayout(R.layout.float_read_txt, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {

                        view.findViewById(R.id.close_read_txt).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TrStatic.showToast("关闭了声音");
                                EasyFloat.dismiss(showFloatReatTextTag);
                                TrStatic.saveCache("createFloatReadTxt", null);
                                thisA.sendEvent(1000441);
                            }
                        });

                        // umengAppId holds the last play-state event set by onEvent (100045 while
                        // playing, 100046 when not). A newly built float therefore opens with the
                        // matching button.
                        if (AppApplication.instance.umengAppId == 100046) {
                            view.findViewById(R.id.text_play).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.text_pause).setVisibility(View.GONE);
                        }

                        if (AppApplication.instance.umengAppId == 100045) {
                            view.findViewById(R.id.text_play).setVisibility(View.GONE);
                            view.findViewById(R.id.text_pause).setVisibility(View.VISIBLE);
                        }

                        view.findViewById(R.id.text_play).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                thisA.sendEvent(100044);
                            }
                        });

                        view.findViewById(R.id.text_pause).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                thisA.sendEvent(100043);
                            }
                        });

                    }
                })
                //当前页面显示，其他页面隐藏
                .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
                //设置悬浮控件出现时滑动到边界时的动画为横向移动并回弹
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                //设置浮窗标识
                .setTag(showFloatReatTextTag)
                .setDragEnable(true)
                .hasEditText(false)
                //设置悬浮控件默认显示位置（居中靠右）
                .setGravity(Gravity.CENTER_VERTICAL | Gravity.END, 0, 0)
                .setMatchParent(false, false)
                .setAnimator(null)
                .registerCallbacks(new OnFloatCallbacks() {

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void dragEnd(View view) {

                    }

                    @Override
                    public void show(View view) {

                    }

                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void createdResult(boolean isShow, String tag, View view) {

                    }

                    @Override
                    public void hide(View view) {

                    }

                }).show();

    }

    /**
     * Unique per activity instance because it combines the class name with the creation time in
     * ms. Each activity owns its own reading float, and EasyFloat lookups by this tag only find
     * that float.
     */
    public String showFloatReatTextTag = "createFloatReadTxt" + className + System.currentTimeMillis();

    /**
     * Returns false unless platformId equals 25. It also returns false when thisActivity is null,
     * meaning Minit never ran. Otherwise defHideList is empty, so the result is true for every
     * screen whose simple name is not in defOpenList, which here holds only BeginActivity.
     */
    public boolean ifSHowReadText() {
        List<String> defOpenList = new ArrayList<>();
        defOpenList.add("BeginActivity");
        List<String> defHideList = new ArrayList<>();
        AppCompatActivity self = this.thisActivity;
        if (self == null) {
            TrStatic.showDebugToast("不是标准的activity__ifSHowReadText");
            return false;
        }
        String selfName = TrStatic.getSimpleClassName(self);
        if (!TrStatic.equalsInt(TrStatic.platformId, 25)) {
            return false;
        }
        if (defHideList.size() > 0) {
            return defHideList.indexOf(selfName) > -1;
        } else {
            return defOpenList.indexOf(selfName) <= -1;
        }
    }

    /**
     * Set once the reading float has been built; this class only ever sets it to true.
     */
    public boolean hasCreate = false;

    /**
     * Builds an app-wide float tagged "testFloat" with three views. Tapping play shows the loading
     * view, and tapping loading returns to play. Tapping pause calls musicService.pause(), which
     * needs the service to be bound first. closeAppFloat and showAppFloat act on the same tag.
     */
    public void createAppFloat() {
        EasyFloat.with(thisActivity)
                .setLayout(R.layout.float_read, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {

                        play = (RoundedImageView) view.findViewById(R.id.tvOpenMain);
                        tvOpenMainPause = (RoundedImageView) view.findViewById(R.id.tvOpenMainPause);
                        ttsLoading = (RoundLinearLayout) view.findViewById(R.id.ttsLoading);
                        play.setVisibility(View.VISIBLE);
                        tvOpenMainPause.setVisibility(View.GONE);
                        ttsLoading.setVisibility(View.GONE);
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                play.setVisibility(View.GONE);
                                tvOpenMainPause.setVisibility(View.GONE);
                                ttsLoading.setVisibility(View.VISIBLE);
                            }
                        });

                        tvOpenMainPause.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                musicService.pause();
                            }
                        });

                        ttsLoading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (play != null && tvOpenMainPause != null) {
                                    play.setVisibility(View.VISIBLE);
                                    tvOpenMainPause.setVisibility(View.GONE);
                                    ttsLoading.setVisibility(View.GONE);
                                }

                            }
                        });

                    }
                })
                .setShowPattern(ShowPattern.ALL_TIME)
                //设置悬浮控件出现时滑动到边界时的动画为横向移动并回弹
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                //设置浮窗标识
                .setTag("testFloat")
                .setDragEnable(true)
                .hasEditText(false)
                //设置悬浮控件默认显示位置（居中靠右）
                .setGravity(Gravity.CENTER_VERTICAL | Gravity.END, 0, 0)
                .setMatchParent(false, false)
                .setAnimator(null)
                .registerCallbacks(new OnFloatCallbacks() {

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void dragEnd(View view) {

                    }

                    @Override
                    public void show(View view) {

                    }

                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void createdResult(boolean isShow, String tag, View view) {

                    }

                    @Override
                    public void hide(View view) {

                    }

                }).show();

    }

    public void closeAppFloat() {
        EasyFloat.dismiss("testFloat");
    }

    public void showAppFloat() {
        EasyFloat.show("testFloat");
    }

    /**
     * Keeps the float in step with the "createFloatReadTxt" cache flag. A null flag dismisses any
     * existing float. Otherwise a missing float is created, and an existing float that is not
     * shown is shown. onStart, onResume, event 100048 and playback start all call this.
     */
    public void showFloatReadText() {
        if (!ifSHowReadText()) {
            return;
        }

        String showSaveText = TrStatic.getCacheValue("createFloatReadTxt");
        if (showSaveText == null) {
            if (EasyFloat.getFloatView(showFloatReatTextTag) != null) {
                EasyFloat.dismiss(showFloatReatTextTag);
            }
            return;
        }

        if (EasyFloat.getFloatView(showFloatReatTextTag) == null) {
            this.createFloatReadTxt();
            return;
        } else {
            if (EasyFloat.getFloatView(showFloatReatTextTag).isShown()) {

            } else {
                EasyFloat.show(showFloatReatTextTag);
            }
        }
    }

    public ShareInfo shareInfo = null;

    /**
     * Captured once when the class loads, so later changes to AppApplication.bookDb are not seen
     * here.
     */
    public static DbManager dbBook = AppApplication.bookDb;

    /**
     * When barInit is false, no styling is applied at all. On platform "21", barColor is
     * overwritten with darkMain before ImmersionBar applies it.
     */
    public void initStatusBar() {
        if (barInit) {
            if (TrStatic.platformId.equals("21")) {
                barColor = R.color.darkMain;
            }
            ImmersionBar.with(this).fitsSystemWindows(barFit).keyboardEnable(true).statusBarColor(barColor).init();
        }
    }

    /**
     * Hook run after every permission result in onRequestPermissionsResult, whatever the request
     * code.
     */
    public void easyPermissionAllCallBack() {

    }

    /**
     * Hook run first in onPermissionsDenied.
     */
    public void easyPermissionDeniedCallBack() {

    }

    /**
     * Makes the window translucent first, so the screen below shows while the swipe layout slides
     * this one away.
     */
    public void scrollToFinishActivity() {
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    /**
     * True when Minit was asked to bind the music service; onStart uses it to rebind to a service
     * that is already running.
     */
    public boolean musicActivity = false;
    protected SharedPreferences.Editor editor;
    protected SharedPreferences sharedPreferences;
    /**
     * Defaults to true, so screens are locked to portrait unless a subclass clears this before
     * Minit.
     */
    public boolean isPortrait = true;
    public String detailType = null;

    public CommonTitleBar commonTitleBar;

    public String getPassword() {
        // Each profile getter returns "" when its key is missing and needs sharedPreferences,
        // which only initFunActivity sets.
        return sharedPreferences.getString("password", "");
    }

    public String getNickname() {
        return sharedPreferences.getString("nickname", "");
    }

    public String getTel() {
        return sharedPreferences.getString("tel", "");
    }

    public String getAvatar() {
        return sharedPreferences.getString("avatar", "");
    }

    public String getSex() {
        return sharedPreferences.getString("sex", "");
    }

    public String getBirthday() {
        return sharedPreferences.getString("birthday", "");
    }

    /**
     * Returns 0 both when there are no extras and when the key is absent.
     */
    public int getParamInt(String key) {
        if (paramBundle == null) {
            return 0;
        }
        return paramBundle.getInt(key);
    }

    public String getParamString(String key) {
        if (paramBundle == null) {
            return null;
        }
        return paramBundle.getString(key);
    }

    /**
     * Because "" + null yields "null", an absent queryCunMId or queryUuid is sent as the text
     * "null".
     */
    public RequestParams getDParams(String url) {
        RequestParams requestParams = TrStatic.buildRequestParams(url);
        requestParams.addQueryStringParameter("fun", "" + fun);
        requestParams.addQueryStringParameter("queryCunMId", "" + queryCunMId);
        requestParams.addQueryStringParameter("queryUuid", "" + queryUuid);
        return requestParams;
    }

    /**
     * Maps type codes 2029, 2009, 2010 and 2011 to fragments, and returns null for any other code.
     * For 2010, extras and bundle must both be non-null: albumMId comes from the "mId" extra when
     * it is non-blank, otherwise from the "albumMId" extra. 2011 returns immediately, and the
     * bundle is not attached to any fragment here.
     */
    public BaseFragment getForFragment(int type, Bundle bundle) {
        BaseFragment fragment = null;
        if (2029 == type) {
            fragment = new FunListFragment();
        }
        if (2009 == type) {
            fragment = new PhotoCategoryFragment();
        }
        if (2010 == type) {
            if (StringUtils.isBlank(paramBundle.getString("mId"))) {
                bundle.putString("albumMId", paramBundle.getString("albumMId"));
            } else {
                bundle.putString("albumMId", paramBundle.getString("mId"));
            }
            fragment = new AlbumPhotoFragment();
        }
        if (2011 == type) {
            return new MainFragment();
        }
        return fragment;
    }

    /**
     * Starts without extras. The call passes through startActivityForResult and therefore through
     * the debounce.
     */
    public void intentActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(thisActivity, cls);
        startActivity(intent);
    }

    public TextView getTextView(int resId) {
        return super.findViewById(resId);
    }

    /**
     * 显示自定义Toast提示(来自String)
     */
    public void showToastShort(String content) {
        ToastUtil.show(content);
    }

    /**
     * 显示自定义Toast提示(来自res)
     */
    public void showToastShort(int resId) {
        ToastUtil.show(resId);
    }

    /**
     * 显示自定义Toast提示(来自String)
     */
    public void showToastLong(String content) {
        ToastUtil.showLong(content);
    }

    public void sendEvent(int id, Object object) {
        // Each sendEvent overload posts a MessageBean with a code and optional data, which every
        // registered activity's onEvent receives.
        EventBus.getDefault().post(new MessageBean().setCode(id).setData(object));
    }

    public void sendEvent(int id, List<Object> object2) {


        EventBus.getDefault().post(new MessageBean().setCode(id).setData(object2));
    }

    public void sendEvent(int id) {
        EventBus.getDefault().post(new MessageBean().setCode(id));
    }

    /**
     * All sendMsg overloads go through myhandler, which onDestroy sets to null. The service
     * listener callbacks check for that before calling them.
     */
    public void sendMsg(int what) {
        Message message = new Message();
        message.what = what;
        myhandler.sendMessage(message);
    }

    public void sendMsg(String obj) {
        Message message = new Message();
        message.what = TOAST;
        message.obj = obj;
        myhandler.sendMessage(message);
    }

    public void sendMsg(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        myhandler.sendMessage(message);
    }

    private SharedPreferences prefs;

    public LoadingPopupView loading;
    public int id = -1;
    public String mId = null;
    public boolean seekbarState = true;
    public boolean isRunning = false;

    public void dismissLoadingDialog() {
        // Assumes initFunActivity has built the loading popup.
        loading.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors setup: clear both handlers, release the player, and unbind only if a
        // service was connected. EventBus is unregistered under the same hasEvenBus check, and the
        // activity leaves the stack manager.
        isRunning = false;

        myhandler.removeCallbacksAndMessages(null);
        // After this, late service callbacks find myhandler null and return instead of posting.
        myhandler = null;
        handler.removeCallbacks(updateProgressAction);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        if (musicService != null) {
            if (mServiceConnection != null) {
                unbindService(mServiceConnection);
            }
        }
        if (!this.hasEvenBus) {

        } else {
            EventBus.getDefault().unregister(this);
        }
        String activityName1 = TrStatic.getSimpleClassName(this);
        if ("HomeActivity".equals(activityName1)) {
            // When HomeActivity is destroyed it posts 100043, so any other activity holding a
            // reader pauses it.
            sendEvent(100043);
        }
        if (ActivityStackManager.getInstance() != null) {
            ActivityStackManager.getInstance().removeActivity(this);
        }

        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MessageBean messageBean) {
        // 100045 and 100046 switch this activity's reading float to the pause or play button. They
        // also record the state in umengAppId so floats built later start the same way. Every
        // event then goes to doEvent.
        if (messageBean.getCode() == 100045) {
            View view = EasyFloat.getFloatView(showFloatReatTextTag);
            if (view != null) {
                view.findViewById(R.id.text_play).setVisibility(View.GONE);
                view.findViewById(R.id.text_pause).setVisibility(View.VISIBLE);
            }
            AppApplication.instance.umengAppId = 100045;
        }
        if (messageBean.getCode() == 100046) {
            View view = EasyFloat.getFloatView(showFloatReatTextTag);
            if (view != null) {
                view.findViewById(R.id.text_play).setVisibility(View.VISIBLE);
                view.findViewById(R.id.text_pause).setVisibility(View.GONE);
            }
            AppApplication.instance.umengAppId = 100046;
        }
        doEvent(messageBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeVoteEvent(final NoticeVoteEvent notice) {

        if (!isFinishing()) {
            throw null;
        }
    }

    /**
     * Default title, replaced by the "titleBar" extra in setTitle.
     */
    public String titleBar = "详情";

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Before super.onResume, refreshes the cover from the bound service's current track
        // through message 2 when the playlist is not empty. It then checks that the app's home is
        // alive and resyncs the reading float.
        if (musicService != null) {
            if (musicService.playlist != null && musicService.playlist.size() > 0) {
                ximaMp3 = musicService.getCurrentMp3();
                sendMsg(2);
            }
        }
        checkHomeActivity();
        showFloatReadText();
        super.onResume();
    }

    public String activityName = "";

    /**
     * Screens in the list (home, splash and web-view screens) skip the check. Any other screen
     * restarts the app when userSession reports the home as not visible, and only shows a toast
     * when userSession is missing. The comparison uses activityName, which stays "" if Minit never
     * ran, so such a screen is always checked.
     */
    public void checkHomeActivity() {
        List<String> homeActivities = new ArrayList<>();
        homeActivities.add("HomeActivity");
        homeActivities.add("BeginActivity");
        homeActivities.add("SplashActivityBaidu");
        homeActivities.add("SplashActivityTengxun");
        homeActivities.add("SplashActivityTouTiao");
        homeActivities.add("JustWebViewActivity");
        homeActivities.add("NormalWebViewActivity");
        boolean hasFind = false;
        for (int i = 0; i < homeActivities.size(); i++) {
            if (homeActivities.get(i).equals(this.activityName)) {
                hasFind = true;
            }
        }
        if (!hasFind) {

            if (AppApplication.instance.userSession == null) {
                TrStatic.showToast("需要实例化baseMethod");
                return;
            }
            if (AppApplication.instance.userSession.isHomeVisible()) {

            } else {
                TrStatic.showDebugToast("重启了");
                AppNavigator.restartApp(null);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    public long duration = 0;
    public long position = 0;

    public AMapLocationClient mLocationClient = null;

    /**
     * Only builds the client and does not start locating; canLocationCallBack does that. The
     * listener stops locating on the first callback and drops results with a non-zero error code.
     * Otherwise it posts 10027 with latitude and longitude as strings plus the adcode.
     */
    public void getLocationOptions() throws Exception {
        mLocationClient = new AMapLocationClient(thisActivity);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                mLocationClient.stopLocation();
                if (location.getErrorCode() != 0) {
                    return;
                }
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                SuperBean bean = new SuperBean();
                bean.setLat("" + latitude);
                bean.setLng("" + longitude);
                bean.setAdcode(location.getAdCode());
                sendEvent(10027, bean);
            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        // High-accuracy mode with a 10000 ms interval. Because the listener calls stopLocation,
        // each start delivers at most one result.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(10000);
        option.isOnceLocation();
        mLocationClient.setLocationOption(option);
    }

    public Intent getMusicServiceIntent() {
        return AppApplication.instance.userSession.getMusicIntent(thisActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to UMShareAPI before the superclass, so share flows receive their
        // outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for code 1004 (canAd and checkAndRequestPermission) skip EasyPermissions. For
        // that code, neither onPermissionsGranted/Denied nor the method annotated with 1004 runs
        // from here. Other codes are dispatched, with any exception logged.
        // easyPermissionAllCallBack runs for every code.
        if (requestCode == 1004) {
        } else {
            try {

                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
            } catch (Exception e) {
                ToastUtil.log(e);
            }

        }
        this.easyPermissionAllCallBack();
    }

    public void sendMsgToApp(ResultBean<SuperBean> result) {
        // Reposts a server result as an event whose code is the result's typeCode and whose data
        // is its bean.
        SuperBean bean = result.getData();
        sendEvent(result.getTypeCode(), bean);
    }

    /**
     * 查找TextView，text不为null时设置文字
     *
     * @param id
     * @param text
     * @return
     */
    public TextView findTextView(int id, String text) {
        TextView view = (TextView) findViewById(id);
        // A null text leaves the view's current text unchanged.
        if (text != null) {
            view.setText(text);
        }
        return view;
    }


    public <T extends View> T getView(View v, int id) {
        return (T) v.findViewById(id);
    }

    public TextView setTextViewWithClick(TextView textView, String text, TrStatic.LinkClickListener callback) {
        // Mask 15 combines the Linkify web, email, phone and map flags. LinkMovementMethod makes
        // the clickable spans respond to taps.
        textView.setAutoLinkMask(15);
        textView.setText(TrStatic.toClickableText(text, callback));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    public TextView setTextViewWithClick(TextView textView, String text, int color, TrStatic.LinkClickListener callback) {
        textView.setText(TrStatic.toColoredClickableText(text, color, callback));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    private boolean hasBindService = false;
    //音乐服务
    public Intent serviceIntent = null;
    public Intent donwServiceIntent = null;


    /**
     * Prefixes AppApplication.h5Url, builds request parameters from the result and opens that URL
     * in a web page titled "demo".
     */
    public void startUrlDemo(String url) {
        Bundle bundle = new Bundle();
        url = AppApplication.h5Url + url;
        RequestParams requestParams = TrStatic.buildRequestParams(url);

        bundle.putString("webUrl", requestParams.toString() + "");
        bundle.putString("title", "demo");

        TrStatic.openWebPage(bundle);
    }

    public void startActivity(Class target) {
        Intent intent = new Intent(this, target);
        // Attaching an empty Bundle means the target always finds non-null extras.
        intent.putExtras(new Bundle());
        startActivity(intent);
    }

    /**
     * Rebinds the music service. An existing connection is unbound first; if that throws
     * IllegalArgumentException, the service is stopped and a toast is shown. The new intent
     * carries album id, page, name, list URL and index. The service is started in any case but
     * bound only if initMusic created mServiceConnection.
     */
    public void startService(String albumId, int page, String username, String password, String url, Integer index) {
        if (musicService != null) {
            try {
                unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                stopMusicService();
                TrStatic.showToast("后台播放错误");
            }
        }
        serviceIntent = getMusicServiceIntent();
        Bundle bundle = new Bundle();
        bundle.putString("albumId", albumId);
        bundle.putInt("page", page);
        bundle.putString("name", username);
        bundle.putString("listUrl", url);
        // index is unboxed here.
        bundle.putInt("index", index);
        serviceIntent.putExtras(bundle);
        TrStatic.startServiceCompat(serviceIntent);
        if (mServiceConnection != null) {
            bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
            hasBindService = true;
        }
    }

    public void stopMusicService() {
        stopService(serviceIntent);
    }

    public BaseMusicService musicService;
    public List<SuperBean> folderList = new ArrayList<>();

    /**
     * Needs folderSuperBean, which addSongSheet sets. On success it replaces folderList, gives
     * every folder the same icon and colour with no image, and hands the list to the popup. Errors
     * are ignored, so the previous list remains.
     */
    public void getFolderList() {
        //还需要调用一个接口来确定存储到那些folder下
        RequestParams rParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/getFolderList");
        rParams.addQueryStringParameter("fun", "" + folderSuperBean.getFun());
        rParams.addQueryStringParameter("queryUuid", TrStatic.getUuid());
        rParams.addQueryStringParameter("mId", folderSuperBean.getmId());
        TrStatic.requestGet(rParams, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String data, int id) {
                ResultBean<SuperBean> resultBean = ResultParser.parseBeanList(data, SuperBean.class);
                folderList = resultBean.getDataList();
                for (int i = 0; i < folderList.size(); i++) {
                    folderList.get(i).setCoverImgId(R.drawable.mdi_text_box_outline);
                    folderList.get(i).setCoverImgColor(R.color.darkgrey);
                    folderList.get(i).setCoverImg(null);
                }
                folderPopup.setSuperBeanList(folderList);
                if (folderPopup != null) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 0);
                }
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

    }

    //文件夹弹窗
    public SuperBean folderSuperBean;
    public FolderPopup folderPopup = null;

    /**
     * Shows the popup at once with the current folderList, then fetches the fresh list. On submit,
     * a selection whose JSON matches folderList just closes the popup. Otherwise the checked ids
     * are joined with trailing commas (for example, m1 and m3 checked gives "m1,m3,") and sent
     * together with the song's mId, fun and detailType.
     */
    public void addSongSheet(SuperBean superTemp) {
        folderSuperBean = superTemp;
        folderPopup = new FolderPopup(thisActivity, folderSuperBean);
        folderPopup.setCommonListener(new FolderPopup.CommonListener() {
            @Override
            public void onItemChecked(SuperBean bean, int position) {

                String cTitle = bean.getName();
                if (cTitle.equals("人工客服")) {
                }
                if (cTitle.equals("加入QQ群")) {
                }
            }

            @Override
            public void onSubmit(List<SuperBean> classifyBeanList) {

                if (!TrStatic.jsonEquals(classifyBeanList, folderList)) {

                    String mIdListStr = "";
                    for (int i = 0; i < classifyBeanList.size(); i++) {
                        if (classifyBeanList.get(i).getChecked() == 1) {
                            mIdListStr = mIdListStr + classifyBeanList.get(i).getmId() + ",";
                        }
                    }
                    RequestParams requestParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/insertFolderRelation");
                    requestParams.addQueryStringParameter("mIdListStr", mIdListStr);
                    requestParams.addQueryStringParameter("song_mId", folderSuperBean.getmId());
                    requestParams.addQueryStringParameter("fun", folderSuperBean.getFun() + "");
                    requestParams.addQueryStringParameter("detailType", folderSuperBean.getDetailType() + "");
                    TrStatic.requestGet(requestParams, new TrStatic.RequestCallback() {
                        @Override
                        public void onSuccess(String data, int id) {
                            ResultParser.parseBeanList(data, SuperBean.class);
                            folderPopup.dismiss();
                            TrStatic.showToast("添加成功");
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            TrStatic.showToast("添加失败");
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    folderPopup.dismiss();
                }

            }
        });
        folderPopup.setSuperBeanList(folderList);
        folderPopup.setTitle(folderSuperBean.getTitle());
        xPopup = new XPopup.Builder(thisActivity).asCustom(folderPopup).show();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                getFolderList();
            }
        }, 0);
    }

    /**
     * When every listed permission is held, runs canAdCallBack and returns true. Otherwise it asks
     * under code 1004 and returns false, and onRequestPermissionsResult does not pass code 1004 to
     * EasyPermissions.
     */
    @AfterPermissionGranted(1004)
    public boolean canAd() {
        String[] allPerms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, allPerms)) {
            canAdCallBack();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "运行需要的权限哦", 1004, allPerms);
            return false;
        }
    }

    public void canAdCallBack() {
        if (AppApplication.debugMode) {
            TrStatic.showToast("请在子Activity实现这个方法");
        }
    }

    /**
     * Gathers the permissions not yet granted (0 is PERMISSION_GRANTED) and asks for them under
     * code 1004 only when at least one is missing.
     */
    @TargetApi(23)
    public void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != 0) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
            lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (lackedPermission.size() != 0) {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1004);
        }
    }

    /**
     * Same pattern under code 1006. When the permissions are held, canLocationCallBack starts a
     * location fix.
     */
    @AfterPermissionGranted(1006)
    public boolean canLocation() {
        String[] allPerms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                .permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(this, allPerms)) {
            canLocationCallBack();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "需要获得定位信息", 1006, allPerms);
            return false;
        }
    }

    /**
     * Same pattern under code 1007, for background location only.
     */
    @AfterPermissionGranted(1007)
    public boolean canBackgroundLocation() {
        String[] locationAndContacts = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        if (EasyPermissions.hasPermissions(this, locationAndContacts)) {
            canBackgroundLocationCallBack();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "需要获得后台定位信息", 1007, locationAndContacts);
            return false;
        }
    }

    public void checkCanLocationResult(Boolean locationResult) {
        // Posts event 100232 carrying the given result.
        TrStatic.postEventWithData(100232, locationResult);
    }

    public void canLocationCallBack() {
        // Posts 100231, then builds the client and starts locating. If building the client throws,
        // locating never starts.
        TrStatic.postEvent(100231);
        if (AppApplication.debugMode) {
            TrStatic.showToast("盛情成功了");
        }
        //开始定位
        try {
            getLocationOptions();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mLocationClient.startLocation();
    }

    public void canBackgroundLocationCallBack() {
        TrStatic.postEvent(1002311);
        if (AppApplication.debugMode) {
            TrStatic.showToast("请在子Activity实现这个方法canBackgroundLocationCallBack");
        }
    }

    @AfterPermissionGranted(1005)
    public boolean canCamera() {
        String[] allPerms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA};
        // The value cached under "Cache1001" goes out with event 10021 when all permissions are
        // held, even if that value is null. The request code is 1005.
        String allCache = TrStatic.getCacheValue("Cache1001");
        if (EasyPermissions.hasPermissions(this, allPerms)) {
            sendEvent(10021, allCache);
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "拍照需要必要的权限", 1005, allPerms);
            return false;
        }
    }

    public void canCameraCallBack() {
        if (AppApplication.debugMode) {
            TrStatic.showToast("请在子Activity实现这个方法");
        }
    }


    /**
     * Under code 1003; when the permissions are held, posts 10023 through canDownLoadCallBack.
     */
    @AfterPermissionGranted(1003)
    public boolean canDownLoad() {
        String[] allPerms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, allPerms)) {
            canDownLoadCallBack();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "这个功能需要读写本地权限", 1003, allPerms);
            return false;
        }
    }

    public void canDownLoadCallBack() {
        TrStatic.postEvent(10023);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (AppApplication.debugMode) {
            TrStatic.showToast("---如果checkPerm方法，没有注解AfterPermissionGranted，也可以在这里调用该方法");
        }
    }

    /**
     * Shows a settings dialog only when some permission is permanently denied, the code is not
     * 1004, and the splash has been shown. Code 2 gets a storage-specific rationale.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        this.easyPermissionDeniedCallBack();
        /*
         * 若是在权限弹窗中，用户勾选了'NEVER ASK AGAIN.'或者'不在提示'，且拒绝权限。
         * 这时候，需要跳转到设置界面去，让用户手动开启。
         */
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String rationale;
            if (requestCode == 2) {
                rationale = "选择图片和视频需要打开读取本地存储的权限，否则无法读取";
            } else {
                rationale = "没有该权限，此应用程序可能无法正常工作。打开应用设置屏幕以修改应用权限";
            }
            if (requestCode != 1004) {
                if (AppApplication.isSplashShown) {
                    new AppSettingsDialog.Builder(this)
                            .setRationale(rationale)
                            .setTitle("必需权限")
                            .build()
                            .show();
                }

            }
        }
    }

    @Override
    protected void onStart() {
        // Before super.onStart, a music screen rebinds if the service is already running, then
        // resyncs the reading float.
        if (musicActivity && ServiceUtil.isServiceRunning(this, TrStatic.musicServiceClassName)) {
            startService();
        }
        showFloatReadText();
        super.onStart();
    }

    /**
     * Status bar options that initStatusBar reads during Minit, so they must be changed before
     * Minit.
     */
    public boolean barFit = true;
    public int barColor = R.color.main;
    public boolean barInit = true;

    public void goback(View view) {
        finish();
    }

    /**
     * Cleans the summary and saves it to history only on platform 17. It then turns the text into
     * m3u8 content stored under a fresh uuid cache key and plays that key through the local
     * server.
     */
    public void play(SuperBean bean) {
        String sum = bean.getSummary();
        sum = TextCleaner.clean(sum);
        if (TrStatic.equalsInt(TrStatic.platformId, 17)) {
            TrStatic.saveHistory(sum);
        }
        String mp3First = TrStatic.buildM3u8Content(sum);
        String cacheId = TrStatic.generateUuid();
        TrStatic.saveCache(cacheId, mp3First);

        playBaidu(cacheId);
    }

    public void playBaidu(String cacheId) {
        // One-element array so the anonymous Runnable can read the URL. The port in the URL is
        // appVersion, which startTtsServer sets to the server's listening port.
        final String[] playUrl = {"http://127.0.0.1:" + AppApplication.instance.appVersion + "/getTtsM3U8/" + cacheId + ".m3u8"};
        RequestParams requestParams = TrStatic.buildRequestParams("http://127.0.0.1:" + AppApplication.instance.appVersion + "/connectTest/test");
        //先检测本地朗读服务是否可用，不可用则重新启动
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.log("错误了");
                ToastUtil.log(ex);
                startTtsServer();
                if (play != null && tvOpenMainPause != null && ttsLoading != null) {
                    play.setVisibility(View.VISIBLE);
                    tvOpenMainPause.setVisibility(View.GONE);
                    ttsLoading.setVisibility(View.GONE);
                    TrStatic.showToast("播放失败");
                }
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.log(result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        ToastUtil.log("播放地址为：" + playUrl[0]);
        // Goes through myhandler as what 121212, so doHandler calls playReadMp3 with this URL.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                sendMsg(121212, playUrl[0]);
            }
        });
    }

    /**
     * Rebuilds the whole queue on each call: stop, clear, then enqueue every URL cached under
     * "urlList" + 12, that is "urlList12". The "?t=" timestamp gives each build distinct URIs. The
     * previous listener is removed before the new one is added, so only one reader listener stays
     * attached.
     */
    public void playReadMp3(final String url) {
        if (mPlayer == null) {
            mPlayer = new ExoPlayer.Builder(getApplication()).build();
        }
        mPlayer.stop();
        mPlayer.clearMediaItems();
        List<String> urlList = TrStatic.getCacheList("urlList" + 12, String.class);
        for (int i = 0; i < urlList.size(); i++) {

            MediaItem mediaItem = new MediaItem.Builder().setUri(urlList.get(i) + "?t=" + System.currentTimeMillis()).build();

            mPlayer.addMediaItem(mediaItem);
        }

        mPlayer.setPlayWhenReady(true);//当准备好时会自动播放
        mPlayer.prepare();
        mPlayer.play();
        if (readListener != null) {
            mPlayer.removeListener(readListener);
        }
        readListener = new Player.Listener() {

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // When playback starts, sets the cache flag so floats are restored and builds this
                // activity's float. It posts 100045 (float buttons) and 1002 with true, then
                // resyncs the float of whichever activity is current.
                if (isPlaying) {
                    Log.i("---->playbackState__1", "isPlaying");
                    TrStatic.saveCache("createFloatReadTxt", "true");
                    createFloatReadTxt();
                    sendEvent(100045);
                    sendEvent(1002, true);
                    TrStatic.getCurrentActivity().showFloatReadText();
                } else {
                    Log.i("---->playbackState__2", "isNotPlaying");
                    sendEvent(100046);
                    sendEvent(1002, false);

                }

            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                if (mediaItem != null) {
                    // Relies on each queued URL containing "getData/". The id is the text after it
                    // up to the first "_": for example, ".../getData/abc_2.mp3?t=5" gives "abc".
                    // The id is posted as event 100047 with index 0.
                    String finalUrl = mediaItem.localConfiguration.uri.toString();
                    Log.d("position--->", finalUrl.replace("http://", "____"));
                    String fileId = finalUrl.split("getData/")[1].split("_")[0];
                    SuperBean bean = new SuperBean();
                    bean.setIndex(0);
                    bean.setSummary(fileId);
                    sendEvent(100047, bean);
                }

            }

            @Override
            public void onPlaybackStateChanged(int state) {

                // State 3 is Player.STATE_READY: the progress loop starts after 1000 ms and 100041
                // is posted. State 4 is STATE_ENDED: the loop stops and 100042 is posted.
                // TTSplaybackState records whichever of the two happened last.
                if (state == 3) {
                    //准备好了
                    handler.postDelayed(updateProgressAction, 1000);
                    TTSplaybackState = 3;
                    sendEvent(100041);
                }
                if (state == 4) {
                    //播放完毕
                    handler.removeCallbacks(updateProgressAction);
                    TTSplaybackState = 4;
                    sendEvent(100042);
                }
                Log.i("---->playbackState", state + "");

            }
        };
        mPlayer.addListener(readListener);
    }

    private Player.Listener readListener;

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };

    /**
     * Removes itself and reposts unless the player is null, idle (1) or ended (4). While playing,
     * the next tick lines up with the next whole second: position 12345 gives 655 ms, and 12850
     * gives 150, which is under 200 and becomes 1150 ms. The duration and buffered-position reads
     * do not affect scheduling.
     */
    private void updateProgressBar() {
        if (mPlayer != null) {
            mPlayer.getDuration();
        }
        long currentPosition = mPlayer == null ? 0 : mPlayer.getCurrentPosition();
        Log.i("position--->", "" + mPlayer.getCurrentMediaItemIndex());
        if (mPlayer != null) {
            mPlayer.getBufferedPosition();
        }
        handler.removeCallbacks(updateProgressAction);
        int playbackState = mPlayer == null ? 1 : mPlayer.getPlaybackState();
        if (playbackState != 1 && playbackState != 4) {
            boolean playWhenReady = mPlayer.getPlayWhenReady();
            long delayMs = 1000;
            //播放中时对齐到下一个整秒
            if (playWhenReady && playbackState == 3) {
                delayMs = 1000 - currentPosition % 1000;
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            }
            handler.postDelayed(updateProgressAction, delayMs);
        }
    }

    public BaseDownloadAriaService baseDownloadAriaService;

    /**
     * Starts the download service with the file's URL, this screen's mId and the DownFile object
     * itself; it does not bind to the service.
     */
    public void startDownService(DownFile downFile) {
        donwServiceIntent = getDownAriaServiceIntent();
        Bundle bundle = new Bundle();
        String Url = downFile.getUrl();
        bundle.putString("downUrl", Url);
        bundle.putString("mId", mId);
        bundle.putSerializable("downFile", downFile);
        donwServiceIntent.putExtras(bundle);
        TrStatic.startServiceCompat(donwServiceIntent);
        hasBindService = true;
    }

    MediaHttpHandler httpTtsServer;

    /**
     * First tries port 9221. If start throws, port 0 lets the system choose a free port.
     * appVersion stores the port actually used, which playBaidu builds into its reader URLs. If
     * both starts fail, appVersion keeps its previous value.
     */
    public void startTtsServer() {
        ToastUtil.log("新的服务启动了一次服务");
        httpTtsServer = new MediaHttpHandler(9221);
        try {
            httpTtsServer.start();
            AppApplication.instance.appVersion = 9221;
            ToastUtil.log("新的服务地址是旧的---" + AppApplication.instance.appVersion);
        } catch (IOException e) {
            //端口被占用时改用随机端口
            httpTtsServer = new MediaHttpHandler(0);
            try {
                httpTtsServer.start();
                AppApplication.instance.appVersion = httpTtsServer.getListeningPort();
                ToastUtil.log("新的服务地址是---" + AppApplication.instance.appVersion);
            } catch (IOException es) {
                ToastUtil.log("新的服务启动失败" + AppApplication.instance.appVersion);
                es.printStackTrace();
            }

            e.printStackTrace();
        }
        ToastUtil.log("新的服务地址是11---" + httpTtsServer.getListeningPort());

    }

    public void startVideoCache() {
    }

    /**
     * Extra key set to true when an activity is started with a shared-element transition.
     */
    public static final String start_share_ele = "start_with_share_ele";

    //进入Activity的过度動畫
    public void startActivityByAnim(Intent intent, int enterResId, int exitResId) {
        startActivity(intent);
        // Called right after startActivity so the transition applies to that start.
        overridePendingTransition(enterResId, exitResId);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity(Intent) ends up here, so the debounce covers ordinary starts too.
        // A blocked start is dropped without notice.
        if (startActivitySelfCheck(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    //防止500毫秒内重复打开同一个页面
    protected boolean startActivitySelfCheck(Intent intent) {
        // The tag is the component class name, otherwise the action; an intent with neither always
        // passes. A start is blocked only for the same tag within 500 ms of uptime. The stamp is
        // refreshed even when a start is blocked, so taps at 0, 400 and 800 ms give pass, block,
        // block.
        String tag = null;
        if (intent.getComponent() != null) {
            tag = intent.getComponent().getClassName();
        } else if (intent.getAction() != null) {
            tag = intent.getAction();
        } else {
            return true;
        }
        boolean permit = !tag.equals(mActivityJumpTag) || mActivityJumpTime < SystemClock.uptimeMillis() - 500;
        mActivityJumpTag = tag;
        mActivityJumpTime = SystemClock.uptimeMillis();
        return permit;

    }

    public void startActivityByAnim(Intent intent, View view, String share_ele, int enterResId, int exitResId) {

        // On API 21 and up, marks the intent and uses a scene transition with the shared view.
        // Below that it falls back to the enter and exit animation ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra(start_share_ele, true);
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, view, share_ele).toBundle());
        } else {
            startActivityByAnim(intent, enterResId, exitResId);
        }

    }

    public void showPrivacy() {
        showPrivacy(null);
    }

    /**
     * The exit button calls back with index -1 and finishes the screen. The enter button calls
     * back with index 1, dismisses the dialog and stores "friendsMessage" = "ok". Each link opens
     * a web page built from apiBaseUrl, the encoded appCode, the page suffix and the channel.
     */
    public void showPrivacy(final TrStatic.LinkClickListener callback) {
        final PrivacyDialog dialog = new PrivacyDialog(thisActivity);
        TextView tvPrivacyTips = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = (TextView) dialog.findViewById(R.id.btn_exit);
        TextView btnEnter = (TextView) dialog.findViewById(R.id.btn_enter);
        dialog.show();
        String tips = "欢迎使用" + getResources().getString(R.string.app_name)
                + "！为了保护您的隐私和使用安全，请您务必仔细阅读我们的  《用户协议》  和  《隐私政策》  。在确认充分理解并同意后再开始使用此应用。感谢！";
        // indexOf finds the first occurrence of each bracketed title, and each span covers 6
        // characters, the length of that title including its brackets.
        int agreementStart = tips.indexOf("《用户协议》");
        int privacyStart = tips.indexOf("《隐私政策》");
        SpannableString spannable = new SpannableString(tips);
        int agreementEnd = agreementStart + 6;
        // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), agreementStart, agreementEnd, 34);
        int privacyEnd = privacyStart + 6;
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), privacyStart, privacyEnd, 34);
        // 18 is in dip because the second argument is true.
        spannable.setSpan(new AbsoluteSizeSpan(18, true), agreementStart, agreementEnd, 34);
        spannable.setSpan(new AbsoluteSizeSpan(18, true), privacyStart, privacyEnd, 34);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(thisActivity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String suffix = TrStatic.getPageSuffix();
                bundle.putString("webUrl", TrStatic.apiBaseUrl + "/per/" + CodecUtils.encode(TrStatic.appCode) + suffix + "?c=" + TrStatic.getChannel());
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreementStart, agreementEnd, 34);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(thisActivity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String suffix = TrStatic.getPageSuffix();
                bundle.putString("webUrl", TrStatic.apiBaseUrl + "/pri/" + CodecUtils.encode(TrStatic.appCode) + suffix + "?c=" + TrStatic.getChannel());
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyEnd, 34);
        // A highlight colour of 0 is transparent, so tapping a link leaves no background flash.
        tvPrivacyTips.setHighlightColor(0);
        tvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyTips.setText(spannable);
        //弹窗宽度为屏幕宽度的80%
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // 80% of the display width; for example, 1080 px gives 864.
        attributes.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(attributes);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    ValueHolder result = new ValueHolder();
                    result.setIndex(-1);
                    callback.onClick(result);
                }
                finish();
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    ValueHolder result = new ValueHolder();
                    result.setIndex(1);
                    callback.onClick(result);
                }
                dialog.dismiss();
                AppApplication.httpHelper.save(new CacheEntry("friendsMessage", "ok"));
            }
        });
    }

    /**
     * Rotates header; started in initMusic.
     */
    private ObjectAnimator mCircleAnimator;
    /**
     * Built only by initMusic. While it is null, startService starts the service but never binds
     * it.
     */
    public ServiceConnection mServiceConnection;

    /**
     * The header makes one turn every 30 s indefinitely and opens the player when tapped. The
     * connection obtains the service through getMusicService and installs a listener that feeds
     * ximaMp3, playStatus, duration and position into this activity.
     */
    public void initMusic() {
        header = (ImageView) findViewById(R.id.mp3_cirle);
        if (header != null) {
            header.setContentDescription("播放中，点击进入");
            //封面旋转动画
            mCircleAnimator = ObjectAnimator.ofFloat(header, "rotation", 0.0f, 360.0f);
            mCircleAnimator.setDuration(30000);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            mCircleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mCircleAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mCircleAnimator.start();
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openPlayer();
                }
            });
        }
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                musicService = getMusicService(service);
                if (musicService == null) {
                    TrStatic.showToast("需要在子类中传递MusicService");
                    return;
                }
                musicService.setPlaybackListener(new BaseMusicService.PlaybackListener() {
                    @Override
                    public void onPlaybackReady() {
                        // Guards against a destroyed activity (myhandler null), a missing header
                        // and an empty playlist before reading the current track.
                        if (myhandler != null && musicService != null && header != null && musicService.playlist.size() > 0) {
                            ximaMp3 = musicService.getCurrentMp3();
                            sendMsg(2);
                        }
                    }

                    @Override
                    public void onTrackSwitch() {
                        if (myhandler == null) {
                            return;
                        }
                        ximaMp3 = musicService.getCurrentMp3();
                        sendMsg(2);
                        // Subclass hook that receives the index of the new track.
                        dobusiness(context, musicService.getCurrentIndex());
                    }

                    @Override
                    public void onPlayingChanged(boolean playStatus) {
                        if (myhandler == null) {
                            return;
                        }
                        if (ximaMp3 == null && musicService.playlist.size() > 0) {
                            ximaMp3 = musicService.getCurrentMp3();
                            sendMsg(2);
                        }
                        BaseActivity.this.playStatus = playStatus;
                        Message message = new Message();
                        message.what = 1;
                        myhandler.sendMessage(message);
                        // The same 1002 event that the TTS reader posts, so listeners see one
                        // play-state event from both audio paths.
                        sendEvent(1002, Boolean.valueOf(BaseActivity.this.playStatus));
                    }

                    @Override
                    public void onProgressUpdate(long duration, long position) {
                        BaseActivity.this.duration = duration;
                        BaseActivity.this.position = position;
                    }

                    @Override
                    public void onTimerTick(int value) {
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    public BaseDownloadAriaService getDownloadAriaService(IBinder service) {
        // Returns null in this class; a subclass may override it.
        return null;
    }

    public BaseMusicService getMusicService(IBinder service) {
        // Assumes userSession is set and returns a BaseMusicService.
        return (BaseMusicService) AppApplication.instance.userSession.getMusicService(service);
    }

    public Intent getDownAriaServiceIntent() {
        return AppApplication.instance.userSession.getDownloadIntent(thisActivity);
    }

    public void reloadGetNewConfig() {
        // Fire-and-forget request: no callback, header fl=1, a 5 s connect timeout and no retries.
        RequestParams requestParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/getNewConfig");
        requestParams.addQueryStringParameter("channel", TrStatic.getChannel());
        requestParams.addHeader("fl", "1");
        requestParams.setConnectTimeout(5 * 1000);
        requestParams.setMaxRetryCount(0);
        TrStatic.requestGet(requestParams, null);

    }

    public void refreshConfig() {
        // Replaces AppApplication.config only with a parsed, non-null Config. Errors and empty
        // results leave the current config unchanged.
        RequestParams requestParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/refreshConfig");
        requestParams.addQueryStringParameter("channel", TrStatic.getChannel());
        requestParams.addQueryStringParameter("justRefresh", "true");
        requestParams.setConnectTimeout(5 * 1000);
        requestParams.setMaxRetryCount(0);
        TrStatic.requestGet(requestParams, new TrStatic.RequestCallback() {

            @Override
            public void onSuccess(String responseInfo, int code) {
                ResultBean<Config> resultBean = ResultParser.parseBean(responseInfo, Config.class);
                if (resultBean != null) {
                    if (resultBean.getData() != null) {
                        AppApplication.config = resultBean.getData();

                    }
                }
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

    }

    public Intent getDownloadAriaServiceIntent() {return null;}

    public void startDog() {
        // Marks the call as made, which stops the HomeActivity reminder in Minit. A raw sound
        // plays only when the device's IP address contains a particular local prefix.
        hasStartDog = true;
        if (TrStatic.getIpAddress(AppApplication.instance).indexOf("192.168.20") > -1) {
            MediaPlayer mediaPlayer = MediaPlayer.create(AppApplication.instance, R.raw.dog);
            mediaPlayer.start();
        }

    }

    public boolean hasStartDog = false;

    /**
     * Same rebinding as the parameterised startService but with empty extras; onStart calls it for
     * music screens.
     */
    public void startService() {
        if (musicService != null) {
            unbindService(mServiceConnection);
        }

        serviceIntent = getMusicServiceIntent();
        Bundle bundle = new Bundle();
        serviceIntent.putExtras(bundle);
        TrStatic.startServiceCompat(serviceIntent);
        if (mServiceConnection != null) {
            bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
            hasBindService = true;
        }
    }

    public void buglyError(String message, Throwable throwable) {
    }

    /**
     * Subclass hook called on every track switch with the current index.
     */
    public void dobusiness(Context context, int index) {
    }

    //来电时暂停朗读，挂断后恢复
    private boolean jiedianhuale = false;

    /**
     * Ringing pauses the player only if it is playing and the ring volume is above 0; that sets
     * the flag. Off-hook always pauses without setting the flag. Idle resumes only when the flag
     * is set. For example, with a silent ringer an answered call pauses at off-hook, and playback
     * stays paused after hang-up.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING) > 0) {
                    ToastUtil.log("当电话打进来时");
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        jiedianhuale = true;
                        mPlayer.pause();
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (mPlayer != null) {
                    try {
                        mPlayer.pause();
                    } catch (Exception e) {
                    }
                }
                ToastUtil.log("接电话");
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (mPlayer != null && jiedianhuale && !mPlayer.isPlaying()) {
                    mPlayer.play();
                    jiedianhuale = false;
                }
                ToastUtil.log("闲置状态");
            }
        }
    };

    /**
     * Activity passed to Minit; getContext returns it, and the popups and floats use it.
     */
    public AppCompatActivity thisActivity;
    public boolean darkMode;
    List<XimaMp3> collection = new ArrayList<>();
    public TextView title;
    public TextView title_text;
    /**
     * Last ExoPlayer state recorded by the reader listener, either 3 or 4.
     */
    public int TTSplaybackState;
    /**
     * Current music-service track, whose cover giveHeaderImg loads into header.
     */
    public XimaMp3 ximaMp3;

}
