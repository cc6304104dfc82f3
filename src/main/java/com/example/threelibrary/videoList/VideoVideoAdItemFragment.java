/*
 * Shows a paged, single-column list of video items and ad slots, loaded from TrStatic.backGround
 * plus /getHaokanList once the lazy fragment builds its view. onCreateViewLazy reads the tab
 * arguments into fields and an AdListHolder, sets up the adapter and the refresh/load-more
 * listeners, then requests page 1. requestPage sends the query and passes results to applyData,
 * which replaces or appends to adHolder.dataList depending on the shared page field. A failed
 * load-more steps page back, and onFinished stops the refresh indicators after every request.
 */
package com.example.threelibrary.videoList;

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

import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.jgl.baselibrary.model.RemenBean;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import ad.AdListHolder;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import toast.ToastUtil;

public class VideoVideoAdItemFragment extends DLazyFragment {
    private int categoryId = 0;
    private String category;
    private String tabName;
    /**
     * Next page to ask the server for; load-more raises it before requesting, refresh sets it to
     * 1, and onError lowers it after a failed load-more.
     */
    private int page = 1;
    private boolean loadMoreEnabled = false;
    private ProgressBar loadingBar;
    private TextView hintView;

    public int remenType = 0;
    /**
     * Holds the shared item list, the adapter, the refresh layout and the ad id used by both the
     * rows and the requests.
     */
    public AdListHolder adHolder = null;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_video_item_item);
        super.onCreateViewLazy(savedInstanceState);

        Bundle arguments = getArguments();
        tabName = arguments.getString("intent_String_tabName");
        categoryId = arguments.getInt("CategoryId");
        category = arguments.getString("category");

        // adHolder must be created and given its ad id before the adapter and the first request,
        // since both read its fields.
        adHolder = new AdListHolder(activity);
        adHolder.haokanAdId = arguments.getString("haokanAdId");
        // A missing ad id only raises a toast in debug mode; for channel 16 a fixed id is then
        // filled in.
        if(StringUtils.isEmpty(adHolder.haokanAdId) && AppApplication.debugMode)
            TrStatic.showToast("缺少videoAdItemFragmentHaokanId");
        if (StringUtils.isEmpty(adHolder.haokanAdId) && TrStatic.equalsInt(TrStatic.channel , 16)) {
            adHolder.haokanAdId = "952690633";
        }
        remenType = arguments.getInt("remenType");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is stored in adHolder.adapter while being attached, so applyData updates the
        // same instance the RecyclerView shows, over the same adHolder.dataList.
        recyclerView.setAdapter(adHolder.adapter= new BaseRecyclerAdapter<RemenBean>(adHolder.dataList) {

            @Override
            protected int getItemLayoutId(RemenBean model) {
                return itemLayout(model);
            }

            @Override
            protected void convert(RecyclerViewHolder holder, RemenBean model, int position, int viewType){
                bindItem(holder, model, position, viewType);
            }

            protected int itemLayout(RemenBean model) {
                // remenType 1001 rows use the native-express ad layout and are bound by
                // adHolder.bindAd; all other rows use the video card.
                if(model.getRemenType() == 1001){
                    return R.layout.listitem_ad_native_express;
                }
                return R.layout.item_video_heng_ad;
            }

            protected void bindItem(final RecyclerViewHolder holder, final RemenBean bean, final int position, int viewType) {
                if(bean.getRemenType() == 1001){
                    adHolder.bindAd(holder, position, R.id.iv_listitem_express);
                    return;
                }

                // A tap on a video card hands the whole bean to AppNavigator.open.
                TrStatic.bindReadListeners(holder.getView(R.id.parent), bean.getTitle(), new TrStatic.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TrStatic.getAppIdInt() == 15 || TrStatic.getAppIdInt() == 16) {
                            AppNavigator.open(bean);
                        }else{
                            AppNavigator.open(bean);
                        }
                    }
                });

                holder.setText(R.id.remen_title, bean.getTitle());
                // A null author is replaced by TrStatic.getDefaultAuthor(), and the cover image is
                // loaded only when a URL is present.
                if (bean.getVideoAuthor() != null) {
                    holder.setText(R.id.author, bean.getVideoAuthor());
                } else {
                    holder.setText(R.id.author, TrStatic.getDefaultAuthor());
                }
                if (bean.getCoverImg() != null) {
                    holder.loadImage(R.id.remen_img, bean.getCoverImg(), VideoVideoAdItemFragment.this.getContext());
                }


            }

        });

        adHolder.refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        adHolder.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Posted with a delay of 0, so the page step and the request run on a later turn
                // of the UI loop.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadMoreEnabled) refreshlayout.finishLoadMoreWithNoMoreData();
                        // Raising page first means requestPage gets the new number; for example,
                        // page 2 becomes 3 and page 3 is requested.
                        page++;
                        requestPage(page);
                    }
                }, 0);
            }


            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                page = 1;
                requestPage(page);
                // Resets the no-more-data flag so later load-more gestures still fire.
                refreshlayout.setNoMoreData(false);
            }
        });
        adHolder.start();

        requestPage(page);
    }

    /**
     * Uses the page field, not the request's page number. With page above 1, requestType 1 results
     * are dropped. On page 1 the list is replaced, unless requestType is 2 and the data is
     * JSON-equal to what is shown. On later pages the items are appended through adapter.loadMore.
     */
    public void applyData(String payload, Integer requestType) {
        if (page > 1 && requestType == 1) {
        } else {

            List<RemenBean> dataList = ResultParser.parseBeanList(payload, RemenBean.class).getDataList();
            if (page == 1) {
                // Matching data under requestType 2 keeps the current list, so the adapter is not
                // reset.
                if (requestType == 2 && TrStatic.jsonEquals(adHolder.dataList, dataList)) {
                    ToastUtil.log("数据相同哦");
                } else {
                    ToastUtil.log("数据不同哦");
                    adHolder.dataList.clear();
                    adHolder.dataList.addAll(dataList);
                    adHolder.adapter.setData(adHolder.dataList);
                }
            } else {
                // The holder list and the adapter both receive the new page's items, which keeps
                // them consistent.
                adHolder.dataList.addAll(dataList);
                adHolder.adapter.loadMore(dataList);

            }
        }
    }

    /**
     * The server path is built from TrStatic.backGround, and the tab filters, ad id, remenType and
     * pageNum are sent as query parameters.
     */
    public void requestPage(final int pageNum) {


        RequestParams params = TrStatic.buildRequestParams(TrStatic.backGround + "/getHaokanList");
        params.addQueryStringParameter("category", "" + category);
        params.addQueryStringParameter("page", "" + pageNum);
        params.addQueryStringParameter("CategoryId", "" + categoryId);
        params.addQueryStringParameter("haokanAdId", "" + this.adHolder.haokanAdId);

        params.addQueryStringParameter("remenType", "" + this.remenType);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int requestType) {
                // requestType 1 results are applied only for page 1; other request types always go
                // to applyData.
                if (requestType == 1) {
                    if (pageNum == 1) {
                        applyData(result, requestType);
                    }
                } else {
                    applyData(result, requestType);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Steps back only while page still equals the failed number. For example, if page
                // 4 fails with page at 4, page becomes 3 and the next load-more retries page 4; a
                // refresh in between leaves page at 1.
                if (pageNum > 1 && page == pageNum) page--;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success or error, stopping both the refresh and the load-more
                // animations; it skips them if refreshLayout is null.
                RefreshLayout smartRefreshlayout = adHolder.refreshLayout;
                if (smartRefreshlayout != null) {
                    smartRefreshlayout.finishRefresh();
                    adHolder.refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    protected void onDestroyViewLazy() {
        // Clears uiHandler messages with what 1 once the lazy view is destroyed.
        super.onDestroyViewLazy();
        //需要移除消息队列
        uiHandler.removeMessages(1);
    }


    /**
     * Every message makes the hint text visible and hides the loading bar.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hintView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };
}
