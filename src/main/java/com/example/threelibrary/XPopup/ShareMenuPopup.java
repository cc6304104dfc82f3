/*
 * Shows a bottom sheet of share targets for one ShareInfo and sends the chosen share through the
 * UMeng ShareAction API, with the outcome reported by toasts. AppApplication.isSaving decides
 * whether the main share row or the SMS row is shown, and ShareInfo decides whether the
 * forward-to-my-feed entry appears. doShare takes one of two paths. When ShareInfo has a data
 * string, Glide loads it into a file off the main thread and it is shared as an image; otherwise a
 * web link is shared with a title, a summary and an optional thumbnail. Both paths and the forward
 * entry close the sheet one second later, except when the image file cannot be loaded.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allen.library.SuperTextView;
import com.bumptech.glide.Glide;
import com.example.threelibrary.R;
import com.example.threelibrary.ActivityStackManager;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.circle.PublichForwardArticleActivity;
import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.ShareInfo;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import org.xutils.x;

public class ShareMenuPopup extends BottomPopupView {

    /**
     * Required: onCreate and doShare read it without a null check.
     */
    private ShareInfo shareInfo;

    /**
     * Every ShareAction from this popup uses this listener; apart from the not-installed messages,
     * its toasts go through showDebugToast.
     */
    private UMShareListener shareListener = new UMShareListener() {//分享的监听

        @Override
        public void onStart(SHARE_MEDIA platform) {
            TrStatic.showDebugToast("onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            TrStatic.showDebugToast("成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            // The error text is searched for a phrase saying the app is not installed, and the
            // platform then decides which app the toast names. The debug toast below still appears
            // afterwards.
            if (t.toString().indexOf("没有安装应用") > -1) {
                if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
                    TrStatic.showToast("检测到你的手机没有安装微信哦");
                }
                if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                    TrStatic.showToast("检测到你的手机没有安装QQ哦");
                }
            }
            TrStatic.showDebugToast("失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            TrStatic.showDebugToast("取消了");
        }
    };

    public ShareMenuPopup(Context context, ShareInfo shareInfo) {
        super(context);
        this.shareInfo = shareInfo;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_share_menu;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        if (AppApplication.isSaving) {
            findViewById(R.id.share_wrap).setVisibility(GONE);
            findViewById(R.id.sms_share_wrap).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.share_wrap).setVisibility(VISIBLE);
            findViewById(R.id.sms_share_wrap).setVisibility(GONE);
        }

        findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout view_SMS = (LinearLayout) findViewById(R.id.ic_SMS);
        TrStatic.bindReadListeners(view_SMS, "通过短信分享", new TrStatic.ClickListener() {
            @Override
            public void onClick(View view) {
                share2(SHARE_MEDIA.SMS);
            }
        });

        LinearLayout ic_Email = (LinearLayout) findViewById(R.id.ic_Email);
        TrStatic.bindReadListeners(ic_Email, "通过短信分享", new TrStatic.ClickListener() {
            @Override
            public void onClick(View view) {
                share2(SHARE_MEDIA.EMAIL);
            }
        });

        LinearLayout ic_qq = (LinearLayout) findViewById(R.id.ic_qq);
        TrStatic.bindReadListeners(ic_qq, "分享给QQ好友", new TrStatic.ClickListener() {
            @Override
            public void onClick(View view) {
                share2(SHARE_MEDIA.QQ);
            }
        });

        LinearLayout ic_qzone = (LinearLayout) findViewById(R.id.ic_qzone);
        TrStatic.bindReadListeners(ic_qzone, "分享到QQ空间", new TrStatic.ClickListener() {
            @Override
            public void onClick(View view) {
                share2(SHARE_MEDIA.QZONE);
            }
        });

        LinearLayout ic_wx = (LinearLayout) findViewById(R.id.ic_weixin);
        TrStatic.bindReadListeners(ic_wx, "分享给微信好友", new TrStatic.ClickListener() {
            @Override
            public void onClick(View view) {
                share2(SHARE_MEDIA.WEIXIN);
            }
        });

        LinearLayout ic_wx_circle = (LinearLayout) findViewById(R.id.ic_weixin_circle);
        TrStatic.bindReadListeners(ic_wx_circle, "分享到微信朋友圈", new TrStatic.ClickListener() {
            @Override
            public void onClick(View view) {
                share2(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });

        RelativeLayout ic_quanzi = (SuperTextView) findViewById(R.id.share_to_quanzi);
        TrStatic.bindReadListeners(ic_quanzi, "分享到我的动态", new TrStatic.ClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only the item's mId is passed on; the activity is started from the top activity
                // with an Intent built on the application context.
                bundle.putString("mId", shareInfo.getmId());

                intent.putExtras(bundle);
                intent.setClass(AppApplication.instance, PublichForwardArticleActivity.class);
                ActivityStackManager.getInstance().currentActivity().startActivity(intent);
                dismissDelayed();
            }
        });

        //控制展示
        if (shareInfo.isCanShareQuanzi()) {
            ic_quanzi.setVisibility(View.VISIBLE);
        } else {
            ic_quanzi.setVisibility(View.GONE);
        }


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

    public void share2(SHARE_MEDIA platform) {
        // Every share button enters here, and the platform is handed straight to doShare.
        final SHARE_MEDIA shareMedia = platform;
        doShare(shareMedia);
    }

    public void doShare(SHARE_MEDIA platform) {
        // A non-null data string selects the image path even when a share URL is also set.
        if (shareInfo.getDataBase64Str() != null) {
            final SHARE_MEDIA sharePlatform = platform;
            // Glide's submit().get() blocks, so the load runs on x.task()'s background pool and
            // the share is posted back to the main thread.
            x.task().run(new Runnable() {
                @Override public void run() {
                    final File file = loadImageFile(AppApplication.instance, shareInfo.getDataBase64Str());
                    x.task().post(new Runnable() {
                        @Override public void run() {
                            // loadImageFile returns null when the load fails; nothing is shared,
                            // and the sheet stays open.
                            if (file == null) {
                                return;
                            }
                            //将图片文件转化为UMImage对象
                            UMImage image = new UMImage(ActivityStackManager.getInstance().currentActivity(), file);
                            image.compressStyle = UMImage.CompressStyle.QUALITY;
                            //缩略图
                            image.setThumb(new UMImage(ActivityStackManager.getInstance().currentActivity(), file));
                            new ShareAction(ActivityStackManager.getInstance().currentActivity())
                                    .withText("长图分享")
                                    .setPlatform(sharePlatform)
                                    .withMedia(image)
                                    .setCallback(shareListener)
                                    .share();
                            dismissDelayed();
                        }
                    });
                }
            });
            // This return keeps the web-link path from running while the image is still loading in
            // the background.
            return;
        }

        // The title and summary are used as given; a thumbnail is added only when an image URL is
        // present.
        UMWeb web = new UMWeb(shareInfo.getShareUrl());
        web.setTitle(shareInfo.getTitle());
        if (shareInfo.getImgUrl() != null) {
            web.setThumb(new UMImage(ActivityStackManager.getInstance().currentActivity(), shareInfo.getImgUrl()));  //缩略图
        }
        web.setDescription(shareInfo.getSummary());
        new ShareAction(ActivityStackManager.getInstance().currentActivity()).setPlatform(platform).withMedia(web).setCallback(shareListener).share();
        dismissDelayed();
    }


    /**
     * The delayed dismiss() runs after ShareAction.share() has already returned, because the
     * runnable is only posted after that call.
     */
    public void dismissDelayed(){
        x.task().postDelayed(new Runnable() {
            @Override public void run() {
                dismiss();
            }
        }, 1000);
    }


    /**
     * Blocks until Glide has the resource as a cached File, so it must not run on the main thread.
     * urlOrObject can be anything Glide's load accepts. Any failure, such as a bad source or an
     * interrupted wait, is printed and turned into null.
     */
    public File loadImageFile(final Context context, Object urlOrObject) {
        try {
            File cacheFile = Glide.with(context).asFile().load(urlOrObject).submit().get();
            return cacheFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
