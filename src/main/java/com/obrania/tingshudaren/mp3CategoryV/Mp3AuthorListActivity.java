/*
 * Shows a three-column grid of artists from /getArtistList, loaded page by page, and opens
 * Mp3XImaDetailByAuthorActivity for a tapped artist. onCreate reads the title from paramBundle,
 * builds the adapter over dataList and loads page 1; each pull-to-refresh gesture advances page
 * and loads the next one. TrStatic.requestGet reports every success with a flag. handleResponse
 * uses that flag and the shared page counter to replace the list, append to it, or drop the
 * response. A search menu item opens SearchParentBaseActivity.
 */
package com.obrania.tingshudaren.mp3CategoryV;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class Mp3AuthorListActivity extends LocationBaseActivity {

    /**
     * Page 1 replaces the contents of this list; later pages are appended to it.
     */
    List<SuperBean>  dataList=new ArrayList<>();

    private TextView statusText;
    private ProgressBar progressBar;
    private String title, categoryMId;
    private BaseRecyclerAdapter<SuperBean> adapter;
    /**
     * Shared by the refresh listener, handleResponse and onError; it always holds the newest page
     * requested.
     */
    private int page = 1;
    /**
     * Set once a page after the first comes back empty; the next refresh gesture then marks the
     * footer as having no more data.
     */
    private boolean noMoreData = false;
    /**
     * On any message, statusText is shown and progressBar is hidden.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            statusText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    public RefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_vertical_list);
        Minit(this);
        // When paramBundle is null, both values stay null and the toolbar receives a null title.
        if (this.paramBundle != null) {
            categoryMId = this.paramBundle.getString("categoryMId");
            title = this.paramBundle.getString("title");
        }
        TrStatic.initToolbar(thisActivity,R.id.toolbar, true, title);
        RecyclerView recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Three vertical columns, with each cell placed in whichever column is currently shorter.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        this.adapter=new BaseRecyclerAdapter<SuperBean>(dataList) {
            @Override
            protected void convert(RecyclerViewHolder holder, SuperBean itemInfo, int position, int type) {
                holder.setText(R.id.remen_title, itemInfo.getName());
                // The count label is built from getTotal.
                holder.setText(R.id.total_num, "共"+itemInfo.getTotal()+"首");
                if(itemInfo.getCoverImg()!=null){
                    holder.loadImage(R.id.remen_img, itemInfo.getCoverImg(),thisActivity);}
                // The listener is set again on every bind, so a recycled holder opens the artist
                // it now shows, not the one it showed before.
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        // The detail screen receives the artist's mId as "parentMId" and a title
                        // built from the name field.
                        bundle.putString("parentMId",itemInfo.getmId());
                        bundle.putString("title",itemInfo.name+"唱诗列表");
                        intent.putExtras(bundle);
                        intent.setClass(thisActivity,Mp3XImaDetailByAuthorActivity.class);
                        startActivity(intent);
                    }
                });
            }
            @Override
            protected int getItemLayoutId(SuperBean contact) {
                return R.layout.remen_with_banner;
            }
        };

        recyclerView.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(final RefreshLayout refreshlayout) {
                // The zero delay runs the work after onRefresh returns, on the layout's message
                // queue.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(noMoreData){
                            refreshlayout.finishLoadMoreWithNoMoreData();
                        }
                        // page advances before the request so onError can tell whether this
                        // request is still the newest one.
                        page++;
                        loadAuthorPage(page);
                    }
                }, 0);
            }

        });
        loadAuthorPage(page);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.ic_why) {
            Intent intent=new Intent();
            intent.setClass(thisActivity,SearchParentBaseActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void dobusiness(Context mContext, int startindex) {

    }
    /**
     * Decisions use the field page, not the page the request asked for, so a response is judged
     * against the newest counter value.
     */
    public void handleResponse(String result,int flag) {
        //解析获取结果
        Collection dataList = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
        // With flag 2 on page 1, an empty result shows a message and returns, leaving the current
        // list unchanged.
        if(flag==2&&dataList.size()==0&&page==1){
            TrStatic.showToast("暂无专辑");
            return;
        }
        // A flag 2 result that TrStatic.jsonEquals judges equal to the current list is dropped, so
        // no rebinding happens.
        if(flag==2&&TrStatic.jsonEquals(this.dataList,dataList)){
            ToastUtil.show("数据相同哦");
            return;
        }
        // An empty page after the first sets noMoreData; an empty first page does not.
        if(dataList.size()==0&&page>1){
            noMoreData=true;
        }
        // Page 1 clears the list and rebinds the adapter with setData; any later page appends
        // through loadMore.
        if(page==1){
            this.dataList.clear();
            this.dataList.addAll(dataList);
            this.adapter.setData(this.dataList);
            int count=dataList.size();
        }
        else{
            this.dataList.addAll(dataList);
            this.adapter.loadMore(dataList);
        }

    }
    /**
     * The parameter pages is fixed for this request, while the field page may move on before the
     * callbacks run.
     */
    public void loadAuthorPage(int pages) {
        RequestParams entity = TrStatic.buildRequestParams("/getArtistList");
        entity.addQueryStringParameter("page", ""+pages);
        TrStatic.requestGet(entity, new TrStatic.RequestCallback(){

            @Override
            public void onSuccess(String result, int flag) {
                // A flag 1 result is used only for page 1; for example, flag 1 on page 3 is
                // ignored, while a flag 2 result is handled for every page.
                if(flag==1){
                    if(pages==1){
                        handleResponse( result,flag);}
                }
                else{
                    handleResponse( result,flag);
                }
            }

            @Override
            public void onFinished() {
                // One second after each request ends, both the refresh indicator and the load-more
                // indicator are closed, whether the request succeeded or failed.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                },1000);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The counter rolls back only for a page after the first that is still the newest;
                // for example, page 2 failing while page is 2 sets it to 1, and a page 1 failure
                // changes nothing.
                if(pages>1&&page==pages){
                    page--;
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }
        });

    }
}
