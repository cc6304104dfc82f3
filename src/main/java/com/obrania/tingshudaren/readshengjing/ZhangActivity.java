/*
 * Shows a one-column list of chapters handed in through the launching Intent, each labelled 第N章,
 * and opens JieActivity with the tapped chapter's content and label. The chapters come from the
 * "zhangs" extra, the header text from "title", and the endpoint for further pages from "api".
 * loadPage fetches one page from that endpoint and appends the parsed chapters to both the
 * chapters list and the adapter, setting noMore when fewer than 20 arrive. The refresh listener is
 * the only caller of loadPage here, and the layout has both refresh and load-more switched off.
 */
package com.obrania.tingshudaren.readshengjing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.OnItemClickListener;
import recycler.RecyclerViewHolder;

import model.Book;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class ZhangActivity extends LocationBaseActivity {
    private BaseRecyclerAdapter<Book.Chapter> adapter;
    public Activity activity;
    /**
     * The click handler looks up chapters by adapter position, so this list and the adapter's rows
     * must stay in the same order. loadPage appends to both for that reason. onCreate replaces the
     * initial empty list with the Intent's extra.
     */
    List<Book.Chapter> chapters = new ArrayList<>();
    /**
     * Incremented before each loadPage call, so the first page the listener requests is page 2.
     */
    private int page = 1;//第一页页码
    /**
     * Set once a page returns fewer than 20 chapters and never cleared afterwards.
     */
    private boolean noMore = false;
    private String apiUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhang);
        Minit(this);
        activity = this;
        // This is an unchecked cast, so the caller must put a serialized ArrayList of Book.Chapter
        // under "zhangs".
        chapters = (ArrayList) getIntent().getSerializableExtra("zhangs");
        title_text.setText(getIntent().getStringExtra("title"));
        apiUrl = getIntent().getStringExtra("api");
        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.ItemAnimator itemAnimator10 = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator10);
        // A staggered grid with a single span lays out as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter<Book.Chapter>(chapters) {

            @Override
            protected void convert(RecyclerViewHolder holder, Book.Chapter item, int position, int viewType) {
                holder.setText(R.id.remen_title, "第" + item.getNumber() + "章");
            }

            @Override
            protected int getItemLayoutId(Book.Chapter item) {
                return R.layout.shengjing_mulu;
            }
        }.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent();
                intent.setClass(activity, JieActivity.class);
                // The explicit cast makes getContent's value travel as a Serializable extra. If
                // that value does not implement Serializable, the cast fails at runtime.
                intent.putExtra("content", (Serializable) chapters.get(position).getContent());
                intent.putExtra("title", "第" + chapters.get(position).getNumber() + "章");
                startActivity(intent);
            }

        });
        recyclerView.setAdapter(adapter);
        final RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                // A zero delay moves the work onto the layout's message queue instead of running
                // it inside the refresh callback.
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // noMore only changes the footer state here and does not stop the request
                        // below.
                        if (noMore) {
                            layout.finishLoadMoreWithNoMoreData();
                        }
                        page += 1;
                        loadPage(page);
                        // This is called right after loadPage starts its asynchronous request, not
                        // when the response arrives.
                        layout.finishLoadMore();
                    }
                }, 0);
            }
        });
    }

    @Override
    public void dobusiness(Context mContext, int UPDATE_UI) {
    }

    public void loadPage(int page) {
        // The URL comes from the Intent's api extra, and the query adds the page number and fun=1.
        RequestParams params = TrStatic.buildRequestParams(apiUrl);
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("fun", "1");
        x.http().get(params, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean onCache(String result) {
                // Returning false declines the cached body, so data is delivered only through
                // onSuccess.
                return false;
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Collection<Book.Chapter> list = ResultParser.parseBeanList(result, Book.Chapter.class).getDataList();
                // A page shorter than 20 items is treated as the last one. For example, 20 items
                // leave noMore false, while 7 items set it.
                if (list.size() < 20) {
                    noMore = true;
                }
                // Adding to both the local list and the adapter keeps click positions matched to
                // the displayed rows.
                chapters.addAll(list);
                adapter.loadMore(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }
        });
    }

    private ProgressBar progressBar;
    private TextView emptyView;//空视图
    /**
     * Any message shows the empty view and hides the progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
}
