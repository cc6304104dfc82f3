/*
 * Lists the user's own works in a single column, with pull-to-refresh, paged load-more and
 * deletion of drafts. loadPage requests /myList with the page number and uuid. Page 1 replaces the
 * shared items list and later pages append to it; any page with fewer than 20 entries sets
 * noMoreData. MyListAdapter renders the same items list, and its delete dialog calls back into
 * deleteItem with an id and a row index, which removes that row once the server answers.
 */
package com.obrania.tingshudaren;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;

import model.WorkItem;

public class MyListActivity extends LocationBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Backing list shared with the adapter. Each update changes this list first, then refreshes
     * the adapter through setData or loadMore.
     */
    List<WorkItem> items = new ArrayList<>();
    private BaseRecyclerAdapter<WorkItem> adapter;
    /**
     * The last page requested, counted from 1. A refresh resets it to 1, and onError moves it back
     * by one when a later page fails.
     */
    private int page = 1;
    RefreshLayout refreshLayout;
    private LinearLayout writeButton;
    /**
     * Set when a page returns fewer than 20 items, and cleared only by a refresh.
     */
    private boolean noMoreData = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list);
        Minit(this);
        writeButton = findViewById(R.id.write);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        RecyclerView cRecyclerView = findViewById(R.id.recyclerView);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        cRecyclerView.setItemAnimator(animator);
        // One span with vertical orientation (value 1), which gives a single-column list.
        cRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));

        adapter = new MyListAdapter(this,items);
        cRecyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                page=1;
                noMoreData = false;
                loadPage(page);
                // finishRefresh(false) runs right away, before the request answers, so the header
                // stops at once and the refresh is marked unsuccessful.
                refreshlayout.finishRefresh(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posted with zero delay, so the page bump and the request run in a later pass of
                // the UI loop rather than inside this callback.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once noMoreData is set, the footer switches to its no-more-data state.
                        if (noMoreData){
                            refreshLayout.setNoMoreData(true);
                        }
                        page= page+1;
                        loadPage(page);
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });
        loadPage(page);
    }

    public void loadPage(int page){
        RequestParams requestParams = TrStatic.buildRequestParams("/myList");
        requestParams.addQueryStringParameter("page", page+"");
        requestParams.addQueryStringParameter("uuid", TrStatic.getUuid());
        // Copy of the requested page. The page field can change before the response arrives, and
        // the callbacks compare against this value.
        final int pageNo = page;
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }
            @Override
            public void onSuccess(String s) {
                List<WorkItem> mp3Items = ResultParser.parseBeanList(s,WorkItem.class).getDataList();
                // For example, a page of 20 items leaves more to load, while a page of 19 marks
                // the end.
                if(mp3Items.size()<20){
                    noMoreData = true;
                }
                // Page 1 replaces the list, shows the empty view with "未有作品" when nothing came
                // back, and calls resetNoMoreData to re-enable the load-more footer.
                if(pageNo==1){
                    items.clear();
                    items.addAll(mp3Items);
                    if(mp3Items.size()==0){
                        $(R.id.no_content).setVisibility(View.VISIBLE);
                        ((TextView)$(R.id.no_content)).setText("未有作品");
                    }
                    adapter.setData(items);
                    refreshLayout.resetNoMoreData();
                }else{
                    items.addAll(mp3Items);
                    adapter.loadMore(mp3Items);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Rolls page back only if no newer request has moved it meanwhile. For example, if
                // page 3 fails while page is still 3, it becomes 2 and the next load-more asks for
                // 3 again. Page 1 is never rolled back.
                if (pageNo > 1 && MyListActivity.this.page == pageNo) {
                    MyListActivity.this.page = pageNo - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void dobusiness(Context mContext, int actionType) {

    }
    /**
     * Sends the given id with status 1 to the /insert endpoint, and shows the loading dialog until
     * onFinished closes it. On success, the row at position is removed from items and the whole
     * list is handed back to the adapter. position must still index the same item when the answer
     * arrives.
     */
    public void deleteItem(int id,final int position){
        loading.show();
        RequestParams requestParams = TrStatic.buildRequestParams("/insert");
        requestParams.addQueryStringParameter("status", "1");
        requestParams.addQueryStringParameter("id", id+"");

        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                Log.d("tbtbtb", s+"错误5");
                return false;
            }

            @Override
            public int hashCode() {
                Log.d("tbtbtb", "错误3");
                return super.hashCode();
            }

            @Override
            public void onSuccess(String s) {
                TrStatic.showToastWithContext(MyListActivity.this,"删除成功");
                items.remove(position);
                adapter.setData(items);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.d("tbtbtb", "错误4"+throwable);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.d("tbtbtb", "错误1");
            }

            @Override
            public void onFinished() {
                loading.dismiss();
                Log.d("tbtbtb", "完成");
            }
        });
    }
}
