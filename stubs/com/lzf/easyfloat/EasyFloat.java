/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), not the real library. A float window is the given
 * layout placed over an activity's content (no system overlay window, so no overlay permission):
 * at the Builder's gravity and offset, draggable when setDragEnable(true), settling at the nearer
 * side edge for SidePattern.RESULT_HORIZONTAL. CURRENT_ACTIVITY floats live on the activity that
 * made them and are dismissed with it; ALL_TIME floats move to whichever activity of the app is
 * resumed. Floats are kept by tag: show(tag) / dismiss(tag) / getFloatView(tag) (the inflated
 * layout). Creating a second float with a tag in use fails (createdResult(false, …)). No
 * animations; hasEditText has no effect. Use from the main thread.
 */
package com.lzf.easyfloat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatAnimator;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EasyFloat {
    private static final String DEFAULT_TAG = "default";
    private static final Map<String, FloatWindow> FLOATS = new LinkedHashMap<>();
    private static Application watchedApplication;

    private EasyFloat() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void dismiss(String tag) {
        FloatWindow window = FLOATS.remove(tagOrDefault(tag));
        if (window == null) {
            return;
        }
        window.detach();
        if (window.callbacks != null) {
            window.callbacks.dismiss();
        }
    }

    public static void show(String tag) {
        FloatWindow window = FLOATS.get(tagOrDefault(tag));
        if (window == null) {
            return;
        }
        window.container.setVisibility(View.VISIBLE);
        if (window.callbacks != null) {
            window.callbacks.show(window.floatView);
        }
    }

    public static View getFloatView(String tag) {
        FloatWindow window = FLOATS.get(tagOrDefault(tag));
        return window == null ? null : window.floatView;
    }

    private static String tagOrDefault(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    private static void watchActivities(Application application) {
        if (watchedApplication == application) {
            return;
        }
        watchedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                for (FloatWindow window : FLOATS.values()) {
                    // ALL_TIME floats here only move between this app's resumed activities, so
                    // they are not visible while the app is in the background, unlike EasyFloat,
                    // where ALL_TIME floats are system overlay windows that stay on screen in both
                    // the foreground and the background.
                    if (window.showPattern == ShowPattern.ALL_TIME && window.host != activity) {
                        window.attach(activity);
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (Map.Entry<String, FloatWindow> entry : new ArrayList<>(FLOATS.entrySet())) {
                    FloatWindow window = entry.getValue();
                    if (window.host != activity) {
                        continue;
                    }
                    if (window.showPattern == ShowPattern.ALL_TIME) {
                        window.detach();
                    } else {
                        dismiss(entry.getKey());
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static final class Builder {
        private final Activity activity;
        private int layoutId;
        private OnInvokeView invokeView;
        private ShowPattern showPattern = ShowPattern.CURRENT_ACTIVITY;
        private SidePattern sidePattern;
        private String tag;
        private boolean dragEnable = true;
        private boolean hasEditText = false;
        private int gravity = Gravity.TOP | Gravity.START;
        private int offsetX;
        private int offsetY;
        private boolean widthMatch;
        private boolean heightMatch;
        private OnFloatAnimator animator;
        private OnFloatCallbacks callbacks;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        public Builder hasEditText(boolean hasEditText) {
            this.hasEditText = hasEditText;
            return this;
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        /** null means no animation (the stand-in never animates). */
        public Builder setAnimator(OnFloatAnimator animator) {
            this.animator = animator;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public void show() {
            String key = tagOrDefault(tag);
            if (activity == null || activity.isFinishing()) {
                if (callbacks != null) {
                    callbacks.createdResult(false, "no activity to show the float on", null);
                }
                return;
            }
            FloatWindow existing = FLOATS.get(key);
            if (existing != null && existing.showPattern == ShowPattern.CURRENT_ACTIVITY
                    && (existing.host == null || existing.host.isDestroyed())) {
                // Left over from an activity that is gone.
                FLOATS.remove(key);
                existing.detach();
            }
            if (FLOATS.containsKey(key)) {
                if (callbacks != null) {
                    callbacks.createdResult(false, "a float with tag \"" + key + "\" already exists", null);
                }
                return;
            }
            if (layoutId == 0) {
                if (callbacks != null) {
                    callbacks.createdResult(false, "no layout set", null);
                }
                return;
            }
            watchActivities(activity.getApplication());
            FloatWindow window = new FloatWindow(activity, this);
            FLOATS.put(key, window);
            window.attach(activity);
            if (invokeView != null) {
                invokeView.invoke(window.floatView);
            }
            if (callbacks != null) {
                callbacks.createdResult(true, null, window.floatView);
                callbacks.show(window.floatView);
            }
        }
    }

    private static final class FloatWindow {
        final ShowPattern showPattern;
        final OnFloatCallbacks callbacks;
        final View floatView;
        final FloatContainer container;
        final FrameLayout.LayoutParams layoutParams;
        Activity host;

        FloatWindow(Activity activity, Builder builder) {
            this.showPattern = builder.showPattern;
            this.callbacks = builder.callbacks;
            this.container = new FloatContainer(activity.getApplicationContext(), this, builder.dragEnable,
                    builder.sidePattern);
            this.floatView = LayoutInflater.from(activity).inflate(builder.layoutId, container, false);
            container.addView(floatView);
            layoutParams = new FrameLayout.LayoutParams(
                    builder.widthMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    builder.heightMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    builder.gravity);
            int horizontal = builder.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.END || horizontal == Gravity.RIGHT) {
                layoutParams.rightMargin = -builder.offsetX;
            } else {
                layoutParams.leftMargin = builder.offsetX;
            }
            int vertical = builder.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (vertical == Gravity.BOTTOM) {
                layoutParams.bottomMargin = -builder.offsetY;
            } else {
                layoutParams.topMargin = builder.offsetY;
            }
        }

        void attach(Activity activity) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            detach();
            content.addView(container, layoutParams);
            host = activity;
        }

        void detach() {
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            host = null;
        }
    }

    /** Holds the float's layout and moves it when dragged. */
    private static final class FloatContainer extends FrameLayout {
        private final FloatWindow window;
        private final boolean dragEnable;
        private final SidePattern sidePattern;
        private final int touchSlop;
        private float downX;
        private float downY;
        private float startTranslationX;
        private float startTranslationY;
        private boolean dragging;

        FloatContainer(Context context, FloatWindow window, boolean dragEnable, SidePattern sidePattern) {
            super(context);
            this.window = window;
            this.dragEnable = dragEnable;
            this.sidePattern = sidePattern;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (window.callbacks != null) {
                window.callbacks.touchEvent(window.floatView, event);
            }
            return super.dispatchTouchEvent(event);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startTouch(event);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    return dragEnable && beyondSlop(event);
                default:
                    return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startTouch(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragEnable && (dragging || beyondSlop(event))) {
                        dragging = true;
                        moveTo(startTranslationX + event.getRawX() - downX, startTranslationY + event.getRawY() - downY);
                        if (window.callbacks != null) {
                            window.callbacks.drag(window.floatView, event);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        if (sidePattern == SidePattern.RESULT_HORIZONTAL) {
                            settleAtSide();
                        }
                        if (window.callbacks != null) {
                            window.callbacks.dragEnd(window.floatView);
                        }
                    }
                    return true;
                default:
                    return true;
            }
        }

        private void startTouch(MotionEvent event) {
            downX = event.getRawX();
            downY = event.getRawY();
            startTranslationX = getTranslationX();
            startTranslationY = getTranslationY();
            dragging = false;
        }

        private boolean beyondSlop(MotionEvent event) {
            return Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop;
        }

        private void moveTo(float translationX, float translationY) {
            View parent = (View) getParent();
            if (parent != null) {
                translationX = Math.max(-getLeft(), Math.min(parent.getWidth() - getRight(), translationX));
                translationY = Math.max(-getTop(), Math.min(parent.getHeight() - getBottom(), translationY));
            }
            setTranslationX(translationX);
            setTranslationY(translationY);
        }

        private void settleAtSide() {
            View parent = (View) getParent();
            if (parent == null) {
                return;
            }
            float center = getLeft() + getTranslationX() + getWidth() / 2f;
            setTranslationX(center < parent.getWidth() / 2f ? -getLeft() : parent.getWidth() - getRight());
        }
    }
}
