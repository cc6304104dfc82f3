/*
 * Screen that hosts a XimaListScreen list player, with its title taken from the launch bundle, and
 * keeps the player's selected row in step with the music service. onCreate reads paramBundle and
 * builds the player only after Minit(this,true). Both dobusiness and onResume forward an index to
 * player.selectItem.
 */
package com.obrania.tingshudaren;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import app.comment.XimaListScreen;
import app.geo.AppConfig2;

import com.example.threelibrary.model.CommenCallBackBean;

import toast.ToastUtil;

public class Mp3XImaDetailActivity extends LocationBaseActivity {
    private String title;
    private String tag = "wuqu";
    public XimaListScreen player;
    @Override
    public void dobusiness(Context mContext, int actionType) {
        player.selectItem(actionType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mp3_xima);
        Minit(this,true);
        if(paramBundle!=null){
            title = paramBundle.getString("title");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(title!=null) {
            toolbar.setTitle(title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The empty notifyCallBack override means callbacks from the list screen are ignored here.
        // The player must exist before dobusiness calls selectItem.
        player = new XimaListScreen(musicService,thisActivity,tag,1201,"", AppConfig2.CHANGSHI_LIST_URL) {
            @Override
            protected void notifyCallBack(CommenCallBackBean callbackBean) {
            }
        };
        player.initView();
    }
    @Override
    protected void onDestroy() {
        ToastUtil.log("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Any exception from reselecting the service's current index is swallowed, so resume
        // always reaches super.onResume().
        try {
            if(musicService!=null) {
                player.selectItem(musicService.getCurrentIndex());
            }
        }catch (Exception e){

        }
        super.onResume();
    }
}
