/*
 * Shows a paged, single-column feed of video items mixed with ad slots, loaded from the
 * /getYouxibaikeVideoList endpoint once the lazy fragment builds its view. onCreateViewLazy reads
 * the tab arguments into fields and an AdListHolder, sets up the adapter and the refresh/load-more
 * listeners, then requests page 1. requestPage sends the query and passes results to applyData,
 * which either replaces or appends to adHolder.dataList depending on the page field. The refresh
 * listener, the request callbacks and applyData all share that page field, and a failed load-more
 * rolls it back. The initial setup and event code 981 decide whether the list or an opening button
 * is visible.
 */
package com.example.threelibrary.videoList;

import android.content.Intent;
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
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.video.BigVideoActivity;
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

public class VideoTuijianItemFragment extends DLazyFragment {
    private int categoryId = 0;
    private String category;
    private String tabName;
    /**
     * Next page to ask the server for; it starts at 1, load-more raises it before requesting,
     * refresh resets it, and onError lowers it again.
     */
    private int page = 1;
    private boolean loadMoreEnabled = false;
    private ProgressBar loadingBar;
    private TextView hintView;
    public RecyclerView recyclerView;
    /**
     * Sent unchanged to the server as the remenType query parameter; it is taken from the fragment
     * arguments.
     */
    public int remenType = 0;
    /**
     * Owns the shared item list, the adapter, the refresh layout and the ad id; it must exist
     * before the adapter is built, because the adapter is constructed over adHolder.dataList.
     */
    public AdListHolder adHolder = null;

    public TextView recommendButton;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    /**
     * For event code 981, re-reads TrStatic.isRecommendOpen() and shows either the list or the
     * button, never both; other codes only reach the superclass.
     */
    @Override
    public void onEvent(MessageBean event) {
        if (event.getCode() == 981) {
            // Both views are assigned only in onCreateViewLazy, so an event that arrives before
            // the lazy view exists is skipped here instead of dereferencing null.
            if(null != recyclerView && null != recommendButton){
                if(TrStatic.isRecommendOpen()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    recommendButton.setVisibility(View.GONE);
                }else{
                    recommendButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

            }

        }
        super.onEvent(event);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_tuijian_item);
        super.onCreateViewLazy(savedInstanceState);

        Bundle arguments = getArguments();
        tabName = arguments.getString("intent_String_tabName");
        categoryId = arguments.getInt("CategoryId");
        category = arguments.getString("category");

        // adHolder is created and given its ad id before the adapter and the first request, since
        // both read adHolder fields.
        adHolder = new AdListHolder(activity);
        adHolder.haokanAdId = arguments.getString("haokanAdId");
        // An empty ad id is only logged; loading continues, and for channel 16 a fixed id is
        // filled in on the next check.
        if(StringUtils.isEmpty(adHolder.haokanAdId))
            TrStatic.logError("缺少videoAdItemFragmentHaokanId");
        if (StringUtils.isEmpty(adHolder.haokanAdId) && TrStatic.equalsInt(TrStatic.channel, 16)) {
            adHolder.haokanAdId = "952690633";
        }
        remenType = arguments.getInt("remenType");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The recommend button and the list share one screen slot: one is VISIBLE while the other
        // is GONE, matching the logic in onEvent.
        recommendButton = (TextView) findViewById(R.id.openRecomment);

        if(TrStatic.isRecommendOpen()) {
            recyclerView.setVisibility(View.VISIBLE);
            recommendButton.setVisibility(View.GONE);
        }else{
            recommendButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click only calls TrStatic.openRecommend(); it does not change any view
                // visibility itself.
                TrStatic.openRecommend();
            }
        });
        // The adapter is stored in adHolder.adapter at the same moment it is attached, so
        // applyData and AdListHolder update the same instance that the RecyclerView draws.
        recyclerView.setAdapter(adHolder.adapter = new BaseRecyclerAdapter<RemenBean>(adHolder.dataList) {

            @Override
            protected int getItemLayoutId(RemenBean model) {
                return itemLayout(model);
            }

            @Override
            protected void convert(RecyclerViewHolder holder, RemenBean model, int position, int viewType){
                bindItem(holder, model, position, viewType);
            }

            protected int itemLayout(RemenBean model) {
                // An item with remenType 1001 gets the native-express ad layout and is bound by
                // adHolder.bindAd; every other item uses the video card layout.
                if(model.getRemenType() == 1001){
                    return R.layout.listitem_ad_native_express;
                }
                return R.layout.item_video_heng_ad;
            }

            protected void bindItem(final RecyclerViewHolder holder, final RemenBean bean, final int position, int viewType) {
                if(bean.getRemenType() == 1001){
                    adHolder.bindAd(holder, position, R.id.iv_listitem_express);
                    // Ad rows return here, so the title, author, cover and click wiring below
                    // apply only to video items.
                    return;
                }

                // Tapping a video card starts BigVideoActivity, passing the item's youkuId under
                // the extra key "videoUrl".
                TrStatic.bindReadListeners(holder.getView(R.id.parent), bean.getTitle(), new TrStatic.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mainIntent = new Intent(getActivity(), BigVideoActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("videoUrl", bean.getYoukuId());
                        mainIntent.putExtras(bundle);
                        startActivity(mainIntent);
                    }
                });

                holder.setText(R.id.remen_title, bean.getTitle());
                // A null author falls back to TrStatic.getDefaultAuthor(), so the author field is
                // always set to some text.
                if (bean.getVideoAuthor() != null) {
                    holder.setText(R.id.author, bean.getVideoAuthor());
                } else {
                    holder.setText(R.id.author, TrStatic.getDefaultAuthor());
                }
                if (bean.getCoverImg() != null) {
                    holder.loadImage(R.id.remen_img, bean.getCoverImg(), VideoTuijianItemFragment.this.getContext());
                }


            }

        });

        adHolder.refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        adHolder.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // The load-more work is posted with a delay of 0, so it runs on a later turn of
                // the UI message loop instead of inside the listener callback.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadMoreEnabled) refreshlayout.finishLoadMoreWithNoMoreData();
                        // page is raised before the call, so requestPage receives the new number;
                        // for example, 1 becomes 2 and page 2 is requested.
                        page++;
                        requestPage(page);
                    }
                }, 0);
            }


            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                page = 1;
                requestPage(page);
                // Clears any earlier no-more-data state, so load-more works again after a refresh.
                refreshlayout.setNoMoreData(false);
            }
        });
        // Runs after the adapter and refreshLayout are assigned, so AdListHolder sees a complete
        // setup before the first request.
        adHolder.start();

        requestPage(page);
    }

    /**
     * Branches on the page field, not on the request's own page number. With page greater than 1,
     * requestType 1 results are dropped. With page 1, the list is replaced, unless requestType is
     * 2 and the new list is JSON-equal to the current one. Otherwise the new items are appended.
     */
    public void applyData(String payload, Integer requestType) {
        if (page > 1 && requestType == 1) {
        } else {

            List<RemenBean> dataList = ResultParser.parseBeanList(payload, RemenBean.class).getDataList();
            if (page == 1) {
                // With requestType 2 on page 1, identical data leaves the list and adapter
                // untouched, which avoids a needless redraw; any difference clears and refills the
                // shared list.
                if (requestType == 2 && TrStatic.jsonEquals(adHolder.dataList, dataList)) {
                    ToastUtil.log("数据相同哦");
                } else {
                    ToastUtil.log("数据不同哦");
                    adHolder.dataList.clear();
                    adHolder.dataList.addAll(dataList);
                    adHolder.adapter.setData(adHolder.dataList);
                }
            } else {
                // The items go into adHolder.dataList and are also passed to adapter.loadMore,
                // which keeps the holder's list and the adapter's view of it in step.
                adHolder.dataList.addAll(dataList);
                adHolder.adapter.loadMore(dataList);

            }
        }
    }

    /**
     * Builds a GET query from the tab's category, category id, ad id and remenType plus pageNum.
     * The callbacks then apply the data, undo a failed page step and stop the refresh indicators.
     */
    public void requestPage(final int pageNum) {


        RequestParams params = TrStatic.buildRequestParams("/getYouxibaikeVideoList");
        params.addQueryStringParameter("category", "" + category);
        params.addQueryStringParameter("page", "" + pageNum);
        params.addQueryStringParameter("CategoryId", "" + categoryId);
        params.addQueryStringParameter("haokanAdId", "" + this.adHolder.haokanAdId);

        params.addQueryStringParameter("remenType", "" + this.remenType);

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back a failed load-more only while page still equals the failed number.
                // For example, if page 3 fails with page at 3, page returns to 2 and the next
                // load-more asks for 3 again; after a refresh has set page to 1, nothing changes.
                if (pageNum > 1 && page == pageNum) page--;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs on success and on failure alike, and stops both the refresh and the
                // load-more indicators whichever one started the request.
                RefreshLayout smartRefreshlayout = adHolder.refreshLayout;
                if (smartRefreshlayout != null) {
                    smartRefreshlayout.finishRefresh();
                    adHolder.refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onSuccess(String result, int requestType) {
                // A requestType 1 result is applied only for the first page; for later pages only
                // other request types reach applyData.
                if (requestType == 1) {
                    if (pageNum == 1) {
                        applyData(result, requestType);
                    }
                } else {
                    applyData(result, requestType);
                }
            }
        });
    }

    @Override
    protected void onDestroyViewLazy() {
        // Removes pending messages with what 1 from uiHandler when the view is torn down.
        super.onDestroyViewLazy();
        //需要移除消息队列
        uiHandler.removeMessages(1);
    }


    /**
     * Handles every message the same way: it shows the hint text and hides the loading bar.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hintView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };
}
