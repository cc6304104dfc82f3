/*
 * Shows two server-fed lists of LunBoItemBean, recommended and recent posts, plus a history list,
 * inside a pull-to-refresh layout. onCreate builds the three RecyclerViews first, so both adapters
 * exist before reloadData sends GET requests to /recentPostCircle and /recommendPostCircle. Each
 * successful response replaces its list, and each request's finish closes the refresh and
 * load-more indicators. Tapping a recommended or recent item posts event 10008 with that item, and
 * the recommended list also closes the screen. The title bar's search box cannot take focus;
 * tapping it opens SearchParentBaseActivity with categoryTypes 10001.
 */
package com.obrania.tingshudaren;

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

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.allen.library.SuperTextView;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtil;

public class SearchCategoryActivity extends LocationBaseActivity {

	/**
	 * Both load callbacks use this in onFinished, so it must be assigned before the first
	 * reloadData.
	 */
	SmartRefreshLayout refreshLayout;
	private WrapRecyclerView categoryRecyclerView,recentRecyclerView,historyRecyclerView;
	private BaseRecyclerAdapter<LunBoItemBean> recommendAdapter,recentAdapter;
	/**
	 * These are the adapters' backing lists; the load callbacks clear and refill them in place,
	 * then pass them back through setData.
	 */
	List<LunBoItemBean>recommendList=new ArrayList<LunBoItemBean>();
	List<LunBoItemBean>recentList=new ArrayList<LunBoItemBean>();
	/**
	 * Backs the history adapter; each entry shows its summary, and its id and mId open the detail
	 * screen.
	 */
	List<SquareBean>historyList=new ArrayList<SquareBean>();
    /**
     * Read in onLoadMore to decide whether to show the no-more-data footer.
     */
    private boolean noMoreData=false;
    /**
     * Page counter that starts at 1, goes back to 1 on refresh and rises by one on each load-more.
     */
    private int pageIndex=1;
    @Override
    public void doEvent(MessageBean messageBean) {
        // Codes 10008 and 10009 both close this screen; 10008 is also the code this activity posts
        // when an item is tapped.
        if(messageBean.getCode()==10008){
            finish();
        }

        if(messageBean.getCode()==10009){
            finish();
        }
        // The base handler still runs after finish, so its own handling of these codes is not
        // skipped.
        super.doEvent(messageBean);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this order matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_search_category);

		hasEvenBus=true;

        Minit(this,false);
		if(null!=paramBundle) {
            String title = paramBundle.getString("title");
        }
		// The lists are built before reloadData so that recentAdapter and recommendAdapter are
		// non-null when the callbacks call setData.
		initCategoryList();
        initRecentList();
        initHistoryList();
		// Assigned before reloadData, because the request callbacks call finishRefresh and
		// finishLoadMore on it.
		refreshLayout=(SmartRefreshLayout) findViewById(R.id.refreshLayout);
		TrStatic.setRefreshConfig(refreshLayout);
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener(){

			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
                // onRefresh resets the page to the first one and reloads both lists.
                pageIndex=1;
				reloadData();
			}

			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// In onLoadMore, pageIndex still advances and both lists still reload after this check.
				if(noMoreData){
                    refreshlayout.finishLoadMoreWithNoMoreData();
				}
				pageIndex++;
				loadRecentPosts();
				// Both requests end the load-more indicator in onFinished, so whichever finishes
				// first closes it.
				loadRecommendPosts();
			}
		});
		reloadData();
		// The title bar is wired last; it does not depend on the data load.
		initTitleBar();
	}

	@Override
	public void dobusiness(Context mContext, int startId) {
	}

    @Override
    protected void onDestroy() {
        ToastUtil.show("子类销毁");
        super.onDestroy();
    }

    @Override
	protected void onResume() {
		super.onResume();
	}

    public void loadRecentPosts(){
        RequestParams params = TrStatic.buildRequestParams("/recentPostCircle");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String responseString, int statusCode) {
                // The parsed data list replaces the whole recent list, so a load-more shows the
                // new page in place of the old one rather than adding to it.
                List<LunBoItemBean> list=ResultParser.parseBeanList(responseString, LunBoItemBean.class).getDataList();
                recentList.clear();
                recentList.addAll(list);
                recentAdapter.setData(recentList);
                // The recent section is shown only when the server returns items; an empty list
                // sets recentLayout to GONE.
                if(list.size()>0){
                    ((LinearLayout)findViewById(R.id.recentLayout)).setVisibility(View.VISIBLE);
                }
                else {
                    ((LinearLayout)findViewById(R.id.recentLayout)).setVisibility(View.GONE);
                }
            }

            // Errors and cancellations leave the screen unchanged, and the lists keep their
            // earlier contents.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Each load closes both indicators because either a pull-down refresh or a
                // load-more may have started it.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public void reloadData(){
        loadRecentPosts();
        loadRecommendPosts();
    }
    public void loadRecommendPosts(){
        RequestParams params = TrStatic.buildRequestParams("/recommendPostCircle");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String responseString, int statusCode) {
                // The recommended list is replaced the same way, but unlike the recent section it
                // is never hidden when empty.
                List<LunBoItemBean> list=ResultParser.parseBeanList(responseString, LunBoItemBean.class).getDataList();
                recommendList.clear();
                recommendList.addAll(list);
                recommendAdapter.setData(recommendList);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }




    public void initCategoryList(){
        categoryRecyclerView = (WrapRecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one vertical column lays items out as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager1 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        categoryRecyclerView.setLayoutManager(staggeredGridLayoutManager1);
        // The adapter is stored in recommendAdapter as it is set, which gives loadRecommendPosts
        // the reference it uses in setData.
        categoryRecyclerView.setAdapter(recommendAdapter=new BaseRecyclerAdapter<LunBoItemBean>(recommendList) {
            @Override
            protected int getItemLayoutId(LunBoItemBean values) {
                return R.layout.item_category;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, LunBoItemBean item, int index, int type) {

                holder.loadImage(R.id.title_img,item.getCoverImg(),thisActivity);
                holder.setText(R.id.item_title,item.getTitle());
                // The intro line shows the title too, so both text views carry the same string.
                holder.setText(R.id.intro,item.getTitle());
                SuperTextView guanzhu=(SuperTextView) holder.getView(R.id.guanzhu);
                // Both lists reuse item_category and hide its follow button.
                guanzhu.setVisibility(View.GONE);

                View linear=holder.getView(R.id.parent);
                linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts the tapped item under code 10008, then closes this screen.
                        sendEvent(10008,item);
                        finish();
                    }
                }) ;
            }
        });
    }

    public void initRecentList(){
        recentRecyclerView = (WrapRecyclerView) findViewById(R.id.joinRecyclerView);
        recentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager staggeredGridLayoutManager1 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recentRecyclerView.setLayoutManager(staggeredGridLayoutManager1);
        recentRecyclerView.setAdapter(recentAdapter=new BaseRecyclerAdapter<LunBoItemBean>(recentList) {
            @Override
            protected int getItemLayoutId(LunBoItemBean values) {
                return R.layout.item_category;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, LunBoItemBean item, int index, int type) {

                holder.loadImage(R.id.title_img,item.getCoverImg(),thisActivity);
                holder.setText(R.id.item_title,item.getTitle());
                holder.setText(R.id.intro,item.getTitle());
                SuperTextView guanzhu=(SuperTextView) holder.getView(R.id.guanzhu);
                guanzhu.setVisibility(View.GONE);

                View linear=holder.getView(R.id.parent);
                linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts the same event as the recommended list but does not call finish.
                        sendEvent(10008,item);
                    }
                }) ;
            }
        });
    }
    public void initTitleBar(){
        commonTitleBar=(CommonTitleBar)findViewById(R.id.commonTitleBar);
        EditText titleEdit=commonTitleBar.searchEditText;
        // Making the box unfocusable stops a tap from opening the keyboard; the click listener
        // below handles the tap and opens a separate search screen.
        if(null!=titleEdit) {
            titleEdit.setHint("输入要搜索的内容");
            commonTitleBar.searchEditText.setCursorVisible(false);
            commonTitleBar.searchEditText.clearFocus();
            commonTitleBar.searchEditText.setFocusable(false);
        }

        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Action 1 and the left-button action both close the screen.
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
                // Each text change shows two toasts, a fixed notice and then the current text.
                ToastUtil.show("输入了");
                ToastUtil.show(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
            /*
             * 变化前的文字
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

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
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                // Passes category type 10001 to the search screen.
                mBundle.putInt("categoryTypes", 10001);
                mIntent.putExtras(mBundle);
                mIntent.setClass(thisActivity, SearchParentBaseActivity.class);
                startActivity(mIntent);
            }
        });
    }

    public void initHistoryList(){
        historyRecyclerView = (WrapRecyclerView) findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager staggeredGridLayoutManager1 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(staggeredGridLayoutManager1);
        historyRecyclerView.setAdapter(new BaseRecyclerAdapter<SquareBean>(historyList) {
            @Override
            protected int getItemLayoutId(SquareBean values) {
                return R.layout.item_textview_grey;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, SquareBean item, int index, int type) {

               // The item's summary is its only visible text.
               holder.setText(R.id.simple_title,item.getSummary());
                View parent=holder.getView(R.id.parent);

                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(thisActivity,SuperDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        // The detail screen receives the item's id and mId, plus fun set to 2.
                        mBundle.putInt("id", item.getId());
                        mBundle.putString("mId", item.getmId());
                        mBundle.putInt("fun",2);
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                    }
                });
            }
        });
    }


}
