/*
 * Menu screen with two buttons, each opening ListenMuluActivity with "type" set to "new" or "old"
 * and a matching title. This activity's own "title" extra is used as its toolbar title.
 */
package com.obrania.tingshudaren.listenshengjing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;

public class SelectListenActivity extends LocationBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_listen);
        // barInit is cleared before Minit(this); the status bar is then set up here with
        // ImmersionBar, using the padding_top view.
        barInit=false;
        Minit(this);
        TrStatic.initToolbar(thisActivity,R.id.toolbar, true, getIntent().getStringExtra("title"));
        ImmersionBar.with(this).statusBarView(R.id.padding_top).init();
        this.findViewById(R.id.new_shengjing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent=new Intent();
               intent.setClass(thisActivity,ListenMuluActivity.class);
                // The value must be exactly "new" or "old", the only two strings
                // ListenMuluActivity maps to a raw resource.
                intent.putExtra("type","new");
                intent.putExtra("title","新约");
                startActivity(intent);
            }
        });
        this.findViewById(R.id.old_shengjing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(thisActivity,ListenMuluActivity.class);
                intent.putExtra("type","old");
                intent.putExtra("title","旧约");
                startActivity(intent);
            }
        });

    }
    @Override
    public void dobusiness(Context mContext, int startindex) {

    }
}
