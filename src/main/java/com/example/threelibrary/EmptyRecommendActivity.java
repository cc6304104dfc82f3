/*
 * Lists the users returned by the myCunMinList endpoint for the current mId, page by page, and
 * opens a user's profile page when a row is tapped. onCreate sets the empty-list text, wires
 * pull-to-refresh and load-more to loadCunMinPage, and binds the adapter over userList.
 * loadCunMinPage sends the request and passes accepted responses to onDataLoaded, which replaces
 * or extends userList depending on pageIndex. Its onFinished stops both refresh spinners.
 * pageIndex and noMoreData are the state shared between the listeners and these callbacks.
 */
package com.example.threelibrary;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arialyy.aria.core.Aria;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class EmptyRecommendActivity extends BaseActivity {
    RefreshLayout refreshLayout;
    /**
     * Backing list for the adapter; cleared on page 1 and appended to on later pages.
     */
    List<UserInfo> userList = new ArrayList<UserInfo>();
    private BaseRecyclerAdapter<UserInfo> userAdapter;
    /**
     * One-based page counter: reset to 1 on refresh, advanced on load-more, and stepped back when
     * a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Set when a page comes back empty and cleared by refresh.
     */
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_recomment);
        Minit(this);
        // Aria download listening is registered only when this build enables it.
        if (AppApplication.buildConfig.isHasAriaDown()) {
            Aria.download(this).register();
        }
        String api = getIntent().getStringExtra("api");
        final WrapRecyclerView mRecycler = findViewById(R.id.recyclerView);
        String emptyMsg = getIntent().getStringExtra("emptyMsg");
        // The default empty text is replaced by the emptyMsg extra when that extra is not blank.
        mRecycler.setEmptyText("暂时没有相关推荐内容");
        if (!StringUtils.isBlank(emptyMsg)) {
            mRecycler.setEmptyText(emptyMsg);
        }
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh clears the end flag on both the field and the layout before
                        // reloading from page 1.
                        noMoreData = false;
                        refreshLayout.setNoMoreData(false);
                        pageIndex = 1;
                        loadCunMinPage(pageIndex);
                        refreshLayout.finishRefresh();
                    }
                }, 0);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        pageIndex++;
                        loadCunMinPage(pageIndex);
                    }
                }, 0);
            }
        });


        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager
                .VERTICAL));

        userAdapter = new BaseRecyclerAdapter<UserInfo>(userList) {
            @Override
            protected int getItemLayoutId(UserInfo newsInfo) {
                return R.layout.item_cunmin;
            }

            @Override
            protected void convert(RecyclerViewHolder helper, final UserInfo user, int position, int viewType) {
                helper.setText(R.id.item_title, user.getNickname());
                if (user.getAvatar() != null) {
                    helper.loadImage(R.id.title_img, TrStatic.resolveUrl(user.getAvatar()), thisActivity);
                }
                helper.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "个人中心");
                        bundle.putString("isMine", "yes");
                        bundle.putString("queryUuid", user.getUuid());
                        AppNavigator.openPage(2011, bundle);
                    }
                });
            }
        };
        mRecycler.setAdapter(userAdapter);
        ((RefreshLayout) findViewById(R.id.refreshLayout)).setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // This listener resets the state directly and leaves stopping the spinner to the
                // 500 ms step in loadCunMinPage's onFinished.
                noMoreData = false;
                pageIndex = 1;
                loadCunMinPage(pageIndex);
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        pageIndex++;
                        loadCunMinPage(pageIndex);
                    }
                }, 0);
            }
        });
        // The adapter starts from an empty list; rows arrive only through the refresh and
        // load-more listeners.
        List<UserInfo> friendsList = new ArrayList<UserInfo>();
        userList.addAll(friendsList);
        userAdapter.setData(userList);
    }

    @Override
    public void dobusiness(final Context mContext, int starpos) {
    }


    /**
     * Chooses between replacing and appending from the pageIndex field, not from the page that was
     * requested, so each response is placed according to the counter at the moment it arrives.
     */
    public void onDataLoaded(String result, final int what) {
        ResultBean resultBean = ResultParser.parseBeanList(result, UserInfo.class);
        List<UserInfo> dataList = resultBean.getDataList();
        // Only a completely empty page ends paging here; a short page still allows another
        // load-more.
        if (dataList.size() == 0) {
            noMoreData = true;
        }
        if (pageIndex == 1) {
            userList.clear();
            userList.addAll(dataList);
            userAdapter.setData(userList);
            int size = dataList.size();
        } else {
            // Later pages are appended to userList and passed to the adapter through loadMore.
            userList.addAll(dataList);
            userAdapter.loadMore(dataList);
        }
    }


    public void loadCunMinPage(final int page) {
        RequestParams params = getDParams("/myCunMinList");
        // mId comes from BaseActivity; the page number is sent as a decimal string.
        params.addQueryStringParameter("mId", mId);
        params.addQueryStringParameter("page", "" + page);
        final TrStatic.RequestCallback callback = new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {
                // Callbacks whose what equals 1 are used only for the first page; any other what
                // value is always passed on.
                if (what == 1) {
                    if (page == 1) {
                        onDataLoaded(result, what);
                    }
                } else {
                    onDataLoaded(result, what);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed later page rolls the counter back, so the next load-more asks for the
                // same page again: pageIndex 3 failing returns to 2, and the next load-more
                // retries 3. The pageIndex == page test skips the rollback if the counter has
                // moved on since.
                if (page > 1 && pageIndex == page) {
                    pageIndex--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Half a second after the request ends, both spinners are stopped, unless the
                // activity is no longer running.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRunning) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 500);
            }
        };
        TrStatic.requestGet(params, callback);
    }
}
