/*
 * Shows a three-column staggered grid of menu categories fetched from /moreTemp, with the toolbar
 * title taken from the intent's title extra. A tap opens a page chosen by the item's remenType:
 * 1002 goes to AppNavigator page 2007 with the category details, and 1003 starts TuijianActivity.
 * loadPage appends each response to the list and adapter and sets noMoreData when fewer than 20
 * items arrive. The load-more listener advances pageNum and calls loadPage, but refresh and
 * load-more are both disabled here, so only the first call from onCreate runs on its own.
 */
package com.obrania.tingshudaren;

import android.content.Context;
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

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.arialyy.aria.core.Aria;
import com.example.threelibrary.model.MenuCategory;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.otherApp.TuijianActivity;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MoreActivity extends LocationBaseActivity {
    private String tabName;
    private ProgressBar loadingBar;
    private TextView emptyView;
    List<MenuCategory> menuList = new ArrayList();
    private BaseRecyclerAdapter<MenuCategory> menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more);
        Minit(this);
        Aria.download(this).register();

        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, getIntent().getStringExtra("title"));
        String api = getIntent().getStringExtra("api");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        // The adapter is built over menuList; each item gets its title, an image only when an
        // image URL is present, and a click handler on its parent view.
        menuAdapter = new BaseRecyclerAdapter<MenuCategory>(menuList) {

            @Override
            protected void convert(RecyclerViewHolder holder, final MenuCategory category, int position,
                                   int viewType) {

                holder.setText(R.id.remen_title, category.getName());
                if (category.getImgUrl() != null) {
                    holder.loadImage(R.id.remen_img, category.getImgUrl(), thisActivity);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle extras = new Bundle();
                        Intent intent = new Intent();
                        // Types other than 1002 and 1003 make a tap do nothing; for 1002 the
                        // category's id, name, remenType and haokanAdId go to page 2007, with the
                        // name used as both category and title.
                        if (category.remenType == 1002) {
                            extras.putString("intent_String_tabName", tabName);
                            extras.putInt("CategoryId", category.getId());
                            extras.putString("category", category.getName());
                            extras.putString("title", category.getName());
                            extras.putInt("remenType", category.getRemenType());
                            extras.putString("haokanAdId", category.getHaokanAdId());
                            AppNavigator.openPage(2007, extras);
                        }
                        if (category.remenType == 1003) {
                            // 1003 opens TuijianActivity with the category value as its "appId"
                            // (sent as newId).
                            intent.setClass(thisActivity, TuijianActivity.class);
                            extras.putString("appId", category.getValue());
                            intent.putExtras(extras);
                            startActivity(intent);

                        }
                    }
                });
            }

            @Override
            protected int getItemLayoutId(MenuCategory category) {

                // Every item uses the same layout, whatever its type.
                return R.layout.remen_cirle_img;
            }
        };
        recyclerView.setAdapter(menuAdapter);

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        // With pull-to-refresh and load-more off, the listener below is not started by pulling;
        // the first page is requested directly at the end of onCreate.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout layout) {
                // A 0 ms post runs the body on a later pass of the layout's message queue, not
                // inside the load-more callback itself.
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // finishLoadMoreWithNoMoreData does not return, so the page counter still advances
                        // and another request is still made after it.
                        if (noMoreData) {
                            layout.finishLoadMoreWithNoMoreData();
                        }

                        pageNum++;
                        loadPage(pageNum);
                        layout.finishLoadMore();

                    }
                }, 0);
            }
        });
        loadPage(pageNum);
    }

    @Override
    public void dobusiness(Context mContext, int startingPos) {

    }

    /**
     * Set by loadPage when a page returns fewer than 20 items; nothing here resets it.
     */
    private boolean noMoreData = false;
    /**
     * Starts at 1; the load-more listener increments it before each further request.
     */
    private int pageNum = 1;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            emptyView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };

    public void loadPage(int pageNum) {
        TrStatic.requestGet(TrStatic.buildRequestParams("/moreTemp"), new TrStatic.RequestCallback() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
            }

            @Override
            public void onSuccess(String returnStr, int state) {
                ResultBean jsonBean = ResultParser.parseBeanList(returnStr,
                        MenuCategory.class);
                Collection<MenuCategory> tempList = jsonBean.getDataList();
                // A short page, e.g. 12 items, marks the end; exactly 20 leaves noMoreData false.
                if (tempList.size() < 20) {
                    noMoreData = true;
                }

                // Results are appended, so earlier pages stay in place.
                menuList.addAll(tempList);
                menuAdapter.loadMore(tempList);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }
        });
    }
}
