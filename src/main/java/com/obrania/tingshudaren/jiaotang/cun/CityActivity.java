/*
 * Shows the cities that can be picked for a church and leads to the next level. onCreate builds
 * three recycler lists, hides the recent section and starts refresh. refresh GETs listPath using
 * the id and mId this screen was opened with. A row in the main list opens nextScreen and passes
 * on that row's id, mId and name. Rows in the recent list post event 10008 instead. Event 10009
 * closes the screen. Pull-to-refresh reloads the city list, while load more raises page and
 * fetches both the recent list and the city list.
 */
package com.obrania.tingshudaren.jiaotang.cun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.allen.library.SuperTextView;
import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class CityActivity extends com.obrania.tingshudaren.LocationBaseActivity {

    /**
     * The backing list joinAdapter was built on; loadRecent clears and refills it in place, so the
     * adapter and this field keep sharing one instance.
     */
    List<SuperBean> joinedCities;
    List<SquareBean> historyItems;
    SmartRefreshLayout refreshLayout;
    private recycler.BaseRecyclerAdapter<SuperBean> categoryAdapter;
    private recycler.BaseRecyclerAdapter<SuperBean> joinAdapter;
    private WrapRecyclerView historyList;
    /**
     * Starts false; onLoadMore reads it to tell the refresh layout that nothing more can load.
     */
    private boolean noMoreData;
    /**
     * Set back to 1 on pull-to-refresh and raised by one on each load more.
     */
    private int page;
    private WrapRecyclerView categoryList;
    private WrapRecyclerView joinList;
    /**
     * The backing list of categoryAdapter, which loadCityList replaces in place.
     */
    List<SuperBean> categories;
    /** The list endpoint, the screen a row opens and the prompt; XianActivity, a level down, sets its own. */
    String listPath = "/getCityList";
    Class<?> nextScreen = XianActivity.class;
    String prompt = "请选择教会所在的城市";

    /**
     * The lists are built before onCreate runs, so the adapters made there wrap these same
     * instances.
     */
    public CityActivity() {
        super();
        categories = new ArrayList<SuperBean>();
        joinedCities = new ArrayList<SuperBean>();
        historyItems = new ArrayList<SquareBean>();

        noMoreData = false;
        page = 1;
    }

    @Override
    public void doEvent(MessageBean messageBean) {
        // finish() does not return early, so the base class still receives code 10009 after the
        // screen starts closing.
        if (messageBean.getCode() == 10009) {
            finish();
        }
        super.doEvent(messageBean);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_province);
        hasEvenBus = true;
        Minit(this, false);
        String title = "";
        // paramBundle can be null here, and title then stays "".
        if (paramBundle != null) {
            title = paramBundle.getString("title");
        }
        // The adapters are created here, before refresh() further down, because the load callbacks
        // call categoryAdapter.setData and joinAdapter.setData.
        initCategoryList();
        initJoinList();
        initHistoryList();
        TextView chooseText = findTextView(R.id.choose_text);
        chooseText.setText(prompt);
        // Stays hidden until loadRecent receives a non-empty list. The first refresh loads only
        // the city list, so the section appears only after a load more.
        findViewById(R.id.recentLayout).setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.refreshLayout);


        com.example.threelibrary.util.TrStatic.setRefreshConfig(refreshLayout);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                                  @Override
                                  public void onRefresh(RefreshLayout refreshlayout) {
                                      // Pull-to-refresh resets page and, through refresh, reloads
                                      // only the city list.
                                      page = 1;
                                      refresh();
                                  }

                                  @Override
                                  public void onLoadMore(RefreshLayout refreshlayout) {
                                      // Tells the layout that nothing more can load, yet the page
                                      // still advances and both requests below still go out. The
                                      // load-more spinner is closed by loadCityList's onFinished.
                                      if (noMoreData) {
                                          refreshlayout.finishLoadMoreWithNoMoreData();
                                      }
                                      page++;
                                      loadRecent();
                                      loadCityList();
                                  }
                              }
        );
        // This is the first load; its result fills categories through categoryAdapter.
        refresh();

        // Set up after the first request has been sent, so the title-bar wiring does not hold up
        // the load.
        initTitleBar();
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

    /**
     * Fetches /recentPostCircle and puts the parsed SuperBean list into joinedCities. It shows
     * recentLayout only when the list has items: with three items the section becomes VISIBLE,
     * with zero it becomes GONE. Errors and cancellations are ignored, which leaves the previous
     * list on screen.
     */
    public void loadRecent() {

        RequestParams params = com.example.threelibrary.util.TrStatic.buildRequestParams("/recentPostCircle");
        com.example.threelibrary.util.TrStatic.requestGet(params, new com.example.threelibrary.util.TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int code) {
                List<SuperBean> cats = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                joinedCities.clear();
                joinedCities.addAll(cats);
                joinAdapter.setData(joinedCities);
                if (cats.size() > 0) {
                    ((LinearLayout) findViewById(R.id.recentLayout)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) findViewById(R.id.recentLayout)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reloads only the city list; the recent list is fetched on load more.
     */
    public void refresh() {
        loadCityList();
    }

    /**
     * Sends a GET to listPath with the id and mId from the bundle this screen was opened with. On
     * success, categories is replaced by the parsed list. onFinished follows success, error or
     * cancel alike, and it closes both the refresh and load-more indicators so neither spinner
     * stays up after a failure.
     */
    public void loadCityList() {

        RequestParams params = com.example.threelibrary.util.TrStatic.buildRequestParams(listPath);
        params.addQueryStringParameter("id", paramBundle.getString("id"));
        params.addQueryStringParameter("mId", paramBundle.getString("mId"));
        com.example.threelibrary.util.TrStatic.requestGet(params, new com.example.threelibrary.util.TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int code) {
                List<SuperBean> cats = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                categories.clear();
                categories.addAll(cats);
                categoryAdapter.setData(categories);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * A StaggeredGridLayoutManager with one vertical span behaves as a plain vertical list. Each
     * row shows the cover image and puts the name in both the title and the intro, and hides the
     * guanzhu button. A tap opens nextScreen with the row's id, mId and name.
     */
    public void initCategoryList() {
        categoryList = (WrapRecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        categoryList.setLayoutManager(new androidx.recyclerview.widget.StaggeredGridLayoutManager(1, androidx.recyclerview.widget.StaggeredGridLayoutManager.VERTICAL));
        categoryList.setAdapter(categoryAdapter = new recycler.BaseRecyclerAdapter<SuperBean>(categories) {
            @Override
            protected int getItemLayoutId(SuperBean bean) {
                return R.layout.item_category;
            }

            @Override
            protected void convert(recycler.RecyclerViewHolder holder, SuperBean item, int position, int feedType) {
                holder.loadImage(R.id.title_img, item.getCoverImg(),
                        CityActivity.this.thisActivity);
                holder.setText(R.id.item_title, item.getName());
                holder.setText(R.id.intro, item.getName());
                ((com.allen.library.SuperTextView) holder.getView(R.id.guanzhu)).setVisibility(View.GONE);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent detailIntent = new Intent();
                        Bundle bundle = new Bundle();
                        // Concatenating with "" turns each value into text, so the next screen
                        // reads it with getString; a null value would arrive as the text "null".
                        bundle.putString("id", item.getId() + "");
                        bundle.putString("mId", item.getmId() + "");
                        bundle.putString("titleBar", item.getName() + "");
                        detailIntent.putExtras(bundle);
                        // nextScreen is a field, so a screen that reuses this class with a
                        // different value sends its rows to that screen instead.
                        detailIntent.setClass(CityActivity.this.thisActivity, nextScreen);
                        startActivity(detailIntent);
                    }
                });
            }
        });
    }

    /**
     * Rows look the same as in the city list, but a tap posts event 10008 carrying the SuperBean
     * instead of opening a screen.
     */
    public void initJoinList() {
        joinList = (WrapRecyclerView) findViewById(R.id.joinRecyclerView);
        joinList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        joinList.setLayoutManager(new androidx.recyclerview.widget.StaggeredGridLayoutManager(1, androidx.recyclerview.widget.StaggeredGridLayoutManager.VERTICAL));
        joinList.setAdapter(joinAdapter = new recycler.BaseRecyclerAdapter<SuperBean>(joinedCities) {
            @Override
            protected int getItemLayoutId(SuperBean bean) {
                return R.layout.item_category;
            }

            @Override
            protected void convert(recycler.RecyclerViewHolder holder, SuperBean item, int position, int feedType) {
                holder.loadImage(R.id.title_img, item.getCoverImg(), CityActivity.this.thisActivity);
                holder.setText(R.id.item_title, item.getName());
                holder.setText(R.id.intro, item.getName());
                ((com.allen.library.SuperTextView) holder.getView(R.id.guanzhu)).setVisibility(View.GONE);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CityActivity.this.sendEvent(10008, item);
                    }
                });
            }
        });
    }

    /**
     * The search box cannot take focus, so a tap never brings up the keyboard and only starts
     * SearchParentBaseActivity. Action 1 and ACTION_LEFT_BUTTON each close the screen. Typed text
     * is only logged.
     */
    public void initTitleBar() {
        commonTitleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
        EditText searchEdit = commonTitleBar.searchEditText;
        if (searchEdit != null) {
            commonTitleBar.searchEditText.setHint("搜索");
            commonTitleBar.searchEditText.setCursorVisible(false);
            commonTitleBar.searchEditText.clearFocus();
            commonTitleBar.searchEditText.setFocusable(false);
        }
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == 1) {
                    CityActivity.this.finish();
                }
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    CityActivity.this.finish();
                }
            }
        });
        commonTitleBar.setTextChangeListener(new CommonTitleBar.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toast.ToastUtil.log("输入了");
                toast.ToastUtil.log(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        commonTitleBar.setFocusListener(new CommonTitleBar.FocusListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {

            }
        });

        // Unlike the block above, this line reads searchEditText without a null check.
        commonTitleBar.searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(thisActivity, com.example.threelibrary.search.SearchParentBaseActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The adapter is not kept in a field, so nothing here refreshes it after setup. Each row shows
     * its summary; a tap opens SuperDetailActivity with id as an int, mId as a string and fun set
     * to 2.
     */
    public void initHistoryList() {
        historyList = (WrapRecyclerView) findViewById(R.id.historyRecyclerView);
        historyList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        historyList.setLayoutManager(new androidx.recyclerview.widget.StaggeredGridLayoutManager(1, androidx.recyclerview.widget.StaggeredGridLayoutManager.VERTICAL));
        historyList.setAdapter(new recycler.BaseRecyclerAdapter<SquareBean>(historyItems) {
            @Override
            protected int getItemLayoutId(SquareBean bean) {
                return R.layout.item_textview_grey;
            }

            @Override
            protected void convert(recycler.RecyclerViewHolder holder, SquareBean item, int position, int feedType) {
                holder.setText(R.id.simple_title, item.getSummary());
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {

                                                                       Intent detailIntent = new Intent();
                                                                       detailIntent.setClass(CityActivity.this.thisActivity, com.example.threelibrary.detail.SuperDetailActivity.class);
                                                                       Bundle bundle = new Bundle();
                                                                       bundle.putInt("id", item.getId());
                                                                       bundle.putString("mId", item.getmId());
                                                                       bundle.putInt("fun", 2);
                                                                       detailIntent.putExtras(bundle);
                                                                       startActivity(detailIntent);
                                                                   }
                                                               }
                );

            }
        });
    }

    @Override
    public void dobusiness(Context mAty, int position) {

    }
}
