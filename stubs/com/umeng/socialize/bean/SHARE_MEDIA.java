/*
 * Stand-in for UMeng Share (com.umeng.socialize), not the real library: the platforms the app
 * names, with the package of each platform's app (used to tell whether it is installed).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    QQ("com.tencent.mobileqq");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    /** Package name of the platform's app. */
    public String getAppPackage() {
        return appPackage;
    }
}
