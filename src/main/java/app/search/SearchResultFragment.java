/*
 * Paged search-result list. registerEventBus reads the search text and two type values from the
 * arguments, builds a one-column list and loads page 1. loadSearchPage fetches a page: page 1
 * replaces the shared beans list, and later pages append to it. Each pull-to-refresh advances the
 * page counter and loads the next page; a failed later page rolls the counter back. Tapping a row
 * opens a map, and its join button, after a login check, opens a confirm popup that leads through
 * AddConfirmCallback to joinVillage.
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

import com.allen.library.SuperTextView;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import toast.ToastUtil;

public class SearchResultFragment extends LazyFragment {
    /**
     * Backing list given to the adapter; first-page results replace its contents and later pages
     * append to it.
     */
    List<SuperBean> beans = new ArrayList<>();
    public RefreshLayout refreshLayout;
    private BaseRecyclerAdapter<SuperBean> adapter;
    /**
     * Used only by the handler, which reveals this view and hides loadingBar.
     */
    private TextView contentView;
    private ProgressBar loadingBar;
    /**
     * Number of the most recently requested page, starting at 1; the refresh listener increments
     * it before each load, and onError may decrement it.
     */
    private int page = 1;
    private String searchContent;
    private String categoryType;
    private String secondType;
    /**
     * Set once any response holds fewer than 20 items; nothing in this class clears it.
     */
    private boolean noMoreData = false;

    @Override
    protected void registerEventBus(Bundle args) {
        super.registerEventBus(args);
        // getArguments() must be non-null here; an absent key leaves the field null.
        searchContent = getArguments().getString("searchContent", null);
        categoryType = getArguments().getString("cType", null);
        secondType = getArguments().getString("cSecondType", null);
        // The content layout must be set before findViewT can find the recycler and refresh views.
        setContentLayout(R.layout.fragment_search_book);
        RecyclerView view = (RecyclerView) findViewT(R.id.recyclerView);
        view.setItemAnimator(new DefaultItemAnimator());
        // A single-span vertical staggered grid, so items stack as a plain list.
        view.setLayoutManager(new StaggeredGridLayoutManager(1,  StaggeredGridLayoutManager.VERTICAL));
        adapter = new BaseRecyclerAdapter<SuperBean>(beans) {
            @Override
            protected int getItemLayoutId(SuperBean item) {
                return R.layout.item_xiangzhen_search;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, SuperBean bean, int position, int itemType) {
                holder.loadImage(R.id.title_img, bean.getCoverImg(), SearchResultFragment.this.context);
                // City name and bean name are joined by a spaced dot, e.g. "A" and "B" give "A  ·
                // B".
                holder.setText(R.id.item_title, bean.getCityName() + "  ·  " + bean.getName());
                holder.setText(R.id.intro, bean.getContactName());
                ((SuperTextView)holder.getView(R.id.guanzhu)).setVisibility(View.GONE);
                // The join button's visibility depends only on checkVillageJoined(false), not on
                // the row's bean, so every row shows or hides it alike.
                if (TrStatic.checkVillageJoined(false)) {
                    holder.getView(R.id.in_cun).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.in_cun).setVisibility(View.VISIBLE);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrStatic.openMap(bean);
                    }
                });
                holder.getView(R.id.in_cun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog opens only when checkLogin(true) returns true.
                        if(TrStatic.checkLogin(true)){
                            showAddDialog(bean);
                        }
                    }
                });

            }
        };
        view.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewT(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {

                // Posting with zero delay defers the load to the layout's message queue instead of
                // running it inside the refresh callback.
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After a short response the layout is told no more data exists, but the
                        // next page is still requested below.
                        if (noMoreData) {
                            layout.finishLoadMoreWithNoMoreData();
                        }
                        // Example: starting from page 1, the first refresh requests page 2 and the
                        // second requests page 3.
                        SearchResultFragment.this.page++;
                        loadSearchPage(page);
                    }
                }, 0);
            }
        });
        loadSearchPage(page);

    }

    /**
     * Any message, whatever its what value, shows contentView and hides loadingBar.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            contentView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();

        // Drops pending messages with what 1 so they no longer reach the handler after
        // unregistering.
        handler.removeMessages(1);
    }

    public void showAddDialog(final SuperBean bean) {
        // Confirming goes through AddConfirmCallback; cancelling only schedules an empty runnable
        // after 200 ms.
        new XPopup.Builder(context).asConfirm("入村提醒", "是否要加入"
                        + bean.getName(), "暂不加入", "确定加入",
                new AddConfirmCallback(this, bean), new OnCancelListener(){
                    @Override
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 200);
                    }
                },false).show();
    }

    public void loadSearchPage(final int page) {
        // Only page 1 shows the loading popup; onFinished dismisses it for every page.
        if (page == 1) {
            loadingPopup.show();
        }
        // Only the search text is URI-encoded as a path segment; the two type values are inserted
        // as they are.
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/searchContent/" + categoryType + "/" + secondType + "/" + Uri.encode(searchContent));
        params.addQueryStringParameter("page", ""+page);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int resultCode) {
                // 非首页时忽略 resultCode 为 1 的结果
                if (page > 1 && resultCode == 1) {
                    return;
                }
                Collection<SuperBean> dataList = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                // 20 acts as the full page size: 20 items keep paging open, while 19 set
                // noMoreData.
                if (dataList.size() < 20) {
                    noMoreData = true;
                }
                if (page == 1) {
                    if (dataList.size() == 0) {
                        // An empty first page shows the no-content message, and tapping it closes
                        // the activity.
                        findViewT(R.id.no_content).setVisibility(View.VISIBLE);
                        findViewT(R.id.no_content).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                        findTextView(R.id.no_content).setText("没有搜索到你要的内容吆,请换一个搜索词重新搜索。或者你可以反馈给客服吆。");
                    } else {
                        findViewT(R.id.no_content).setVisibility(View.GONE);
                    }
                    // A resultCode 2 page equal by jsonEquals to the current beans leaves list and
                    // adapter untouched; any other first-page result replaces beans and resets the
                    // adapter.
                    if(resultCode==2 && TrStatic.jsonEquals(beans,dataList)){
                        ToastUtil.show("数据相同哦");
                    }else{
                        ToastUtil.show("数据不同哦");
                        beans.clear();
                        beans.addAll(dataList);
                        adapter.setData(beans);
                    }
                } else {
                    // Later pages append to beans and pass only the new items to adapter.loadMore.
                    beans.addAll(dataList);
                    adapter.loadMore(dataList);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back only if no newer page was requested meanwhile: a failed page 3 with
                // the counter still at 3 resets it to 2, and with the counter at 4 it is left
                // alone. A failed page 1 never changes the counter.
                if (page > 1 && SearchResultFragment.this.page == page) {
                    SearchResultFragment.this.page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the loading popup at once, and finishes the refresh and load-more
                // indicators one second later.
                loadingPopup.dismiss();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);

            }
        });


    }

    /**
     * Shows the loading popup and sends a GET to /inCun with the bean's id as cunId and
     * relationType 1; JoinResultCallback dismisses the popup and reports the outcome.
     */
    public void joinVillage(final SuperBean bean) {
        loadingPopup.show();
        RequestParams params = TrStatic.buildRequestParams("/inCun");
        params.addQueryStringParameter("cunId", bean.getId() + "");
        params.addQueryStringParameter("relationType", "1");
        TrStatic.requestGet(params, new JoinResultCallback(this, bean));
    }

}
