/*
 * Plays a chapter list through an XimaListScreen built on the inherited musicService and the
 * "/shengjingMp3List" path, titled from the "titleBar" value that ListenMuluActivity sends. The
 * highlighted row is kept in step with the service: dobusiness selects the given index, and
 * onResume selects the service's current index.
 */
package com.obrania.tingshudaren.listenshengjing;

import android.content.Context;
import android.os.Bundle;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.model.CommenCallBackBean;

import app.comment.XimaListScreen;

import toast.ToastUtil;

import bean.Chapter;

import java.util.ArrayList;
import java.util.List;

public class ListenZhangActivity extends LocationBaseActivity {
         public XimaListScreen player;
    private String title;
    List<Chapter> itemList=new ArrayList<Chapter>();

    @Override
    public void dobusiness(Context mContext, int startindex) {
         player.selectItem(startindex);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_xima);
        // titleBar is assigned before Minit(this,true) runs.
        this.titleBar="章节";
        Minit(this,true);
        title=paramBundle.getString("titleBar");


        // notifyCallBack is overridden to do nothing, so callbacks from the list screen are
        // ignored here.
        player=new XimaListScreen(musicService,thisActivity,title,1201,"","/shengjingMp3List") {
            @Override
            protected void notifyCallBack(CommenCallBackBean payload) {

            }
        };
        player.initView();

    }
    @Override
    protected void onDestroy() {
        ToastUtil.show("子类销毁");
        super.onDestroy();

    }
    @Override
    protected void onResume() {
        // A null musicService skips the selection, and any exception from it is swallowed, so
        // super.onResume runs in every case.
        try{
            if(musicService!=null){
                player.selectItem(musicService.getCurrentIndex());
            }
        }
        catch (Exception e){

        }


        super.onResume();
    }
}
