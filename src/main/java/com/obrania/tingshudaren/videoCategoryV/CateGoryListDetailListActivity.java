/*
 * Shows the items under one parent category in a single column, with a header of title, author and
 * cover, all loaded from /xiquIndexDetail. The parent id comes from the launch bundle's parentMId.
 * loadDetail fills the header from the parsed RemenBean, then passes the same body to
 * handleResponse, which replaces or appends the item list depending on page. A refresh gesture
 * resets page to 1 and reloads. Tapping an item converts it to a RemenBean and hands it to
 * AppNavigator.open. A failed or cancelled request sets the toolbar title to blank spaces.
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
import android.widget.ImageView;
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
import com.example.threelibrary.util.AppNavigator;
import com.jgl.baselibrary.model.RemenBean;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class CateGoryListDetailListActivity extends LocationBaseActivity {
    private BaseRecyclerAdapter<RemenBean.Item> adapter;
    /**
     * Mirrors the adapter's rows. It is cleared and refilled on page 1, and jsonEquals compares
     * each new response against it.
     */
    List<RemenBean.Item> items = new ArrayList<>();
    /**
     * Nothing in this class raises this value. The refresh listener sets it back to 1, so every
     * load requests page 1.
     */
    private int page = 1;//第一页页码
    public RefreshLayout refreshLayout;
    private String parentId;
    private boolean noMore = false;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_vertical_list_detail_list);
        Minit(this);
        parentId = paramBundle.getString("parentMId");
        if (paramBundle != null) {
            String categoryId = paramBundle.getString("categoryMId");
            title = paramBundle.getString("title");
        }
        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.ItemAnimator itemAnimator10 = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator10);
        // A single span lays the items out as a vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter<RemenBean.Item>(items) {
            @Override
            protected void convert(RecyclerViewHolder holder, final RemenBean.Item item, final int position, int viewType) {
                //数据逻辑
                holder.setText(R.id.remen_title, item.getTitle());
                holder.loadImage(R.id.remen_img, item.getCoverImg(), thisActivity);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // AppNavigator receives a RemenBean built from the item by
                        // TrStatic.convertObject, not the item itself.
                        AppNavigator.open(TrStatic.convertObject(item,RemenBean.class));

                    }
                });

            }

            @Override
            protected int getItemLayoutId(RemenBean.Item item) {
                return R.layout.item_video_left_right_ad;
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                // A zero delay moves the reload onto the layout's message queue instead of running
                // it inside the refresh callback.
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            layout.finishLoadMoreWithNoMoreData();
                        }
                        // loadDetail reads the page field, so it must be reset before the call.
                        page = 1;
                        loadDetail();
                    }
                }, 0);

            }
        });
        // The first load runs with page at 1, so it fills both the header and the list.
        loadDetail();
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
        // The body is parsed as a single RemenBean whose list holds the rows. A missing data
        // object ends the method with nothing changed.
        RemenBean remenrBean = ResultParser.parseBean(result, RemenBean.class).getData();
        if (remenrBean == null) {
            return;
        }
        List<RemenBean.Item> remenList = remenrBean.getList();
        // This toast does not return, so an empty first page continues through the checks below.
        // For example, if items already has 3 entries, jsonEquals differs and the page-1 branch
        // clears them all. If items is already empty, the same-data toast fires as well.
        if (UPDATE_UI == 2 && remenList.size() == 0 && page == 1) {
            TrStatic.showToast("暂无视频");
        }

        // When UPDATE_UI is 2, a list that jsonEquals finds identical to the current items is
        // skipped after a toast.
        if (UPDATE_UI == 2 && TrStatic.jsonEquals(items, remenList)) {
            ToastUtil.show("数据相同哦");
            return;
        }
        if (remenList.size() == 0 && page > 1) {
            noMore = true;
        }

        // Page 1 replaces everything through setData. Other pages append to both the list and the
        // adapter.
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
     * Sends parentMId, vIndex=0, for=list and the current page field, then updates the header and
     * list from the one response.
     */
    public void loadDetail() {
        RequestParams params = TrStatic.buildRequestParams("/xiquIndexDetail");
        params.addQueryStringParameter("parentMId", parentId);
        params.addQueryStringParameter("vIndex", "0");
        params.addQueryStringParameter("for", "list");
        params.addQueryStringParameter("page", "" + page);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int UPDATE_UI) {
                // The body is parsed here for the header and parsed again inside handleResponse
                // for the list.
                RemenBean detail = ResultParser.parseBean(result, RemenBean.class).getData();
                if (detail != null) {
                    // The title comes from the nested parent detail, while the author and cover
                    // come from the top-level object. A null parent detail leaves the previous
                    // title text in place.
                    if (detail.getParentDetail() != null)
                        findTextView(R.id.tv_title).setText(detail.getParentDetail().getTitle());
                    findTextView(R.id.tv_author).setText(detail.getAuthor());
                    TrStatic.loadImageDefault(((ImageView) findViewById(R.id.iv_cover)), detail.getCoverImg());
                }
                // A result with UPDATE_UI 1 is applied only while page is 1, and the method
                // returns either way. Any other value always reaches handleResponse.
                if (UPDATE_UI == 1) {
                    if (page == 1)
                        handleResponse(result, UPDATE_UI);
                    return;
                }
                handleResponse(result, UPDATE_UI);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation and errors both reset the toolbar title to blank spaces instead of
                // the bundle's title.
                TrStatic.initToolbar(thisActivity, R.id.toolbar, true, "   ");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.initToolbar(thisActivity, R.id.toolbar, true, "   ");
            }

            @Override
            public void onFinished() {
                // The indicators close one second after the request ends, whatever the outcome.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void dobusiness(Context mContext, int UPDATE_UI) {
    }
}
