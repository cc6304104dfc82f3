/*
 * Template activity whose onCreate sets the subclass layout, runs xUtils view injection and may
 * tint the status bar. It then calls preInit, initToolbar when toolbar is set, initData and
 * initViews in that order; release runs after onDestroy.
 */
package com.obrania.tingshudaren.read;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obrania.tingshudaren.R;

import org.xutils.x;

import p5.a_2;
import p5.d_2;

abstract public class BaseReadActivity extends AppCompatActivity {

    protected Context context;

    protected int themeColor = 0;
    protected View statusBarView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        x.view().inject(this);

        // themeColor 0 uses colorPrimaryDark, -1 skips the status bar call, and any other value is
        // used as the color; a subclass must set it before this point, for example in a field
        // initializer.
        if (themeColor == 0) {
            statusBarView = d_2.a(this, ContextCompat.getColor(this, R.color.colorPrimaryDark));
        } else if (themeColor != -1) {
            statusBarView = d_2.a(this, themeColor);
        }

        preInit();

        // context is assigned only after preInit returns, so it is still null inside preInit.
        context = this;

        if (toolbar != null) {
            initToolbar();
        }

        initData();
        initViews();
        a_2.a();
    }

    abstract public int getLayoutId();

    protected void preInit() {
    }

    abstract public void initData();

    abstract public void initViews();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    public void release() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Toolbar */
    public Toolbar toolbar;

    abstract public void initToolbar();

    @Override
    protected void onResume() {
        super.onResume();
        a_2.a();
    }
}
