/*
 * Shows the top-level video categories from /getVideoCategoryNew as a two-column grid of colored
 * tiles, under a toolbar titled by the Intent's "title" extra. loadCategories requests the list,
 * and its callback passes the body to handleResponse, which replaces the categories on page 1 and
 * appends on later pages. Tapping a tile opens CateGoryListActivity with the category's id and
 * name, which that screen reads as categoryMId and title. Refresh and load-more are switched off
 * on the layout, and the refresh listener advances page before reloading. The search menu item
 * opens SearchParentBaseActivity.
 */
package com.obrania.tingshudaren.videoCategoryV;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.arialyy.aria.core.Aria;
import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.model.Category;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.view.RoundTextView;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class CategoryVerticalActivity extends LocationBaseActivity {
    private BaseRecyclerAdapter<Category> adapter;
    /**
     * Mirrors the adapter's rows. handleResponse replaces it on page 1 and appends to it
     * otherwise, and jsonEquals compares each response against it.
     */
    List<Category> categories = new ArrayList<>();
    private int page = 1;//第一页页码
    public RefreshLayout refreshLayout;
    /**
     * Set when any response parses to an empty list, including the first.
     */
    private boolean noMore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_vertical);
        Minit(this);
        // Registers this activity with Aria's download dispatcher.
        Aria.download(this).register();
        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, getIntent().getStringExtra("title"));
        String api = getIntent().getStringExtra("api");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.ItemAnimator itemAnimator10 = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator10);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter<Category>(categories) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Category category, int position, int viewType) {
                //数据逻辑
                holder.setText(R.id.remen_title, category.getName());
                //这里修改不同的背景颜色
                List<String> colorArr = new ArrayList<>();
                // Seven colors are cycled by position. Tile 0 gets #5949B2, tile 7 wraps back to
                // it, and tile 9 gets #D5413B because 9 % 7 = 2.
                colorArr.add("#5949B2");
                colorArr.add("#3CA5C9");
                colorArr.add("#D5413B");
                colorArr.add("#33B68A");
                colorArr.add("#3EA3C8");
                colorArr.add("#3776FE");
                colorArr.add("#DD8713");
                ToastUtil.show("position%colorArr.size()-----__>");
                ToastUtil.show(""+position % colorArr.size());
                ((RoundTextView) holder.getView(R.id.remen_title)).setBackgroungColor(Color.parseColor(colorArr.get(position % colorArr.size())));

                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, CateGoryListActivity.class);
                        Bundle bundle = new Bundle();
                        // CateGoryListActivity reads these exact keys, categoryMId and title, from
                        // its bundle.
                        bundle.putString("categoryMId", category.getmId());
                        bundle.putString("title", category.getName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            }

            @Override
            protected int getItemLayoutId(Category obj) {
                return R.layout.item_menu_big;
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        refreshLayout.setEnableOverScrollBounce(true);//是否启用越界回弹

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            layout.finishLoadMoreWithNoMoreData();
                        }
                        // Each listener run adds one to page before loading, so the first pull
                        // moves it from 1 to 2.
                        page += 1;
                        loadCategories(page);

                    }
                }, 0);

            }
        });
        // The initial load runs with page 1, so handleResponse replaces the list.
        loadCategories(page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ic_why) {
            Intent intent = new Intent();
            intent.setClass(thisActivity, SearchParentBaseActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    public void handleResponse(String result, int UPDATE_UI) {
        Collection<Category> list = ResultParser.parseBeanList(result, Category.class).getDataList();

        // When UPDATE_UI is 2, a list that jsonEquals finds identical to the current categories is
        // skipped after a toast.
        if (UPDATE_UI == 2 && TrStatic.jsonEquals(categories, list)) {
            ToastUtil.show("数据相同哦");
            return;
        }
        // Any empty response sets noMore, including an empty first page.
        if (list.size() == 0) {
            noMore = true;
        }

        // Page 1 replaces everything through setData. Later pages append to both the list and the
        // adapter.
        if (page == 1) {
            categories.clear();
            categories.addAll(list);
            adapter.setData(categories);
            list.size();
        } else {
            categories.addAll(list);
            adapter.loadMore(list);
        }
    }


    private ProgressBar progressBar;
    private TextView emptyView;//空视图
    /**
     * Any message shows the empty view and hides the progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * The request carries no page or category parameter. topOrappend only decides whether a result
     * with UPDATE_UI 1 is applied, which happens on page 1 only.
     */
    public void loadCategories(final int topOrappend) {
        RequestParams params = TrStatic.buildRequestParams("/getVideoCategoryNew");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int UPDATE_UI) {
                if (UPDATE_UI == 1) {
                    if (topOrappend == 1) {
                        handleResponse(result, UPDATE_UI);
                    }
                } else {
                    handleResponse(result, UPDATE_UI);
                }
            }

            @Override
            public void onFinished() {
                // The indicators close as soon as the request ends, with no one-second delay.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        }

        );

    }


    @Override
    public void dobusiness(Context mContext, int UPDATE_UI) {
    }
}
