/*
 * Drives the square feed screen. start() creates the loading popup, sets up the list and its
 * adapter, then loads page 1. Paging state in page, lastCreateTime, noMoreData and retryCount is
 * shared by loadSquareList, the refresh and load-more handlers, and a delayed auto-fetch for short
 * pages. squares is the list the adapter is built on, and it is edited in place. The presenter
 * also sends delete, like and admin avatar-change requests, which the item listeners reach through
 * their presenter field.
 */
package app.comment;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.ZhihuCommentPopup;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import toast.ToastUtil;

public class SquarePresenter extends BaseScreen {

    /**
     * Passed to SquareAdapter at construction and edited in place. Each change here is followed by
     * setData or loadMore on the adapter.
     */
    public List<SquareBean> squares = new ArrayList<>();
    /**
     * Built on the first load unless setListParams supplied it. page and lastCreateTime are
     * replaced on it before every request.
     */
    public RequestParams listParams;

    public BaseRecyclerAdapter<SquareBean> adapter;
    public RecyclerView recyclerView;
    /**
     * The cursor sent to the server. It is now for a refresh, the createTime of the last loaded
     * square for load-more, and the response's createTime for an auto-fetch.
     */
    public long lastCreateTime = System.currentTimeMillis();
    public int page = 1;
    /**
     * Set when a response has typeCode -1, and cleared only by a refresh.
     */
    public boolean noMoreData = false;
    public RefreshLayout refreshLayout;

    public LoadingPopupView loadingPopup;
    public String emptyHint = null;
    /**
     * Sent with delete requests and to the detail screen. It stays 2 unless setFun changes it.
     * Inside request callbacks, the name fun is the callback's own parameter, which hides this
     * field.
     */
    public int fun = 2;
    public LazyFragment requestHelper;
    /**
     * Counts the delayed auto-fetches since the last refresh or load-more. Once it passes 5, no
     * further auto-fetch runs.
     */
    public int retryCount = 0;

    public SquarePresenter(Activity activity, LazyFragment requestHelper, RecyclerView recyclerView, RefreshLayout refreshLayout) {
        super(activity);
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.requestHelper = requestHelper;
    }

    /**
     * Admins call the super-admin delete endpoint and others the normal one, and both send the mId
     * and the current fun. On success the bean is removed from squares by equals and the adapter
     * is given the list again. Failures and cancels are silent.
     */
    public void deleteSquare(SquareBean squareBean) {
        final String mId = squareBean.getmId();
        RequestParams requestParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/delSquare");
        if (TrStatic.isAdminUser()) {
            requestParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/delSquareBySuperAdmin");
        }
        requestParams.addQueryStringParameter("mId", mId + "");
        requestParams.addQueryStringParameter("fun", fun + "");
        TrStatic.requestGet(requestParams, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int fun) {
                TrStatic.showToast("删除成功");
                squares.remove(squareBean);
                adapter.setData(squares);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void loadSquareList() {
        if (listParams == null) {
            listParams = requestHelper.buildRequestParams(TrStatic.apiBaseUrl + "/squareList");
        }
        // The old page and cursor values are removed before the new ones are added, so the request
        // never carries two of each.
        listParams.removeParameter("lastCreateTime");
        listParams.removeParameter("page");
        listParams.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        listParams.addQueryStringParameter("page", page + "");
        // Only page 1 shows the loading popup.
        if(this.page == 1){
            loadingPopup.show();
        }
        // The page this request was made for is kept here, because page can change before the
        // callback runs, for example when load-more or an auto-fetch fires.
        final int requestPage = page;
        TrStatic.requestGet(listParams, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int fun) {
                final ResultBean<SquareBean> bean = ResultParser.parseBeanList(result, SquareBean.class);
                List<SquareBean> dataList = bean.getDataList();
                // For a later page, a callback fun of 1 drops the response without closing the
                // popup or the refresh indicators.
                if (requestPage > 1 && fun == 1  ) {
                    return;
                }
                if (requestPage == 1) {
                    loadingPopup.dismiss();
                }

                // typeCode -1 is handled as the end of the data. On page 1 the list is emptied,
                // and the empty-hint toast shows if fun is 2 and nothing came back. On any page,
                // load-more is ended with no more data.
                if (bean.getTypeCode() == -1) {
                    if (requestPage == 1) {
                        squares.clear();
                        adapter.setData(squares);
                        loadingPopup.dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (fun == 2 && dataList.size() == 0) {
                            if (StringUtils.isNotBlank(emptyHint)) {
                                TrStatic.showToast(emptyHint);
                            }else {
                                TrStatic.showToast("还没有任何动态");
                            }
                        }
                    }
                    noMoreData = true;
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    // short page: fetch the next one automatically, at most 5 times
                    if (fun == 2 && dataList.size() < 10 && bean.getTypeCode() != -1) {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retryCount++;
                                if (retryCount <= 5) {
                                    page++;
                                    lastCreateTime = bean.getCreateTime();
                                    loadSquareList();
                                }
                            }
                        }, 200L);
                    }

                    // More than 10 items closes the popup and both indicators here. With 10 or
                    // fewer, the branches below close them.
                    if(dataList.size()>10){
                        loadingPopup.dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    if (requestPage == 1) {
                        if (fun == 2 && dataList.size() == 0) {
                            if (StringUtils.isNotBlank(emptyHint)) {
                                TrStatic.showToast(emptyHint);
                            }else {
                                TrStatic.showToast("还没有任何动态");
                            }
                        }

                        // On page 1 with fun 2, the new list is compared by JSON with the one
                        // already shown. If they match, squares is kept; otherwise it is replaced
                        // by the response. The toasts report which case ran.
                        if (fun == 2 && TrStatic.jsonEquals(squares, dataList)) {
                            ToastUtil.show("数据相同哦");
                            adapter.setData(squares);
                            loadingPopup.dismiss();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }else {
                            ToastUtil.show("数据不同哦");
                            squares.clear();
                            squares.addAll(dataList);
                            adapter.setData(squares);
                            loadingPopup.dismiss();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }


                    } else {
                        // Later pages append: squares grows in place, and the adapter receives
                        // only the new items through loadMore.
                        squares.addAll(dataList);
                        adapter.loadMore(dataList);
                        loadingPopup.dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            // Cancel and error only close the popup and both indicators. squares and the paging
            // fields are left as they are.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingPopup.dismiss();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingPopup.dismiss();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void start() {
        // The order matters: the loading popup and the adapter must exist before loadSquareList,
        // which shows the popup on page 1 and writes to the adapter in its callback.
        loadingPopup = TrStatic.showLoading(activity);
        setupRecyclerView();
        loadSquareList();
    }

    /**
     * The outer list is a single-column vertical staggered grid whose own pool holds up to 100
     * item_square views. A second pool, sized for fragment_square_imageview cells, goes to the
     * adapter, which shares it across all photo grids.
     */
    public void setupRecyclerView() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemViewCacheSize(100);
        RecyclerView.RecycledViewPool recycledViewPool2 = new RecyclerView.RecycledViewPool();
        recycledViewPool2.setMaxRecycledViews(R.layout.item_square, 100);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setRecycledViewPool(recycledViewPool2);
        recyclerView.setItemViewCacheSize(100);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);



        adapter = new SquareAdapter(this, squares, recycledViewPool);
        recyclerView.setAdapter(adapter);
        adapter.setAnimationEnabled(false);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A refresh resets the cursor to now, page to 1 and both end flags, then loads.
                // finishRefresh(false) runs right away, before any response arrives, and the
                // callback ends the refresh again later.
                lastCreateTime = System.currentTimeMillis();
                page = 1;
                retryCount = 0;
                noMoreData = false;
                layout.setNoMoreData(false);
                loadSquareList();
                layout.finishRefresh(false);
            }

            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Load-more runs as a posted task on the layout. It resets retryCount, moves to
                // the next page and takes the createTime of the last square as the cursor, or now
                // if the list is empty. When noMoreData is set, the footer is also marked as
                // having no more data.
                layout.getLayout().postDelayed(() -> {
                    retryCount = 0;
                    if (noMoreData) {
                        layout.finishLoadMoreWithNoMoreData();
                    }
                    page++;
                    if (squares != null && squares.size() > 0) {
                        lastCreateTime = squares.get(squares.size() - 1).getCreateTime();
                    } else {
                        lastCreateTime = System.currentTimeMillis();
                    }
                    loadSquareList();

                }, 0);
            }
        });

    }

    public void setFun(int fun) {
        this.fun = fun;
    }

    public void setListParams(RequestParams listParams) {
        this.listParams = listParams;
    }

    /**
     * Sends a like (setlike 1) or an unlike (setlike 0) for a square's mId, with fixed fun 2 and
     * discussType 1001. The callbacks are empty, so the UI change the caller made stays even if
     * the request fails.
     */
    public void postLike(String mId, int setlike) {
        RequestParams requestParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/squarePostLike");
        requestParams.addQueryStringParameter("mId", mId + "");
        requestParams.addQueryStringParameter("fun", "2");
        requestParams.addQueryStringParameter("setlike", setlike + "");
        requestParams.addQueryStringParameter("discussType", "1001");
        TrStatic.requestGet(requestParams, new TrStatic.RequestCallback() {


            @Override
            public void onSuccess(String result, int fun) {


            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Binds the admin tools for one row on every admin bind. changeUser fetches a list of avatars
     * and shows them in a picker popup. Picking one asks the server to change the post author's
     * avatar to the picked entry's id.
     */
    public void bindSuperAdminActions(RecyclerViewHolder holder, final SquareBean squareBean) {
        holder.getView(R.id.changeUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrStatic.showToast("点击了");
                RequestParams requestParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/randomAvatar");
                TrStatic.requestGet(requestParams, new TrStatic.RequestCallback() {
                    @Override
                    public void onSuccess(String result, int fun) {
                        // Only a callback fun of 2 opens the picker; any other value ignores the
                        // response.
                        if (fun == 2) {
                            final ResultBean<SuperBean> bean = ResultParser.parseBeanList(result, SuperBean.class);
                            List<SuperBean> dataList = bean.getDataList();
                            ZhihuCommentPopup zhihuCommentPopup = new ZhihuCommentPopup(context);
                            zhihuCommentPopup.setCommonListener(new ZhihuCommentPopup.ItemClickListener() {
                                @Override
                                public void onItemClick(SuperBean superBean, int position) {
                                    superBean.getName();
                                    RequestParams requestParams = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/changeAvatar");
                                    requestParams.addQueryStringParameter("queryUuid", squareBean.getUid());
                                    requestParams.addQueryStringParameter("queryApp", TrStatic.appId);
                                    requestParams.addQueryStringParameter("tdId", superBean.getId() + "");
                                    TrStatic.requestGet(requestParams, new TrStatic.RequestCallback() {
                                        @Override
                                        public void onSuccess(String result, int fun) {
                                            TrStatic.showToast("更换成功");
                                            final ResultBean<UserInfo> bean2 = ResultParser.parseBean(result, UserInfo.class);
                                            UserInfo userInfo = bean2.getData();
                                            // Every loaded square by the returned user's uuid is
                                            // updated with the new avatar and nickname, so all of
                                            // that user's posts change at once. setData runs once
                                            // per match.
                                            for (int i = 0; i < squares.size(); i++) {
                                                if (squares.get(i).getUid().equals(userInfo.getUuid())) {
                                                    squares.get(i).setAvatar(userInfo.getAvatar());
                                                    squares.get(i).setNickname(userInfo.getNickname());
                                                    adapter.setData(squares);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(Callback.CancelledException cex) {

                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean isOnCallback) {

                                        }

                                        @Override
                                        public void onFinished() {

                                        }
                                    });

                                }
                            });
                            zhihuCommentPopup.setSuperBeanList(dataList);
                            zhihuCommentPopup.setTitle("请选择要更换的头像");
                            new XPopup.Builder(context).asCustom(zhihuCommentPopup).show();
                        }

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });


            }
        });

        // Delete goes through DeleteClickListener, which asks admins to confirm before it calls
        // deleteSquare.
        holder.getView(R.id.delSquare).setOnClickListener(new DeleteClickListener(this, squareBean));
    }


}
