/*
 * Shows a two-column grid of subcategories, fetched page by page from /getVideoCategoryList, for
 * the category whose id and title arrive in the launch bundle. loadVideos sends the request, and
 * its callback passes the body to handleResponse. handleResponse replaces the list on page 1 and
 * appends to it on later pages. Tapping a tile opens CateGoryListDetailListActivity with that
 * item's id as parentMId. A refresh gesture advances page and loads the next page, and the refresh
 * and load-more indicators close one second after each request finishes. The toolbar's search item
 * opens SearchParentBaseActivity.
 */
package com.obrania.tingshudaren.videoCategoryV;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.jgl.baselibrary.model.RemenBean;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 二级分类
 */
public class CateGoryListActivity extends LocationBaseActivity {
    private BaseRecyclerAdapter<RemenBean> adapter;
    /**
     * Mirrors the adapter's rows. handleResponse clears and refills it on page 1 and appends to it
     * on later pages, and jsonEquals compares each new response against it.
     */
    List<RemenBean> items = new ArrayList<>();
    private int page = 1;//第一页页码
    public RefreshLayout refreshLayout;
    /**
     * Set only when a page after the first comes back empty.
     */
    private boolean noMore = false;
    private String categoryId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_vertical_list);
        Minit(this);
        // paramBundle comes from the base class. Without it, categoryId stays null and the request
        // sends the text "null" as categoryMId.
        if (paramBundle != null) {
            categoryId = paramBundle.getString("categoryMId");
            title = paramBundle.getString("title");
        }
        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, title);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.ItemAnimator itemAnimator10 = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator10);
        // Two spans give a two-column grid.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter<RemenBean>(items) {
            @Override
            protected void convert(RecyclerViewHolder holder, final RemenBean item, final int position, int viewType) {
                //数据逻辑
                holder.setText(R.id.remen_title, item.getName());
                // A null cover URL skips image loading and leaves the image view as it is.
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.remen_img, item.getCoverImg(), thisActivity);
                }
                // The listener is set again on every bind, so the captured item always matches the
                // row currently shown.
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Only parentMId goes into the bundle, so the next screen's title lookup
                        // finds nothing.
                        bundle.putString("parentMId", item.getmId());
                        intent.putExtras(bundle);
                        intent.setClass(thisActivity, CateGoryListDetailListActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            protected int getItemLayoutId(RemenBean item) {
                return R.layout.remen;
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            layout.finishLoadMoreWithNoMoreData();
                        }
                        // A pull here loads the next page instead of reloading the first. The
                        // first pull moves page from 1 to 2.
                        page += 1;
                        loadVideos(page);

                    }
                }, 0);

            }
        });
        // The initial load always uses page 1, which replaces the list in handleResponse.
        loadVideos(page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ic_why) {
            Intent intent = new Intent();
            intent.setClass(thisActivity, SearchParentBaseActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    public void handleResponse(String result, int UPDATE_UI) {
        Collection<RemenBean> remenList = ResultParser.parseBeanList(result, RemenBean.class).getDataList();
        // When UPDATE_UI is 2 and the first page is empty, only a toast is shown and the current
        // items are kept.
        if (UPDATE_UI == 2 && remenList.size() == 0 && page == 1) {
            TrStatic.showToast("暂无视频");
            return;
        }
        // When UPDATE_UI is 2, data that jsonEquals finds identical to the current items is
        // skipped after a toast.
        if (UPDATE_UI == 2 && TrStatic.jsonEquals(items, remenList)) {
            ToastUtil.show("数据相同哦");
            return;
        }
        // An empty page after the first marks the end. For example, page 3 returning 0 items sets
        // noMore.
        if (remenList.size() == 0 && page > 1) {
            noMore = true;
        }

        // Page 1 replaces everything through setData. Later pages append the new items to both the
        // list and the adapter.
        if (page == 1) {
            items.clear();
            items.addAll(remenList);
            adapter.setData(items);
            remenList.size();
        } else {
            items.addAll(remenList);
            adapter.loadMore(remenList);
        }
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

    /**
     * topOrappend is the page number sent to the server, and it also gates the UPDATE_UI 1 branch
     * in the callback.
     */
    public void loadVideos(final int topOrappend) {
        RequestParams params = TrStatic.buildRequestParams("/getVideoCategoryList");
        params.addQueryStringParameter("categoryMId", ""+categoryId);
        params.addQueryStringParameter("page", "" + topOrappend);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int UPDATE_UI) {
                // A result with UPDATE_UI 1 is applied only for page 1, while any other value is
                // always handled. For example, page 3 with UPDATE_UI 1 is dropped.
                if (UPDATE_UI == 1) {
                    if (topOrappend == 1) {
                        handleResponse(result, UPDATE_UI);
                    }
                } else {
                    handleResponse(result, UPDATE_UI);
                }
            }

            @Override
            public void onFinished() {
                // The indicators close one second after the request ends, whatever the outcome,
                // using xUtils' task scheduler.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                }, 1000);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        }
        );

    }


    @Override
    public void dobusiness(Context mContext, int UPDATE_UI) {
    }
}
