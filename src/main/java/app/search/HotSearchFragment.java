/*
 * Shows search results as a two-column staggered grid of RemenBean cards, fetched one page at a
 * time from the searchContent endpoint. registerEventBus reads searchContent, cType and
 * cSecondType from the arguments, builds the grid and an adapter over items, makes load more
 * advance page, and requests page 1. loadHotPage sends the GET, and its callback replaces items
 * for page 1 or appends for later pages. It sets noMoreData once a page holds fewer than 20 items.
 * The page field is shared by the load-more listener and the error callback, which steps it back
 * when the newest request fails.
 */
package app.search;

import android.annotation.SuppressLint;
import android.net.Uri;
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

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.RemenBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HotSearchFragment extends LazyFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    private TextView emptyView;
    private ProgressBar loadingView;
    private BaseRecyclerAdapter<RemenBean> resultAdapter;
    private String searchContent;
    private String cType;
    private String cSecondType;
    public RefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter. onSuccess clears and refills it for page 1 and appends
     * to it for later pages, so it stays in step with what the adapter shows.
     */
    List<RemenBean> items = new ArrayList<>();
    /**
     * Number of the last page requested, starting at 1. The load-more listener increments it
     * before each request, and onError may step it back.
     */
    private int page = 1;
    /**
     * Set once a response holds fewer than 20 items, and nothing in this class resets it. From
     * then on the load-more listener calls finishLoadMoreWithNoMoreData.
     */
    private boolean noMoreData = false;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

        }
    };

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        // Each argument defaults to null when absent. The three strings become path segments of
        // every request built in loadHotPage.
        searchContent = getArguments().getString("searchContent", null);
        cType = getArguments().getString("cType", null);
        cSecondType = getArguments().getString("cSecondType", null);
        this.setContentLayout(R.layout.fragment_search_book);
        RecyclerView recyclerView = this.findViewT(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two vertical columns, so cards of unequal height pack without row gaps.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        this.resultAdapter = new BaseRecyclerAdapter<RemenBean>(this.items) {
            @Override
            protected int getItemLayoutId(RemenBean remenBean) {
                return R.layout.remen;
            }

            @Override
            protected void convert(RecyclerViewHolder viewHolder, RemenBean item, int position, int itemViewType) {
                viewHolder.setText(R.id.remen_title, item.getTitle());
                // The cover image is loaded only when getCoverImg is non-null.
                if (item.getCoverImg() != null)
                    viewHolder.loadImage(R.id.remen_img, item.getCoverImg(), HotSearchFragment.this.getContext());
                viewHolder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a card hands the whole RemenBean to AppNavigator.
                        AppNavigator.open(item);
                    }
                });

            }
        };

        recyclerView.setAdapter(this.resultAdapter);
        refreshLayout = (RefreshLayout) findViewT(R.id.refreshLayout);
        // The lambda parameter shadows the field, but both refer to the same layout, because the
        // listener is set on the layout just assigned.
        refreshLayout.setOnLoadMoreListener((RefreshLayout refreshLayout) -> {
            // A zero delay posts the run to the layout's message queue instead of running it
            // inside the listener call.
            refreshLayout.getLayout().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (noMoreData)
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    // Example: with page at 1, the first load more sets it to 2 and requests page
                    // 2.
                    page++;
                    loadHotPage(page);

                }

            }, 0);
        });
        // First request. page is 1 here, so loadHotPage shows the loading popup.
        loadHotPage(page);
    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        // Drops queued messages whose what is 1, so messageHandler does not touch views after
        // unregistering.
        messageHandler.removeMessages(1);

    }

    /**
     * The parameter shadows the field. The callback captures this value, so each response knows
     * which page it answers even after the field has moved on.
     */
    public void loadHotPage(int page) {
        if (page == 1)
            this.loadingPopup.show();

        // The path is baseUrl/searchContent/cType/cSecondType/term. Uri.encode percent-encodes the
        // term so spaces or slashes stay inside one segment, and the page number goes in the query
        // string.
        RequestParams params = TrStatic.buildRequestParams(TrStatic.baseUrl + "/searchContent" + "/" + cType + "/" + cSecondType + "/" + Uri.encode(searchContent));
        params.addQueryStringParameter("page", page + "");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int ntype) {

                // Every response for page 1 is processed. For later pages a response with ntype 1
                // is dropped before parsing, so it neither appends items nor sets noMoreData.
                if (page <= 1) {
                } else {
                    if (ntype == 1)
                        return;
                }
                Collection<RemenBean> list = ResultParser.parseBeanList(result, RemenBean.class).getDataList();
                // A page shorter than 20 items is the last one
                if (list.size() < 20) {
                    // Example: a page of 20 items leaves the flag false, while a page of 7 items
                    // sets it to true.
                    noMoreData = true;
                }
                if (page == 1) {
                    // An empty first page shows no_content with a fixed message, and tapping it
                    // calls finish() on the host activity.
                    if (list.size() == 0) {
                        HotSearchFragment.this.findViewT(R.id.no_content).setVisibility(View.VISIBLE);
                        HotSearchFragment.this.findViewT(R.id.no_content).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HotSearchFragment.this.getActivity().finish();
                            }
                        });
                        HotSearchFragment.this.findTextView(R.id.no_content).setText("\u6ca1\u6709\u641c\u7d22\u5230\u4f60\u8981\u7684\u5185\u5bb9\u5406,\u8bf7\u6362\u4e00\u4e2a\u641c\u7d22\u8bcd\u91cd\u65b0\u641c\u7d22\u3002\u6216\u8005\u4f60\u53ef\u4ee5\u53cd\u9988\u7ed9\u5ba2\u670d\u5406\u3002");
                    } else {
                        HotSearchFragment.this.findViewT(R.id.no_content).setVisibility(View.GONE);
                    }
                    // With ntype 2 and a list that jsonEquals finds equal to items, the adapter is
                    // left untouched. Every other case replaces items and hands them to setData.
                    if (ntype == 2 && TrStatic.jsonEquals(items,list)) {
                        ToastUtil.show("数据相同哦");
                    } else {
                        ToastUtil.show("数据不同哦");
                        items.clear();
                        items.addAll(list);
                        resultAdapter.setData(items);

                    }
                } else {
                    // Later pages append to both items and the adapter, so positions stay aligned.
                    items.addAll(list);
                    resultAdapter.loadMore(list);
                }
            }

            // Example: with the field at 3, a failed request for page 3 sets it back to 2. If the
            // field has already reached 4, a failed page 3 leaves it alone.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed later page is requested again on the next load more.
                if (page > 1 && HotSearchFragment.this.page == page)
                    HotSearchFragment.this.page--;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error. The popup shown for page 1 is dismissed here.
                loadingPopup.dismiss();
                // The load-more and refresh indicators close 1000 ms later on the x.task()
                // handler.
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

}
