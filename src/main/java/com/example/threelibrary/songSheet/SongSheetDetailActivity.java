/*
 * Shows one folder's item list under a toolbar. onCreate reads an optional title and wires the
 * back arrow to finish. It then builds an XimaListScreen that loads from the folderItemList
 * endpoint using the folder_mId launch parameter. The highlighted item follows the music service:
 * it is set from dobusiness and again on each resume.
 */
package com.example.threelibrary.songSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.util.TrStatic;

import app.comment.XimaListScreen;
import toast.ToastUtil;

import java.util.ArrayList;

public class SongSheetDetailActivity extends BaseActivity {

    private String title;

    public XimaListScreen sheetAdapter;

    private String tag = "wuqu";

    public SongSheetDetailActivity() {
        new ArrayList<>();
    }

    @Override
    public void dobusiness(Context mContext, int startAdIndex) {
        // Highlights the item at startAdIndex in the list screen built in onCreate.
        sheetAdapter.selectItem(startAdIndex);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_mp3_xima);
        Minit(this, true);

        if (paramBundle != null) {
            title = paramBundle.getString("title");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (title != null) {
            toolbar.setTitle(title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The list screen receives the music service, this activity, the tag field and the request
        // URL with folder_mId appended as given; notifyCallBack is empty, so its callbacks have no
        // effect.
        sheetAdapter = new XimaListScreen(musicService, thisActivity, tag, 4, "", TrStatic.apiBaseUrl + "/folderItemList?folder_mId=" + getParamString("folder_mId")) {
            @Override
            protected void notifyCallBack(CommenCallBackBean commenCallBackBean) {

            }
        };
        sheetAdapter.initView();

    }

    @Override
    protected void onDestroy() {
        ToastUtil.show("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Re-syncs the highlight to the service's current index before super.onResume. A null
        // service skips this step, and any exception from the call is caught and dropped so
        // resuming continues.
        try {
            BaseMusicService musicService = this.musicService;
            if (musicService != null) {
                sheetAdapter.selectItem(musicService.getCurrentIndex());
            }
        } catch (Exception e) {

        }
        super.onResume();
    }
}
