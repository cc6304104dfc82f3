/*
 * Shows the users who visited the current user, with a header of visitor counts. registerEventBus
 * reads the fragment arguments and starts the first list request and the totals request. It then
 * builds the recycler view, its header and the pull-to-refresh listener. Paging state lives in
 * page, lastCreateTime and hasReachedEnd: a refresh resets them and a load-more advances them
 * before loadList sends them to /toMeList. The users list is shared by the adapter, the network
 * callbacks and the follow buttons.
 */
package app.visitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import toast.ToastUtil;

public class ToMeVisitorFragment extends LazyFragment {

    private LoadingPopupView loadingPopup3;
    private BaseRecyclerAdapter<UserInfo> adapter;
    /**
     * Rows currently shown; a first page replaces its contents, later pages append, and the follow
     * buttons flip flags on its items.
     */
    List<UserInfo> users = new ArrayList<>();
    /**
     * 1-based page number sent to the server; page 1 also drives the loading popup and replaces
     * the list rather than appending.
     */
    private int page = 1;
    /**
     * Set once a page returns fewer than 20 rows; only a refresh clears it.
     */
    private boolean hasReachedEnd = false;
    /**
     * Paging cursor in milliseconds: the current time for the first page, then the createTime of
     * the last loaded user.
     */
    long lastCreateTime = System.currentTimeMillis();
    public View headerView;


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_preview, container, false);
        return view;
    }

    RefreshLayout refreshLayout;
    /**
     * Set from the listByuuid argument; when present it hides the title bar and is passed on with
     * every list request.
     */
    private String listUuid = null;
    private String listTitle = null;

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        setContentLayout(R.layout.fragment_to_me);
        if (getArguments() != null) {
            listUuid = getArguments().getString("listByuuid");
            listTitle = getArguments().getString("title"); //当前相册标题

            // getInt yields 0 when fun is absent, so 0 is treated as missing.
            funType = getArguments().getInt("fun");
            if (funType == 0) {
                TrStatic.showToast("接口错误，没有返回相册类型");
            }
        } else {
            TrStatic.showToast("接口错误，没有返回相册类型");
        }


        // The title bar is hidden when cunMId is the logged-in user's uuid, and shown with the
        // listTitle argument otherwise; nothing changes when cunMId is blank.
        if (StringUtils.isNotBlank(cunMId)) {
            if (cunMId.equals(TrStatic.getUuid())) { //是自己则隐藏标题栏
                findView(R.id.title_layout).setVisibility(View.GONE);

            } else {
                findView(R.id.title_layout).setVisibility(View.VISIBLE);

                if (StringUtils.isNotBlank(listTitle))
                    findTextView(R.id.title).setText(listTitle);

            }

        }

        // This runs after the check above, so a listByuuid argument hides the title bar even when
        // it was just made visible.
        if (listUuid != null) {
            findViewT(R.id.title_layout).setVisibility(View.GONE);

        }

        // Both requests are asynchronous; their callbacks use adapter, refreshLayout and
        // headerView, which are assigned further down in this method.
        loadingPopup3 = TrStatic.showLoading(getActivity());
        loadList();
        loadVisitorTotal();


        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewT(R.id.recyclerView);
        LayoutInflater mInflater = LayoutInflater.from(context);
        headerView = mInflater.inflate(R.layout.item_visitor_header, null);
        // The header spans the full width at a fixed 30 dp height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TrStatic.dpToPx(30));
        headerView.setLayoutParams(lp);


        recyclerView.setEmptyText("还没有访客哦");
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Keeps up to 100 off-screen item views, and the attached pool allows 100 recycled views
        // of the fragment_square_imageview type.
        recyclerView.setItemViewCacheSize(100);//默认值是2
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        recyclerView.setRecycledViewPool(recycledViewPool);
        //RecycledViewPool 池子里面最大的缓存数量
        new RecyclerView.RecycledViewPool().setMaxRecycledViews(R.layout.fragment_square_imageview, 100);

        FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<UserInfo>(users) {
            @Override
            protected int getItemLayoutId(UserInfo item) {
                return R.layout.item_visitor;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, UserInfo user, int position, int viewType) {
                // Tapping a row opens the visitor's user page from a SuperBean that carries only
                // the uuid.
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuperBean pageClassJson = new SuperBean();
                        pageClassJson.setUuid(user.getUuid());
                        AppNavigator.openUserPage(pageClassJson);
                    }
                });

                holder.loadImage(R.id.title_img, user.getAvatar(), ToMeVisitorFragment.this.getActivity());

                holder.setText(R.id.item_title, user.getNickname());
                holder.setText(R.id.intro, user.getCreated_at());


                // The follow button requires login through checkLogin(true). It sends the request
                // matching the current flag, then flips the flag at once without waiting for the
                // server, and rebinds the whole list so the button shows the new state.
                holder.getView(R.id.guanzhu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TrStatic.checkLogin(true)) {

                            if (user.isHasGuanzhu()) {
                                removeFollow(user);

                            } else {
                                addFollow(user);
                            }
                            user.setHasGuanzhu(!user.isHasGuanzhu());
                            adapter.setData(users);
                        }
                    }
                });

            }

        });
        adapter.setAnimationEnabled(false);
        recyclerView.addHeaderView(headerView);


        refreshLayout = (RefreshLayout) findViewT(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh starts over on page 1, with the current time as the cursor and
                // the end flag cleared; setNoMoreData(false) lets load-more run again after an
                // earlier end.
                lastCreateTime = System.currentTimeMillis();
                page = 1;
                hasReachedEnd = false;
                loadList();

                refreshLayout.setNoMoreData(false);

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A zero delay posts the work to the layout's message queue, so it runs after this
                // callback returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // With hasReachedEnd set, this only switches the footer to its
                        // no-more-data state; the next page is still requested below.
                        if (hasReachedEnd) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        if (users != null && users.size() > 0) {
                            // The cursor becomes the createTime of the last row shown. For
                            // example, 20 rows whose last was created at T lead to page 2 with
                            // lastCreateTime T; with no rows it falls back to now.
                            lastCreateTime = users.get(users.size() - 1).getCreateTime();
                        } else {
                            lastCreateTime = System.currentTimeMillis();
                        }
                        loadList();


                    }
                }, 00);
            }
        });


    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();

    }

    //取消关注
    public void removeFollow(UserInfo userInfo) {
        // Sends GET /delGuanzhu with the visitor's uuid. Only success gives feedback; errors and
        // cancels are silent and leave the flag flipped in the click handler as it is.
        RequestParams params = TrStatic.buildRequestParams("/delGuanzhu");
        params.addQueryStringParameter("friendUuid", userInfo.getUuid());
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int resultType) {
                TrStatic.showToast("已取消关注");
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


    public void loadList() {
        // The request carries the paging state: cunId, fun, lastCreateTime and page, plus
        // listByuuid when that argument is non-blank.
        RequestParams params = buildRequestParams(TrStatic.apiBaseUrl + "/toMeList");
        params.addQueryStringParameter("cunId", TrStatic.getCunMId() + "");
        params.addQueryStringParameter("fun", funType + "");
        params.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        params.addQueryStringParameter("page", page + "");
        if (!StringUtils.isBlank(listUuid)) {
            params.addQueryStringParameter("listByuuid", listUuid + "");
        }

        // Only the first page shows the blocking loading popup; later pages rely on the load-more
        // footer.
        if (page == 1) {
            loadingPopup3.show();
        }

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String json, int type) {
                if (page == 1) {
                    loadingPopup3.dismiss();

                }

                // A type 1 response is dropped for pages after the first, leaving the list
                // untouched; the footer is still stopped in onFinished.
                if (!(page > 1 && type == 1)) {
                    Collection pageData = ResultParser.parseBeanList(json, UserInfo.class).getDataList();


                    // The page size is 20. A page of 12 rows marks the end and puts the footer in
                    // its no-more-data state, while a full page of 20 keeps load-more enabled.
                    if (pageData.size() < 20) {
                        hasReachedEnd = true;
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }

                    if (page == 1) {
                        if (type == 2 && !StringUtils.isBlank(listUuid) && pageData.size() == 0) { //服务器数据返回空，弹出土司提示一下
                            TrStatic.showToast("该用户还没有发表过夸夸");
                        }

                        // A type 2 first page whose JSON equals the current list keeps the list as
                        // it is. Any other first page replaces it wholesale, and each branch shows
                        // its own toast.
                        if (type == 2 && TrStatic.jsonEquals(users, pageData)) {
                            ToastUtil.show("数据相同哦");
                            adapter.setData(users);
                        } else {
                            ToastUtil.show("数据不同哦");
                            users.clear();
                            users.addAll(pageData);
                            adapter.setData(users);
                        }

                    } else {
                        // Later pages are appended both to users and to the adapter through
                        // loadMore.
                        users.addAll(pageData);
                        adapter.loadMore(pageData);
                    }


                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            // Once the request ends, this stops the refresh and load-more indicators and dismisses
            // the popup.
            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loadingPopup3.dismiss();
            }
        });
    }


    public void addFollow(UserInfo userInfo) {
        // Sends GET /guanzhu with the visitor's uuid; success shows a toast, and onFinished also
        // stops the refresh and load-more indicators.
        RequestParams params = TrStatic.buildRequestParams("/guanzhu");
        params.addQueryStringParameter("friendUuid", userInfo.getUuid());
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int resultType) {
                TrStatic.showToast("关注成功");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }


    /**
     * Fetches the counts from /toMeListTotal and writes them into the header's visitor_total and
     * visitor_totay_today text views.
     */
    public void loadVisitorTotal() { //获取当前用户下访客总数
        RequestParams params = buildRequestParams(TrStatic.apiBaseUrl + "/toMeListTotal"
        );
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String json, int type) {
                CommonBean data = ResultParser.parseBean(json, CommonBean.class).getData();
                // When the parsed data or either count is null, both counters show -- rather than
                // one being filled alone.
                if (data == null || data.getVisitor_total() == null || data.getVisitor_totay_today() == null || headerView == null) {
                    ((TextView) headerView.findViewById(R.id.visitor_total)).setText("--");
                    ((TextView) headerView.findViewById(R.id.visitor_totay_today)).setText("--");
                } else {
                    ((TextView) headerView.findViewById(R.id.visitor_total)).setText(data.getVisitor_total()
                    );
                    ((TextView) headerView.findViewById(R.id.visitor_totay_today)).setText(data.getVisitor_totay_today()
                    );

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
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }


}
