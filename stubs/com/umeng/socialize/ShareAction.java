/*
 * Stand-in for UMeng Share (com.umeng.socialize), not the real library: there is no share SDK, so
 * share() hands the content to the platform's app with the system's ACTION_SEND (SMS and e-mail to
 * any app that takes them). A platform whose app is not installed reports onError with the SDK's
 * "没有安装应用" message; otherwise the listener hears onStart and onResult once the app is started.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text = "";
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.text = web.toString();
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        String pkg = platform.getAppPackage();
        if (pkg != null && !UMShareAPI.get(activity).isInstall(activity, platform)) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException("没有安装应用"));
            }
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (image != null && image.asFile() != null) {
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.asFile()));
        }
        if (pkg != null) {
            send.setPackage(pkg);
        }
        try {
            activity.startActivity(pkg != null ? send : Intent.createChooser(send, platform.name()));
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
