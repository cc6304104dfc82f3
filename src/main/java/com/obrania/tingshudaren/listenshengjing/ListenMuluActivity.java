/*
 * Lists the sections of one of two bundled JSON tables of contents, chosen by the "type" extra,
 * and opens ListenZhangActivity for a tapped row. onCreate builds the adapter and runs
 * loadShengjing as an xUtils background task. That method parses the raw resource into
 * sectionList, copies each Section into a Chapter in itemList, then switches to the UI thread to
 * feed the adapter. A row position is used directly as an index into sectionList, so both lists
 * must keep the same order.
 */
package com.obrania.tingshudaren.listenshengjing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.OnItemClickListener;
import recycler.RecyclerViewHolder;

import bean.Chapter;
import bean.Section;

import com.google.gson.reflect.TypeToken;

public class ListenMuluActivity extends LocationBaseActivity {

    /**
     * loadShengjing replaces this whole list with the Gson result; adapter position i maps to
     * index i here.
     */
    List<Section> sectionList=new ArrayList<>();
    /**
     * Holds one Chapter per Section, carrying only its content and id, for display in the rows.
     */
    List<Chapter> itemList=new ArrayList<>();
    public WrapRecyclerView recyclerView;
    /**
     * onCreate replaces this default with the "type" extra before loading starts.
     */
    String type="new";
    private BaseRecyclerAdapter<Chapter> adapter;
    private LinearLayoutManager layoutManager;
    public void loadShengjing() {
        //读取raw下的json目录文件并解析
        loading.show();
        InputStream is = null;
        // Only "new" and "old" select a resource; any other value leaves is null.
        if(type.equals("new")){
             is=context.getResources().openRawResource(R.raw.new_shengjing);

        }
        if(type.equals("old")){
             is=context.getResources().openRawResource(R.raw.old_shengjing);

        }
        InputStreamReader isr=null;
        BufferedReader bufr=null;
        try {
            // The charset is named explicitly, so the JSON is decoded as UTF-8 whatever the
            // platform default is.
            isr = new InputStreamReader(is,"utf-8");
            bufr = new BufferedReader(isr);
            Gson gson = new Gson();
          // The anonymous TypeToken subclass keeps the List<Section> element type, so Gson builds
          // Section objects rather than generic maps.
          sectionList=gson.fromJson(bufr,new TypeToken<List<Section>>() {}.getType());
            for(Section item:sectionList){
                Chapter chapter=new Chapter();
                chapter.setContent(item.getContent());
                chapter.setId(item.getId());
                itemList.add(chapter);
            }
            List<Section> emptySections = gson.fromJson("", new TypeToken<List<Section>>() {}.getType());

            // The streams are closed only on the success path; an IOException thrown earlier jumps
            // straight to the catch blocks and skips these calls.
            isr.close();;
            bufr.close();
            is.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This method runs on a background task, so the adapter is updated on the main thread
        // through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
             List<Chapter> dataList=new ArrayList<Chapter>();
             adapter.loadMore(itemList);
                // loading is dismissed only while isRunning is true.
                if(isRunning){
                    loading.dismiss();
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_xima);
        Minit(this,true);
        type=getIntent().getStringExtra("type");
        layoutManager = new LinearLayoutManager(this);
        recyclerView = (WrapRecyclerView) this.findViewById(R.id.musiclist_recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.musiclist_refreshlayout);
         // The value assigned to adapter is whatever setOnItemClickListener returns on the new
         // adapter.
         adapter=new BaseRecyclerAdapter<Chapter>(itemList) {
            @Override
            protected void convert(RecyclerViewHolder holder, Chapter itemInfo, int position, int type) {
                holder.setText(R.id.remen_title,itemInfo.getContent());
            }
            @Override
            protected int getItemLayoutId(Chapter contact) {
                return R.layout.shengjing_mulu;
            }
        }.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent=new Intent();
                intent.setClass(thisActivity,ListenZhangActivity.class);
                // The cast requires the list returned by getZhangs to be Serializable at runtime;
                // the row's content text becomes the next screen's "titleBar".
                intent.putExtra("zhangs",(Serializable) sectionList.get(position).getZhangs());
                intent.putExtra("titleBar",sectionList.get(position).getContent());
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
        loading.show();
        // Parsing the raw JSON runs off the main thread through the xUtils task runner, while the
        // loading indicator is shown here first.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                loadShengjing();
            }
        });

    }
    @Override
    protected void onDestroy() {
        // Teardown drops sectionList, dismisses loading and swaps in an empty layout, all before
        // super.onDestroy runs.
        sectionList=null;
        loading.dismiss();
        setContentView(R.layout.activity_empty);
        super.onDestroy();

    }
    @Override
    public void dobusiness(Context mContext, int startindex) {

    }
}
