/*
 * Runs the launch sequence: consent check, remote config download, then either a splash advert or
 * the app's default screen. onCreate calls checkPrivacy, which shows a consent dialog unless a
 * stored value exists, and 200 ms later calls fetchConfig. The fetchConfig callback stores the
 * Config in AppApplication.config and calls showSplashOrNext, which picks showAd or goToMain from
 * that config. showAd routes through loadSplashAd or loadFeedAd, which build the advert intent
 * through the shared navigator or fall back to goToMain.
 */
package com.example.threelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.threelibrary.model.Config;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ValueHolder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import toast.ToastUtil;

public class BeginActivity extends BaseActivity {
    /**
     * Holds the "from" extra read in onCreate; goToMain uses it to decide whether to open the main
     * screen.
     */
    public String fromPage = null;
    /**
     * Set by the first callback whose what equals 1, so a later callback whose what equals 2 does
     * not start the next screen a second time.
     */
    public boolean configLoaded = false;

    public void showSplashOrNext() {
        // The config flag must equal exactly 1 for an advert; any other value goes straight to the
        // main screen.
        if (AppApplication.config.getTxShouPingAD() == 1) {
            showAd();
        } else {
            goToMain();
        }
    }

    public void checkPrivacy() {
        // A blank stored value means consent has not been recorded yet, so the dialog is shown.
        String message = AppApplication.httpHelper.get("friendsMessage");
        if (StringUtils.isBlank(message)) {
            showPrivacy(new TrStatic.LinkClickListener() {
                @Override
                public void onClick(ValueHolder valueIndex) {
                    // Only the choice with index 1 records readiness and goes on to fetch the
                    // config.
                    if (valueIndex.getIndex() == 1) {
                        TrStatic.postEvent(999991);
                        AppApplication.isReady = true;
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The 200 ms delay lets the activity close in between; isRunning
                                // stops a config request from starting after it has.
                                if (isRunning) {
                                    fetchConfig();
                                }
                            }
                        }, 200);
                    }
                }
            });
        } else {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRunning) {
                        fetchConfig();
                    }
                }
            }, 200);
        }
    }

    public void fetchConfig() {
        final RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/getNewConfig");
        String channel = TrStatic.getChannel();
        params.addQueryStringParameter("channel", channel);
        // A five-second connect timeout and no retries keep a slow network from holding the launch
        // screen for long.
        params.setConnectTimeout(5000);
        params.setMaxRetryCount(0);
        ToastUtil.show("访问网络开始");

        final TrStatic.RequestCallback callback = new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, final int what) {
                ResultBean resultBean = ResultParser.parseBean(result, Config.class);
                // A missing or unparsable body keeps whatever config was already in
                // AppApplication.config.
                if (resultBean != null && resultBean.getData() != null) {
                    AppApplication.config = (Config) resultBean.getData();
                }
                Log.i("cofnig-->", "resultBean.getData().toString()");
                if (resultBean != null && resultBean.getData() != null) Log.i("cofnig-->", resultBean.getData().toString());
                if (what == 1) {
                    configLoaded = true;
                    showSplashOrNext();
                }
                // A callback whose what equals 2 proceeds only if none whose what equals 1 has
                // already run showSplashOrNext.
                if (what == 2) {
                    if (configLoaded) {
                        //宣传页面已启动
                    } else {
                        showSplashOrNext();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show("访问网络结束");
                // A failed request still moves on with the existing config, unless the activity
                // has already stopped.
                if (isRunning) {
                    showSplashOrNext();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastUtil.show("访问网络取消");
            }

            @Override
            public void onFinished() {
                ToastUtil.show("访问网络结束");
            }
        };
        TrStatic.requestGet(params, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFunActivity(this);
        setContentView(R.layout.activity_begin);
        if (paramBundle != null) {
            fromPage = paramBundle.getString("from");
        }
        if (TrStatic.serverUrl.indexOf("192") > -1) {

        } else {

        }
        checkPrivacy();
    }

    /**
     * Returns true when the intent has been prepared for an advert screen and the caller should
     * start it. Returns false after goToMain has already handled navigation, because this build
     * lacks the SDK for the configured ad type. Unknown ad types use the first network's splash.
     */
    public boolean loadSplashAd(Intent intent) {
        if ("广点通".equals(AppApplication.config.getAdType())) {
            if (AppApplication.buildConfig.hasGuangdiantong) {
                AppApplication.instance.navigator.intentForTengxunSplash(thisActivity, intent);
            } else {
                goToMain();
                return false;
            }
        } else if ("今日头条".equals(AppApplication.config.getAdType())) {
            if (AppApplication.buildConfig.hasChuanshanjia) {
                AppApplication.instance.navigator.intentForTouTiaoSplash(thisActivity, intent);
            } else {
                goToMain();
                return false;
            }
        } else if ("百青藤".equals(AppApplication.config.getAdType())) {
            if (AppApplication.buildConfig.hasBaiqingteng) {
                AppApplication.instance.navigator.intentForBaiduSplash(thisActivity, intent);
            } else {
                goToMain();
                return false;
            }
        } else {
            if (AppApplication.buildConfig.hasGuangdiantong) {
                AppApplication.instance.navigator.intentForTengxunSplash(thisActivity, intent);
            } else {
                goToMain();
                return false;
            }
        }
        return true;
    }

    /**
     * Same contract as loadSplashAd, but picks an interstitial, full-screen video or custom-splash
     * screen for each ad type instead of a plain splash.
     */
    public boolean loadFeedAd(Intent intent) {
        if ("广点通".equals(AppApplication.config.getAdType())) {
            if (AppApplication.buildConfig.hasGuangdiantong) {
                AppApplication.instance.navigator.intentForInterstitialAd(thisActivity, intent);
            } else {
                goToMain();
                return false;
            }
        } else if ("今日头条".equals(AppApplication.config.getAdType())) {
            if (AppApplication.buildConfig.hasChuanshanjia) {
                AppApplication.instance.navigator.intentForFullScreenVideo(thisActivity, intent);
            } else {
                goToMain();
                return false;
            }
        } else if ("百青藤".equals(AppApplication.config.getAdType())) {
            if (AppApplication.buildConfig.hasBaiqingteng) {
                AppApplication.instance.navigator.intentForBaiduCustomSplash(thisActivity, intent);
                goToMain();
                return false;
            }
        } else {
            if (AppApplication.buildConfig.hasGuangdiantong) {
                AppApplication.instance.navigator.intentForTengxunSplash(thisActivity, intent);
            } else {
                goToMain();
                return false;
            }
        }
        return true;
    }

    public void showAd() {
        Intent intent = new Intent();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The next line overwrites the ad type with the first network's name whatever debugMode
        // holds, so the value from the config is not used past this point.
        if (AppApplication.debugMode) {
            AppApplication.config.setAdType("广点通");
        }
        AppApplication.config.setAdType("广点通");
        // Read from this intent's extras rather than from the fromPage field set in onCreate.
        String fromPage = null;
        if (bundle != null) {
            fromPage = bundle.getString("from");
        }
        boolean loadAdSuccess = false;
        // Launches from "five" use the feed-style advert, except on platform 14, which keeps the
        // splash.
        if ("five".equals(fromPage)) {
            if (TrStatic.equalsInt(TrStatic.platformId, 14)) {
                loadAdSuccess = loadSplashAd(intent);
            } else {
                loadAdSuccess = loadFeedAd(intent);
            }
        } else {
            loadAdSuccess = loadSplashAd(intent);
        }
        Intent target = intent;
        // On false the loader has already called goToMain, so nothing more is started here.
        if (loadAdSuccess) {
            startActivity(target);
            finish();
        }
    }

    public void goToMain() {
        Intent intent = new Intent();
        // The default target receives all incoming extras, so the main screen sees the same launch
        // parameters.
        intent = AppNavigator.buildIntent(intent, AppNavigator.defaultTarget);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // When opened from "five", this screen only closes and no new activity is started.
        if ("five".equals(fromPage)) {
            finish();
        } else {
            startActivity(intent);
            finish();
        }
    }
}
