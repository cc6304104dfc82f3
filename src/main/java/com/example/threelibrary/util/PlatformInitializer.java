package com.example.threelibrary.util;

import android.app.Application;

/**
 * Extra setup of platform 13, run from AppApplication.initPrivacy after consent. This build
 * carries no SDK specific to that platform, so init has nothing to start.
 */
public class PlatformInitializer {
    private static PlatformInitializer instance;

    public static synchronized PlatformInitializer getInstance() {
        if (instance == null) {
            instance = new PlatformInitializer();
        }
        return instance;
    }

    public void init(Application application) {
    }
}
