/*
 * Searches for SuperBean entries and shows each one as a one-column card with image, name and
 * address, plus a join button when checkVillageJoined(false) is false. registerEventBus reads the
 * search arguments, builds the list and an adapter over books, makes load more advance page, and
 * requests page 1 through loadSearchPage. That method replaces books for page 1, appends for later
 * pages, and sets noMoreData on a short page. Tapping a card opens page 2012 with the item's mId
 * and name. Tapping join checks login, then showJoinDialog asks for confirmation, and joinVillage
 * sends the join request and, on ntype 2, posts event 10009 carrying the bean.
 */
package app.search;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.AppNavigator;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchBookFragment extends LazyFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    private TextView emptyView;
    private ProgressBar loadingView;
    private BaseRecyclerAdapter<SuperBean> resultAdapter;
    private String searchContent;
    private String cType;
    private String cSecondType;
    public RefreshLayout refreshLayout;
    /**
     * Backing list for resultAdapter. Page 1 responses clear and refill it, and later pages append
     * to it.
     */
    List<SuperBean> books = new ArrayList<>();
    /**
     * Last requested page, starting at 1. The load-more listener advances it, and onError moves it
     * back when a later page fails.
     */
    private int page = 1;
    /**
     * Set once a response has fewer than 20 items, and nothing in this class resets it.
     */
    private boolean noMoreData = false;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

        }
    };

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        // Each argument defaults to null when absent. All three become path segments of the
        // request in loadSearchPage.
        searchContent = getArguments().getString("searchContent", null);
        cType = getArguments().getString("cType", null);
        cSecondType = getArguments().getString("cSecondType", null);
        this.setContentLayout(R.layout.fragment_search_book);
        RecyclerView recyclerView = this.findViewT(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A single column, so the staggered layout behaves as a vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        // The adapter is built over books, and onSuccess updates both books and the adapter.
        this.resultAdapter = new BaseRecyclerAdapter<SuperBean>(this.books) {
            @Override
            protected int getItemLayoutId(SuperBean item) {
                return R.layout.item_detail_action;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, SuperBean item, int position, int itemViewType) {
                // Each bind sets the image, the name and the address, and the address fills the
                // intro view.
                holder.loadImage(R.id.title_img, item.getCoverImg(), SearchBookFragment.this.context);
                holder.setText(R.id.item_title, item.getName());
                holder.setText(R.id.intro, item.getAddress());
                ((SuperTextView) holder.getView(R.id.guanzhu)).setVisibility(View.GONE);
                // checkVillageJoined(false) is asked on every bind, so the join button follows the
                // current state each time a card is bound.
                if (TrStatic.checkVillageJoined(false)) {
                    holder.getView(R.id.in_cun).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.in_cun).setVisibility(View.VISIBLE);
                }

                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The target page receives the item's mId under queryCunMId and its name
                        // as title, while joinVillage sends getId instead.
                        bundle.putString("queryCunMId", item.getmId());
                        bundle.putString("title", item.getName());
                        AppNavigator.openPage(2012, bundle);
                    }
                });
                holder.getView(R.id.in_cun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The join dialog opens only when checkLogin(true) returns true.
                        if (TrStatic.checkLogin(true)) {
                            showJoinDialog(item);
                        }

                    }
                });
            }

        };

        recyclerView.setAdapter(this.resultAdapter);
        refreshLayout = (RefreshLayout) findViewT(R.id.refreshLayout);
        // The lambda parameter shadows the field, but both refer to the layout the listener was
        // set on.
        refreshLayout.setOnLoadMoreListener((RefreshLayout refreshLayout) -> {
            // A zero delay posts the run to the layout's message queue rather than running it
            // inside the listener call.
            refreshLayout.getLayout().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (noMoreData)
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    // Example: with page at 2, the next load more sets it to 3 and requests page
                    // 3.
                    page++;
                    loadSearchPage(page);

                }

            }, 0);
        });
        // First request. page is 1 here, so the loading popup is shown.
        loadSearchPage(page);
    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        // Removes queued messages whose what is 1, so messageHandler stops touching views after
        // unregistering.
        messageHandler.removeMessages(1);

    }

    /**
     * Shows a confirm popup naming the bean. Confirming waits 200 ms and calls joinVillage with
     * the same bean, while cancelling posts a run with an empty body.
     */
    public void showJoinDialog(SuperBean bean) {
        new XPopup.Builder(context)
                .asConfirm("入村提醒", "是否要加入" + bean.getName(), "暂不加入", "确定加入", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // joinVillage runs 200 ms after confirm, on the x.task() handler.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                joinVillage(bean);

                            }
                        }, 200);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 200);
                    }
                }, false)
                .show();
    }

    /**
     * The parameter shadows the field. The callback captures it, so a response is matched to the
     * page it was sent for.
     */
    public void loadSearchPage(int page) {
        if (page == 1)
            this.loadingPopup.show();

        // The path is baseUrl/searchContent/cType/cSecondType/term, with the term percent-encoded
        // by Uri.encode. The page number is sent as a query parameter.
        RequestParams params = TrStatic.buildRequestParams(TrStatic.baseUrl + "/searchContent" + "/" + cType + "/" + cSecondType + "/" + Uri.encode(searchContent));
        params.addQueryStringParameter("page", page + "");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int ntype) {

                // Page 1 responses are always processed. A later page with ntype 1 returns before
                // parsing, so it changes neither books nor noMoreData.
                if (page <= 1) {
                } else {
                    if (ntype == 1)
                        return;
                }
                Collection<SuperBean> list = ResultParser.parseBeanList(result, SuperBean.class).getDataList();
                // A page shorter than 20 items is the last one
                if (list.size() < 20) {
                    // Example: 20 items leave the flag false, while 5 items set it, so the next
                    // load more reports no more data.
                    noMoreData = true;
                }
                // Page 1 replaces the list. An empty first page shows no_content, and tapping it
                // calls finish() on getActivity().
                if (page == 1) {
                    if (list.size() == 0) {
                        SearchBookFragment.this.findViewT(R.id.no_content).setVisibility(View.VISIBLE);
                        SearchBookFragment.this.findViewT(R.id.no_content).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SearchBookFragment.this.getActivity().finish();
                            }
                        });
                        SearchBookFragment.this.findTextView(R.id.no_content).setText("\u6ca1\u6709\u641c\u7d22\u5230\u4f60\u8981\u7684\u5185\u5bb9\u5406,\u8bf7\u6362\u4e00\u4e2a\u641c\u7d22\u8bcd\u91cd\u65b0\u641c\u7d22\u3002\u6216\u8005\u4f60\u53ef\u4ee5\u53cd\u9988\u7ed9\u5ba2\u670d\u5406\u3002");
                    } else {
                        SearchBookFragment.this.findViewT(R.id.no_content).setVisibility(View.GONE);
                    }
                    // With ntype 2 and a list that jsonEquals finds equal to books, the adapter is
                    // left as is. Otherwise books is replaced and passed to setData.
                    if (ntype == 2 && TrStatic.jsonEquals(books, list)) {
                        ToastUtil.show("数据相同哦");
                    } else {
                        ToastUtil.show("数据不同哦");
                        books.clear();
                        books.addAll(list);
                        resultAdapter.setData(books);

                    }
                } else {
                    // Later pages append to books and the adapter together, so positions stay
                    // aligned.
                    books.addAll(list);
                    resultAdapter.loadMore(list);
                }
            }

            // Any failure on a later page sets the field to one less than that page. Example: page
            // 3 fails, the field becomes 2, and the next load more asks for page 3 again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (page > 1) {
                    SearchBookFragment.this.page = page - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, and dismisses the popup shown for page 1.
                loadingPopup.dismiss();
                // The load-more and refresh indicators are closed 1000 ms later on the x.task()
                // handler.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();

                    }
                }, 1000);
            }

        });

    }

    /**
     * Sends a GET to /inCun with the bean's id as cunId and relationType 1. loadingPopup stays up
     * until a success or error callback arrives.
     */
    public void joinVillage(SuperBean bean) {
        loadingPopup.show();
        RequestParams params = TrStatic.buildRequestParams("/inCun");
        params.addQueryStringParameter("cunId", bean.getId() + "");
        params.addQueryStringParameter("relationType", "1");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int ntype) {

                // The popup is dismissed here once a result arrives, or in onError.
                loadingPopup.dismiss();
                // Only ntype 2 counts as joined. Any other value returns after dismissing, with no
                // toast and no event.
                if (ntype != 2) {
                    return;
                }
                TrStatic.showToast("欢迎加入——" + bean.getName());


                // Event 10009 carries the joined bean and goes out through postEventWithData 200
                // ms after the toast.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postEventWithData(10009, bean);
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingPopup.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
