/*
 * Stand-in for UMeng Share (com.umeng.socialize), not the real library. There is no share or
 * sign-in SDK here: isInstall tells whether the platform's app is installed; deleteOauth reports
 * that there was no stored authorisation to remove (onComplete with ACTION_DELETE and no data);
 * getPlatformInfo reports onStart and then onError ("sign-in SDK not available") on the main thread,
 * as the SDK calls its listeners. It signs nobody in by itself: only a profile handed over by
 * offerProfile (a test's own call) is returned, once, through onComplete. onActivityResult has
 * nothing to forward.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> OFFERED = new EnumMap<>(SHARE_MEDIA.class);

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onComplete(platform, UMAuthListener.ACTION_DELETE, Collections.<String, String>emptyMap());
        }
    }

    /** The profile (keys as the SDK's: uid, name, iconurl, gender, openid, unionid …) the next getPlatformInfo of platform returns. */
    public static synchronized void offerProfile(SHARE_MEDIA platform, Map<String, String> profile) {
        OFFERED.put(platform, profile);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> profile;
        synchronized (UMShareAPI.class) {
            profile = OFFERED.remove(platform);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile != null) {
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile);
                } else {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                            new UnsupportedOperationException("sign-in SDK not available"));
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
