/*
 * Stand-in for UMeng Share (com.umeng.socialize), not the real library: the platforms the app
 * names, with the package of each platform's app (used to tell whether it is installed; SMS and
 * e-mail go to whatever app of the system takes them, so they name none).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    WEIXIN_FAVORITE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.qzone"),
    SMS(null),
    EMAIL(null);

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    /** Package name of the platform's app. */
    public String getAppPackage() {
        return appPackage;
    }
}
