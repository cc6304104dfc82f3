/*
 * Shows a chapter's verses, received through the intent extra "content", as a numbered one-column
 * list. It can also fetch further pages of verses from the URL in the "api" extra. Fetching is
 * wired to the refresh listener: the listener increments page, then calls loadPage. loadPage
 * issues an xUtils GET and, on success, appends the results and flags the end of data. The fields
 * items, page and noMoreData hold that paging state across calls.
 */
package com.obrania.tingshudaren.readshengjing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import model.Book;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class JieActivity extends LocationBaseActivity {
    private BaseRecyclerAdapter<Book.Chapter.Verse> adapter;
    /**
     * Replaced in onCreate by the list from the intent. The adapter is then built on that list,
     * and loadPage appends later pages to it.
     */
    List<Book.Chapter.Verse> items= new ArrayList<Book.Chapter.Verse>();
    /**
     * Starts at 1 and is incremented before every loadPage call, so the first page requested from
     * the server is 2.
     */
    private int page=1;
    /**
     * Set once a fetched page holds fewer than 20 verses, and checked by the refresh handler to
     * mark the footer as finished.
     */
    private boolean noMoreData=false;
    private ProgressBar progressBar;
    private TextView contentView;
    /**
     * Base request URL taken from the intent's "api" extra; loadPage builds every request from it.
     */
    private String api="";

    public JieActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                contentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jie);
        Minit(this);
        // The cast requires the extra to be an ArrayList at runtime; a different Serializable list
        // type would throw ClassCastException here.
        items=(ArrayList<Book.Chapter.Verse>) getIntent().getSerializableExtra("content");
        title_text.setText(getIntent().getStringExtra("title"));
        api=getIntent().getStringExtra("api");
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one span lays rows out as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        adapter=new BaseRecyclerAdapter<Book.Chapter.Verse>(items) {
            @Override
            protected void convert(RecyclerViewHolder holder, Book.Chapter.Verse item, int position, int viewType) {
                // Each row reads as the verse number, a dot and the text, e.g. "3. " followed by
                // the verse.
                holder.setText(R.id.remen_title,item.getNumber()+". "+item.getText());
            }
            @Override
            protected int getItemLayoutId(Book.Chapter.Verse item) {
                return R.layout.shengjing_mulu;
            }
        };


        recyclerView.setAdapter(adapter);

        RefreshLayout refreshLayout=findViewById(R.id.refreshLayout);
        // Both pull gestures are switched off here, even though a refresh listener is registered
        // just below.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override 
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A zero delay posts the work to the layout's message queue, so it runs on the UI
                // thread after the current callback returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(noMoreData)
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        page++;
                        loadPage(page);
                        refreshLayout.finishRefresh();
                    }
                }, 0);
            }
        });

    }

    @Override
    public void dobusiness(Context mContext, int msgWhat) {}

    public void loadPage(int page){
        // Each request carries the page number and fun=1 as query parameters on top of the api
        // URL.
        RequestParams params = TrStatic.buildRequestParams(api);
        params.addQueryStringParameter("page",""+page);
        params.addQueryStringParameter("fun","1");
        // CacheCallback lets xUtils offer a cached body first; returning false from onCache
        // rejects that copy, so only a network response reaches onSuccess. Errors and
        // cancellations leave items, page and noMoreData unchanged.
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }
            @Override
            public void onFinished() {
            }
            @Override
            public boolean onCache(String arg0) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                // The raw Collection holds whatever parseBeanList built for Verse.class.
                Collection list = ResultParser.parseBeanList(result, Book.Chapter.Verse.class).getDataList();
                // a page with fewer than 20 entries is the last one
                if(list.size()<20)
                    noMoreData=true;
                // items keeps all verses accumulated so far, while the adapter is handed only this
                // page's list.
                items.addAll(list);
                adapter.setData(list);
            }

        });
    }
}
