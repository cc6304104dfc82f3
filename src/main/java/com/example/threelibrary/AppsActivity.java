/*
 * Shows a single-column list of recommended apps fetched from the appsRecommend endpoint and opens
 * TuijianActivity for the tapped one. onCreate builds the adapter over items, wires the refresh
 * layout, then calls loadPage for the first page. loadPage's callback parses the response into
 * SuperBean rows, appends them to items and hands them to the adapter. pageIndex and noMoreData
 * are shared between the load-more listener and that callback.
 */
package com.example.threelibrary;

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

import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.otherApp.TuijianActivity;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class AppsActivity extends BaseActivity {
    /**
     * Every page fetched so far, in arrival order; the adapter is constructed over this list.
     */
    List<SuperBean> items = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> adapter;
    /**
     * One-based page counter, advanced by the load-more listener before each further fetch.
     */
    private int pageIndex = 1;
    /**
     * Set once a response returns fewer than 20 rows, which is taken as the last page.
     */
    private boolean noMoreData = false;
    private ProgressBar loadingBar;
    private TextView emptyText;

    public AppsActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                emptyText.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        Minit(this);
        String title = getIntent().getStringExtra("title");
        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, title);
        String api = getIntent().getStringExtra("api");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one span lays the items out as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager
                .VERTICAL));
        adapter = new BaseRecyclerAdapter<SuperBean>(items) {
            @Override
            protected int getItemLayoutId(SuperBean app) {
                return R.layout.item_shadow;
            }

            @Override
            protected void convert(RecyclerViewHolder helper, final SuperBean app, int position, int viewType) {
                helper.setText(R.id.app_name, app.getName());
                helper.loadImage(R.id.app_img, app.getCoverImg(), thisActivity);
                helper.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, TuijianActivity.class);
                        bundle.putString("appId", app.getAppId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);

        final RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Both pull-to-refresh and load-more are switched off on this layout, and bounce is
        // disabled too.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posting with zero delay runs the body on the layout's message queue after the
                // gesture callback returns, not inside it.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When the last page has already been seen, the layout is told there is
                        // nothing more before the counter moves on.
                        if (noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        pageIndex++;
                        loadPage(pageIndex);
                        // Ends the load-more animation as soon as the request is sent; the
                        // response arrives later through the callback.
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });
        loadPage(pageIndex);
    }


    public void loadPage(final int page) {
        // The request carries only the endpoint URL built from the shared base URL.
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/appsRecommend");
        TrStatic.RequestCallback callback = new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {
                ResultBean response = ResultParser.parseBeanList(result, SuperBean.class);
                List<SuperBean> newsList = response.getDataList();
                // A full page is taken to hold 20 rows, so a response of 12 rows marks the end
                // while 20 leaves more pages possible.
                if (newsList.size() < 20) {
                    noMoreData = true;
                }
                // items grows across pages, while the adapter is given only the rows of this
                // response.
                items.addAll(newsList);
                adapter.setData(newsList);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
        TrStatic.requestGet(params, callback);
    }

    @Override
    public void dobusiness(final Context mContext, int starpos) {
    }
}
