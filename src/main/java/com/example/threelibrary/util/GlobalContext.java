package com.example.threelibrary.util;

import android.app.Application;

/**
 * Holds the application for code that has no Context of its own.
 */
public class GlobalContext {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
