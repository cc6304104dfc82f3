/*
 * Stand-in for the AMap 3D map SDK's MapsInitializer (com.amap.api:3dmap). The newest served 3dmap (8.0.0)
 * has no privacy API, and its native map renderer does not run here, so the map SDK is not in this build.
 * There is no map SDK to tell, so the privacy choices the app reports go nowhere.
 */
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
