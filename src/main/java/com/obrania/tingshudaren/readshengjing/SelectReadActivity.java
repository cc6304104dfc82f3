/*
 * Entry screen for reading with two buttons, one per testament. Each opens MuluActivity with type
 * "new" or "old" and the matching title. The screen also sets up its toolbar from the intent's
 * title and uses ImmersionBar to size a status-bar spacer view.
 */
package com.obrania.tingshudaren.readshengjing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;

public class SelectReadActivity extends LocationBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_read);
        barInit=false;
        Minit(this);
        TrStatic.initToolbar(thisActivity,R.id.toolbar,true,getIntent().getStringExtra("title"));
        // statusBarView gives the padding_top view the status bar's height, so content sits below
        // the status bar.
        ImmersionBar.with(this)
                .statusBarView(R.id.padding_top)
                .init();
        findViewById(R.id.new_shengjing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(thisActivity,MuluActivity.class);
                // This value must match one of the strings MuluActivity.loadBooks compares
                // against, "new" or "old", to choose its raw resource.
                intent.putExtra("type","new");
                intent.putExtra("title","新约");
                startActivity(intent);
            }
        });
        findViewById(R.id.old_shengjing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(thisActivity,MuluActivity.class);
                // "old" makes MuluActivity load the old_shengjing raw resource instead.
                intent.putExtra("type","old");
                intent.putExtra("title","旧约");
                startActivity(intent);
            }
        });
    }

    @Override
    public void dobusiness(Context mContext, int msgWhat) {}
}
