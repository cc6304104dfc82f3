/*
 * Shows a menu screen with two buttons, one opening the Bible reading picker and one opening the
 * listening picker. Each button passes its own fixed label. The toolbar takes its title from the
 * launching intent's "title" extra.
 */
package com.obrania.tingshudaren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrania.tingshudaren.listenshengjing.SelectListenActivity;
import com.obrania.tingshudaren.readshengjing.SelectReadActivity;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;

public class BibleActivity extends LocationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible);
        // The flag is cleared before Minit(this) is called, so any use of it during that call sees
        // false.
        barInit = false;
        Minit(this);
        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, getIntent().getStringExtra("title"));

        // The padding_top view is sized to the status bar, so the content below it is not drawn
        // under the bar.
        ImmersionBar.with(this).statusBarView(R.id.padding_top).init();


        // Each button starts its picker by explicit class. The label travels under "titleBar",
        // which is a different key from the "title" extra this screen reads for itself.
        findViewById(R.id.read_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建Intent对象
                Intent intent = new Intent();
                intent.setClass(thisActivity,SelectReadActivity.class);
                intent.putExtra("titleBar", "读圣经");
                startActivity(intent);
            }
        });
        findViewById(R.id.listen_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建Intent对象
                Intent intent = new Intent();
                intent.setClass(thisActivity,SelectListenActivity.class);
                intent.putExtra("titleBar", "听圣经");
                startActivity(intent);
            }
        });
    }

    /**
     * This screen has no flag-based work. The empty body only satisfies the base class.
     */
    @Override
    public void dobusiness(final Context mContext, int flag) {

    }

}
