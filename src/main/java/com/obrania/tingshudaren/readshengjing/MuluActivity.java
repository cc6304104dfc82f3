/*
 * Loads the book list of one testament from bundled raw JSON, selected by the intent's "type"
 * extra ("new" or "old"). It shows each book's name and, on a tap, opens ZhangActivity with that
 * book's chapters. onCreate builds the adapter around books, then runs loadBooks on an xUtils
 * background task. loadBooks parses the JSON into chapters, fills books in the same order, and
 * updates the adapter on the UI thread. Because the two lists share their order, a row position
 * indexes chapters directly.
 */
package com.obrania.tingshudaren.readshengjing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.google.gson.Gson;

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

import model.Book;
import model.CatalogItem;

import com.google.gson.reflect.TypeToken;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MuluActivity extends LocationBaseActivity {
    public Activity activity;
    private BaseRecyclerAdapter<CatalogItem> adapter;
    /**
     * Books parsed from JSON; index i is the same book as row i in books.
     */
    List<Book> chapters=new ArrayList<>();
    /**
     * Adapter data, one CatalogItem per parsed book, built in the same order as chapters.
     */
    List<CatalogItem> books=new ArrayList<>();
    /**
     * Replaced in onCreate by the intent's "type" extra before loadBooks runs.
     */
    String type="new";
    WrapRecyclerView recyclerView;

    /**
     * Runs on a background thread. type must be "new" or "old"; any other value leaves inputStream
     * null when the reader is created.
     */
    public void loadBooks() {
        InputStream inputStream = null;
        loading.show();
        if(type.equals("new"))
            inputStream = context.getResources().openRawResource(R.raw.new_shengjing);
        if(type.equals("old"))
            inputStream = context.getResources().openRawResource(R.raw.old_shengjing);
        try {
            InputStreamReader streamReader = new InputStreamReader(inputStream,"utf-8");
            BufferedReader reader = new BufferedReader(streamReader);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass passes the full List<Book> type, so Gson builds
            // Book elements.
            chapters = gson.fromJson(reader, new TypeToken<List<Book>>() {}.getType());
            // Copies each book's name and id into a row item. Keeping the same order lets
            // onItemClick look up chapters by row position.
            for(Book book:chapters){
                CatalogItem item=new CatalogItem();
                item.setContent(book.getName());
                item.setId(book.getId());
                books.add(item);
            }

            List<CatalogItem> pets = gson.fromJson("", new TypeToken<List<Book>>() {}.getType());
            // The readers and stream are closed only on the success path. On an IOException the
            // trace is printed and the UI update below still runs with whatever books were
            // collected.
            streamReader.close();
            reader.close();
            inputStream.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Adapter changes must happen on the UI thread. The loading dialog is dismissed only while
        // isRunning is set.
        runOnUiThread(new Runnable() {
            public void run() {
                final List<String> new_hua_yu=new ArrayList<>();
                adapter.setData(books);
                if(isRunning)
                    loading.dismiss();
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mulu);
        // Read before loading starts, because loadBooks picks the raw resource from this value.
        type=getIntent().getStringExtra("type");
        Minit(this);
        activity=this;
        title_text.setText(getIntent().getStringExtra("title"));
        String api=getIntent().getStringExtra("api");
        recyclerView=(WrapRecyclerView)findViewById(R.id.recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // The adapter wraps the same books list that loadBooks fills, and is installed before the
        // background load begins.
        adapter=(new BaseRecyclerAdapter<CatalogItem>(books) {
        @Override
        protected void convert(RecyclerViewHolder holder, CatalogItem item, int position, int viewType) {
            holder.setText(R.id.remen_title,item.getContent());
        }
        @Override
        protected int getItemLayoutId(CatalogItem item) {
            return R.layout.shengjing_mulu;
        }
        }.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent=new Intent();
                intent.setClass(activity, ZhangActivity.class);
                // The chapters list goes into the intent as a Serializable, so at runtime
                // getChapters must return a serializable list. The position indexes chapters
                // because it mirrors books.
                intent.putExtra("zhangs", (Serializable) chapters.get(position).getChapters());
                intent.putExtra("title", chapters.get(position).getName());
                startActivity(intent);
            }
        }));
        recyclerView.setAdapter(adapter);
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        loading.show();
        // x.task().run executes loadBooks on xUtils' background executor, keeping file reading and
        // Gson parsing off the main thread.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                loadBooks();
            }
        });
    }

    @Override
    public void dobusiness(Context mContext, int msgWhat) { }

    /**
     * Drops the parsed data, swaps in an empty layout and dismisses the loading dialog before the
     * base class tears down.
     */
    protected void onDestroy(){
        chapters=null;
        setContentView(R.layout.activity_empty);
        loading.dismiss();
        super.onDestroy();
    }
}
