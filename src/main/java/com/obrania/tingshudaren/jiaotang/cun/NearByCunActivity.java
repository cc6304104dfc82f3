/*
 * Shows a screen for picking a nearby village, built on LocationBaseActivity. onCreate wires three
 * single-column lists, configures a pull-to-refresh layout and loads the village list at once.
 * loadNewCunList fetches /getNewByCunList into categoryList. loadRecentPosts fetches
 * /recentPostCircle into joinList and shows or hides the recentLayout section depending on whether
 * anything came back. Each adapter is built over a list that the request callbacks clear and
 * refill in place. Tapping a village sends event 10012 with the item and closes the screen, while
 * tapping the title bar's search field opens a separate search screen.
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

public class NearByCunActivity extends LocationBaseActivity{
    /**
     * Kept as fields so the request callbacks can push new data. Both are created in
     * initCategoryView and initJoinView, and the success callbacks call setData on them, so those
     * init methods must run before any load is started.
     */
    private BaseRecyclerAdapter<SuperBean> categoryAdapter,joinAdapter;

    private WrapRecyclerView categoryRecyclerView,joinRecyclerView,historyRecyclerView;
    /**
     * These lists belong to this activity and are passed to the adapters when the adapters are
     * built. Callbacks change them with clear and addAll instead of assigning new lists, so the
     * adapters keep working on the same objects.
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
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        titleBar = "附近的村庄";
        super.onCreate(savedInstanceState);
        // Android only accepts a window feature request before content is added, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cun_nearby);
        hasEvenBus = true;
        this.Minit(this,false);
        Bundle paramBundle=this.paramBundle;
        if (paramBundle!=null){
            paramBundle.getString("title");
        }

        // The list views and adapters are set up before the refresh listener and the first
        // reloadData, so no response can arrive while an adapter is still null.
        initCategoryView();
        initJoinView();
        initHistoryView();

        this.refreshLayout=findViewById(R.id.refreshLayout);
        TrStatic.setRefreshConfig(this.refreshLayout);

        // Pull-down resets page to 1 and reloads only the village list. Load-more increments page
        // and requests both the recent posts and the village list.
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
                loadNewCunList();
            }
        });
        // The first load fetches only the village list, so recentLayout keeps its layout-defined
        // visibility until a load-more brings in recent posts.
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
     * Replaces joinList with the parsed items and shows recentLayout only when at least one item
     * arrived. For example, an empty data list hides the whole recent section. Cancellation,
     * errors and onFinished do nothing here, so after a load-more the footer is closed by
     * loadNewCunList's onFinished.
     */
    public void loadRecentPosts(){
        TrStatic.requestGet(TrStatic.buildRequestParams("/recentPostCircle"),new TrStatic.RequestCallback(){
            @Override
            public void onSuccess(String result,int cCode) {
                List<SuperBean> tmpList= ResultParser.parseBeanList(result,SuperBean.class).getDataList();
                // The list is cleared before refilling, so a reload replaces the old posts instead
                // of appending duplicates.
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
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Entry point for both the first load and pull-to-refresh. It fetches only the village list.
     */
    public void reloadData(){
        loadNewCunList();
    }
    /**
     * Replaces categoryList with the parsed villages. Both onRefresh and onLoadMore call this, so
     * onFinished ends the refresh indicator and the load-more indicator together, whichever one is
     * showing.
     */
    public void loadNewCunList(){
        TrStatic.requestGet(TrStatic.buildRequestParams("/getNewByCunList"),new TrStatic.RequestCallback(){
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
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Builds a one-column vertical list of villages using item_category rows. The name fills both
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
                        // The tapped village is passed on through sendEvent with code 10012
                        // instead of an activity result, and the screen then closes.
                        sendEvent(10012, item);
                        finish();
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
     * Uses the same row layout as the village list, but a tap sends event 10008 with the item and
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
     * The search field is made non-focusable with its cursor hidden. A tap on it therefore fires
     * the click listener set at the end of this method, which opens SearchParentBaseActivity,
     * instead of letting the user type in place.
     */
    public void initTitleBar() {
        commonTitleBar = findViewById(R.id.commonTitleBar);
        EditText ET = commonTitleBar.searchEditText;
        if (ET!=null) {
            ET.setHint("搜索");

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
                intent.setClass(thisActivity, SearchParentBaseActivity.class);
                startActivity(intent);
            }
        });
    }
}
