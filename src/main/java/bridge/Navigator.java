package bridge;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.jgl.baselibrary.model.RemenBean;

/**
 * Bridge from the shared library screens to the host app's ad module: starts the ad SDKs the build
 * enables, builds the intents of the ad screens (splash, interstitial, full-screen video) and gives
 * the home fragment and the video list of a category. Implemented by AdActivityRouter.
 */
public interface Navigator {
    void initAdSdks();

    Fragment createHomeFragment();

    /**
     * The video list of one category (page 2007, ForFrameActivity): the arguments carry
     * CategoryId, category, intent_String_tabName, remenType and haokanAdId.
     */
    Fragment getVideoCategoryFragment();

    Intent intentForFullScreenVideo(Activity activity, Intent intent);

    Intent intentForBaiduCustomSplash(Activity activity, Intent intent);

    Intent intentForInterstitialAd(Activity activity, Intent intent);

    Intent intentForBaiduSplash(Activity activity, Intent intent);

    Intent intentForTengxunSplash(Activity activity, Intent intent);

    Intent intentForTouTiaoSplash(Activity activity, Intent intent);

    void addRemen(RemenBean remen);

    void hideRemen(RemenBean remen);

    void removeRemen(RemenBean remen);
}
