/*
 * Shows the churches the user has joined, fetched from /myCunList into myList, which backs
 * joinAdapter. Tapping a row sends event 10012 with that item and then closes this page, handing
 * the choice back to whatever listens for that code. Pull-to-refresh and load-more both call
 * loadMyList, and that request's onFinished stops both indicators. doEvent also closes this page
 * on code 10009.
 */
package com.obrania.tingshudaren.jiaotang.cun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.allen.library.SuperTextView;
import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import toast.ToastUtil;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MyJiaoHuiListActivity extends LocationBaseActivity {

    private WrapRecyclerView categoryRecyclerView;

    List<SuperBean> allList = new ArrayList<>();
    /**
     * Backing list of joinAdapter; loadMyList clears and refills it in place, so the adapter keeps
     * the same list object.
     */
    List<SuperBean> myList = new ArrayList<>();
    List<SuperBean> categoryList = new ArrayList<>();
    List<SuperBean> recentList = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> joinAdapter;
    SmartRefreshLayout refreshLayout;
    private boolean noMoreData = false;
    private int page = 1;

    @Override
    public void doEvent(MessageBean msgBean) {

        // Code 10009 follows a successful join, so this page closes too. super.doEvent still runs
        // for every code.
        if (msgBean.getCode().intValue() == 10009) {
            finish();
        }
        super.doEvent(msgBean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        titleBar = "我加入的教会";
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android rejects the window
        // feature change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_jiaohui_list);
        hasEvenBus = true;
        Minit(this, false);
        if (paramBundle != null) {
            String title = paramBundle.getString("title");
        }
        // The adapter and refreshLayout are created before reloadMyList, because loadMyList's
        // callbacks call joinAdapter.setData and the refreshLayout finish methods.
        initRecyclerView();
        refreshLayout = findViewById(R.id.refreshLayout);
        TrStatic.setRefreshConfig(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh resets page to 1 and reloads the list.
                page = 1;
                reloadMyList();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (noMoreData) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                // Load-more bumps page, for example from 1 to 2, and calls loadMyList again.
                page++;
                loadMyList();
            }
        });

        reloadMyList();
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
     * The request carries no page parameter, and a success replaces myList entirely. A load-more
     * therefore shows the same full list again rather than appending to it. Errors and
     * cancellation keep the previous rows.
     */
    public void loadMyList() {
        String url = "/myCunList";
        final RequestParams params = TrStatic.buildRequestParams(url);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int retCode) {
                List<SuperBean> dataList = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                myList.clear();
                myList.addAll(dataList);
                joinAdapter.setData(myList);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
                // Both indicators are stopped, because the same request serves refresh and
                // load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public void reloadMyList() {
        loadMyList();
    }

    /**
     * Binds joinAdapter to categoryRecyclerView as a single-column vertical staggered grid. Each
     * row shows the cover image and puts the name in both the title and the intro slot, with the
     * guanzhu view hidden.
     */
    public void initRecyclerView() {
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        joinAdapter = new BaseRecyclerAdapter<SuperBean>(myList) {
            @Override
            protected void convert(RecyclerViewHolder holder, final SuperBean item, int position, int viewType) {
                holder.loadImage(R.id.title_img, item.getCoverImg(), thisActivity);
                holder.setText(R.id.item_title, item.getName());
                holder.setText(R.id.intro, item.getName());
                ((SuperTextView) holder.getView(R.id.guanzhu)).setVisibility(View.GONE);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点后页面带参退出
                        sendEvent(10012, item);
                        finish();
                    }
                });
            }


            @Override
            protected int getItemLayoutId(SuperBean item) {
                return R.layout.item_category;
            }
        };
        categoryRecyclerView.setAdapter(joinAdapter);
    }

    @Override
    public void dobusiness(final Context mContext, int position) {

    }

    /**
     * Makes the search box non-focusable and hides its cursor, so a tap opens
     * SearchParentBaseActivity through its click listener instead of starting text entry. Both
     * action 1 and ACTION_LEFT_BUTTON close the page.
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
