/*
 * Shows a two-column staggered grid of WorkItem titles and images, fetched page by page from the
 * endpoint path given in the "api" intent extra, with the "title" extra as header text. onCreate
 * builds the adapter over dataList and loads page 1. Each pull-to-refresh gesture advances the
 * page counter and calls loadPage, whose callback appends the parsed items to the grid. The page
 * counter and noMoreData are shared between the refresh listener and the request callbacks, so
 * both read and change the same values.
 */
package com.obrania.tingshudaren.list;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import model.WorkItem;

public class CommentPieceActivity extends LocationBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Passed to the adapter's constructor; onSuccess also appends each new page here, besides
     * calling adapter.loadMore.
     */
    List<WorkItem> dataList = new ArrayList<>();

    private TextView statusText;
    private ProgressBar progressBar;
    public Activity activity;
    private BaseRecyclerAdapter<WorkItem> adapter;
    /**
     * page starts at 1; a failed load steps it back. noMoreData is set once a response holds fewer than 20
     * items.
     */
    private int page = 1;  private boolean noMoreData = false;
    /**
     * Filled from the "api" extra in onCreate before the first loadPage, because
     * buildRequestParams builds every request from it.
     */
    private String apiPath = "";
/**
 * On any message, whatever its what or contents, statusText is shown and progressBar is hidden.
 */
private Handler handler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_piece);
        Minit(this);
        this.activity=this;
        String currentTitle=getIntent().getStringExtra("title");
        // Minit(this) is called before title_text is touched.
        title_text.setText(currentTitle);
        apiPath=getIntent().getStringExtra("api");

        RecyclerView recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Two vertical columns; each item is placed in whichever column is currently shorter, so
        // cells of different heights pack without gaps.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
       this.adapter=new BaseRecyclerAdapter<WorkItem>(dataList) {
           @Override
           protected void convert(RecyclerViewHolder holder, WorkItem itemInfo, int position, int type) {
               holder.setText(R.id.remen_title, itemInfo.getTitle());
               // The title is always bound, but an image load is started only when the item has a
               // URL.
               if(itemInfo.getImageUrl()!=null){
               holder.loadImage(R.id.remen_img, itemInfo.getImageUrl(),activity);}
           }

           @Override
           protected int getItemLayoutId(WorkItem contact) {
               return R.layout.remen;
           }
       };
       recyclerView.setAdapter(adapter);

        final RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Posting with a zero delay runs the work on the layout's message queue after
                // onRefresh has returned, not inside the callback.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       // After a short page, the footer is marked as having no more data; this
                       // check does not stop the request below from being sent.
                       if(noMoreData){
                           refreshlayout.finishLoadMoreWithNoMoreData();
                       }
                        // The counter advances before the request so onError can compare it with
                        // the page it asked for; for example, page goes from 1 to 2, loadPage(2)
                        // fails, and onError resets it to 1.
                        page++;
                        loadPage(page);
                        // The refresh indicator closes as soon as the request is started, because
                        // x.http().get returns at once and the result arrives later in the
                        // callback.
                        refreshlayout.finishRefresh();
                    }
                }, 0);
            }

        });
        loadPage(page);
    }
    @Override
    public void dobusiness(Context mContext, int startindex) {

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    /**
     * Requests one page with fun=1. Items from a successful response are appended to both dataList
     * and the adapter. An error steps the page counter back and shows a short message.
     */
    public void loadPage(final int page) {

        RequestParams entity = TrStatic.buildRequestParams(this.apiPath);
        entity.addQueryStringParameter("page", ""+page);
        // The fun parameter is always sent as 1, whatever the page.
        entity.addQueryStringParameter("fun",  "" + 1);
        x.http().get(entity, new org.xutils.common.Callback.CacheCallback<String>() {



            // Returning false means a cached copy, if one exists, is not used in place of the
            // network response.
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {

                //解析获取结果
                Collection dataList = ResultParser.parseBeanList(result, WorkItem.class).getDataList();
                // The page size is taken as 20: a response of 12 items sets the flag, while one of
                // 20 or more leaves it clear.
                if(dataList.size()<20){
                    noMoreData=true;
                }
                // The qualified name is needed because the local Collection named dataList hides
                // the field in this method.
                CommentPieceActivity.this.dataList.addAll(dataList);
                adapter.loadMore(dataList);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The counter rolls back only if no newer request has moved it since. For example,
                // if pages 2 and 3 are both in flight and page 2 fails while page is already 3,
                // the counter stays at 3.
                if (CommentPieceActivity.this.page == page) {
                    CommentPieceActivity.this.page = page - 1;
                }
                TrStatic.showToast("加载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            public int hashCode() {
                return super.hashCode();
            }
        });

    }
}
