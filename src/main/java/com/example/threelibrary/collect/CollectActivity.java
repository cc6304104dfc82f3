/*
 * Shows the user's collected items as a paged list, with a grid of category shortcuts above it.
 * onCreate builds both adapters and the refresh listener, then requests page 1 and the categories.
 * Each collect page comes back through loadCollectPage's callback into onCollectsLoaded, which
 * replaces or extends collectList. That choice depends on pageIndex and noMoreData, which the
 * refresh, load-more and error paths all share. Tapping a music item builds a one-entry playlist
 * in playCollectItem. Tapping a category of type "other" opens an activity described by JSON from
 * the server.
 */
package com.example.threelibrary.collect;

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

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.RemenBean;

import toast.ToastUtil;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class CollectActivity extends BaseActivity implements View.OnClickListener {

    private BaseRecyclerAdapter<CollectBean> collectAdapter;
    private BaseRecyclerAdapter<LunBoItemBean> categoryAdapter;
    private RecyclerView categoryRecyclerView;
    List<CollectBean> collectList = new ArrayList<CollectBean>();
    List<LunBoItemBean> categoryList = new ArrayList<LunBoItemBean>();
    private ProgressBar loadingBar;
    private TextView emptyText;
    /**
     * Page number of the latest collect request, counted from 1. Load-more raises it, refresh
     * resets it to 1, and a failed request rolls it back.
     */
    private int pageIndex = 1;
    /**
     * Set once a page returns fewer than 20 items. Refresh clears it.
     */
    private boolean noMoreData = false;
    List<CollectBean> tableList = new ArrayList<CollectBean>();
    RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        titleBar = "我的收藏";
        Minit(this, true);
        // Runs before loadCategories, so categoryAdapter exists by the time the category response
        // arrives.
        initCategoryList();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one column works as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        collectAdapter = new BaseRecyclerAdapter<CollectBean>(collectList) {
            @Override
            protected int getItemLayoutId(CollectBean item) {
                return R.layout.item_collect;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final CollectBean item, final int position, int type) {
                // When the server URL contains "192", each title gets its position as a prefix,
                // for example "3__Title".
                if (TrStatic.serverUrl.indexOf("192")>-1){
                    holder.setText(R.id.my_topic_title_text, position + "__" + item.getTitle());
                } else {
                    holder.setText(R.id.my_topic_title_text, item.getTitle());
                }
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.my_topic_image, item.getCoverImg(), thisActivity);
                } else {
                    holder.loadImage(R.id.my_topic_image, null, thisActivity);
                }

                // Type codes map to labels: 1 and 1001 are video, 4 is music, 3 is article and 2
                // is circle. Any other code shows "--".
                if(item.getCollectType() == 1) {
                    holder.setText(R.id.my_topic_type, "视频");
                } else if (item.getCollectType() == 1001) {
                    holder.setText(R.id.my_topic_type, "视频");
                } else if (item.getCollectType() == 4) {
                    holder.setText(R.id.my_topic_type, "音乐");
                } else if (item.getCollectType() == 3){
                    holder.setText(R.id.my_topic_type, "文章");
                } else if (item.getCollectType() == 2) {
                    holder.setText(R.id.my_topic_type, "圈子");
                } else {
                    holder.setText(R.id.my_topic_type, "--");
                }
                holder.setText(R.id.my_topic_discus_num, "");
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 视频类跳转到详情页面，音乐类直接播放，其他类型提示更新APP
                        int type = item.getCollectType();
                        // Video items are copied into a RemenBean for navigation. The parent id
                        // falls back to the item's own collect id when it is blank.
                        if (type == 1 || type == 1001) {
                            RemenBean bean = new RemenBean();
                            bean.setmId(item.getCollectId());
                            if (StringUtils.isBlank(item.getParentMId())) {
                                bean.setParentMId(item.getCollectId());
                            } else {
                                bean.setParentMId(item.getParentMId());
                            }
                            bean.setvIndex(item.getvIndex());
                            bean.setTitle(item.getTitle());
                            bean.setCoverImg(item.getCoverImg());
                            bean.setDetailType(item.getDetailType());
                            // The source label comes from the type code: 1001 and 1 each set their
                            // own label.
                            if (item.getCollectType() == 1001) {
                                bean.setFrom("优酷");
                            }
                            if (item.getCollectType() == 1) {
                                bean.setFrom("戏缘");
                            }
                            bean.setDetailType(item.getDetailType());
                            if ("haokan".equals(bean.getDetailType())) {
                                AppNavigator.open(bean);
                            } else {
                                AppNavigator.open(bean);
                            }
                            return;
                        } else if(type == 4) {
                            // Music plays at once through the collected list, then the player
                            // screen opens.
                            playCollectItem(position);
                            AppNavigator.openPlayer();
                            return;
                        }else{
                            TrStatic.showToast("请下载最新版本的APP");
                        }

                    }
                });
            }
        };
        recyclerView.setAdapter(collectAdapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener(){
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh goes back to page 1. onCollectsLoaded then sees pageIndex 1 and replaces
                // the whole list.
                pageIndex = 1;
                noMoreData = false;
                loadCollectPage(pageIndex);
                refreshLayout.setNoMoreData(false);
            }
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        if(noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // pageIndex is advanced before the request. If that page fails, onError in
                        // loadCollectPage steps it back, so the next load-more asks for the same
                        // page again.
                        pageIndex++;
                        loadCollectPage(pageIndex);
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }

        });
        // The first page and the category grid load in parallel. Their callbacks touch separate
        // lists.
        loadCollectPage(pageIndex);
        loadCategories();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
    }

    /**
     * Parses the page, marks the end of the data, then merges it into the list. With page size 20,
     * page 1 returning 20 items keeps load-more enabled. Page 2 returning 7 items is appended and
     * sets noMoreData.
     */
    public void onCollectsLoaded(String body, int requestCode) {
        List<CollectBean> dataList = ResultParser.parseBeanList(body, CollectBean.class).getDataList();
        // An empty result with request code 2 shows the "no collections yet" toast.
        if (requestCode == 2 && dataList.size() == 0) {
            TrStatic.showToast("还没有收藏哦");
        }
        if(dataList.size() < 20) {
            noMoreData = true;
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
        // The shared pageIndex decides between replace and append, not the page the response was
        // for.
        if (pageIndex == 1) {
            int oldSize = collectList.size();
            collectList.clear();
            collectList.addAll(dataList);
            collectAdapter.setData(collectList);
        } else {
            collectList.addAll(dataList);
            collectAdapter.loadMore(dataList);
        }
    }
    /**
     * Selects the tapped item, clears any other selection, and hands its play URL to the player as
     * a single-entry list.
     */
    public void playCollectItem(int position){
        final List<XimaMp3> ximalist = new ArrayList<XimaMp3>();
        if(collectList.size() < position) {
            return;
        }
        /*每次开始播放，首先关闭之前的其他状态的播放*/
        int oldPalyPosition = -1;
		/* 处理之前被选中的 */
        for(int i = 0; i < collectList.size(); i++) {
            if(collectList.get(i).isSelected()) {
                oldPalyPosition = i;
                if(position != oldPalyPosition) {
                    collectList.get(i).setSelected(false);
                    collectAdapter.updateItem(collectList, oldPalyPosition);
                }
            }
        }
        // Tapping the item that is already selected does nothing more, so playback is not
        // restarted.
        if(oldPalyPosition != position) {
            collectList.get(position).setSelected(true);
            CollectBean curItem = collectList.get(position);
            // A blank play URL shows a toast that the collection has expired, and stops before
            // anything is saved.
            if(StringUtils.isBlank(curItem.getPlayUrl())) {
                TrStatic.showToast("收藏失效，请稍后再试");
                return;
            }
            // Fields the collect item lacks are filled with fixed values: duration 0 and a
            // constant play count. Both covers use the same image.
            XimaMp3 ximaMp3 = new XimaMp3();
            ximaMp3.setPlayUrl64(curItem.getPlayUrl());
            ximaMp3.setTitle(curItem.getTitle());
            ximaMp3.setDuration(0);
            ximaMp3.setCoverLarge(curItem.getCoverImg());
            ximaMp3.setCoverMiddle(curItem.getCoverImg());
            ximaMp3.setPlaytimes(9876);
            ximaMp3.setmId(curItem.getCollectId());
            ximaMp3.setFromWhere(curItem.getDetailType());
            ximaMp3.setMp3Type(curItem.getCollectType());
            ximalist.add(ximaMp3);
            // The playlist and start index 0 are saved before the service start call, so the
            // player begins at this one entry.
            TrStatic.saveXimaList(ximalist);
            TrStatic.saveLastPosition(0);
            startService("down", pageIndex, "ximaMp3", "", TrStatic.umengAppKey, 0);
            collectAdapter.updateItem(collectList, position);
        }
    }
    public void loadCategories() {
        // Asks the server for the category grid of this screen, with fun=shoucang.
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/getFunCategory");
        params.addQueryStringParameter("fun", "shoucang");
        TrStatic.RequestCallback callback = new TrStatic.RequestCallback() {

            @Override
            public void onSuccess(String body, int requestCode) {
                List<LunBoItemBean> dataList = ResultParser.parseBeanList(body, LunBoItemBean.class)
                        .getDataList();
                // setData receives the new page; categoryList, the list the adapter was built
                // over, is cleared and refilled only after this call.
                categoryAdapter.setData(dataList);
                categoryList.clear();
                categoryList.addAll(dataList);
            }

            @Override
            public void onCancelled(CancelledException cancelledException) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

        };
        TrStatic.requestGet(params, callback);
    }
    /**
     * Requests one page of collected items. Results go to onCollectsLoaded, and the refresh
     * indicators are stopped whatever the outcome.
     */
    public void loadCollectPage(final int page) {
        String url = TrStatic.apiBaseUrl + "/collectList";
        RequestParams params = TrStatic.buildRequestParams(url);
        params.addQueryStringParameter("page", page + "");
        TrStatic.RequestCallback callback = new TrStatic.RequestCallback() {

            @Override
            public void onSuccess(String body, int requestCode) {
                // A response with request code 1 is used only for page 1. For example, page 3
                // arriving with code 1 is dropped. Every other code is always forwarded.
                if (requestCode == 1) {
                    if (page == 1) {
                        onCollectsLoaded(body, requestCode);
                    }
                } else {
                    onCollectsLoaded(body, requestCode);
                }
            }

            @Override
            public void onCancelled(CancelledException cancelledException) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the latest page above 1 is rolled back. For example, pageIndex 3 with page
                // 3 failing becomes 2. A stale failure leaves pageIndex alone.
                if (page > 1 && pageIndex == page) {
                    pageIndex--;
                }
            }

            @Override
            public void onFinished() {
                // Both indicators are stopped here, so a refresh and a load-more each end whether
                // the request succeeded or not.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

        };
        TrStatic.requestGet(params, callback);
    }
    /**
     * Builds a four-column grid over categoryList. Its adapter is refilled by loadCategories.
     */
    public void initCategoryList() {
        /*分类面板列表*/
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryList) {
            @Override
            protected int getItemLayoutId(LunBoItemBean item) {
                return R.layout.item_collect_category;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final LunBoItemBean item, int position, int type) {
                holder.setText(R.id.remen_title, item.getTitle()).setTextColor(getResources().getColor(R.color.blue));
                holder.setText(R.id.remen_title, item.getTitle()).setTextSize(25);
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.category_img, item.getCoverImg(), thisActivity);
                } else {
                    // Without a cover, the image view is hidden and only the title shows.
                    holder.getView(R.id.category_img).setVisibility(View.GONE);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String type = item.getContentType();
                        // Only the "other" content type reacts to a tap. Its bundleExtra JSON
                        // parses into a UmengMsg whose activity field names the class to start.
                        if("other".equals(type)){
                            String bundler = item.getBundleExtra();
                            try {
                                ResultBean umengMsgTmp = ResultParser.parseBean(bundler, UmengMsg.class);
                                Intent i = new Intent(thisActivity, Class.forName(((UmengMsg) umengMsgTmp.getData()).getActivity()));
                                Bundle b = new Bundle();
                                // 添加每个extra参数
                                for(Map.Entry<String,String> entry: ((UmengMsg) umengMsgTmp.getData()).getBundle().entrySet()){
                                    // Keys containing "_int" are put as int extras without that
                                    // marker. For example, "id_int" with "7" becomes int extra
                                    // "id" = 7. All other keys are put as strings.
                                    if(String.valueOf(entry.getKey()).indexOf("_int")>-1){
                                        b.putInt(String.valueOf(entry.getKey()).replace("_int",""),Integer.parseInt(entry.getValue()));
                                    } else {
                                        b.putString(String.valueOf(entry.getKey()), entry.getValue());
                                    }
                                }
                                i.putExtras(b);
                                startActivity(i);
                            } catch (Exception e) {
                                // Any failure lands here as a toast: bad JSON, an unknown class
                                // name or a non-numeric "_int" value.
                                ToastUtil.showException(e);
                            }
                        }
                    }
                });

            }
        };
        categoryRecyclerView.setAdapter(categoryAdapter);
    }
    /**
     * Every message, whatever its content, shows the empty text and hides the loading bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            emptyText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };
}
