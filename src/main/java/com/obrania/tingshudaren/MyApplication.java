/*
 * Sets up app-wide configuration when the process starts, and holds back third-party SDK setup
 * until a stored value or an event allows it. onCreate stores itself in instance2, hands
 * AppConfig2 endpoints and keys to TrStatic, and installs the session and router helpers, the skin
 * inflaters, and the startup and download managers. It calls initSdk only when a non-blank value
 * is stored under "friendsMessage"; otherwise an event-bus message with code 999991 triggers it
 * later. initSdk does its setup only in the main process, then always loads the OCR model into the
 * shared static predictor that OrcScreenActivity uses.
 */
package com.obrania.tingshudaren;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.arialyy.aria.core.Aria;
import com.baidu.paddle.lite.demo.ocr.Predictor;
import com.baidu.paddle.lite.demo.ocr.Utils;
import com.example.threelibrary.AdActivityRouter;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.util.Initializer;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.MessageBean;
import com.mob.MobSDK;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.PlatformConfig;

import app.geo.AppConfig2;
import skin.support.app.SkinAppCompatViewInflater;
import skin.support.app.SkinCardViewInflater;
import app.sms.SmsServiceBridge;
import startup.StartupManager;
import skin.support.SkinCompatManager;
import toast.ToastUtil;
import app.upload.ThreadManager;
import skin.support.design.app.SkinMaterialViewInflater;

import org.greenrobot.eventbus.Subscribe;

public class MyApplication extends AppApplication {
    public static String channel = null;
    /**
     * One OCR predictor shared across the app. initOcr loads it, and OrcScreenActivity sets its
     * input image and reads its outputs.
     */
    public static Predictor predictor = new Predictor();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can be loaded.
        MultiDex.install(base);
    }


    @Override
    public void showShareConfigHint() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.obrania.tingshudaren.fileProvider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.obrania.tingshudaren.fileProvider");
        Tencent.setIsPermissionGranted(true);
    }

    /**
     * Copies ad slot ids from AppConfig2 into the inherited txAdKey and ttAdKey holders. It is
     * called only from initSdk, inside the main-process check.
     */
    public void configureAds(){
        //腾讯广告平台广告ID
        txAdKey.setTengxunAdAPPID(AppConfig2.PREFIX_1);
        //腾讯广告平台开屏广告ID
        txAdKey.setTengxunSplashPosID(AppConfig2.PREFIX_2);
        txAdKey.setTengxunVideoPosID(AppConfig2.PREFIX_3);
        txAdKey.setTengxunVideoPosID_H(AppConfig2.PREFIX_4);

        txAdKey.setTengxunVideoStart_Hokan(AppConfig2.PREFIX_5);

        txAdKey.setTengxunVideoEnd_Hokan(AppConfig2.PREFIX_6);
        txAdKey.setTengxunChapingFull(AppConfig2.PREFIX_7);

        //头条

        ttAdKey.setToutiaoappId(AppConfig2.SUFFIX_1);
        ttAdKey.setToutiaoSplash(AppConfig2.SUFFIX_2);
        ttAdKey.setToutiaoBanner(AppConfig2.SEPARATOR_A);
        ttAdKey.setToutiaoLittleBanner(AppConfig2.SUFFIX_4);
        ttAdKey.setToutiaoHaokanRecomment(AppConfig2.SUFFIX_5);
        ttAdKey.setToutiaoVideoEndAd(AppConfig2.SEPARATOR_B);
        ttAdKey.setToutiaoChapingFull(AppConfig2.SUFFIX_3);
    }
    public static MyApplication instance2;
    /**
     * Set in onCreate from getApplicationContext(), not from an activity, and then passed to
     * StartupManager.init.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        isSaving = true;
        instance2 = this;
        // The app version string serves as the channel, so TrStatic receives the same value both
        // as channel and as version.
        channel = AppConfig2.APP_VERSION;
        TrStatic.initConfig(instance2, AppConfig2.TINGSHU_API_URL, AppConfig2.APP_API_URL,channel, AppConfig2.CHANGSHI_LIST_URL, AppConfig2.APP_PACKAGE, AppConfig2.SOCKET_URL,AppConfig2.APP_VERSION, AppConfig2.APP_ID,AppConfig2.KEY_A,AppConfig2.KEY_B);
        userSession = new SmsServiceBridge();
        navigator = new AdActivityRouter();
        MyApplication.appContext = getApplicationContext();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        SkinCompatManager.withoutActivity(this)
                .addInflater(new SkinAppCompatViewInflater())
                .addInflater(new SkinMaterialViewInflater())
                .addInflater(new SkinCardViewInflater())
                .loadSkin();

        StartupManager.init(appContext);
        Aria.init(this);
        initApp(instance2);
        Initializer initializer = new Initializer();
        initializer.init();
        // SDK setup starts here only when a value is already stored under "friendsMessage".
        // Otherwise it waits for onEvent.
        if(!StringUtils.isBlank(AppApplication.httpHelper.get("friendsMessage"))) {
            initSdk();
        }
    }
    @Override
    @Subscribe
    public void onEvent(MessageBean messageBean) {
        // Only code 999991 starts SDK setup, and every other message code is ignored.
        if(messageBean.getCode()==999991){
            initSdk();
        }
    }
    public void initSdk() {
        MobSDK.submitPolicyGrantResult(true);
        String processName = getProcessName(this);
        // SDK setup runs only when the process name equals the app package or is blank. Other
        // processes skip it but still reach loadModel below.
        if (processName.equals(AppConfig2.APP_PACKAGE) || StringUtils.isBlank(processName)) {
            initPrivacy();
            configureAds();
            TrStatic.refreshCache();
            initDeferred();
            ThreadManager.init(instance2);
            // Download-manager and Mob initialisation run on a new thread, so initSdk returns
            // without waiting for them.
            new Thread() {
                @Override
                public void run() {
                    // 异步在后台执行
                    initAria(instance2);
                    initMob();
                    TrStatic.doNothing();
                }
            }.start();
        }
        // This call sits outside the process check, so the model loads in every process that runs
        // initSdk.
        loadModel();
    }

    /**
     * Loads the OCR model synchronously on the caller's thread. It logs the start time, end time
     * and elapsed milliseconds, or shows a toast when initOcr returns false.
     */
    public void loadModel() {
        //预先加载模型
        ToastUtil.log("time-->1--" + System.currentTimeMillis());
        long t1 = System.currentTimeMillis();
        boolean loaded = initOcr();
        if (loaded) {
            ToastUtil.log("time-->2--" + System.currentTimeMillis());
            ToastUtil.log("time-->3--" + (System.currentTimeMillis() - t1));
        } else {
            TrStatic.showToast("Load失败");
        }
    }

    public void initMob() {
        MobSDK.init(this);
    }

    public void initDeferred() {
    }

    /**
     * Reads the model path, label path, input color format, shape, mean, std and score threshold
     * from string resources, splitting the list values on commas into arrays. It then initialises
     * the shared predictor with them plus the fixed arguments 4 and "LITE_POWER_HIGH", and returns
     * init's result.
     */
    public boolean initOcr() {
        String MODEL_PATH_DEFAULT = getString(R.string.MODEL_PATH_DEFAULT);
        String LABEL_PATH_DEFAULT = getString(R.string.LABEL_PATH_DEFAULT);
        getString(R.string.IMAGE_PATH_DEFAULT);
        String INPUT_COLOR_FORMAT_DEFAULT = getString(R.string.INPUT_COLOR_FORMAT_DEFAULT);
        long[] INPUT_SHAPE_DEFAULT = Utils.parseLongsFromString(getString(R.string.INPUT_SHAPE_DEFAULT), ",");
        float[] INPUT_MEAN_DEFAULT = Utils.parseFloatsFromString(getString(R.string.INPUT_MEAN_DEFAULT), ",");
        float[] INPUT_STD_DEFAULT = Utils.parseFloatsFromString(getString(R.string.INPUT_STD_DEFAULT), ",");
        // A threshold string that is not a valid float throws NumberFormatException here, before
        // predictor.init runs.
        float SCORE_THRESHOLD_DEFAULT = Float.parseFloat(getString(R.string.SCORE_THRESHOLD_DEFAULT));
        boolean result = predictor.init(MyApplication.instance2, MODEL_PATH_DEFAULT, LABEL_PATH_DEFAULT,
                4, "LITE_POWER_HIGH",
                INPUT_COLOR_FORMAT_DEFAULT,
                INPUT_SHAPE_DEFAULT, INPUT_MEAN_DEFAULT,
                INPUT_STD_DEFAULT, SCORE_THRESHOLD_DEFAULT);
        return result;
    }
}
