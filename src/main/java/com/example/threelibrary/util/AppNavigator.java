package com.example.threelibrary.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.Music.Mp3Activity;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.video.BigVideoActivity;
import com.jgl.baselibrary.model.RemenBean;
import com.obrania.tingshudaren.ForFrameActivity;
import com.obrania.tingshudaren.HomeActivity;
import com.obrania.tingshudaren.PublichJiaohuiCircleActivity;
import com.obrania.tingshudaren.Mp3XImaDetailActivity;

import org.xutils.http.RequestParams;

import java.util.List;

/**
 * The app's one page router. Numbered pages open in ForFrameActivity (extra "Frame_Key"), which
 * maps the number to a fragment itself or through BaseActivity.getForFragment. Screens are
 * started from the activity in front, or from the application when none is open.
 *
 * Screens that exist in the tree but are not in this build are started by class name, so the
 * router builds without them and reaches them once they are in.
 */
public class AppNavigator {
    /** The screen the launch flow leads to. */
    public static Class<?> defaultTarget = HomeActivity.class;

    // Publishing sends its result back with this request code (HomeActivity.onActivityResult).
    private static final int PUBLISH_REQUEST = 3302;

    public static Intent buildIntent(Intent intent, Class<?> target) {
        intent.setClass(TrStatic.appContext, target);
        return intent;
    }

    /**
     * Numbered page code in ForFrameActivity, with extras (may be null). The hymn page 2031
     * (赞美诗) is the default hymn list screen, Mp3XImaDetailActivity.
     */
    public static void openPage(int code, Bundle extras) {
        Intent intent = new Intent().setClass(TrStatic.navContext(), code == 2031 ? Mp3XImaDetailActivity.class : ForFrameActivity.class);
        Bundle bundle = extras == null ? new Bundle() : extras;
        bundle.putInt("Frame_Key", code);
        intent.putExtras(bundle);
        TrStatic.startActivity(intent);
    }

    /**
     * The music player; it plays the list and position saved by TrStatic.saveXimaList /
     * saveLastPosition.
     */
    public static void openPlayer() {
        TrStatic.startActivity(new Intent().setClass(TrStatic.navContext(), Mp3Activity.class));
    }

    /**
     * The personal page (2011) of the user whose uuid the bean holds.
     */
    public static void openUserPage(SuperBean user) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "个人中心");
        bundle.putString("queryUuid", "" + user.getUuid());
        openPage(2011, bundle);
    }

    /**
     * The circle/tag selector (SearchCategoryActivity); the choice comes back as event 10008.
     */
    public static void openCirclePicker() {
        TrStatic.startActivity(new Intent().setClassName(TrStatic.appContext, "com.obrania.tingshudaren.SearchCategoryActivity"));
    }

    /**
     * The church the user has joined (page 2012 with its mId); without one, the province list to
     * choose a church (event 10014).
     */
    public static void openChurch(Bundle extras) {
        String cunMId = TrStatic.getCunMId();
        if (cunMId == null) {
            TrStatic.checkVillageJoined(true);
            return;
        }
        Bundle bundle = extras == null ? new Bundle() : extras;
        bundle.putString("queryCunMId", cunMId);
        List<SuperBean> cunList = TrStatic.getCunList();
        bundle.putString("title", cunList.get(0).getName());
        openPage(2012, bundle);
    }

    /**
     * Book detail (com.obrania.tingshudaren.read.BookInfoActivity) of mId from fromWhere.
     */
    public static void openBook(String mId, String fromWhere) {
        Intent intent = new Intent().setClassName(TrStatic.appContext, "com.obrania.tingshudaren.read.BookInfoActivity");
        intent.putExtra("mId", mId);
        intent.putExtra("fromWhere", fromWhere);
        TrStatic.startActivity(intent);
    }

    /**
     * The reader: the H5 page of a book's chapter (the first one when chapterMId is null), shown in
     * the detail screen's web page, whose bridge (saveHistoryFromWeb) records the chapter read.
     */
    public static void openChapter(String bookMId, String chapterMId, String detailType) {
        Bundle bundle = new Bundle();
        bundle.putString("mId", chapterMId == null ? bookMId : chapterMId);
        bundle.putString("detailType", detailType);
        bundle.putString("webUrl", TrStatic.webRootUrl + "/chapter/" + (chapterMId == null ? "" : chapterMId) + "?bookMId=" + bookMId);
        TrStatic.startActivity(new Intent().setClass(TrStatic.navContext(), SuperDetailActivity.class).putExtras(bundle));
    }

    /**
     * Plays a video item in BigVideoActivity. An item without its play url (youkuId) — a
     * recommendation, a history or a collected row — is episode vIndex of album parentMId, whose
     * url /xiquIndexDetail gives (the network answer only, so the player opens once).
     */
    public static void open(final RemenBean remen) {
        if (!TextUtils.isEmpty(remen.getYoukuId())) {
            // the viewing history (VideoHistoryActivity) lists what was opened here
            AppApplication.instance.navigator.addRemen(remen);
            Intent intent = new Intent().setClass(TrStatic.navContext(), BigVideoActivity.class);
            intent.putExtra("title", remen.getTitle());
            intent.putExtra("videoUrl", remen.getYoukuId());
            intent.putExtra("mId", remen.getmId());
            TrStatic.startActivity(intent);
            return;
        }
        RequestParams params = TrStatic.buildRequestParams("/xiquIndexDetail");
        params.addQueryStringParameter("parentMId", remen.getParentMId());
        params.addQueryStringParameter("vIndex", "" + remen.getvIndex());
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {
                if (what != 2) {
                    return;
                }
                RemenBean detail = ResultParser.parseBean(result, RemenBean.class).getData();
                if (detail == null || TextUtils.isEmpty(detail.getYoukuId())) {
                    TrStatic.showToast("没有视频地址");
                } else {
                    open(detail);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.showToast("视频地址获取失败");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Post publishing with the caller's extras (fromCunId, title, needSelectTag) on the church-post
     * screen of platform 6; the result comes back to the activity in front with request code 3302.
     */
    public static void openPublish(Intent intent) {
        Context context = TrStatic.navContext();
        intent.setClass(context, PublichJiaohuiCircleActivity.class);
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).startActivityForResult(intent, PUBLISH_REQUEST);
        } else {
            TrStatic.startActivity(intent);
        }
    }

    /**
     * After "choose a church" on the post screen: a user who has joined none is sent to join one
     * (the province list, event 10014).
     */
    public static void remind() {
        TrStatic.checkVillageJoined(true);
    }

    /**
     * Back to the home screen, closing the screens above it.
     */
    public static void goHome(Bundle extras) {
        Intent intent = new Intent().setClass(TrStatic.navContext(), defaultTarget);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        TrStatic.startActivity(intent);
    }

    /**
     * Starts the app again from the launch screen in a fresh task.
     */
    public static void restartApp(Bundle extras) {
        Intent intent = new Intent(AppApplication.instance, BeginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        AppApplication.instance.startActivity(intent);
    }

    /**
     * The list of downloads made before the Aria downloader (Mp3DownActivity.oldDownList). No
     * screen for it is in the tree, so this says the page is missing.
     */
    public static void openOldDownPage() {
        TrStatic.showToast("缺少页面，请联系管理员");
    }
}
