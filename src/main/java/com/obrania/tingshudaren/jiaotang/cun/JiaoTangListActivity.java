/*
 * Lists the churches returned by /getJiaoTangListByXian for the id and mId in the launching
 * bundle, and lets a logged-in user ask to join one. A row's join button opens a confirm dialog
 * whose JoinConfirmListener posts a JoinConfirmRunnable after 200 ms. requestJoin shows the
 * loading view and calls /inCun through JoinResultListener, which on retCode 2 leads to an event
 * with code 10009, and doEvent finishes the activity on that code. Pull-to-refresh and load-more
 * refill categoryList, the list shared with categoryAdapter, and load-more also refills recentList
 * from /recentPostCircle. The adapters and refreshLayout must exist before the first request,
 * because its callbacks write to them.
 */
package com.obrania.tingshudaren.jiaotang.cun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.allen.library.SuperTextView;
import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import toast.ToastUtil;
import com.lxj.xpopup.XPopup;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import com.lxj.xpopup.interfaces.OnCancelListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

//教堂列表
public class JiaoTangListActivity extends LocationBaseActivity {

    private WrapRecyclerView joinRecyclerView;
    private WrapRecyclerView categoryRecyclerView;
    private WrapRecyclerView historyRecyclerView;
    List<SuperBean> allList = new ArrayList<>();
    /**
     * Backing list of categoryAdapter; loadCategoryList clears and refills it in place, so the
     * adapter and this field always point at the same list.
     */
    List<SuperBean> categoryList = new ArrayList<>();
    /**
     * Backing list of recentAdapter, cleared and refilled by loadRecentList.
     */
    List<SuperBean> recentList = new ArrayList<>();
    /**
     * Backing list handed to the history adapter built in initHistoryList.
     */
    List<SquareBean> historyList = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> categoryAdapter;
    private BaseRecyclerAdapter<SuperBean> recentAdapter;
    SmartRefreshLayout refreshLayout;
    private boolean noMoreData = false;
    private int page = 1;

    /**
     * Binds historyRecyclerView as a single-column vertical staggered grid, which lays out like a
     * plain list. Each SquareBean row shows its summary, and a tap opens SuperDetailActivity for
     * that item.
     */
    public void initHistoryList() {
        historyRecyclerView = findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        BaseRecyclerAdapter<SquareBean> adapter = new BaseRecyclerAdapter<SquareBean>(historyList) {
            @Override
            protected void convert(RecyclerViewHolder holder, final SquareBean item, int position, int viewType) {
                holder.setText(R.id.simple_title, item.getSummary());
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, SuperDetailActivity.class);
                        // The detail page receives the item's int id, its string mId and a fixed
                        // fun value of 2.
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", item.getId());
                        bundle.putString("mId", item.getmId());
                        bundle.putInt("fun", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }


            @Override
            protected int getItemLayoutId(SquareBean item) {
                return R.layout.item_textview_grey;
            }
        };
        historyRecyclerView.setAdapter(adapter);
    }

    @Override
    public void doEvent(MessageBean msgBean) {
        // Code 10009 is what JoinSuccessRunnable sends after a successful join, so this list
        // closes once the user has joined. super.doEvent still runs for every code, including
        // 10009.
        if (msgBean.getCode().intValue() == 10009) {
            finish();
        }
        super.doEvent(msgBean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android rejects the window
        // feature change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_province);
        hasEvenBus = true;
        Minit(this, false);
        if (paramBundle != null) {
            String title = paramBundle.getString("title");
        }
        // The three lists are set up before reloadCategoryList on the last lines, because the
        // request callbacks call setData on categoryAdapter and recentAdapter.
        initCategoryList();
        initJoinList();
        initHistoryList();
        findTextView(R.id.choose_text).setText("请选择要加入的教会");
        // The recent section starts hidden. loadRecentList shows it only when its result is
        // non-empty.
        findViewById(R.id.recentLayout).setVisibility(View.GONE);
        // refreshLayout is assigned before the first load, because loadCategoryList's onFinished
        // calls finishRefresh and finishLoadMore on it.
        refreshLayout = findViewById(R.id.refreshLayout);
        TrStatic.setRefreshConfig(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh resets page to 1 and reloads only the category list. The recent list
                // changes only on load-more.
                page = 1;
                reloadCategoryList();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (noMoreData) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                // Load-more bumps page, for example from 1 to 2, then refetches both the recent
                // and the category list.
                page++;
                loadRecentList();
                loadCategoryList();

            }
        });

        reloadCategoryList();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        ToastUtil.show("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows an XPopup confirm dialog naming the church. The confirm button ("确定加入") goes to a
     * JoinConfirmListener that holds this activity and the bean, and the cancel button ("暂不加入")
     * goes to the OnCancelListener below.
     */
    public void showJoinDialog(SuperBean bean) {
        new XPopup.Builder(thisActivity).asConfirm(
                "入村提醒",
                "是否要加入" + bean.getName(),
                "暂不加入", "确定加入", new JoinConfirmListener(this, bean), new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling only posts an empty runnable 200 ms later, so it changes no
                        // state.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 200);
                    }
                }, false).show();
    }

    /**
     * Fetches /recentPostCircle, replaces recentList with the parsed list and pushes it into
     * recentAdapter. An empty result hides recentLayout and any other size shows it. Errors and
     * cancellation leave the previous rows and visibility untouched.
     */
    public void loadRecentList() {
        String url = "/recentPostCircle";
        final RequestParams params = TrStatic.buildRequestParams(url);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int retCode) {
                List<SuperBean> dataList = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                recentList.clear();
                recentList.addAll(dataList);
                recentAdapter.setData(recentList);
                if (dataList.size() > 0) {
                    ((LinearLayout) findViewById(R.id.recentLayout)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) findViewById(R.id.recentLayout)).setVisibility(View.GONE);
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

    /**
     * Delegates to loadCategoryList. The refresh listener and onCreate both go through here.
     */
    public void reloadCategoryList() {

        loadCategoryList();
    }

    /**
     * Requires a non-null paramBundle, since its id and mId become the query parameters. A
     * successful reply replaces categoryList in place, and a failed or cancelled one keeps the old
     * rows.
     */
    public void loadCategoryList() {
        String url = "/getJiaoTangListByXian";
        final RequestParams params = TrStatic.buildRequestParams(url);
        params.addQueryStringParameter("id", paramBundle.getString("id"));
        params.addQueryStringParameter("mId", paramBundle.getString("mId"));
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int retCode) {
                List<SuperBean> dataList = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                categoryList.clear();
                categoryList.addAll(dataList);
                categoryAdapter.setData(categoryList);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
                // The same request serves both pull-to-refresh and load-more, so onFinished stops
                // both indicators, whichever one started it.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Shows loading. JoinResultListener dismisses it on success and on error.
     */
    public void requestJoin(final SuperBean bean) {
        loading.show();
        String url = "/inCun";
        final RequestParams params = TrStatic.buildRequestParams(url);
        // cunId is the bean's mId joined to an empty string. A null mId is therefore sent as the
        // text "null".
        params.addQueryStringParameter("cunId", bean.getmId() + "");
        params.addQueryStringParameter("relationType", "1");
        TrStatic.requestGet(params, new JoinResultListener(this, bean));
    }

    /**
     * Rows show the cover image, name and address, with the guanzhu view hidden. Tapping the row
     * opens page 2012 through AppNavigator with queryCunMId and title. Tapping the "加入教会" button
     * goes through checkLogin(true) first, and only then opens showJoinDialog.
     */
    public void initCategoryList() {
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        categoryAdapter = new BaseRecyclerAdapter<SuperBean>(categoryList) {
            @Override
            protected void convert(RecyclerViewHolder holder, final SuperBean item, int position, int viewType) {
                holder.loadImage(R.id.title_img, item.getCoverImg(), thisActivity);
                holder.setText(R.id.item_title, item.getName());
                holder.setText(R.id.intro, item.getAddress());
                holder.setText(R.id.in_cun, "加入教会");
                ((SuperTextView) holder.getView(R.id.guanzhu)).setVisibility(View.GONE);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("queryCunMId", item.getmId());
                        bundle.putString("title", item.getName());
                        AppNavigator.openPage(2012, bundle);
                    }
                });
                holder.getView(R.id.in_cun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TrStatic.checkLogin(true)) {
                            showJoinDialog(item);
                        }
                    }
                });
            }


            @Override
            protected int getItemLayoutId(SuperBean item) {
                return R.layout.item_detail_action;
            }
        };
        categoryRecyclerView.setAdapter(categoryAdapter);
    }

    /**
     * Binds recentAdapter to joinRecyclerView with the item_category layout. The intro line
     * repeats the name, and a row tap sends event 10008 carrying that item.
     */
    public void initJoinList() {
        joinRecyclerView = findViewById(R.id.joinRecyclerView);
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        joinRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recentAdapter = new BaseRecyclerAdapter<SuperBean>(recentList) {
            @Override
            protected void convert(RecyclerViewHolder holder, final SuperBean item, int position, int viewType) {
                holder.loadImage(R.id.title_img, item.getCoverImg(), thisActivity);
                holder.setText(R.id.item_title, item.getName());
                holder.setText(R.id.intro, item.getName());
                ((SuperTextView) holder.getView(R.id.guanzhu)).setVisibility(View.GONE);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEvent(10008, item);
                    }
                });
            }


            @Override
            protected int getItemLayoutId(SuperBean item) {
                return R.layout.item_category;
            }
        };
        joinRecyclerView.setAdapter(recentAdapter);
    }

    @Override
    public void dobusiness(final Context mContext, int position) {

    }

    /**
     * Makes the title bar's search box non-focusable and hides its cursor, so a tap fires its
     * click listener, which opens SearchParentBaseActivity, instead of starting text entry. Both
     * action 1 and ACTION_LEFT_BUTTON close the activity.
     */
    public void initTitleBar() {
        commonTitleBar = findViewById(R.id.commonTitleBar);
        if (commonTitleBar.searchEditText != null) {
            commonTitleBar.searchEditText.setHint("搜索");
            commonTitleBar.searchEditText.setCursorVisible(false);
            commonTitleBar.searchEditText.clearFocus();
            commonTitleBar.searchEditText.setFocusable(false);
        }
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == 1) {
                    finish();
                }
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
        commonTitleBar.setTextChangeListener(new CommonTitleBar.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入文本之后调用
                ToastUtil.show("输入了");
                ToastUtil.show(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commonTitleBar.setFocusListener(new CommonTitleBar.FocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // searchEditText is dereferenced here outside the null check above, so the layout must
        // supply it.
        commonTitleBar.searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(thisActivity, SearchParentBaseActivity.class);
                startActivity(intent);
            }
        });
    }
}
