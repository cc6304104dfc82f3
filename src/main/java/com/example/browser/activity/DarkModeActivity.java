/*
 * Base activity that keeps a light or dark look in step with a saved flag. onCreate reads the
 * "dark_mode" preference and tints the status and navigation bars. When "dark_mode_follow_system"
 * is on (default true), a configuration change reads the system night mode, loads the "dark" skin
 * or restores the default theme, and re-tints the bars. It then writes the result back to
 * "dark_mode", so activities created later start in the same mode.
 */
package com.example.browser.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.example.browser.R;
import com.example.threelibrary.BaseActivity;
import com.gyf.immersionbar.ImmersionBar;

import skin.support.SkinCompatManager;

@SuppressLint("Registered")
public class DarkModeActivity extends BaseActivity {

    /**
     * Set in onCreate, which runs before onConfigurationChanged, so the latter can read it.
     */
    private SharedPreferences preferences;
    /**
     * Read by applyStatusBar, so it must be updated before that call.
     */
    private boolean darkMode;

    private void applyStatusBar() {
        if (darkMode) {
            ImmersionBar.with(this).
                    statusBarColor(R.color.colorPrimaryDark_dark).
                    navigationBarColor(R.color.colorPrimaryDark_dark).
                    autoDarkModeEnable(true).init();
        } else {
            ImmersionBar.with(this).
                    statusBarColor(R.color.colorPrimaryDark).
                    navigationBarColor(R.color.colorPrimaryDark).
                    autoDarkModeEnable(true).init();
        }
    }

    /**
     * Only the night bits of uiMode count, so UNDEFINED and NO both read as light. The system's
     * own configuration is read: initFunActivity fixes the app's to day (MODE_NIGHT_NO).
     */
    private boolean isSystemDarkMode() {
        int systemVal = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return systemVal == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // Returns the skin-support delegate so that skin loading can restyle this activity's
        // views.
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With following turned off, system changes are ignored and the saved mode stands.
        if (preferences.getBoolean("dark_mode_follow_system", true)) {
            if (isSystemDarkMode()) {
                SkinCompatManager.getInstance().loadSkin("dark", 1);
                darkMode = true;
            } else {
                SkinCompatManager.getInstance().restoreDefaultTheme();
                darkMode = false;
            }
            // Runs after darkMode is set, so the bars match the new skin.
            applyStatusBar();
            //把配置存起来
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("dark_mode", darkMode);
            editor.apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        preferences = getSharedPreferences("MEIWEI", MODE_PRIVATE);
        // Defaults to light when nothing has been saved yet.
        darkMode = preferences.getBoolean("dark_mode", false);
        applyStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

}
