/*
 * Lists video watch history from the local history database in a two-column staggered grid, paging
 * backwards in time by updated_at. loadHistories runs one query and keeps the newest row per
 * parentMId among rows older than updatedBefore, 100 at most. page decides whether the result
 * replaces or extends both histories and the adapter. onResume and pull-to-refresh restart at page
 * 1 with the current time as the cutoff. Load-more moves the cutoff to the last row's updated_at.
 * Tapping a card opens the item through AppNavigator.
 */
package com.obrania.tingshudaren.history;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.RemenBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import recycler.BaseRecyclerAdapter;
import recycler.OnItemClickListener;
import recycler.RecyclerViewHolder;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class VideoHistoryActivity extends LocationBaseActivity {

    /**
     * histories mirrors the adapter's rows in the same order. The click handler looks items up in
     * it by adapter position, so both must be changed together.
     */
    List<History> histories = new ArrayList<>();
    private BaseRecyclerAdapter<History> historyAdapter;
    public RefreshLayout refreshLayout;
    private int page = 1;
    private boolean noMoreData = false;
    /**
     * Only rows with updated_at strictly below this value are queried. The first load in onCreate
     * uses this starting value, and onResume then reloads with the current time.
     */
    long updatedBefore = 1642990058354L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_using_nestedscroll_integral);
        Minit(this,false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("观看历史");
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.weixin));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView activityRecycler = findViewById(R.id.recyclerView);
        activityRecycler.setItemAnimator(new DefaultItemAnimator());
        activityRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        historyAdapter = new BaseRecyclerAdapter<History>(histories) {
            @Override
            protected void convert(RecyclerViewHolder holder, History item, final int position, int viewType) {
                holder.setText(R.id.remen_title, item.getTitle());
                if(item.getCoverImg()!=null){
                    holder.loadImage(R.id.remen_img, item.getCoverImg(), thisActivity);
                }
            }

            @Override
            protected int getItemLayoutId(History item) {
                return R.layout.remen;
            }

        }.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // Reads from a copy of histories at the clicked adapter position. This works
                // because histories holds the same rows in the same order as the adapter.
                ArrayList<History> ss = new ArrayList<History>(histories);
                History history = ss.get(position);

                RemenBean remenBean = new RemenBean();
                remenBean.setmId(history.getmId());
                // With no stored parent, the item's own mId is used as the parent. For example,
                // mId "a" with a blank parentMId opens with parent "a".
                if(StringUtils.isBlank(history.getParentMId())){
                    remenBean.setParentMId( history.getmId() );
                }else{
                    remenBean.setParentMId(history.getParentMId());
                }

                remenBean.setvIndex(history.getvIndex());
                remenBean.setTitle(history.getTitle());
                remenBean.setCoverImg(history.getCoverImg());
                remenBean.setFrom(history.getFromWhere());
                AppNavigator.open(remenBean);
                return;
            }
        });
        activityRecycler.setAdapter(historyAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Going back to page 1 makes loadHistories replace the list. Clearing noMoreData
                // and the footer's no-more flag lets load-more run again.
                page = 1;
                noMoreData = false;
                updatedBefore = System.currentTimeMillis();
                loadHistories();
                refreshLayout.setNoMoreData(false);
            }
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posting with no delay runs the body on a later turn of the layout's message
                // queue, not inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(noMoreData==true){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Any page above 1 makes loadHistories append instead of replace.
                        page++;


                        // With an empty list there is no last row to take a cutoff from, so no
                        // query is run.
                        if(histories.size()>0){
                            // Rows come newest first, so the last row holds the oldest updated_at
                            // shown. Using it as the strict upper bound fetches the next older
                            // rows.
                            VideoHistoryActivity.this.updatedBefore = histories.get(histories.size()-1).getUpdated_at().intValue();
                            loadHistories();
                        }

                    }
                }, 0);
            }
        });

        loadHistories();



    }

    @Override
    public void dobusiness(Context mContext, int what) {

    }

    @Override
    protected void onResume() {
        // page 1 makes this reload replace the list, starting again from the newest row.
        page = 1;
        // Using the current time as the cutoff takes in rows written while another screen was
        // open, such as a video just watched.
        updatedBefore = System.currentTimeMillis();
        this.loadHistories();
        super.onResume();
    }

    public void loadHistories(){

        List<History> historysList=new ArrayList<>();
        try {

            // The inner query groups by parentMId with max(updated_at), giving one row per parent.
            // The outer query orders those newest first and caps them at 100, the page size tested
            // below. The rows are limited to the current uuid or -1 and hType 1. On a DbException,
            // historysList stays empty.
            Cursor c = AppApplication.historyDb.execQuery("select * from (select *,max(updated_at) from history where (uuid = '"+ TrStatic.getUuid()+"' or uuid = -1)   and hType = 1 and   updated_at < "+updatedBefore+" group by parentMId) as a order by a.updated_at DESC limit 100");
            historysList = new History().getList(c);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Fewer than 100 rows means older history has run out. An empty result, including one
        // after a failed query, also sets the flag.
        if(historysList.size()<100){
            noMoreData = true;
        }

        // Page 1 replaces both the list and the adapter data; later pages append to both. Each
        // path ends both the footer load and the header refresh, so whichever gesture started the
        // load stops its indicator.
        if (this.page == 1) {
            histories.clear();
            histories.addAll(historysList);
            historyAdapter.setData(historysList);
            refreshLayout.finishLoadMore();
        } else {
            histories.addAll(historysList);
            historyAdapter.loadMore(historysList);
            refreshLayout.finishLoadMore();
        }
        refreshLayout.finishRefresh();
    }

}
