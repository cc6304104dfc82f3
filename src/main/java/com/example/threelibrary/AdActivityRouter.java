/*
 * Implements the Navigator bridge, so code that holds only a Navigator can start this app's ad
 * SDKs, build its home and video fragments, open its ad activities and change hot-topic (remen)
 * entries. initAdSdks reads flags from AppApplication.buildConfig, which AppApplication.initApp
 * loads, so it has to be called after that. Each intentFor method retargets the caller's Intent at
 * one splash, interstitial or full-screen video activity and returns that same object, so extras
 * the caller already put in it travel along.
 */
package com.example.threelibrary;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import adinit.BaiqingtengInitializer;
import adinit.ChuanshanjiaInitializer;
import adinit.GuangdiantongInitializer;
import bridge.Navigator;
import app.fragments.HomeFragment;

import com.example.threelibrary.mymani.bd.SplashActivityBaidu;
import com.example.threelibrary.mymani.bd.SplashActivityBaiduCustom;
import com.example.threelibrary.mymani.tt.SplashActivityTouTiao;
import com.example.threelibrary.mymani.tt.other.FullScreenVideoActivity;
import com.example.threelibrary.mymani.tx.SplashActivityTengxun;
import com.example.threelibrary.mymani.tx.UnifiedInterstitialFullScreenADActivity;
import com.example.threelibrary.util.RemenUtils;
import com.example.threelibrary.videoList.VideoVideoAdItemFragment;
import com.jgl.baselibrary.model.RemenBean;

public class AdActivityRouter implements Navigator {
    @Override
    public void initAdSdks() {
        // The three checks are independent, so any mix of the three ad SDKs can be initialised,
        // including none when every flag is false.
        if (AppApplication.buildConfig.hasChuanshanjia) {
            ChuanshanjiaInitializer.init();
        }
        if (AppApplication.buildConfig.hasGuangdiantong) {
            GuangdiantongInitializer.init();
        }
        if (AppApplication.buildConfig.hasBaiqingteng) {
            BaiqingtengInitializer.init();
        }
    }

    @Override
    public Fragment createHomeFragment() {
        return new HomeFragment();
    }

    @Override
    public Fragment getVideoCategoryFragment() {
        return new VideoVideoAdItemFragment();
    }

    @Override
    public Intent intentForFullScreenVideo(Activity mActivity, Intent intent) {
        // setClass only replaces the target component; extras, flags and action already on the
        // intent stay as the caller set them.
        intent.setClass(mActivity, FullScreenVideoActivity.class);
        return intent;
    }

    @Override
    public Intent intentForBaiduCustomSplash(Activity mActivity, Intent intent) {
        intent.setClass(mActivity, SplashActivityBaiduCustom.class);
        return intent;
    }

    @Override
    public Intent intentForInterstitialAd(Activity mActivity, Intent intent) {
        intent.setClass(mActivity, UnifiedInterstitialFullScreenADActivity.class);
        return intent;
    }

    @Override
    public Intent intentForBaiduSplash(Activity mActivity, Intent intent) {
        intent.setClass(mActivity, SplashActivityBaidu.class);
        return intent;
    }

    @Override
    public Intent intentForTengxunSplash(Activity mActivity, Intent intent) {
        intent.setClass(mActivity, SplashActivityTengxun.class);
        return intent;
    }

    @Override
    public Intent intentForTouTiaoSplash(Activity mActivity, Intent intent) {
        intent.setClass(mActivity, SplashActivityTouTiao.class);
        return intent;
    }

    @Override
    public void addRemen(RemenBean remen) {
        // The remen methods add no logic of their own and pass the bean straight to RemenUtils.
        RemenUtils.addRemen(remen);
    }

    @Override
    public void hideRemen(RemenBean remen) {
        RemenUtils.hideRemen(remen);
    }

    @Override
    public void removeRemen(RemenBean remen) {
        RemenUtils.removeRemen(remen);
    }
}
