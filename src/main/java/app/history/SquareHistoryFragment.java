/*
 * Shows a browsing-history screen made of two two-column grids, backed by categoryList and
 * joinList, and a one-column list of SquareBean history entries fetched from the server. The
 * registerEventBus override sets the content layout, builds the three recyclers, sets the section
 * titles and the refresh listener, and then loads history. loadHistorySquares hands the fetched
 * list to the history adapter and shows or hides the empty text. Pull-to-refresh and the lazy-stop
 * hook both trigger that reload. Tapping a history row opens SuperDetailActivity with the entry's
 * id, mId and fun set to 2.
 */
package app.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.view.title.TitlePrimary;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class SquareHistoryFragment extends LazyFragment implements View.OnClickListener {

    List<LunBoItemBean> categoryList = new ArrayList<LunBoItemBean>();
    List<LunBoItemBean> joinList = new ArrayList<LunBoItemBean>();
    List<SquareBean> historyList = new ArrayList<SquareBean>();
    private BaseRecyclerAdapter<SquareBean> historyAdapter;
    /**
     * Page counter: pull-to-refresh resets it to 1, and each load-more call increments it.
     */
    private int pageNo = 1;
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_preview, parent, false);
    }
    private LinearLayout writeButton;
    private WrapRecyclerView categoryRecycler, joinRecycler, historyRecycler;
    private TitlePrimary hotListTitle;
    private TitlePrimary haveInTitle;
    private RefreshLayout refreshLayout;
    private TextView emptyText;
    private ProgressBar loadingBar;
    /**
     * onLoadMore reads this flag to decide whether to finish the load-more animation.
     */
    private boolean hasMore = false;

    private List<String> sceneSummaryList = new ArrayList<String>();
    private List<String> sceneCoverList = new ArrayList<String>();
    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        // The layout must be set before the findViewT lookups below can find their views.
        setContentLayout(R.layout.fragment_square_history);
        writeButton = (LinearLayout) findViewT(R.id.write);
        initCategoryList();
        initJoinList();
        // The recyclers are built before refreshData runs because the success callback writes into
        // historyAdapter.
        initHistoryList();
        writeButton.setOnClickListener(this);
        haveInTitle = (TitlePrimary) findViewT(R.id.haveIn);
        // The title depends on whether TrStatic.checkVillageJoined(false) returns true.
        if (TrStatic.checkVillageJoined(false)) {
            haveInTitle.setTitle("我们村周边");
        } else {
            haveInTitle.setTitle("附近周边");
        }
        haveInTitle.setOnTitleClickListener(new TitlePrimary.OnTitleClickListener() {
            @Override
            public void onTitleClick(View view) {
            }
        });
        hotListTitle = (TitlePrimary) findViewT(R.id.hotList);
        hotListTitle.setOnTitleClickListener(new TitlePrimary.OnTitleClickListener() {
            @Override
            public void onTitleClick(View view) {
            }
        });

        refreshLayout = (RefreshLayout) findViewT(R.id.refreshLayout);
        // With load-more disabled, a swipe only ever triggers onRefresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                refreshData();
                // Ends the refresh animation after a 2000 ms delay, whatever happens to the
                // request.
                refreshLayout.finishRefresh(2000);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (hasMore) {
                    refreshLayout.finishLoadMore();
                }
                pageNo++;
            }
        });
        refreshData();

    }

    @Override
    public void onEventMessage(MessageBean messageBean) {
        super.onEventMessage(messageBean);
    }

    @Override
    public void initData() {
        // The flag is set before super.initData so that the base class sees EventBus enabled while
        // it sets up.
        eventBusEnabled = true;
        super.initData();

    }

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            emptyText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        // Drops any pending what=1 messages, so the handler does not touch views after teardown.
        refreshHandler.removeMessages(1);
    }

    @Override
    protected void onLazyStop() {
        // Reloads the history before the base stop handling, so the list is current when the page
        // is shown again.
        loadHistorySquares();
        super.onLazyStop();
    }

    public void refreshData() {
        loadHistorySquares();
    }

    public void loadHistorySquares() {
        RequestParams playParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/getHistorySquareList");
        TrStatic.requestGet(playParams, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int status_code) {
                ResultBean resultBean = ResultParser.parseBeanList(result, SquareBean.class);
                // The list is replaced by the parser's list and passed to the adapter through
                // setData.
                historyList = resultBean.getDataList();
                historyAdapter.setData(historyList);
                // Show the empty hint when there is no history
                if (historyList.size() == 0) {
                    TextView textView = (TextView) findViewT(R.id.no_liulan);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    TextView textView = (TextView) findViewT(R.id.no_liulan);
                    textView.setVisibility(View.GONE);
                }
            }

            // Errors are ignored, so the list and the empty text keep their previous state.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void initCategoryList() {
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        categoryRecycler = (WrapRecyclerView) findViewT(R.id.categoryRecyclerView);
        categoryRecycler.setItemAnimator(itemAnimator);
        // A vertical staggered grid with two columns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        categoryRecycler.setLayoutManager(staggeredGridLayoutManager);
        // Binds the title, loads the cover image only when its URL is not null, and delegates
        // click handling to TrStatic.bindBannerClick.
        BaseRecyclerAdapter<LunBoItemBean> categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryList) {
            @Override
            protected int getItemLayoutId(LunBoItemBean categoryBean) {
                return R.layout.category_remen_horizontal;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, LunBoItemBean categoryBean, int position, int viewType) {
                holder.setText(R.id.remen_title, categoryBean.getTitle());
                if (categoryBean.getCoverImg() != null) {
                    holder.loadImage(R.id.category_img, categoryBean.getCoverImg(), SquareHistoryFragment.this.getContext());
                }
                TrStatic.bindBannerClick(holder, categoryBean);
            }
        };
        categoryRecycler.setAdapter(categoryAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
    }

    public void initJoinList() {
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        joinRecycler = (WrapRecyclerView) findViewT(R.id.joinRecyclerView);
        joinRecycler.setItemAnimator(itemAnimator);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        joinRecycler.setLayoutManager(staggeredGridLayoutManager);
        // Binds the same way as the category grid, but also shows each item's summary.
        BaseRecyclerAdapter<LunBoItemBean> categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(joinList) {
            @Override
            protected int getItemLayoutId(LunBoItemBean categoryBean) {
                return R.layout.category_remen_horizontal;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, LunBoItemBean categoryBean, int position, int viewType) {
                holder.setText(R.id.remen_title, categoryBean.getTitle());
                holder.setText(R.id.remen_summary, categoryBean.getSummary());
                if (categoryBean.getCoverImg() != null) {
                    holder.loadImage(R.id.category_img, categoryBean.getCoverImg(), SquareHistoryFragment.this.getContext());
                }
                TrStatic.bindBannerClick(holder, categoryBean);
            }
        };
        joinRecycler.setAdapter(categoryAdapter);
    }

    public void initHistoryList() {
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        historyRecycler = (WrapRecyclerView) findViewT(R.id.historyRecyclerView);
        historyRecycler.setItemAnimator(itemAnimator);
        // A single column, so history entries appear one per row.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        historyRecycler.setLayoutManager(staggeredGridLayoutManager);
        // This adapter is kept in a field because loadHistorySquares replaces its data later.
        historyAdapter = new BaseRecyclerAdapter<SquareBean>(historyList) {
            @Override
            protected int getItemLayoutId(SquareBean squareBean) {
                return R.layout.item_textview_grey;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final SquareBean squareBean, int position, int viewType) {
                holder.setText(R.id.simple_title, squareBean.getSummary());
                View root = holder.getView(R.id.parent);
                // The listener is set again on every bind, so a recycled row always opens the
                // entry now bound to it, captured through the final squareBean.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(SquareHistoryFragment.this.getContext(), SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", squareBean.getId());
                        bundle.putString("mId", squareBean.getmId());
                        // fun is always 2 for entries opened from this history list.
                        bundle.putInt("fun", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };

        historyRecycler.setAdapter(historyAdapter);
    }
}
