/*
 * Shows a bottom sheet with two entries, one for posting a short message and one for writing an
 * article, built on the activity at the top of ActivityStackManager's stack. The posting entry
 * checks, in order, the Android version, an upload in progress through SquarePublisher, stored
 * data from a failed post, and the login. Only then does it open a publish screen chosen by
 * TrStatic.platformId. The article entry opens the editor as a web page after the login check.
 * Both entries close the sheet one second later through dismissDelayed, except when one of the
 * first three posting checks returns early.
 */
package com.example.threelibrary.XPopup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.example.threelibrary.R;
import com.example.threelibrary.ActivityStackManager;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.AppNavigator;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import app.upload.SquarePublisher;

import org.xutils.x;

public class HomeAddMenuPopup extends BottomPopupView {
    /**
     * Takes its context from the current activity, so it must be built while an activity is on the
     * stack. Because it is protected, only this package or a subclass can create it.
     */
    protected HomeAddMenuPopup() {
        super(ActivityStackManager.getInstance().currentActivity());
    }


    /**
     * 布局ID
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_home_bottom_menu;
    }

    /**
     * 绑定数据和事件
     */
    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TrStatic.bindReadListeners((LinearLayout) findViewById(R.id.write), "发说说", new TrStatic.ClickListener() {
            @Override public void onClick(View v) {
                // The three checks up to the login test each return early and leave the sheet
                // open. A failed login check still falls through to dismissDelayed.
                if (TrStatic.isOldAndroid()) {
                    TrStatic.showToast("你的手机版本低于android5.0，不能使用该功能");
                    return;
                }

                if (SquarePublisher.getInstance().isUploading() == true) {
                    TrStatic.showToastWithContext(getContext(), "家园发布中，请稍后再试");
                    return;
                }

                //如果有上一次的家园发布信息
                String key = TrStatic.getFailedCircleKey();
                // Data from a failed post is kept in AppApplication.httpHelper under a key from
                // TrStatic; any non-empty value blocks a new post.
                String failedData = AppApplication.httpHelper.get(key);
                if (failedData != null && !failedData.equals("")) {
                    TrStatic.showToastWithContext(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }


                if (TrStatic.checkLogin(true)) {
                    // Platform "6" goes through AppNavigator with extras; every other platform
                    // opens PublichCircleActivity directly.
                    if (TrStatic.platformId.equals("6")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // fromCunId and title are added only when checkVillageJoined(false) is
                        // true, and the title is the name of the first entry in getCunList().
                        if (TrStatic.checkVillageJoined(false)) {
                            bundle.putString("fromCunId", TrStatic.getCunMId() + "");
                            bundle.putString("title", TrStatic.getCunList().get(0).getName());
                        }
                        bundle.putBoolean("needSelectTag", true);
                        intent.putExtras(bundle);
                        AppNavigator.openPublish(intent);
                    } else {
                        Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                        //如果要获取这个activity中的返回值
                        ActivityStackManager.getInstance().currentActivity().startActivityForResult(intent, 3302);
                    }

                }
                dismissDelayed();
            }
        });

        TrStatic.bindReadListeners((LinearLayout) findViewById(R.id.write_article), "写文章", new TrStatic.ClickListener() {
            @Override public void onClick(View v) {
                if (TrStatic.checkLogin(true)) {
                    // The editor is a page of the H5 app, reached through a hash route appended to
                    // AppApplication.h5Url.
                    String url = AppApplication.h5Url + "#/pages/editor/editIndex";
                    Bundle bundle = new Bundle();
                    bundle.putString("webUrl", url);
                    bundle.putString("title", "0");
                    TrStatic.openWebPage(bundle);
                }
                dismissDelayed();
            }
        });
    }

    //完全可见执行
    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "知乎评论 onShow");
    }

    //完全消失执行
    @Override
    protected void onDismiss() {
        Log.e("tag", "知乎评论 onDismiss");
    }

    //最大高度，为屏幕高度的
    @Override
    protected int getMaxHeight() {
        // A factor of 1.0 lets the sheet grow to the full screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1.0F);
    }


    /**
     * dismiss() is posted to run after 1000 ms instead of at once.
     */
    public void dismissDelayed(){
        // Each call posts its own runnable, so several quick clicks queue several dismiss() calls.
        x.task().postDelayed(new Runnable() {
            @Override public void run() {
                dismiss();
            }
        }, 1000);
    }
}
