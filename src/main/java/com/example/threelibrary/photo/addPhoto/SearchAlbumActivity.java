/*
 * An activity for picking an album from three lists. The category list holds albums fetched page
 * by page from /getAlbumLists, and pull-to-refresh and load-more drive it through pageIndex. The
 * joined list holds the same endpoint's result fetched without a page parameter and replaced whole
 * each time. The history list shows historyList rows that open a detail screen. Tapping a category
 * album sends event 10011 with that album and closes the screen, while tapping a joined album
 * sends event 10008, the code doEvent closes on. The adapters and refreshLayout must exist before
 * the first load, because the request callbacks use them.
 */
package com.example.threelibrary.photo.addPhoto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.allen.library.SuperTextView;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class SearchAlbumActivity extends BaseActivity {
    /**
     * Backs the category list; created in setupCategoryRecycler and used by the loadCategoryAlbums
     * callback through setData or loadMore, so it must exist before any response arrives.
     */
    private BaseRecyclerAdapter<AlbumBean> categoryAdapter;
    /**
     * Backs the joined list; loadJoinedAlbums replaces its data on every successful response.
     */
    private BaseRecyclerAdapter<AlbumBean> joinAdapter;
    private WrapRecyclerView categoryRecyclerView;
    private WrapRecyclerView joinRecyclerView;
    private WrapRecyclerView historyRecyclerView;
    List<String> datas = new ArrayList<>();
    /**
     * Shared by categoryAdapter and the paging logic: page 1 refills it and later pages are
     * appended to it.
     */
    List<AlbumBean> categoryList = new ArrayList<>();
    List<AlbumBean> joinList = new ArrayList<>();
    List<SquareBean> historyList = new ArrayList<>();
    /**
     * Checked by onLoadMore: while true, load-more ends at once in the no-more-data state and no
     * request is sent.
     */
    private boolean noMoreData = false;
    /**
     * A 1-based page number sent as the "page" query parameter. It is reset to 1 by refresh and
     * raised before each load-more, and the callback reads it to choose between replacing and
     * appending; after two load-mores it is 3, so the response is appended.
     */
    private int pageIndex = 1;

    /**
     * Assigned in onCreate before the first reloadAlbums, since loadCategoryAlbums' onFinished
     * calls finishRefresh and finishLoadMore on it.
     */
    SmartRefreshLayout refreshLayout;

    @Override
    public void doEvent(MessageBean bean) {
        // Code 10008 closes the screen; the event is still passed to the base class afterwards, so
        // base handling runs for every code.
        if (bean.getCode().equals(10008)) {
            //关闭自己
            finish();
        }
        super.doEvent(bean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_album);
        hasEvenBus = true;
        Minit(this,false);
        if (paramBundle != null) {
            String title = paramBundle.getString("title");
            fun = paramBundle.getInt("fun");
            // Bundle.getInt returns 0 when "fun" is absent, so a missing value shows an error
            // toast but the screen still goes on loading.
            if(fun == 0) {
                TrStatic.showToast("接口错误，没有返回相册类型");
            }
        }
        // The three recyclers and their adapters are built before reloadAlbums so that the async
        // callbacks never see a null adapter.
        setupCategoryRecycler();
        setupJoinRecycler();
        setupHistoryRecycler();

        refreshLayout = findViewById(R.id.refreshLayout);
        TrStatic.setRefreshConfig(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes the loadCategoryAlbums callback replace categoryList
                // instead of appending to it.
                pageIndex = 1;
                reloadAlbums();
            }
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (noMoreData) {
                    //没有更多数据了
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                // Raised before the request so it carries the next page, e.g. 1 becomes 2, and the
                // callback takes the append branch.
                pageIndex++;
                // The joined list has no paging, so each load-more fetches it whole again and
                // replaces joinList.
                loadJoinedAlbums();
                loadCategoryAlbums();
            }
        });
        // First load, with pageIndex still 1.
        reloadAlbums();
        setupTitleBar();
    }

    @Override
    protected void onDestroy() {
        toast.ToastUtil.log("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void dobusiness(Context mContext, int position) {
    }

    /**
     * Requests /getAlbumLists with no page parameter. On success it swaps joinList's contents for
     * the response and shows recentLayout only when at least one album came back. Error and cancel
     * leave the list and the section as they were, and the refresh indicator is never touched
     * here.
     */
    public void loadJoinedAlbums() {
        RequestParams params = getDParams(TrStatic.apiBaseUrl + "/getAlbumLists");
        TrStatic.requestGet(params,new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result,int what) {
                ResultBean resultBean = ResultParser.parseBeanList(result, AlbumBean.class);
                List<AlbumBean> rList = resultBean.getDataList();
                joinList.clear();
                joinList.addAll(rList);
                joinAdapter.setData(joinList);
                // An empty result hides the whole recent section instead of showing an empty list.
                if(rList.size() > 0) {
                    LinearLayout recentLayout = (LinearLayout)findViewById(R.id.recentLayout);
                    recentLayout.setVisibility(View.VISIBLE);
                }else{
                    LinearLayout recentLayout = (LinearLayout)findViewById(R.id.recentLayout);
                    recentLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    public void reloadAlbums() {
        loadCategoryAlbums();
    }

    /**
     * Requests the current page of albums. The callback reads pageIndex when the response arrives,
     * not when the request was made.
     */
    public void loadCategoryAlbums() {
        RequestParams params = getDParams(TrStatic.apiBaseUrl + "/getAlbumLists");
        // The page number goes as a string query parameter, e.g. "2".
        params.addQueryStringParameter("page", pageIndex + "");
        TrStatic.requestGet(params,new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result,int what) {
                ResultBean resultBean = ResultParser.parseBeanList(result, AlbumBean.class);
                List<AlbumBean> rList = resultBean.getDataList();
                // Page 1 replaces the whole category list, a later page is appended, and an error
                // or cancel leaves the old one in place.
                if (pageIndex == 1) {
                    categoryList.clear();
                    categoryList.addAll(rList);
                    categoryAdapter.setData(categoryList);
                } else {
                    categoryList.addAll(rList);
                    categoryAdapter.loadMore(rList);
                }
            }
            @Override
            public void onFinished() {
                // Both indicators are stopped here, whichever gesture started the request, because
                // onFinished runs once the request ends rather than only on success.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    public void setupCategoryRecycler() {
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span in a vertical staggered grid, which lays the items out as a single-column list.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        categoryAdapter = new BaseRecyclerAdapter<AlbumBean>(categoryList) {
            @Override
            protected int getItemLayoutId(AlbumBean item) {
                return  R.layout.item_category;
            }
            @Override
            protected void convert(RecyclerViewHolder holder, final AlbumBean item, int position, int type) {
                holder.loadImage(R.id.title_img,item.getCoverImg(),thisActivity);
                holder.setText(R.id.item_title,item.getName());
                holder.setText(R.id.intro,item.getName());
                SuperTextView guanzhu = (SuperTextView)holder.getView(R.id.guanzhu);
                // The follow button in the shared item layout is hidden in this picker.
                guanzhu.setVisibility(View.GONE);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen album leaves through event 10011, and the screen then closes
                        // itself.
                        sendEvent(10011,item);
                        finish();
                    }
                });
            }
        };
        categoryRecyclerView.setAdapter(categoryAdapter);
    }

    /**
     * Uses the same item layout as the category list and differs only in what a tap does.
     */
    public void setupJoinRecycler() {
        joinRecyclerView = findViewById(R.id.joinRecyclerView);
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        joinRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        joinAdapter = new BaseRecyclerAdapter<AlbumBean>(joinList) {
            @Override
            protected int getItemLayoutId(AlbumBean item) {
                return  R.layout.item_category;
            }
            @Override
            protected void convert(RecyclerViewHolder holder, final AlbumBean item, int position, int type) {
                holder.loadImage(R.id.title_img,item.getCoverImg(),thisActivity);
                holder.setText(R.id.item_title,item.getName());
                holder.setText(R.id.intro,item.getName());
                SuperTextView guanzhu = (SuperTextView)holder.getView(R.id.guanzhu);
                guanzhu.setVisibility(View.GONE);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         // Unlike a category tap, this does not call finish; the screen closes in
                         // doEvent when event 10008 reaches it.
                         sendEvent(10008,item);
                    }
                });
            }
        };
        joinRecyclerView.setAdapter(joinAdapter);
    }

    /**
     * Makes the title bar's search field non-focusable with a hidden cursor, so tapping it shows
     * no keyboard and opens the full search screen instead. The left button and button type 1
     * close this screen.
     */
    public void setupTitleBar() {
        commonTitleBar = findViewById(R.id.commonTitleBar);
        EditText sSearchEt = commonTitleBar.searchEditText;
        if(sSearchEt!=null) {
            sSearchEt.setHint("搜索");
            commonTitleBar.searchEditText.setCursorVisible(false);
            commonTitleBar.searchEditText.clearFocus();
            commonTitleBar.searchEditText.setFocusable(false);
        }
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int btnType, String extra) {
                if (btnType == 1) {
                    finish();//返回
                }
                if (btnType == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();//返回
                }
            }
        });
        commonTitleBar.setTextChangeListener(new CommonTitleBar.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing is only logged; no filtering happens here.
                toast.ToastUtil.log("输入了");
                toast.ToastUtil.log(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        commonTitleBar.setFocusListener(new CommonTitleBar.FocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        // Starts SearchParentBaseActivity on top of this one, leaving this screen in the back
        // stack.
        commonTitleBar.searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(thisActivity, SearchParentBaseActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows historyList as grey text rows of each item's summary. A tap opens SuperDetailActivity
     * with the item's id and mId; the adapter is held only by the recycler.
     */
    public void setupHistoryRecycler() {
        historyRecyclerView = findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        BaseRecyclerAdapter<SquareBean> historyAdapter = new BaseRecyclerAdapter<SquareBean>(historyList) {
            @Override
            protected int getItemLayoutId(SquareBean item) {
                return  R.layout.item_textview_grey;
            }
            @Override
            protected void convert(RecyclerViewHolder holder, final SquareBean item, int position, int type) {
                holder.setText(R.id.simple_title,item.getSummary());
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id",item.getId());
                        bundle.putString("mId",item.getmId());
                        // fun is always 2 here, whatever value this activity itself received.
                        bundle.putInt("fun",2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };
        historyRecyclerView.setAdapter(historyAdapter);
    }
}
