package com.obrania.tingshudaren;

import android.app.Activity;
import android.view.View;

import com.example.threelibrary.ActivityStackManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Stack;

import org.robolectric.TestLifecycleApplication;

/**
 * Robolectric's application for the tests (it takes Test + the manifest's application class). Each test gets a new
 * application, but the app's activity stack is static: after each test the windows of the screens it left open are
 * taken down (so no layout pass of theirs runs in the next test) and the stack is emptied.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        forgetScreens();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Stack<Activity> stack = ActivityStackManager.getInstance().getActivityStack();
        if (stack != null) {
            for (Activity activity : new ArrayList<>(stack)) {
                View decor = activity.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) {
                    try {
                        activity.getWindowManager().removeViewImmediate(decor);
                    } catch (RuntimeException e) {
                        // already gone
                    }
                }
            }
        }
        forgetScreens();
    }

    private static void forgetScreens() {
        if (ActivityStackManager.getInstance().getActivityStack() != null) {
            ActivityStackManager.getInstance().getActivityStack().clear();
        }
    }
}
