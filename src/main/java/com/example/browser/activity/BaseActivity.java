/*
 * Base screen that keeps the skin, status bar and navigation bar in step with a stored dark-mode
 * flag. onCreate registers the activity in ActivityStack, reads the flag from the "MEIWEI"
 * preferences and tints both bars. When following the system is enabled, onConfigurationChanged
 * switches the skin to match the system night setting, tints the bars again and saves the new flag
 * so later activities start with it. onDestroy removes the activity from the stack.
 */
package com.example.browser.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.example.browser.R;
import com.gyf.immersionbar.ImmersionBar;

import skin.support.SkinCompatManager;

/**
 * 基础活动
 */
@SuppressLint("Registered")
public class BaseActivity extends com.example.threelibrary.BaseActivity {
    /**
     * Set in onCreate. onConfigurationChanged reads it, so it relies on onCreate having run first.
     */
    private SharedPreferences prefs;
    private boolean darkMode;

    /**
     * 刷新状态栏和导航栏的颜色
     */
    private void updateImmersionBar() {
        // Uses the _dark colour variant for both bars when darkMode is set, and the normal variant
        // otherwise.
        if (darkMode) {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.colorPrimaryDark_dark)
                    .navigationBarColor(R.color.colorPrimaryDark_dark)
                    .autoDarkModeEnable(true)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.colorPrimaryDark)
                    .navigationBarColor(R.color.colorPrimaryDark)
                    .autoDarkModeEnable(true)
                    .init();
        }
    }

    /**
     * 检查是否是夜间模式
     */
    private boolean isNightMode() {
        Configuration mConfiguration = getResources().getConfiguration();
        // Masks out everything but the night bits of uiMode, so other uiMode flags do not affect
        // the comparison.
        int ui = mConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return ui == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // Returns the skin library's delegate so that views this activity inflates can be
        // re-skinned.
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Reacts only when following the system is enabled. The key defaults to true when it has
        // never been saved.
        if (prefs.getBoolean("dark_mode_follow_system", true)) {
            if (isNightMode()) {
                // 切换为夜间模式
                SkinCompatManager.getInstance().loadSkin("dark", 1);
                darkMode = true;
            } else {
                // 切换为日间模式
                SkinCompatManager.getInstance().restoreDefaultTheme();
                darkMode = false;
            }
            updateImmersionBar();
            // Saving the flag lets the onCreate of later activities start with matching bar
            // colours.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("dark_mode", darkMode);
            editor.apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        prefs = getSharedPreferences("MEIWEI", MODE_PRIVATE);
        darkMode = prefs.getBoolean(
                "dark_mode", false);
        updateImmersionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
}
