/*
 * Shows a listening-history screen. List loading and display are handed to an XimaListScreen built
 * in onCreate around the activity's musicService. Both dobusiness and onResume pass an index to
 * its selectItem. onResume uses the service's current index, so the item being played is selected
 * again whenever the screen returns.
 */
package com.obrania.tingshudaren.history;

import android.content.Context;
import android.os.Bundle;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.model.CommenCallBackBean;

import app.geo.AppConfig2;

import app.comment.XimaListScreen;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Mp3HistoryActivity extends LocationBaseActivity {

    public XimaListScreen historyLoader;
    List<Object> dataList = new ArrayList<>();
    private String cacheKey;

    @Override
    public void dobusiness(final Context mContext, int what) {
        this.historyLoader.selectItem(what);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_xima);

        titleBar = "收听历史";
        Minit(this, true);

        // Built after Minit, with musicService and thisActivity as they stand at that point. The
        // overridden notifyCallBack ignores every callback bean.
        this.historyLoader = new XimaListScreen(this.musicService, this.thisActivity, cacheKey, 1201, "hostory", AppConfig2.CHANGSHI_LIST_URL) {
            @Override
            protected void notifyCallBack(CommenCallBackBean bean) {
            }
        };
        this.historyLoader.initView();
    }

    @Override
    protected void onDestroy() {
        ToastUtil.show("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Skipped when there is no service. Any exception thrown while selecting is swallowed, so
        // resuming always goes on to super.onResume.
        try {
            if (this.musicService != null) {
                this.historyLoader.selectItem(musicService.getCurrentIndex());
            }
        }catch (Exception e) {

        }

        super.onResume();
    }
}
