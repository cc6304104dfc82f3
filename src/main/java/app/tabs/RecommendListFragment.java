/*
 * Lists one category's recommended items in a two-column staggered grid with paging.
 * registerEventBus reads the category argument, builds the adapter and the load-more listener, and
 * loads page 1. loadPage requests "/recommendList" with the category and page number; page 1
 * replaces the list and later pages are appended. The load-more listener and the request callbacks
 * share page and noMoreData: the listener advances page before each request, an error rolls it
 * back, and a short page stops further loading. Tapping an item opens it through AppNavigator as a
 * RemenBean.
 */
package app.tabs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.example.browser.R;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.RemenBean;

import java.util.ArrayList;
import java.util.List;

import model.RecommendItem;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import toast.ToastUtil;

public class RecommendListFragment extends LazyFragment {

    /**
     * Handed to the adapter and changed in place by loadPage.
     */
    List<RecommendItem> items = new ArrayList<>();
    private BaseRecyclerAdapter<RecommendItem> recommendAdapter;
    /**
     * Paging starts at 1. It is incremented before each load-more request and decremented again
     * when that request fails.
     */
    private int page = 1;
    /**
     * Set once a page returns fewer than 20 items; nothing here sets it back, so load-more stays
     * finished for this instance.
     */
    private boolean noMoreData = false;
    private TextView emptyView;
    /**
     * Sent as the "category" query parameter, and a null value becomes the text "null".
     */
    private String category;
    private ProgressBar progressBar;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Ignores the message contents: it always shows the empty view and hides the progress bar.
        public void handleMessage(final Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        getArguments().getString("intent_String_tabName");
        getArguments().getInt("CategoryId");
        category = getArguments().getString("category");
        setContentLayout(com.obrania.tingshudaren.R.layout.fragment_tabmain_item);

        RecyclerView recyclerView = findViewT(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Two columns, scrolling vertically, with item heights allowed to differ.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        recommendAdapter = new BaseRecyclerAdapter<RecommendItem>(items) {

            @Override
            protected int getItemLayoutId(RecommendItem item) {
                return R.layout.remen;
            }

            @Override
            protected void convert(final RecyclerViewHolder holder, final RecommendItem item, int position, int viewType) {
                holder.setText(R.id.remen_title, item.getTitle());

                // Loads an image only when the item has a URL.
                if (item.getImageUrl() != null) {
                    holder.loadImage(R.id.remen_img, item.getImageUrl(), RecommendListFragment.this.getContext());
                }

                holder.getView(com.lxj.xpopup.R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemenBean remenBean = new RemenBean();
                        // The item's mId is used both as the id and as the parent id, starting at
                        // index 0.
                        remenBean.setmId(item.getmId());
                        remenBean.setParentMId(item.getmId());
                        remenBean.setvIndex(0);
                        remenBean.setFrom("戏缘");
                        remenBean.setTitle(item.getTitle());
                        remenBean.setStatus("在线");

                        AppNavigator.open(remenBean);

                    }
                });
            };

        };

        recyclerView.setAdapter(recommendAdapter);

        // 加载下一页
        RefreshLayout refreshLayout = findViewT(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A delay of 0 runs the step on the next pass of the main message queue, not
                // inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once the last page is reached, no more requests are sent.
                        if (noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }

                        // Advanced before the request so loadPage asks for the next page; onError
                        // undoes this if the request fails.
                        page++;
                        loadPage(page);

                        // Ends the load-more indicator as soon as the request is sent, without
                        // waiting for the response.
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });

        loadPage(page);
    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        handler.removeMessages(1);
    }

    /**
     * pageNumber is final so the callbacks can compare it with the current page field.
     */
    public void loadPage(final int pageNumber) {
        RequestParams requestParams = TrStatic.buildRequestParams("/recommendList");
        requestParams.addQueryStringParameter("category", category + "");
        requestParams.addQueryStringParameter("page", pageNumber + "");

        TrStatic.requestGet(requestParams, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String responseInfo, final int requestCode) {
                // For pages after the first, a response with requestCode 1 is dropped and the list
                // is left unchanged.
                if (pageNumber > 1 && requestCode == 1) {
                    return;
                }
                List<RecommendItem> data = ResultParser.parseBeanList(responseInfo, RecommendItem.class).getDataList();

                // For example, 13 items set the flag, while exactly 20 still allow another
                // load-more.
                if (data.size() < 20) {
                    noMoreData = true;
                }
                if (pageNumber == 1) {
                    // With requestCode 2, page 1 is compared with the shown items and the list is
                    // kept unchanged when both are the same.
                    if (requestCode == 2 && TrStatic.jsonEquals(items, data)) {
                        ToastUtil.show("数据相同哦");
                    } else {
                        ToastUtil.show("数据不同哦");
                        items.clear();
                        items.addAll(data);
                        recommendAdapter.setData(items);
                    }
                } else {
                    items.addAll(data);
                    recommendAdapter.loadMore(data);
                }


            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Rolls back only if no newer load-more has moved page since. For example, if page
                // 3 fails while page is still 3, page returns to 2 and the next load-more asks for
                // page 3 again.
                if (pageNumber > 1 && page == pageNumber) {
                    page--;
                }
                ToastUtil.show("加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }

        });
    }


}
