/*
 * Lists nearby entries from the /nearbyJiaotang endpoint in a single column, page by page, once a
 * location is known. The location comes through doEvent: a code 10027 message carries a SuperBean
 * whose lat and lng strings are parsed into location. Each load-more pull moves page forward and
 * calls loadNearby. Its callback appends the parsed JiaoHuiBean items to both items and the
 * adapter, sets noMoreData on a short page, and rolls page back on error. Nothing loads until the
 * first pull after a location fix. The add layout opens AddJiaohuiActivity.
 */
package com.obrania.tingshudaren.jiaotang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.amap.api.maps.model.LatLng;
import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.obrania.tingshudaren.readshengjing.ZhangActivity;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MessageBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import bean.JiaoHuiBean;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class JiaoHuiActivity extends LocationBaseActivity implements AdapterView.OnItemClickListener {
    public Activity activity;
    private ProgressBar progressBar;
    private LinearLayout addLayout;
    /**
     * Backing list handed to the adapter. onSuccess appends to it and to the adapter together, so
     * the two stay in step.
     */
    List<JiaoHuiBean> items = new ArrayList<>();

    private BaseRecyclerAdapter<JiaoHuiBean> listAdapter;



    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);

        }
    };

    /**
     * Starts at 0 and goes up before each request, so the first request asks for page 1.
     */
    private int page = 0;
    private boolean noMoreData = false;

    /**
     * Stays null until the first location message arrives. Load-more returns early while it is
     * null, and loadNearby reads it directly, so it must be set before any request.
     */
    public LatLng location = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaohui);
        Minit(this);
        canLocation();
        activity = this;
        addLayout = findViewById(R.id.add_jiaotang);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, AddJiaohuiActivity.class);
                startActivity(intent);
            }
        });
        title_text.setText(getIntent().getStringExtra("title"));

        String api = getIntent().getStringExtra("api");

        //列表

        RecyclerView activityRecycler = findViewById(R.id.recyclerView);

        activityRecycler.setItemAnimator(new DefaultItemAnimator());
        activityRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        listAdapter = new BaseRecyclerAdapter<JiaoHuiBean>(this.items) {
            @Override
            protected void convert(RecyclerViewHolder holder, JiaoHuiBean item, int position, int viewType) {
                holder.setText(R.id.remen_title, item.getDisplayName());
            }

            @Override
            protected int getItemLayoutId(JiaoHuiBean item) {
                return R.layout.shengjing_mulu;
            }

        };


        activityRecycler.setAdapter(listAdapter);

        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posting with no delay moves the work to a later turn of the layout's message
                // queue.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (noMoreData == true) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // With no location there is nothing to query. Finishing the load stops the
                        // footer spinner.
                        if (location == null) {
                            refreshLayout.finishLoadMore();
                            return;
                        }
                        // page is incremented before the request so that onError can compare it
                        // with the offset sent and undo it.
                        page++;

                        loadNearby(page);


                        // The request is asynchronous, so the footer stops here before any results
                        // arrive. Results appear later, when onSuccess appends them.
                        refreshLayout.finishLoadMore();

                    }
                }, 0);
            }
        });


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        intent.setClass(activity, ZhangActivity.class);
        startActivity(intent);
    }


    public void loadNearby(int offset) {


        RequestParams params = TrStatic.buildRequestParams("/nearbyJiaotang");


        // The coordinates are sent as plain decimal strings, for example 31.2304 becomes
        // "31.2304".
        params.addQueryStringParameter("lat", "" + location.latitude);
        params.addQueryStringParameter("lng", "" + location.longitude);
        params.addQueryStringParameter("page", offset+"");
        params.addQueryStringParameter("fun", "1" + "");

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to use a cached result, so the network request
                // goes on to onSuccess or onError.
                return false;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public void onSuccess(String s) {
                // A page shorter than 20 items is taken as the last one. For example, 12 items
                // sets noMoreData, and an empty page does too.
                Collection list = ResultParser.parseBeanList(s, JiaoHuiBean.class).getDataList();
                if (list.size() < 20) {
                    noMoreData = true;
                }

                // The same items go to both the backing list and the adapter, so they stay
                // aligned.
                items.addAll(list);
                listAdapter.loadMore(list);

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Page is rolled back only if no later pull has moved it. For example, if page 3
                // fails while page is still 3, page drops to 2 and the next pull asks for 3 again.
                // If page is already 4, it is left alone.
                if (page == offset) {
                    page--;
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
    public void doEvent(MessageBean messageBean) {
        // The location fix (LocationBaseActivity/BaseActivity) carries the position the list is sorted by.
        if (messageBean.getCode() == 10027) {
            SuperBean fix = (SuperBean) messageBean.getData();
            // Latitude and longitude arrive as strings. A non-numeric value makes parseDouble
            // throw before location is replaced.
            location = new LatLng(Double.parseDouble(fix.getLat()), Double.parseDouble(fix.getLng()));
        }
        // Every message, including code 10027, still goes on to the base class's handling.
        super.doEvent(messageBean);
    }

    @Override
    public void dobusiness(final Context mContext, int what) {

    }


}
