/*
 * Shows collected items from the collectList endpoint, queried with fun=4, in a single-column list
 * that loads page by page, and plays type 4 rows as an audio queue. onCreate sets up the category
 * grid and the list adapter, hooks refresh and load-more to loadPage, and requests page 1. The
 * request callback passes the JSON to handleResponse, which replaces collectList on page 1 and
 * appends to it otherwise. The listeners, handleResponse and the error handler share page and
 * noMoreData. playList gives the player every loaded row and starts at the tapped one.
 */
package com.example.threelibrary.collect.folder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.jgl.baselibrary.model.RemenBean;

import toast.ToastUtil;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/*mp3收藏夹*/
public class CollectMp3Activity extends BaseActivity implements View.OnClickListener {
  /**
   * Loaded rows in server order. playList turns the whole list into the play queue, so its indices
   * must match the adapter's positions.
   */
  List<CollectBean> collectList = new ArrayList<>();
  List<LunBoItemBean> categoryList = new ArrayList<>();
  private BaseRecyclerAdapter<CollectBean> adapter;
  private RecyclerView categoryRecyclerView;
  /**
   * Page last requested; starts at 1, rises before each load-more request and is lowered again by
   * onError when that request fails.
   */
  private int page = 1;
  RefreshLayout refreshLayout;
  /**
   * Becomes true once a page has fewer than 20 rows; reset only by onRefresh.
   */
  private boolean noMoreData = false;
  @Override
  public void onClick (View v){
    v.getId();
    new Intent();
  }

  private TextView emptyView;
  private ProgressBar loadingView;

  public CollectMp3Activity() {
    new ArrayList<String>();
    new Handler(){
      @Override
      public void handleMessage(Message msg) {

        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
      };
    };
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_collect_mp3);
    titleBar = "Mp3收藏";
    Minit(this, true);
    setupCategoryList();
    WrapRecyclerView remenlist = (WrapRecyclerView) findViewById(R.id.recyclerView);
    remenlist.setItemAnimator(new DefaultItemAnimator());
    // One column, so rows stack vertically like a plain list.
    remenlist.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
    remenlist.setEmptyText("没有任何Mp3收藏哦");
    // The adapter keeps its own copy of the rows; handleResponse hands it each new page.
    adapter = new BaseRecyclerAdapter<CollectBean>(collectList) {
      @Override
      protected int getItemLayoutId(CollectBean item) {
        return R.layout.item_collect;
      }
      // Binds the title, the cover and a type label. Types 1, 1001, 4, 3 and 2 each get a label,
      // and any other type shows "--".
      @Override
      protected void convert(final RecyclerViewHolder holder, final CollectBean collect, final int position, final int itemViewType) {
        // 局域网服务器时在标题前显示序号
        if (TrStatic.serverUrl.indexOf("192") > -1) {
          holder.setText(R.id.my_topic_title_text, position + "__" + collect.getTitle());
        } else {
          holder.setText(R.id.my_topic_title_text, collect.getTitle());
        }
        if (collect.getCoverImg() != null) {
          holder.loadImage(R.id.my_topic_image, collect.getCoverImg(), thisActivity);
        } else {
            holder.loadImage(R.id.my_topic_image,null, thisActivity);
        }
        if (collect.getCollectType() == 1) {
          holder.setText(R.id.my_topic_type, "视频");
        } else if (collect.getCollectType() == 1001) {
          holder.setText(R.id.my_topic_type, "网络视频");
        } else if (collect.getCollectType() == 4) {
          holder.setText(R.id.my_topic_type, "音乐");
        }  else if (collect.getCollectType() == 3) {
          holder.setText(R.id.my_topic_type, "文章");
        } else if (collect.getCollectType() == 2) {
          holder.setText(R.id.my_topic_type, "圈子");
        } else {
          holder.setText(R.id.my_topic_type, "--");
        }
        // bindReadListeners receives the row view, its title and the click handler; the type
        // dispatch below runs inside that handler.
        TrStatic.bindReadListeners(holder.getView(R.id.parent), collect.getTitle(), new TrStatic.ClickListener() {
          @Override
          public void onClick(View v) {
            // A type 1 row fills a RemenBean with its id, index, title, cover, from label and
            // detail type; when parentMId is blank, the parent id falls back to collectId.
            if (collect.getCollectType() == 1) {
              RemenBean remenBean = new RemenBean();
              remenBean.setmId(collect.getCollectId());
              if (StringUtils.isBlank(collect.getParentMId())) {
                remenBean.setParentMId(collect.getCollectId());
              } else {
                remenBean.setParentMId(collect.getParentMId());
              }
              remenBean.setvIndex(collect.getvIndex());
              remenBean.setTitle(collect.getTitle());
              remenBean.setCoverImg(collect.getCoverImg());
              if (collect.getCollectType() == 1001) {
                remenBean.setFrom("优酷");
              }
              if (collect.getCollectType() == 1) {
                remenBean.setFrom("戏缘");
              }
              remenBean.setDetailType(collect.getDetailType());
            } else if (collect.getCollectType() == 4) {
              // The tapped row's URL is checked before playList, so a blank URL changes no
              // selection and does not open the player. Other rows in the queue are not checked.
              if (StringUtils.isBlank(collect.getPlayUrl())) {
                TrStatic.showToast("收藏失效，请稍后再试");
                return;
              }

              playList(position);
              AppNavigator.openPlayer();
            } else {
              TrStatic.showToast("请下载最新版本的APP");
            }
          }
        });
      }
    };
    remenlist.setAdapter(adapter);
    refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
    refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override
      public void onRefresh(final RefreshLayout rl) {
        // page goes back to 1 before the request so handleResponse replaces the list; noMoreData
        // is cleared so load-more can run again.
        page = 1;
        noMoreData = false;
        loadPage(page);
        rl.setNoMoreData(false);
      }

      @Override
      public void onLoadMore(final RefreshLayout rl) {
        // Runs on a later pass of the view's message queue. page is incremented first, so loadPage
        // and handleResponse see the new number.
        rl.getLayout().postDelayed(new Runnable() {
          @Override
          public void run() {
            if (noMoreData) {
              rl.finishLoadMoreWithNoMoreData();
            }
            page++;
            loadPage(page);
            rl.finishLoadMore();
          }
        }, 0);
      }
    });
    loadPage(page);
  }

  /**
   * Treats fewer than 20 rows as the last page: 20 rows leave load-more enabled, while 13 rows set
   * noMoreData and show the no-more-data footer. It reads the page field to decide between
   * replacing and appending, so that field must still match the request when the response arrives.
   */
  public void handleResponse(String jsonInfo) {
    ResultBean<CollectBean> resultBeans = ResultParser.parseBeanList(jsonInfo, CollectBean.class);
    List<CollectBean> beanList = resultBeans.getDataList();
    if (beanList.size() < 20) {
      noMoreData = true;
      refreshLayout.finishLoadMoreWithNoMoreData();
    } else {
      refreshLayout.setEnableLoadMore(true);
    }
    // Page 1 replaces the contents through setData. Later pages go to both collectList and
    // adapter.loadMore, so the two grow in the same order.
    if (page == 1) {
      collectList.clear();
      collectList.addAll(beanList);
      adapter.setData(collectList);
    } else {
      collectList.addAll(beanList);
      adapter.loadMore(beanList);
    }
  }

  /**
   * Moves the selection mark to position and gives the player the whole loaded list, starting at
   * that row. Tapping the row that is already selected returns early, so playback is not
   * restarted.
   */
  public void playList(int position) {
    if (collectList.size() < position) {
      return;
    }
    int currentIndex = -1;
    // Unmarks and redraws every other selected row; currentIndex records the last selected index
    // seen, or -1 if none.
    for (int i = 0; i < collectList.size(); i++) {
      if (collectList.get(i).isSelected()) {
        currentIndex = i;
        if (position != i) {
          collectList.get(i).setSelected(false);
          adapter.updateItem(collectList, i);
        }
      }
    }
    if (currentIndex == position) {
      return;
    }
    collectList.get(position).setSelected(true);

    List<XimaMp3> list = new ArrayList<>();
    // One queue entry per loaded row, in list order, so queue indices equal list positions. With 5
    // rows and a tap on row 3, the queue has 5 entries and playback starts at index 3.
    for (CollectBean bean : collectList) {
      XimaMp3 ximaMp3Bean = new XimaMp3();
      ximaMp3Bean.setPlayUrl64(bean.getPlayUrl());
      ximaMp3Bean.setTitle(bean.getTitle());
      ximaMp3Bean.setDuration(0);
      ximaMp3Bean.setCoverLarge(bean.getCoverImg());
      ximaMp3Bean.setCoverMiddle(bean.getCoverImg());
      ximaMp3Bean.setPlaytimes(9876);
      ximaMp3Bean.setmId(bean.getCollectId());
      ximaMp3Bean.setFromWhere(bean.getDetailType());
      ximaMp3Bean.setMp3Type(bean.getCollectType());
      list.add(ximaMp3Bean);
    }
    TrStatic.saveXimaList(list);
    // The same position is saved as the last position and passed to startService, so both agree on
    // where playback starts.
    TrStatic.saveLastPosition(position);
    startService("down", page, "ximaMp3", "", TrStatic.umengAppKey, Integer.valueOf(position));
    adapter.updateItem(collectList, position);
  }

  /**
   * Fetches one page with fun=4. Result code 1 reaches handleResponse only for page 1, and every
   * other code reaches it on any page. onFinished stops both indicators whatever the outcome.
   */
  public void loadPage(final int pageNum) {
    String url = TrStatic.apiBaseUrl + "/collectList";
    final RequestParams params = TrStatic.buildRequestParams(url);
    params.addQueryStringParameter("page", pageNum + "");
    params.addQueryStringParameter("fun", "4");
    TrStatic.requestGet(params, new TrStatic.RequestCallback() {
      @Override
      public void onSuccess(String jsonString, int resultCode) {
        if (resultCode == 1) {
          if (pageNum == 1) {
            handleResponse(jsonString);
          }
        } else {
            handleResponse(jsonString);
        }
      }
      @Override
      public void onFinished() {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
      }

      @Override
      public void onCancelled(Callback.CancelledException cex) {
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        // Steps page back only when it still equals the failed page: a failed page 4 with page at
        // 4 gives 3, and page 1 is never lowered.
        if (pageNum > 1 && page == pageNum) {
          page--;
        }
      }
    });
  }

  /**
   * Four-column grid over categoryList. Titles are blue at size 25, and a null cover hides the
   * image view instead of loading one.
   */
  public void setupCategoryList() {
    categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
    categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
    categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
    categoryRecyclerView.setAdapter(new BaseRecyclerAdapter<LunBoItemBean>(categoryList) {
      @Override
      protected int getItemLayoutId(LunBoItemBean item) {
        return R.layout.item_collect_category;
      }

      @Override
      protected void convert(RecyclerViewHolder holder, final LunBoItemBean category, int position, int itemViewType) {
        holder.setText(R.id.remen_title, category.getTitle()).setTextColor(getResources().getColor(R.color.blue));
        holder.setText(R.id.remen_title, category.getTitle()).setTextSize(25);
        if (category.getCoverImg() != null) {
          holder.loadImage(R.id.category_img, category.getCoverImg(), thisActivity);
        } else {
            holder.getView(R.id.category_img).setVisibility(View.GONE);
        }
        holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Only categories of type "other" respond to a tap. Their bundleExtra JSON gives an
              // activity class name and string extras, and any failure along the way is shown by
              // ToastUtil.showException.
              if ("other".equals(category.getContentType())){
                String json = category.getBundleExtra();
                  try {
                      ResultBean<UmengMsg> msg = ResultParser.parseBean(json,UmengMsg.class);
                      Intent intent =new Intent(thisActivity,Class.forName(msg.getData().getActivity()));
                      Bundle bundle = new Bundle();
                          // 键名带 _int 的按整数放入
                          for (Map.Entry<String, String> entry : msg.getData().getBundle().entrySet()) {
                              if (String.valueOf(entry.getKey()).indexOf("_int") > -1){
                                  // Keys containing "_int" become int extras with "_int" removed:
                                  // "page_int" with "2" gives "page" = 2. A non-numeric value
                                  // throws into the catch.
                                  bundle.putInt(String.valueOf(entry.getKey()).replace("_int",""),Integer.parseInt(entry.getValue()));
                              }else {
                                  bundle.putString(String.valueOf(entry.getKey()), entry.getValue());
                              }
                          }
                          intent.putExtras(bundle);
                          startActivity(intent);
                  }catch (Exception e){
                      ToastUtil.showException(e);
                  }
              }
          }
        });
      }
    });
  }
}
