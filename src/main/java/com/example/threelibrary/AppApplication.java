/*
 * Application subclass that keeps app-wide state in mostly static fields and wires up the
 * libraries the app uses. onCreate only registers with EventBus; the real setup sits in initApp,
 * initPrivacy and initAria, which are called from elsewhere. initApp picks debug mode from the
 * server URL, loads buildConfig, sets up the player, refresh defaults, xUtils, HTTP helpers, four
 * databases, remote-config defaults, logging and lifecycle callbacks. initAria ends by calling
 * initUmeng, which sets up analytics and then push. The lifecycle callbacks count foreground
 * activities, save usage statistics when the app goes to the background, and reopen BeginActivity
 * after more than 300 seconds away.
 */
package com.example.threelibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import bridge.Navigator;
import bridge.ServiceBridge;
import crash.CrashHandler;
import emulator.EmulatorChecker;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import ffmpeg.FFmpegUtils;
import httpclient.HttpHelper;
import httpsupport.SecondaryHttpHelper;
import imagecache.CacheStrategy;
import imageoptions.BaseOptions;
import imageoptions.ImageOptions;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import push.PushActionHandler;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.arialyy.aria.core.Aria;
import com.example.threelibrary.database.down.DownFileConfig;
import com.example.threelibrary.database.history.HistoryConfig;
import com.example.threelibrary.database.location.DLocationConfig;
import com.example.threelibrary.database.shelf.BookConfig;
import com.example.threelibrary.model.AppConfig;
import com.example.threelibrary.model.BuildConfigBean;
import com.example.threelibrary.model.Config;
import com.example.threelibrary.model.TongjiBean;
import com.example.threelibrary.mymani.bd.BdAdKey;
import com.example.threelibrary.mymani.tt.TtAdKey;
import com.example.threelibrary.mymani.tx.TxAdKey;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.DeviceInfo;
import com.example.threelibrary.util.GlobalContext;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.PlatformInitializer;
import com.example.threelibrary.util.InstallIdProvider;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.debug.UMLog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class AppApplication extends Application {
    /**
     * Set in initApp, not onCreate, so it stays null until initApp runs; the push click handler
     * and the lifecycle callbacks dereference it.
     */
    public static AppApplication instance;//app的上下文
    public ServiceBridge userSession;
    public Navigator navigator;
    public Integer selectedIndex;
    public int umengAppId = 100046;
    public int appVersion;
    public static String serverUrl = "http://tts.readerapp.example";
    /**
     * Filled by initApp from TrStatic.readBuildConfig; initPrivacy, initAria and
     * AdActivityRouter.initAdSdks read its flags, so they depend on initApp having run first.
     */
    public static BuildConfigBean buildConfig;
    public static int channelId = 3;
    public AppConfig appConfig;
    /**
     * onlineStartTime is the traffic-byte baseline subtracted when stats are saved; launchTime is
     * the class-load time in seconds, used for the online duration.
     */
    public static Long onlineStartTime = 0l;
    public static int launchTime = TrStatic.getCurrentTimeSeconds();
    public static boolean isPrivacyAgreed;

    /**
     * Number of activities started but not yet stopped; a value of 0 means no activity is visible.
     */
    public static int foregroundCount = 0;
    public TongjiBean statistics;
    /**
     * Both are in seconds; while lastStopTime is 0 the return-from-background relaunch is skipped,
     * since there is no stop time to measure from.
     */
    public int lastStopTime = 0;
    public int lastStartTime = 0;
    public static Config config = new Config();

    public PushAgent pushAgent;
    public static String deviceToken;
    public static HttpHelper httpHelper;
    public static DbManager historyDb = null;
    public static DbManager locationDb;
    public static DbManager downDb = null;
    public static DbManager bookDb = null;

    public static TxAdKey txAdKey = new TxAdKey();
    public static TtAdKey ttAdKey = new TtAdKey();

    static {
        // Runs once when the class loads; the new object is dropped, so any effect lies in its
        // constructor.
        new BdAdKey();
    }

    public static String channelCode;
    public static boolean isReady;

    public static String h5Url = "file:///android_asset/h5/index.html";
    public static Boolean debugMode = false;

    public static String testMessage = "我是测试哦";

    public static boolean isSaving = false;
    public static boolean isSplashShown = true;
    public static boolean isFirstLaunch = true;
    public static boolean isExiting = false;

    //记录当前的activity的状态
    public static Stack<Activity> activityStack;

    //在部分OPPO机型上停止 FinalizerWatchdogDaemon
    private void fixFinalizerWatchdog() {
        // Only device models whose name contains one of the two listed strings take this path.
        String model = DeviceInfo.getModel();
        if (!TextUtils.isEmpty(model)) {
            if (model.contains("OPPO R9") || model.contains("OPPO A5")) {
                try {
                    // Reflection gets the daemon's static INSTANCE and calls the stop method
                    // declared on its superclass; any Throwable, for example when the class is
                    // missing on another runtime, is printed and ignored so startup continues.
                    Class<?> mClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                    Method mthed = mClass.getSuperclass().getDeclaredMethod("stop");
                    mthed.setAccessible(true);
                    Field fld = mClass.getDeclaredField("INSTANCE");
                    fld.setAccessible(true);
                    mthed.invoke(fld.get(null));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called from attachBaseContext, which runs before onCreate, so the daemon is stopped
        // before any other setup.
        fixFinalizerWatchdog();
    }

    private void initPush() {
        // Needs pushAgent, which initUmeng assigns just before calling this; at most 10
        // notifications are displayed.
        pushAgent.setNotificationPlaySound(1);
        pushAgent.setPushIntentServiceClass(null);
        pushAgent.setDisplayNotificationNumber(10);


        //点击通知
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {

                // While the home screen is visible, the custom payload is handled in place;
                // otherwise BeginActivity gets it in the extras. NEW_TASK is required because the
                // context here is not an activity, and CLEAR_TOP reuses an existing BeginActivity.
                if (instance.userSession.isHomeVisible()) {
                    PushActionHandler.handleClick(context, uMessage.custom);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("cn.upush.android.EXTRA", uMessage.custom);
                    Intent intent = new Intent(context, BeginActivity.class);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
        //接受消息
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                PushActionHandler.handleMessage(context, uMessage.custom);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                Logger.d("推送过来了");
                super.dealWithNotificationMessage(context, uMessage);
            }
        };

        pushAgent.setNotificationClickHandler(notificationClickHandler);
        pushAgent.setMessageHandler(messageHandler);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                Logger.d("addAlias" + s);
                // The token is kept in the static field so onActivityStopped can put it in the
                // saved statistics.
                deviceToken = s;

                pushAgent.addAlias(InstallIdProvider.getInstallId(getApplicationContext()), "installId", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                        Logger.d(b);
                        Logger.d("installId" + InstallIdProvider.getInstallId(getApplicationContext()) + "成功" + s);
                    }
                });
                // The install-id alias is always added, the uuid alias only when
                // TrStatic.getUuid() is not "-1".
                if (!TrStatic.getUuid().equals("-1")) {
                    pushAgent.addAlias(TrStatic.getUuid(), "uuid", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                            Logger.d(b);
                            Logger.d("uuid" + TrStatic.getUuid() + "成功" + s);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.d("addAlias" + s + ", s1: " + s1);

            }
        });
        showShareConfigHint();
    }

    //活动的生命周期
    public void registerLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The stack is created on the first created activity, which is why
                // onActivityDestroyed checks it for null.
                if (activityStack == null) {
                    activityStack = new Stack<>();
                }
                //得到当前activity的名称
                String activityName = activity.toString().substring(activity.toString().lastIndexOf(".") + 1, activity.toString().indexOf("@"));
                Logger.d("activity-->" + activityName);
                //将当前的activity压到栈顶
                activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The 0 to 1 step marks a return to the foreground. Example: stopped at 1000,
                // started at 1400 gives dis 400 > 300, so with an ad SDK present and platformId
                // not "17" BeginActivity opens with from=five; a start at 1200 gives 200 and
                // nothing happens.
                if (foregroundCount == 0) {
                    Logger.d(">>>>>>>>>>>>>>>>>>>App切到前台");
                    Bundle data = new Bundle();
                    lastStartTime = TrStatic.getCurrentTimeSeconds();
                    long dis = lastStartTime - lastStopTime;
                    if (lastStopTime != 0 && dis > 300 && TrStatic.hasAdSdk()) {

                        if (!TrStatic.platformId.equals("17")) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "five");
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            //这里是要跳的页面
                            intent.setClass(instance, BeginActivity.class);
                            instance.startActivity(intent);
                            // Both times are reset so no new relaunch can happen until another
                            // background stop records a fresh lastStopTime.
                            lastStartTime = 0;
                            lastStopTime = 0;
                        }
                    }

                }
                // The counter goes up after the check, so only the first activity started from 0
                // can trigger the relaunch; BeginActivity's own start then sees a count above 0.
                foregroundCount += 1;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                foregroundCount -= 1;
                // The last visible activity has stopped, so a snapshot is built: token, channel,
                // total traffic, channel code, traffic since onlineStartTime, and seconds since
                // launchTime.
                if (foregroundCount == 0) {
                    Logger.d(">>>>>>>>>>>>>>>>>>>App切到后台");
                    statistics = new TongjiBean();
                    statistics.setDeviceToken(deviceToken);
                    statistics.setI(channelId);
                    statistics.setL(TrStatic.getTrafficBytes() + "");
                    statistics.setO(channelCode);
                    // An exception in the two derived values is only logged, so lastStopTime and
                    // the save below still happen.
                    try {
                        statistics.setL_online(TrStatic.getTrafficBytes() - onlineStartTime);
                        statistics.setOnlineTime(TrStatic.getCurrentTimeSeconds() - launchTime);

                    } catch (Exception e) {
                        Logger.d("报错了");
                    }
                    lastStopTime = TrStatic.getCurrentTimeSeconds();
                    // Stored under the "tongjiBean" key, replacing the previous snapshot each time
                    // the app goes to the background.
                    JsonPrefs.putObject(AppApplication.this.getApplicationContext(), "tongjiBean", statistics);

                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A destroyed activity is dropped from the stack; if no activity was ever created,
                // the stack is still null and nothing is done.
                if (activityStack != null) {
                    activityStack.remove(activity);
                }
            }
        });
    }

    //Chromium 的 BuildInfo.getAll 调用时返回其他包名
    @Override
    public String getPackageName() {
        try {
            // Walks the current call stack and acts only on the first frame from Chromium's
            // BuildInfo. If that frame is getAll, API 27 (O_MR1) and above get a fixed different
            // package name and lower levels get the real one. Other methods of that class, no such
            // frame, or any exception all give the real name.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stackTrace) {
                if ("org.chromium.base.BuildInfo".equalsIgnoreCase(element.getClassName())) {
                    if ("getAll".equalsIgnoreCase(element.getMethodName())) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                            return super.getPackageName();
                        }
                        return "com.tencent.qq";
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
        return super.getPackageName();

    }

    /**
     * Matches this process's pid against the running processes; returns null when the list is null
     * or no entry matches with a non-null name.
     */
    public String getProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有进程
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        if (infos == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid && info.processName != null) {//得到当前应用
                return info.processName;//返回进程名
            }
        }
        return null;
    }

    public void logDisplayHeight(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int height = dm.heightPixels;
    }

    /**
     * Shared runnables: the no-network toast always shows, and the server-error toast only when
     * debugMode is true.
     */
    public static Runnable noNetworkToast = new Runnable() {
        @Override
        public void run() {
            TrStatic.showToast("请检查你的网络");
        }
    };
    public static Runnable serverErrorToast = new Runnable() {
        @Override
        public void run() {
            if (debugMode) {
                TrStatic.showToast("服务器响应出错");
            }
        }
    };

    public void showShareConfigHint() {
        TrStatic.showToast("要配置share信息哦");
    }

    public void initUmeng() {
        TrStatic.enableUmengLog();
        UMLog umDebugLog = UMConfigure.umDebugLog;
        // Logs every declared field name and type of UMConfigure; these lines only print in debug
        // mode through the adapter set in initLogger.
        Field[] fields = UMConfigure.class.getDeclaredFields();
        for (Field field : fields) {
            Logger.t("xxxxxx").d("ff=" + field.getName() + "   " + field.getType().getName());
        }

        String channelName = TrStatic.getChannelName(this);

        // With a blank key or secret the method stops after a toast, so pushAgent stays null and
        // initPush never runs.
        if (StringUtils.isBlank(TrStatic.localPort)
                || StringUtils.isBlank(TrStatic.appSecret)) {
            TrStatic.showToast("Appkey、MessageSecret cannot be empty!");
            return;
        }
        // UMConfigure.init comes before PushAgent.getInstance, and initPush runs last because it
        // uses the agent assigned here.
        UMConfigure.init(this, TrStatic.localPort, channelName, UMConfigure.DEVICE_TYPE_PHONE,
                TrStatic.appSecret);
        pushAgent = PushAgent.getInstance(this);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        initPush();
    }

    // 初始化 XUtils
    public void initXutils() {
        // Has to run before initApp opens the xUtils databases with x.getDb.
        org.xutils.x.Ext.init(this);
        org.xutils.x.Ext.setDebug(false);
    }

    /**
     * 只在调试模式下输出日志
     */
    public void initLogger() {
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // debugMode is read on every log call, so changing it later switches logging on or
                // off right away.
                if (debugMode == true) {
                    return true;
                }
                return false;
            }
        });
    }

    public void initPrivacy() {
        if (TrStatic.equalsInt(TrStatic.platformId,13)){
            PlatformInitializer.getInstance().init(instance);
        }

        // The map and search privacy flags are set together, with show and agree both true;
        // location gets its own flags only when justLocation is set.
        if (buildConfig.hasGaodeMap) {
            MapsInitializer.updatePrivacyShow(this, true, true);
            MapsInitializer.updatePrivacyAgree(this, true);
            com.amap.api.services.core.ServiceSettings.updatePrivacyShow(this, true, true);
            com.amap.api.services.core.ServiceSettings.updatePrivacyAgree(this, true);
        }
        if (buildConfig.justLocation) {
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
        }
        "MuMu".equals(new EmulatorChecker(this).getName());
        afterInit();
    }

    public void initAria(AppApplication app) {
        if (buildConfig.hasAriaDown) {
            Aria.init(this);
        }
        // indexOf <= 0 means "readerapp" is absent or at index 0, so an apiBaseUrl that contains
        // it after the first character skips FFmpeg even when hasRFFpmeg is set.
        if (TrStatic.apiBaseUrl.indexOf("readerapp") <= 0) {
            if (buildConfig.hasRFFpmeg){
                FFmpegUtils.init();
            }

        }
        TrStatic.platformId.equals("17");
        // initUmeng runs last, after the download and FFmpeg setup.
        initUmeng();
    }

    public void initApp(AppApplication app) {

        // Debug mode comes from the server URL: a "192" substring or the tunnel host marker turns
        // it on and sets a local h5Url; anything else turns it off.
        if (TrStatic.serverUrl.indexOf("192") > -1) {
            debugMode = true;
            h5Url = "http://192.168.20.57:8082/";
        } else if (TrStatic.serverUrl.indexOf("devtunnel.ngrok.") > -1) {
            debugMode = true;
            h5Url = "http://192.168.45.196:8082/";
        } else {
            debugMode = false;
        }

        String channel = TrStatic.getChannelName(this);
        // preInit runs before instance and buildConfig are set, using only the channel name and
        // TrStatic.localPort.
        UMConfigure.preInit(this, TrStatic.localPort, channel);
        instance = app;
        buildConfig = TrStatic.readBuildConfig();
        if (debugMode) {
            // In debug mode the fixed host in four base URLs and in h5Url is swapped for
            // buildConfig.getIp(), so buildConfig has to be read first.
            TrStatic.serverUrl = TrStatic.serverUrl.replace("192.168.20.57", buildConfig.getIp());
            TrStatic.apiBaseUrl = TrStatic.apiBaseUrl.replace("192.168.20.57", buildConfig.getIp());
            TrStatic.apiNpiUrl = TrStatic.apiNpiUrl.replace("192.168.20.57", buildConfig.getIp());

            TrStatic.webRootUrl = TrStatic.webRootUrl.replace("192.168.20.57", buildConfig.getIp());
            h5Url = "http://" + buildConfig.getIp() + ":8082/";
        }

        // With hasExo2, the Exo2 player and cache managers replace the video player defaults.
        if (buildConfig.hasExo2) {
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
            GSYVideoType.setRenderType(2);
        }
        //调试模式下捕获崩溃
        if (debugMode) {
            // The crash handler is installed only in debug mode.
            CrashHandler.getInstance().init(this, true);
            CrashHandler.setCrashTip("报错了，被捕获了，不会重启了");
        }
        //下拉刷新
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
                return new ClassicsHeader(context);
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });

        initXutils();

        prepareSdk(this);

        BaseOptions<ImageOptions> defaultOptions = new ImageOptions();

        defaultOptions.cacheStrategy(CacheStrategy.DEFAULT);

        defaultOptions.build();
        // httpHelper is kept in a static field; the SecondaryHttpHelper is created and dropped, so
        // any effect lies in its constructor.
        httpHelper = new HttpHelper(getApplicationContext());
        new SecondaryHttpHelper(getApplicationContext());

        // A DbException is rethrown unchecked, so startup fails instead of going on with null
        // database fields.
        try {
            historyDb = org.xutils.x.getDb(HistoryConfig.historyDaoConfig);
            downDb = org.xutils.x.getDb(DownFileConfig.downDaoConfig);
            locationDb = org.xutils.x.getDb(DLocationConfig.dlocationDaoConfig);
            bookDb = org.xutils.x.getDb(BookConfig.bookDaoConfig);

        } catch (DbException e) {
            throw new RuntimeException(e);
        }
        ScreenUtils.init(app);
        GlobalContext.init(app);
        // The two branches differ only in the Tx ad flags (0 in debug, 1 otherwise) and urlType (2
        // against 0).
        if (debugMode) {
            config.setZhifubaoState(1);
            config.setZhifubaoContent("");
            config.setTxShiPinAD(0);
            config.setTxShouPingAD(0);
            config.setCachedTime(1000);
            config.setUrlType(2);
            config.setAdType("广点通");
            config.setReviewed(1);
        } else {
            config.setZhifubaoState(1);
            config.setZhifubaoContent("");
            config.setTxShiPinAD(1);
            config.setTxShouPingAD(1);
            config.setCachedTime(1000);
            config.setUrlType(0);
            config.setAdType("广点通");
            config.setReviewed(1);
        }
        initLogger();
        // Callbacks are registered at the end of initApp, so foregroundCount only counts
        // activities started after this point.
        registerLifecycle();
        logDisplayHeight(this);
    }


    public void afterInit() {
    }

    public static void prepareSdk(Application app) {

    }

    @Override
    public void onCreate() {
        //注册事件总线
        EventBus.getDefault().register(this);
        isExiting = false;
        super.onCreate();
    }

    @Subscribe
    public void onEvent(MessageBean message) {
        message.getCode().intValue();
    }

}
