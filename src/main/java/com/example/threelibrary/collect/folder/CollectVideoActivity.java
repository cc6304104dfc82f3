/*
 * Shows the user's saved items as a two-column staggered grid, with pull-to-refresh and load-more,
 * above a four-column category grid. loadCollectPage requests one page from the collectList
 * endpoint and passes the response to handleCollectData. handleCollectData replaces collectBeans
 * on page 1, appends to it on later pages, and sets noMoreData when a page comes back short. The
 * page field is shared by the refresh listener, the load-more listener, the error callback and
 * playCollect. Tapping a grid cell either starts playback through playCollect or builds a
 * RemenBean and opens it. Tapping a category launches an activity whose class name comes from that
 * category's bundle data.
 */
package com.example.threelibrary.collect.folder;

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

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.example.threelibrary.R;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.jgl.baselibrary.model.RemenBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import toast.ToastUtil;

public class CollectVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list of the grid adapter. handleCollectData replaces or extends it, and playCollect
     * changes the selection flags of its items.
     */
    List<CollectBean> collectBeans = new ArrayList<>();
    /**
     * Backing list of the category grid bound in initCategoryList.
     */
    List<LunBoItemBean> categoryBeans = new ArrayList<>();
    RefreshLayout refreshLayout;
    private BaseRecyclerAdapter<CollectBean> adapter;
    private RecyclerView categoryRecyclerView;
    /**
     * Page number of the latest request, starting at 1. A refresh resets it to 1, load-more
     * increments it, and onError steps it back when that later page fails.
     */
    private int page = 1;
    /**
     * Set when a response has fewer than 20 items; only a refresh clears it.
     */
    private boolean noMoreData = false;
    private ProgressBar progressBar;
    private TextView emptyView;
    private List<Object> articleBeans = new ArrayList<>();
    /**
     * On any message it shows the empty view and hides the progress bar.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public void onClick(View v) {
        v.getId();
        new Intent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_video);
        titleBar = "视频收藏";
        Minit(this, true);
        initCategoryList();
        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns, filled top to bottom.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setEmptyText("没有任何视频收藏哦");
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<CollectBean>(collectBeans) {
            @Override
            protected int getItemLayoutId(CollectBean item) {
                return R.layout.remen;
            }

            @Override
            protected void convert(final RecyclerViewHolder holder, final CollectBean bean, final int position,
                             int viewType) {
                // local test servers show the list position in the title
                if (TrStatic.serverUrl.indexOf("192") > -1) {
                    // For example, position 3 with title T shows as "3__T".
                    holder.setText(R.id.remen_title, position + "__" + bean.getTitle());
                } else {
                    holder.setText(R.id.remen_title, bean.getTitle());
                }
                if (bean.getCoverImg() != null) {
                    holder.loadImage(R.id.remen_img, bean.getCoverImg(), thisActivity);
                } else {
                    holder.loadImage(R.id.remen_img, null, thisActivity);
                }
                // The tap action depends on the collect type. Type 4 plays in place, types 1 and
                // 1001 open a detail page, and any other type shows a toast asking for a newer
                // app.
                TrStatic.bindReadListeners(holder.getView(R.id.parent), bean.getTitle(), new TrStatic.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (bean.getCollectType()) {
                            case 4:
                                // playCollect saves a one-entry playlist and starts the service
                                // before the player screen is opened.
                                playCollect(position);
                                AppNavigator.openPlayer();
                                break;
                            case 1:
                            case 1001:
                                RemenBean item = new RemenBean();
                                item.setmId(bean.getCollectId());
                                // An item saved without a parent id uses its own collect id as the
                                // parent, so parentMId is never left empty.
                                if (StringUtils.isEmpty(bean.getParentMId())) {
                                    item.setParentMId(bean.getCollectId());
                                } else {
                                    item.setParentMId(bean.getParentMId());
                                }
                                item.setvIndex(bean.getvIndex());
                                item.setTitle(bean.getTitle());
                                item.setCoverImg(bean.getCoverImg());
                                item.setDetailType(bean.getDetailType());
                                // The source label is chosen by collect type, with one fixed label
                                // each for 1001 and 1.
                                if(bean.getCollectType()==1001){
                                    item.setFrom("优酷");
                                }
                                if(bean.getCollectType()==1){
                                    item.setFrom("戏缘");
                                }
                                item.setDetailType(bean.getDetailType());
                                if ("haokan".equals(item.getDetailType())) {
                                    AppNavigator.open(item);
                                } else {
                                    AppNavigator.open(item);
                                }
                                break;
                            default:
                                TrStatic.showToast("请下载最新版本的APP");
                        }
                    }
                });
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refresh) {
                // A refresh restarts at page 1 and clears the end flag, so handleCollectData
                // replaces the grid contents instead of appending.
                page = 1;
                noMoreData = false;
                loadCollectPage(page);
                refresh.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refresh) {
                // A zero delay still runs the load later, on the layout's message queue, after
                // this callback returns.
                refresh.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When the end was already reached, the footer switches to its
                        // no-more-data state, but the next page is still requested.
                        if (noMoreData) {
                            refresh.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        loadCollectPage(page);
                        // The footer is released at once; onFinished in loadCollectPage releases
                        // it again when the request ends.
                        refresh.finishLoadMore();
                    }
                }, 0);
            }
        });
        // First load, for page 1.
        loadCollectPage(page);
    }

    /**
     * Parses the body into CollectBeans and merges them into the grid. It decides between
     * replacing and appending by reading the page field, not the page the response belongs to. An
     * empty first page shows a toast only when fromCache is 2.
     */
    public void handleCollectData(String result, int fromCache) {
        List<CollectBean> lists = ResultParser.parseBeanList(result, CollectBean.class).getDataList();
        // A full page holds 20 items. A short page, for example 7 items, marks the end and puts
        // the footer into its no-more-data state. A page of 20 keeps load-more enabled.
        if (lists.size() < 20) {
            noMoreData = true;
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
        if (page == 1) {
            if (lists.size() == 0 && fromCache == 2) {
                TrStatic.showToast("没有收藏的视频");
            }
            collectBeans.clear();
            collectBeans.addAll(lists);
            adapter.setData(collectBeans);
        } else {
            collectBeans.addAll(lists);
            // collectBeans and the adapter are both extended with the same page of items.
            adapter.loadMore(lists);
        }
    }

    /**
     * Makes the item at index the only selected one. If it was not already selected, it also
     * starts playing that item as a one-entry list. Tapping the selected item again changes
     * nothing.
     */
    public void playCollect(int index){
        if (collectBeans.size() < index) {
            return;
        }
        // Ends as the index of the last selected item found, or -1 if none is selected.
        int selectedIndex = -1;
        for(int i=0;i<collectBeans.size();i++){
            if(collectBeans.get(i).isSelected()){
                if(index!=i){
                    collectBeans.get(i).setSelected(false);
                    adapter.updateItem(collectBeans, i);
                }
                selectedIndex = i;
            }
        }
        if(selectedIndex!=index){
            collectBeans.get(index).setSelected(true);
            List<XimaMp3> ximaMp3sTemp = new ArrayList<>();
            CollectBean bean = collectBeans.get(index);
            // An item without a play URL stays marked selected but is not played; a toast is shown
            // instead.
            if (StringUtils.isEmpty(bean.getPlayUrl())) {
                TrStatic.showToast("收藏失效，请稍后再试");
                return;
            }
            {
                XimaMp3 ximaMp3 = new XimaMp3();
                ximaMp3.setPlayUrl64(bean.getPlayUrl());
                ximaMp3.setTitle(bean.getTitle());
                ximaMp3.setDuration(0);
                ximaMp3.setCoverLarge(bean.getCoverImg());
                ximaMp3.setCoverMiddle(bean.getCoverImg());
                ximaMp3.setPlaytimes(9876);
                ximaMp3.setmId(bean.getCollectId());
                ximaMp3.setFromWhere(bean.getDetailType());
                ximaMp3.setMp3Type(bean.getCollectType());
                ximaMp3sTemp.add(ximaMp3);
            }
            // The saved one-entry list and start position 0 make this item the first track for the
            // service started below.
            TrStatic.saveXimaList(ximaMp3sTemp);
            TrStatic.saveLastPosition(0);
            startService("down", page, "ximaMp3", "", TrStatic.umengAppKey, 0);
            adapter.updateItem(collectBeans, index);
        }
    }

    /**
     * Requests one page of saved items, sending page and fun as query parameters, and hands
     * successful responses to handleCollectData.
     */
    public void loadCollectPage(int page) {
        RequestParams rp = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/collectList");
        rp.addQueryStringParameter("page", page + "");
        rp.addQueryStringParameter("fun", "1");
        // Keeps the page this request was made for, because the page field may change before the
        // callbacks run.
        final int finalPage = page;
        TrStatic.requestGet(rp, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int fromCache) {
                // cached data is only shown for the first page
                if (fromCache == 1) {
                    // Cached results for later pages are dropped. For page 1, both the cached and
                    // the network result go through handleCollectData, and each one replaces the
                    // list.
                    if (finalPage == 1) {
                        handleCollectData(result, fromCache);
                    }
                } else {
                    handleCollectData(result, fromCache);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed later page is requested again on the next load-more.
                if (finalPage > 1 && CollectVideoActivity.this.page == finalPage) {
                    CollectVideoActivity.this.page--;
                }
                TrStatic.showToast("加载失败，请稍后再试");
            }

            @Override
            public void onFinished() {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Binds the four-column category grid to categoryBeans; each cell shows a blue title and an
     * optional cover.
     */
    public void initCategoryList() {
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        categoryRecyclerView.setAdapter(new BaseRecyclerAdapter<LunBoItemBean>(categoryBeans) {
            @Override
            protected int getItemLayoutId(LunBoItemBean item) {
                return R.layout.item_collect_category;
            }

            @Override
            protected void convert(final RecyclerViewHolder holder, final LunBoItemBean bean, int position,
                             int viewType) {
                holder.setText(R.id.remen_title, bean.getTitle()).setTextColor(getResources().getColor(R.color.blue));
                // The second setText writes the same title again and then sets the size to 25.
                holder.setText(R.id.remen_title, bean.getTitle()).setTextSize(25);
                if (bean.getCoverImg() != null) {
                    holder.loadImage(R.id.category_img, bean.getCoverImg(), thisActivity);
                } else {
                    // A category without a cover hides its image view instead of loading one.
                    holder.getView(R.id.category_img).setVisibility(View.GONE);
                }

                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only categories whose content type is "other" respond to taps. Their
                        // bundleExtra is parsed as a UmengMsg, which gives the target activity
                        // class name and the extras.
                        if ("other".equals(bean.getContentType())) {
                            String bundle = bean.getBundleExtra();
                            try {
                                ResultBean resultBean = ResultParser.parseBean(bundle, UmengMsg.class);
                                // Class.forName throws if the named class does not exist. That
                                // error, and any parse or cast failure, is caught below and shown
                                // with ToastUtil.
                                Intent intent = new Intent(thisActivity, Class.forName(((UmengMsg) resultBean.getData()).getActivity()));
                                Bundle b = new Bundle();
                                Set<Map.Entry> entrySet = (Set) ((UmengMsg) resultBean.getData()).getBundle().entrySet();
                                for (Map.Entry entry : entrySet) {
                                    // keys ending in "_int" carry integer extras
                                    if (String.valueOf(entry.getKey()).indexOf("_int") > -1) {
                                        // For example, key "count_int" with value "5" becomes the
                                        // int extra "count" = 5. A non-numeric value throws
                                        // NumberFormatException, and the activity is not started.
                                        b.putInt(String.valueOf(entry.getKey()).replace("_int", ""), Integer.parseInt((String) entry.getValue()));
                                    } else {
                                        b.putString(String.valueOf(entry.getKey()), (String) entry.getValue());
                                    }
                                }
                                intent.putExtras(b);
                                startActivity(intent);
                            } catch (Exception e) {
                                ToastUtil.showException(e);
                            }
                        }
                    }
                });
            }
        });
    }
}
