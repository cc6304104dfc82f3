/*
 * Shows the MP3 list for one category: onCreate reads the title and parentMId it was launched
 * with, builds the getMp3ListByCategory URL and hands it, with the music service, to an
 * XimaListScreen that draws and loads the list. That list screen is kept in mp3Loader, which
 * dobusiness and onResume later use to highlight a track, so both depend on onCreate having run
 * first.
 */
package com.obrania.tingshudaren.mp3CategoryV;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import app.comment.XimaListScreen;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.util.TrStatic;

import toast.ToastUtil;

/**
 * 分类列表详情
 */
public class Mp3XImaDetailByCategoryActivity extends LocationBaseActivity {

    private String title;

    /**
     * Forwards the given position unchanged to the list screen so that row is highlighted.
     */
    @Override
    public void dobusiness(Context mContext, int position) {
        mp3Loader.selectItem(position);
    }

    private String sourceTag = "wuqu";
    public XimaListScreen mp3Loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mp3_xima);
        Minit(Mp3XImaDetailByCategoryActivity.this, true);
        // When paramBundle is null, the toolbar keeps the title from the layout.
        if (paramBundle != null) {
            title = paramBundle.getString("title");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (title != null) {
            toolbar.setTitle(title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The parentMId value is appended to the query string without encoding.
        String mp3sListUrl = TrStatic.serverUrl + "/getMp3ListByCategory?parentMId="
                + getParamString("parentMId");
        mp3Loader = new XimaListScreen(musicService, thisActivity, sourceTag,
                1201, "", mp3sListUrl) {
            @Override
            protected void notifyCallBack(CommenCallBackBean commenCallBackBean) {

            }
        };
        mp3Loader.initView();
    }

    @Override
    protected void onDestroy() {
        ToastUtil.show("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //加载当前播放
        try {
            // Re-highlights the service's current track each time the screen returns; any
            // exception from the lookup is discarded so super.onResume still runs.
            if (musicService != null) {
                mp3Loader.selectItem(musicService.getCurrentIndex());
            }
        } catch (Exception e) {
        }
        super.onResume();
    }
}
