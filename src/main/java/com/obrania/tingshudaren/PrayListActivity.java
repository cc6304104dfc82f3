/*
 * Shows a paged list of articles in a single-column grid and opens a detail screen when an item is
 * tapped. onCreate wires the adapter to topicList, turns off every refresh gesture and loads page
 * 1. loadPage requests that page, with the tag when one is set, and either replaces or appends to
 * topicList. A page of 20 or more items turns the pull-to-refresh gesture on, and each pull then
 * loads the next page. pageIndex and noMoreData are shared between the refresh listener and the
 * request callbacks.
 */
package com.obrania.tingshudaren;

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

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import toast.ToastUtil;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class PrayListActivity extends LocationBaseActivity {

    List<SuperBean> topicList = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> adapter;
    private ProgressBar loadingProgress;
    private TextView hintText;

    /**
     * Raised by the refresh listener before each request and lowered again when that request
     * fails.
     */
    private int pageIndex = 1;
    /**
     * Set once any page returns fewer than 20 items and never cleared afterwards.
     */
    private boolean noMoreData = false;

    public RefreshLayout refreshLayout;
    /**
     * Stays null when no bundle is present, and a blank value sends no tag parameter.
     */
    private String tagFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pray);
        Minit(this);

        if (paramBundle != null) {
            tagFilter = paramBundle.getString("tag");
        }

        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, getIntent().getStringExtra("title"));

        getIntent().getStringExtra("api");

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single vertical column.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(adapter = new BaseRecyclerAdapter<SuperBean>(topicList) {
            @Override
            protected int getItemLayoutId(SuperBean bean) {
                return R.layout.item_findtop_layout;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final SuperBean bean, int position, int viewType) {
                holder.setText(R.id.my_topic_title_text, bean.getName());
                if (bean.getCoverImg() != null) {
                    holder.loadImage(R.id.my_topic_image, bean.getCoverImg(), thisActivity);
                }

                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("fun", 3);
                        bundle.putString("webTitle", bean.getName());
                        bundle.putString("mId", bean.getmId());
                        // Article types 2 and 3 open pages under h5Url; any other type uses
                        // webRootUrl. For example, type 3 with mId "a1" gives h5Url +
                        // "#/pages/editor/articleHtmlDetail?mId=a1".
                        if (bean.getArticleType() == 2) {
                            bundle.putString("webUrl", AppApplication.h5Url+"#/pages/editor/articleDetail?mId="+bean.getmId());
                        } else if (bean.getArticleType() == 3) {
                            bundle.putString("webUrl", AppApplication.h5Url+"#/pages/editor/articleHtmlDetail?mId="+bean.getmId());
                        } else {
                            bundle.putString("webUrl", TrStatic.webRootUrl+"/article/"+bean.getmId());
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            }
        });


        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        // Every gesture starts off, and only a successful page with at least 20 items turns
        // refresh on.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A zero delay still defers the work to a later pass of the UI thread instead of
                // running it inside the gesture callback.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(noMoreData) {
                            refreshLayout.setNoMoreData(true);
                        }
                        // The page number moves forward before the request, so a failed request
                        // relies on onError to step it back.
                        pageIndex++;
                        loadPage(pageIndex);

                        // The indicator closes at once, before the request answers, and onFinished
                        // closes it again.
                        refreshLayout.finishRefresh();
                    }
                }, 0);
            }
        });

        loadPage(pageIndex);
    }

    /**
     * load Page
     *
     * @param page
     */
    public void loadPage(final int page) {
        RequestParams params = TrStatic.buildRequestParams("/articleListN");
        params.addQueryStringParameter("page", "" + page);


        if(StringUtils.isNotBlank(tagFilter)) {
            params.addQueryStringParameter("tag", "" + tagFilter);
        }

        TrStatic.requestGet(params,new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result,int code) {
                // For pages after the first, a code of 1 drops the result, so nothing is appended
                // and noMoreData is unchanged.
                if(page>1 && code==1) {
                    return;
                }
                Collection<SuperBean> beans = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                // With 12 items, noMoreData is set. With 20, the refresh gesture is enabled so the
                // next page can be pulled in.
                if (beans.size() < 20) {
                    noMoreData = true;
                    refreshLayout.setNoMoreData(true);
                } else {
                    refreshLayout.setEnableRefresh(true);
                }
                if (page == 1) {
                    // Page 1 replaces the list unless the code is 2 and the new items match the
                    // current list under jsonEquals. In that case only a toast is shown.
                    if (code != 2 || !TrStatic.jsonEquals(topicList,beans)) {
                        ToastUtil.show("数据不同哦");
                        topicList.clear();
                        topicList.addAll(beans);
                        adapter.setData(topicList);
                    }else {
                        ToastUtil.show("数据相同哦");
                    }
                } else {
                    // Later pages are added after the existing items instead of replacing them.
                    topicList.addAll(beans);
                    adapter.loadMore(beans);
                }
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // If pageIndex is 3 and page 3 fails, pageIndex drops to 2, so the next refresh
                // asks for page 3 again. Failures of page 1, or of pages that are no longer the
                // current one, leave it as it is.
                if (page > 1 && page == pageIndex) {
                    pageIndex--;
                }

            }
            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so neither indicator stays spinning.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    {
        // Handling a message shows the hint text and hides the progress bar.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hintText.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void dobusiness(Context mContext, int startingLocation) {

    }

}
