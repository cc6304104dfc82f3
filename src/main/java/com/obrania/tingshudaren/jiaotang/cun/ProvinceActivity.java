/*
 * Shows the list of provinces for choosing where a church is located, built on
 * LocationBaseActivity. onCreate wires three single-column lists, sets the prompt text, hides the
 * recent section and loads the province list at once. loadProvinceList fetches /getProvinceList
 * into categoryList and ends the refresh indicator. loadRecentPosts fetches /recentPostCircle into
 * joinList and ends the load-more indicator. Tapping a province opens CityActivity with that
 * province's id, mId and name. Tapping the title bar's search field opens the search screen with
 * categoryTypes set to 10001.
 */
package com.obrania.tingshudaren.jiaotang.cun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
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
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import toast.ToastUtil;

public class ProvinceActivity extends LocationBaseActivity{
    /**
     * Kept as fields so the request callbacks can call setData on them. Both are created in the
     * init methods, which run before the first load.
     */
    private BaseRecyclerAdapter<SuperBean> categoryAdapter,joinAdapter;

    private WrapRecyclerView categoryRecyclerView,joinRecyclerView,historyRecyclerView;
    /**
     * These lists belong to this activity and are passed to the adapters when the adapters are
     * built. Callbacks refill them in place with clear and addAll, so the adapters keep working on
     * the same objects.
     */
    List<SuperBean>  categoryList=new ArrayList<>(),joinList=new ArrayList<>();
    List<SquareBean>  historyList = new ArrayList<>();

    SmartRefreshLayout refreshLayout;
    private boolean  noMoreData=false;
    /**
     * Reset to 1 by pull-to-refresh and incremented by each load-more.
     */
    private int page=1;

    /**
     * Event code 10009 closes this screen. Every event, including that one, is still passed on to
     * the superclass handler.
     */
    @Override
    public void doEvent(MessageBean event) {
        if (event.getCode() == 10009) {
            finish();
        }
        super.doEvent(event);
    }

    @Override
    public void dobusiness(final Context mContext, int what) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts a window feature request before content is added, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_province);
        hasEvenBus = true;
        this.Minit(this,false);
        Bundle paramBundle=this.paramBundle;
        if (paramBundle!=null){
            paramBundle.getString("title");
        }

        // The views and adapters exist before the first request is sent, because the success
        // callbacks use categoryAdapter and joinAdapter.
        initCategoryView();
        initJoinView();
        initHistoryView();
        findTextView(R.id.choose_text).setText("选择教会所在的省份");
        // The recent section starts hidden. Only a load-more, through loadRecentPosts, can make it
        // visible.
        findViewById(R.id.recentLayout).setVisibility(View.GONE);
        this.refreshLayout=findViewById(R.id.refreshLayout);
        TrStatic.setRefreshConfig(this.refreshLayout);

        // Pull-down resets page to 1 and reloads only the provinces. Load-more increments page and
        // requests both the recent posts and the province list.
        this.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page=1;
                reloadData();
            }
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Once noMoreData is set, the footer is switched to its no-more-data state.
                if (noMoreData){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                page++;
                loadRecentPosts();
                loadProvinceList();
            }
        });
        reloadData();

        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        // Shows a toast each time this screen is destroyed, then lets the base class tear down.
        ToastUtil.show("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Replaces joinList with the parsed items and makes recentLayout visible only when at least
     * one item arrived, for example hiding it again for an empty list. This is the request that
     * closes the load-more footer: onError marks the load as failed, and onFinished then ends it.
     */
    public void loadRecentPosts(){
        TrStatic.requestGet(TrStatic.buildRequestParams("/recentPostCircle"),new TrStatic.RequestCallback(){
            @Override
            public void onSuccess(String result,int cCode) {
                List<SuperBean> tmpList= ResultParser.parseBeanList(result,SuperBean.class).getDataList();
                // The list is cleared before refilling, so a reload replaces the old posts instead
                // of appending to them.
                joinList.clear();
                joinList.addAll(tmpList);
                joinAdapter.setData(joinList);
                if (tmpList.size()>0){
                    ((LinearLayout)findViewById(R.id.recentLayout)).setVisibility(View.VISIBLE);
                }else{
                    ((LinearLayout)findViewById(R.id.recentLayout)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex,boolean isOnCallback) {
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onFinished() {
                refreshLayout.finishLoadMore();
            }
        });
    }
    /**
     * Entry point for both the first load and pull-to-refresh. It fetches only the province list.
     */
    public void reloadData(){
        loadProvinceList();
    }
    /**
     * Replaces categoryList with the parsed provinces. Its callbacks touch only the refresh
     * indicator: onError marks the refresh as failed, and onFinished ends it.
     */
    public void loadProvinceList(){
        TrStatic.requestGet(TrStatic.buildRequestParams("/getProvinceList"),new TrStatic.RequestCallback(){
            @Override
            public void onSuccess(String result,int cCode) {
                List<SuperBean> tmpList= ResultParser.parseBeanList(result,SuperBean.class).getDataList();
                categoryList.clear();
                categoryList.addAll(tmpList);
                categoryAdapter.setData(categoryList);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex,boolean isOnCallback) {
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Builds a one-column vertical list of provinces using item_category rows. The name fills both
     * the title and intro fields, and the guanzhu view is hidden on every row.
     */
    public void initCategoryView(){
        categoryRecyclerView=findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        categoryRecyclerView.setAdapter(categoryAdapter = new BaseRecyclerAdapter<SuperBean>(categoryList) {
            @Override
            protected void convert(RecyclerViewHolder vh, final SuperBean item, int position, int itemViewType) {
                vh.loadImage(R.id.title_img,item.getCoverImg(),thisActivity);
                vh.setText(R.id.item_title, item.getName());
                vh.setText(R.id.intro, item.getName());
                SuperTextView stv =vh.getView(R.id.guanzhu);
                stv.setVisibility(View.GONE);
                vh.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every extra is sent as a String built by appending an empty string. For
                        // example, id 12 becomes "12", and a null name or mId becomes "null". The
                        // receiving screen must therefore read these extras with getString.
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putString("id",item.getId()+"");
                        bundle.putString("mId",item.getmId()+"");
                        // The province name goes in as titleBar, the same key this family of
                        // screens uses for its title.
                        bundle.putString("titleBar",item.getName()+"");
                        intent.putExtras(bundle);
                        intent.setClass(thisActivity,CityActivity.class);
                        startActivity(intent);
                    }
                });
            }
            @Override
            protected int getItemLayoutId(SuperBean item) {
                return R.layout.item_category;
            }
        });
    }
    /**
     * Uses the same row layout as the province list, but a tap sends event 10008 with the item and
     * leaves this screen open.
     */
    public void initJoinView(){
        joinRecyclerView=findViewById(R.id.joinRecyclerView);
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        joinRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        joinRecyclerView.setAdapter(joinAdapter = new BaseRecyclerAdapter<SuperBean>(joinList) {
            @Override
            protected void convert(RecyclerViewHolder vh, final SuperBean item, int position, int itemViewType) {
                vh.loadImage(R.id.title_img,item.getCoverImg(),thisActivity);
                vh.setText(R.id.item_title, item.getName());
                vh.setText(R.id.intro, item.getName());
                SuperTextView stv =vh.getView(R.id.guanzhu);
                stv.setVisibility(View.GONE);
                vh.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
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
        });
    }
    /**
     * Each row shows the entry's summary. A tap opens SuperDetailActivity with the entry's id and
     * mId and with fun set to 2.
     */
    public void initHistoryView(){
        historyRecyclerView=findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        historyRecyclerView.setAdapter(new BaseRecyclerAdapter<SquareBean>(historyList) {
            @Override
            protected void convert(RecyclerViewHolder vh, final SquareBean item, int position, int itemViewType) {
                vh.setText(R.id.simple_title, item.getSummary());
                vh.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setClass(thisActivity, SuperDetailActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putInt("id",item.getId());
                        bundle.putString("mId",item.getmId());
                        bundle.putInt("fun",2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
            @Override
            protected int getItemLayoutId(SquareBean item) {
                return R.layout.item_textview_grey;
            }
        });
    }
    /**
     * The common title bar is shown and the plain toolbar hidden, so only the bar with the search
     * field appears. The search field is made non-focusable with its cursor hidden, so a tap on it
     * fires the click listener set at the end of this method instead of letting the user type in
     * place.
     */
    public void initTitleBar() {
        commonTitleBar = findViewById(R.id.commonTitleBar);
        commonTitleBar.setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        EditText ET = commonTitleBar.searchEditText;
        if (ET!=null) {
            ET.setHint("输入要加入的教会名字");
            commonTitleBar.searchEditText.setCursorVisible(false);
            commonTitleBar.searchEditText. clearFocus();
            commonTitleBar.searchEditText. setFocusable(false);

        }
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Either action value 1 or ACTION_LEFT_BUTTON closes the screen.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows a fixed toast followed by one echoing the current text, on every text
                // change.
                ToastUtil.show("输入了");
                ToastUtil.show(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        commonTitleBar.setFocusListener(new CommonTitleBar.FocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        commonTitleBar.searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Passes categoryTypes 10001 so the search screen gets a category value. The
                // nearby-village screen's search sends no extras at all.
                bundle.putInt("categoryTypes",10001);
                intent.putExtras(bundle);
                intent.setClass(thisActivity, SearchParentBaseActivity.class);
                startActivity(intent);
            }
        });
    }
}
