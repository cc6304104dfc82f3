/*
 * Lists members fetched page by page from "/myCunMinList" for the current mId. Each member appears
 * as a row with nickname and avatar, and tapping a row opens that person's profile page. userList,
 * pageNum and hasNoMore are shared by the refresh listeners, loadPage and onDataLoaded. A refresh
 * resets pageNum to 1, a load-more increments it, loadPage requests that page, and onDataLoaded
 * replaces or appends rows depending on pageNum. A failed page request rolls pageNum back so the
 * next load-more retries the same page.
 */
package com.obrania.tingshudaren;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.arialyy.aria.core.Aria;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class CunminListActivity extends LocationBaseActivity {
    /**
     * Backing list handed to the adapter. Page 1 replaces its contents and later pages append to
     * it.
     */
    List<UserInfo> userList = new ArrayList<>();
    /**
     * The 1-based page last requested. It is moved by refresh, by load-more and by the rollback on
     * error.
     */
    private int pageNum = 1;
    /**
     * Set when a page comes back empty. Refresh clears it again.
     */
    private boolean hasNoMore = false;
    private BaseRecyclerAdapter<UserInfo> adapter;
    RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sannong_item_list);

        Minit(this);

        // 注册Aria下载
        Aria.download(this).register();

        getIntent().getStringExtra("api");

        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setEmptyText("暂时还没有兄弟姊妹加入哦");

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hasNoMore = false;
                        refreshLayout.finishRefresh(false);//传入false表示刷新失败
                        pageNum = 1;
                        loadPage(pageNum);
                        refreshLayout.finishRefresh();
                    }
                }, 0);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasNoMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        pageNum++;
                        loadPage(pageNum);
                    }
                }, 0);
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one column, which lays the rows out as a plain vertical list.
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new BaseRecyclerAdapter<UserInfo>(userList) {
            @Override
            protected int getItemLayoutId(UserInfo bean) {
                return R.layout.item_cunmin;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final UserInfo item, int position, int itemViewType) {
                holder.setText(R.id.item_title, item.getNickname());
                // The avatar is loaded only when the member has one. Otherwise the image view
                // keeps whatever it already shows.
                if (item.getAvatar() != null) {
                    holder.loadImage(R.id.title_img, TrStatic.resolveUrl(item.getAvatar()),thisActivity);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile is opened by page code 2011. queryUuid carries the tapped
                        // member's uuid.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "个人中心");
                        bundle.putString("isMine", "yes");
                        bundle.putString("queryUuid", item.getUuid());
                        AppNavigator.openPage(2011, bundle);
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);

        RefreshLayout refreshLayout1 = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Refresh restarts at page 1 and clears hasNoMore, so load-more can fetch again after an
        // earlier empty page.
        refreshLayout1.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                hasNoMore = false;
                pageNum = 1;
                loadPage(pageNum);
                refreshLayout.finishRefresh(false);//传入false表示刷新失败
            }

            // When hasNoMore is set, the footer switches to its no-more-data state, but the next
            // page is still requested. For example, after an empty page 3, this still asks for
            // page 4.
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasNoMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        pageNum++;
                        loadPage(pageNum);
                    }
                }, 0);
            }
        });


        // Initial load of page 1, without waiting for a pull gesture.
        loadPage(pageNum);
    }

    @Override
    public void dobusiness(final Context mContext, int flag) {

    }

    // 数据加载完成 增删改
    public void onDataLoaded(String result, int from) {
        // An empty page sets hasNoMore. Page 1 replaces userList and rebinds the adapter. Later
        // pages append to userList and hand only the new rows to adapter.loadMore. For example,
        // with 20 rows held, a page 2 of 10 rows grows userList to 30 and loadMore receives those
        // 10.
        List<UserInfo> data = ResultParser.parseBeanList(result, UserInfo.class).getDataList();
        int size = data.size();
        if (size == 0) {
            hasNoMore = true;
        }

        // The branch reads the current pageNum, not the page the reply was requested for, so it
        // follows the counter as it stands when the reply arrives.
        if (pageNum == 1) {
            userList.clear();
            userList.addAll(data);
            adapter.setData(userList);
        } else {
            userList.addAll(data);
            adapter.loadMore(data);
        }

    }

    /**
     * Builds a GET with mId and page as query parameters and routes the reply text through
     * onDataLoaded.
     */
    public void loadPage(int page) {
        RequestParams dParams = getDParams("/myCunMinList");
        dParams.addQueryStringParameter("mId", mId);
        dParams.addQueryStringParameter("page", page + "");
        TrStatic.requestGet(dParams, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int from) {
                // When from is 1, the reply is applied only if it is for page 1; for any other
                // page it is dropped. Replies with any other from value are always applied.
                if (from == 1) {
                    if (page == 1) {
                        onDataLoaded(result, from);
                    }
                    return;
                }
                onDataLoaded(result, from);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Rolls back only if the failed page is still the current one. For example, if
                // pageNum is 3 and page 3 fails, pageNum returns to 2, so the next load-more asks
                // for 3 again. Page 1 is never rolled back.
                if (page > 1 && pageNum == page) {
                    pageNum--;
                }
            }

            @Override
            public void onFinished() {
                // Closes both the refresh and the load-more indicator, so whichever one started
                // this request stops spinning.
                x.task().postDelayed(new Runnable() { // 延迟500毫秒结束刷新
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }, 500);
            }
        });
    }

}
