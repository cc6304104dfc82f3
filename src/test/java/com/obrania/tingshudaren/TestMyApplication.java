package com.obrania.tingshudaren;

import com.example.threelibrary.ActivityStackManager;

/**
 * Robolectric's application for the tests (it takes Test + the manifest's application class): each test gets a new
 * application, but the app's activity stack is static, so the screens an earlier test left open are forgotten first.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        if (ActivityStackManager.getInstance().getActivityStack() != null) {
            ActivityStackManager.getInstance().getActivityStack().clear();
        }
        super.onCreate();
    }
}
