/*
 * Stand-in for the Tencent Open SDK (com.tencent.tauth), not the real library: records whether
 * the user granted the privacy permission; there is no QQ SDK here.
 */
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted = false;

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
