/*
 * Shows a list of villages fetched from "/getCunList" for the "id" in the launch bundle and lets a
 * logged-in user join one. Tapping a row's join button checks login and opens a confirm dialog;
 * confirming goes through JoinConfirm and JoinConfirmRunnable to joinCun, whose "/inCun" reply is
 * handled by JoinResponseCallback. On success, JoinDoneRunnable sends event 10009, and doEvent
 * closes this screen. Pull-to-refresh reloads only the village list, while load-more fetches both
 * that list and "/recentPostCircle". The recent section starts hidden and is shown only when that
 * response has items.
 */
package com.obrania.tingshudaren.jiaotang.cun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import com.allen.library.SuperTextView;
import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.search.SearchParentBaseActivity;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

import com.lxj.xpopup.interfaces.OnCancelListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 加入村
* */
public class CunActivity extends LocationBaseActivity {

    private WrapRecyclerView categoryView;
    private WrapRecyclerView joinView;
    private WrapRecyclerView historyView;
    SmartRefreshLayout refreshLayout;
    /**
     * Backing list for recentAdapter. Each successful "/recentPostCircle" reply clears it and
     * refills it in place, so the adapter keeps the same list object.
     */
    List<SuperBean> recentList = new ArrayList<>();
    /**
     * Backing list for categoryAdapter. Each successful "/getCunList" reply clears and refills it,
     * so results replace the old ones instead of being appended.
     */
    List<SuperBean> categoryList = new ArrayList<>();
    /**
     * Backing list for the adapter built in initHistoryView.
     */
    List<SquareBean> historyList = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> categoryAdapter;
    private BaseRecyclerAdapter<SuperBean> recentAdapter;
    /**
     * Reset to 1 by pull-to-refresh and incremented by each load-more.
     */
    private int page = 1;
    /**
     * When true, load-more marks the footer as having no more data.
     */
    private boolean noMoreData = false;


    /**
     * Builds a single-column vertical list (one span, orientation 1 is vertical) over historyList.
     * Tapping a row opens SuperDetailActivity with the row's id and mId, and with fun set to 2.
     */
    public void initHistoryView() {
        historyView = findViewById(R.id.historyRecyclerView);
        historyView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, 1); //设置列表、方向
        historyView.setLayoutManager(layoutManager);
        //设置适配器
        historyView.setAdapter(new BaseRecyclerAdapter<SquareBean>(historyList) {
            @Override
            protected int getItemLayoutId(SquareBean bean) {
                return R.layout.item_textview_grey;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, SquareBean item, int position, int offset) {
                holder.setText(R.id.simple_title, item.getSummary());
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", item.getId());
                        bundle.putString("mId", item.getmId());
                        bundle.putInt("fun", 2);//查询后跳过来
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Closes the screen when event 10009 arrives; JoinDoneRunnable sends that code after a
     * successful join. Every event, 10009 included, still reaches the base class handler
     * afterwards.
     */
    @Override
    public void doEvent(MessageBean messageBean) {
        if (messageBean.getCode() == 10009) {//加入成功
            this.finish();
        }
        super.doEvent(messageBean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_province);
        hasEvenBus = true;

        Minit(this, false);
        String s1 = "";
        if (paramBundle != null) {
            s1 = paramBundle.getString("title");
        }



        // All three lists and their adapters must exist before reload() at the end of onCreate,
        // because the request callbacks write into categoryAdapter and recentAdapter.
        initCategoryView();
        initJoinView();
        initHistoryView();

        findTextView(R.id.choose_text).setText("请选择要加入的村庄");
        // Starts hidden; loadRecentList shows it only when the reply holds at least one item.
        findViewById(R.id.recentLayout).setVisibility(View.GONE);


        // Assigned before the first reload(), because loadCategoryList's onFinished calls
        // finishRefresh and finishLoadMore on this field.
        refreshLayout = findViewById(R.id.refreshLayout);
        TrStatic.setRefreshConfig(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (noMoreData) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                page++;
                // Load-more refetches both lists, and each success replaces its list's contents
                // rather than appending to them.
                loadRecentList();
                loadCategoryList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads only the village list; the recent section is fetched
                // only by load-more.
                page = 1;
                reload();
            }
        });
        reload();
        initTitleBar();
    }

    @Override
    public void dobusiness(Context context, int what) {

    }

    @Override
    protected void onDestroy() {
        toast.ToastUtil.show("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows a confirm dialog naming the village. Confirming hands the bean to JoinConfirm, which
     * calls joinCun 200 ms later.
     */
    public void showJoinDialog(SuperBean bean) {
        JoinConfirm joinConfirm = new JoinConfirm(this,  bean);
        new XPopup.Builder(thisActivity)
                .asConfirm("入村提醒", "是否要加入" + bean.getName(), "暂不加入"
                        , "确定加入", joinConfirm, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 200);
                    }
                }, false).show();
    }

    /**
     * Parses the reply's data list into recentList, pushes it to recentAdapter and then sets the
     * section's visibility. For example, an empty list hides recentLayout and three items show it.
     * The error and cancel handlers do nothing, so on failure the list and section stay as they
     * were.
     */
    public void loadRecentList() {
        RequestParams params = TrStatic.buildRequestParams("/recentPostCircle");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result, int type) {
                List<SuperBean> chosenList = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                recentList.clear();
                recentList.addAll(chosenList);
                recentAdapter.setData(recentList);
                if (chosenList.size() > 0) {//如果有内容
                    ((LinearLayout) (findViewById(R.id.recentLayout))).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) (findViewById(R.id.recentLayout))).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reloads only the village list.
     */
    public void reload() {
        this.loadCategoryList();
    }

    /**
     * Sends the launch bundle's "id" as the query parameter, so paramBundle must be non-null here.
     * The null check in onCreate covers only the title read.
     */
    public void loadCategoryList() {
        RequestParams params = TrStatic.buildRequestParams("/getCunList");
        params.addQueryStringParameter("id", paramBundle.getString("id"));

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                // This one request serves both pull-to-refresh and load-more, so it stops both
                // indicators whichever gesture started it.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String result, int type) {
                // Each reply replaces the whole village list; for example, a reply with five
                // villages leaves exactly those five on screen.
                List<SuperBean> chosenList = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                categoryList.clear();
                categoryList.addAll(chosenList);
                categoryAdapter.setData(categoryList);
            }
        });
    }

    /**
     * The loading indicator is dismissed in JoinResponseCallback (onSuccess and onError). relationType is always
     * sent as "1" from this screen.
     */
    public void joinCun(SuperBean bean) {
        loading.show();
        RequestParams params = TrStatic.buildRequestParams("/inCun");
        // The numeric id is turned into text by concatenation; for example, id 42 is sent as "42".
        params.addQueryStringParameter("cunId", bean.getId() + "");
        params.addQueryStringParameter("relationType", "1");

        TrStatic.requestGet(params,new JoinResponseCallback(this,bean));
    }

    /**
     * Builds the village list. Tapping a row opens page 2012 with queryCunId set to the item's mId
     * and the item's name as title. The join button opens the confirm dialog only when
     * TrStatic.checkLogin(true) returns true.
     */
    public void initCategoryView() {
        categoryView = findViewById(R.id.categoryRecyclerView);
        categoryView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, 1); //设置列表、方向
        categoryView.setLayoutManager(layoutManager);
        categoryAdapter = new BaseRecyclerAdapter<SuperBean>(categoryList) {
            @Override
            protected int getItemLayoutId(SuperBean bean) {
                return R.layout.item_detail_action;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, SuperBean item, int position, int offset) {
                holder.loadImage(R.id.title_img, item.getCoverImg(), thisActivity);
                holder.setText(R.id.item_title, item.getName());
                holder.setText(R.id.intro, item.getName());//简介
                SuperTextView guanzhuView = (SuperTextView) (holder.getView(R.id.guanzhu));
                // The follow button in this row layout is hidden on this screen.
                guanzhuView.setVisibility(View.GONE);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Bundle bundle = new Bundle();
                        bundle.putString("queryCunId", item.getmId());
                        bundle.putString("title", item.getName());
                        AppNavigator.openPage(2012, bundle);
                    }
                });
                holder.getView(R.id.in_cun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TrStatic.checkLogin(true)) {
                            showJoinDialog(item);
                        }
                    }
                });
            }
        };
        categoryView.setAdapter(categoryAdapter);
    }

    /**
     * Builds the recent list over recentList using recentAdapter. Tapping a row sends event 10008
     * carrying that item.
     */
    public void initJoinView() {
        joinView = findViewById(R.id.joinRecyclerView);
        joinView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, 1); //设置列表、方向
        joinView.setLayoutManager(layoutManager);
        recentAdapter = new BaseRecyclerAdapter<SuperBean>(recentList) {
            @Override
            protected int getItemLayoutId(SuperBean bean) {
                return R.layout.item_category;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, SuperBean item, int position, int offset) {
                holder.loadImage(R.id.title_img, item.getCoverImg(), thisActivity);
                holder.setText(R.id.item_title, item.getName());
                holder.setText(R.id.intro, item.getName());//简介
                SuperTextView guanzhuView = (SuperTextView) (holder.getView(R.id.guanzhu));
                guanzhuView.setVisibility(View.GONE);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendEvent(10008, item);
                    }
                });
            }
        };
        joinView.setAdapter(recentAdapter);
    }

    /**
     * Sets up the title bar. Both action 1 and the left button close the screen.
     */
    public void initTitleBar() {
        commonTitleBar = findViewById(R.id.commonTitleBar);
        // The search field is made non-focusable and its cursor is hidden, so it cannot take
        // typing here; a tap reaches the click listener set at the end of this method, which opens
        // SearchParentBaseActivity.
        android.widget.EditText mEditText = commonTitleBar.searchEditText;
        if (mEditText != null) {
            mEditText.setHint("搜索");
            commonTitleBar.searchEditText.setCursorVisible(false);
            commonTitleBar.searchEditText.clearFocus();
            commonTitleBar.searchEditText.setFocusable(false);
        }
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String name) {
                if (action == 1) {
                    CunActivity.this.finish();
                }

                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    CunActivity.this.finish();
                }
            }
        });

        commonTitleBar.setTextChangeListener(new CommonTitleBar.TextChangeListener() {
                                                 @Override
                                                 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                 }

                                                 @Override
                                                 public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                     toast.ToastUtil.show("输入了");
                                                     toast.ToastUtil.show(s);
                                                 }

                                                 @Override
                                                 public void afterTextChanged(Editable s) {

                                                 }
                                             }
        );

        commonTitleBar.setFocusListener(new CommonTitleBar.FocusListener() {
                                             @Override
                                             public void onFocusChange(android.view.View v, boolean hasFocus) {

                                             }
                                         }
        );

        // Because the field cannot take focus, a tap opens the separate search screen instead of
        // starting text entry.
        commonTitleBar.searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(thisActivity, SearchParentBaseActivity.class);
                startActivity(intent);
            }
        });
    }

}
