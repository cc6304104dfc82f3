/*
 * Loads a tag's book list page by page from the "/newBookListByTag" endpoint and shows it in a
 * one-column staggered grid with pull-to-refresh and load-more. The fields page and noMoreData are
 * shared between the refresh listener and loadBookList's callback: refresh resets them to 1 and
 * false, and load-more increments page before requesting it. The callback replaces the list for
 * page 1 and appends for later pages. It sets noMoreData on a short page, rolls page back after a
 * failed load, and stops both refresh indicators when the request finishes.
 */
package app.book.list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.shizhefei.fragment.LazyFragment;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import toast.ToastUtil;

import com.example.browser.R;
import com.example.threelibrary.model.BookInfo;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class TagBookListFragment extends LazyFragment {


    /**
     * Built around bookInfos itself, so page-1 replacement clears and refills that same list
     * before passing it back through setData.
     */
    private BaseRecyclerAdapter<BookInfo> adapter;
    private int tagId;


    List<BookInfo> bookInfos = new ArrayList<>();

    private int page = 1;

    private boolean noMoreData = false;


    private ProgressBar progressBar;
    private TextView hintView;

    public RefreshLayout refreshLayout;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            hintView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_preview, container, false);

        return view;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        getArguments().getString("intent_String_tabName");
        // The "CategoryId" argument becomes the tag id sent as the tagID query parameter on every
        // request.
        tagId = getArguments().getInt("CategoryId");


        setContentView(com.obrania.tingshudaren.R.layout.fragment_tabmain_item);


        adapter = new BaseRecyclerAdapter<BookInfo>(bookInfos) {
            @Override
            protected void convert(RecyclerViewHolder holder, BookInfo item, int position, int i) {
                // The cover is loaded only when a URL exists; title and description are set on
                // every bind.
                holder.setText(R.id.tv_title, item.getTitle());
                holder.setText(R.id.tv_describe, item.getContent());
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.iv_cover, item.getCoverImg(), TagBookListFragment.this.getContext());
                }

                // A new listener is attached on each bind, capturing this row's item so the tap
                // opens that book's mId from its source.
                holder.getView(com.lxj.xpopup.R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppNavigator.openBook(item.getmId(), item.getFromWhere());
                    }
                });
            }

            @Override
            protected int getItemLayoutId(BookInfo bookInfo) {
                return R.layout.list_item_book;
            }
        };


        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Refresh restarts paging so the next result takes the page-1 replace path and
                // load-more can continue again.
                page = 1;
                noMoreData = false;
                loadBookList(page);
            }

            @Override
            public void onLoadMore(RefreshLayout layout) {
                //上拉加载更多
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // noMoreData only marks the footer; the next page is still requested
                        // afterwards.
                        if (noMoreData) {
                            //拉取不到分到数据显示没有更多数据
                            layout.finishLoadMoreWithNoMoreData();

                        }
                        page++;
                        loadBookList(page);
                        layout.finishLoadMore();

                    }
                }, 0);
            }
        });

        loadBookList(page);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        uiHandler.removeMessages(1);
    }


    public void loadBookList(int page) {

        RequestParams params = TrStatic.buildRequestParams("/newBookListByTag");
        params.addQueryStringParameter("tagID", tagId + "");
        params.addQueryStringParameter("page", page + "");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {

                // 非第一页时，标记为 1 的结果不处理
                if (page > 1 && what == 1) {
                    return;
                }


                Collection<BookInfo> data = ResultParser.parseBeanList(result, BookInfo.class).getDataList();

                // Fewer than 20 items marks the end: 13 items sets noMoreData, but exactly 20
                // leaves it false, and the next page, if empty, sets it then.
                if (data.size() < 20) {
                    noMoreData = true;
                }


                if (page == 1)
                // 第一页，与正常的获取一样，就替换元素
                {

                    //判断这二组集合中的元素，是否有不同，若有不同就更新
                    // 替换所有元素，也是更新
                    if (what == 2 && TrStatic.jsonEquals(bookInfos, data)) {
                        ToastUtil.show("数据相同哦");
                    } else {
                        ToastUtil.show("数据不同哦");
                        bookInfos.clear();
                        bookInfos.addAll(data);
                        adapter.setData(bookInfos);
                    }

                } else {
                    //第一页之后的页，就是添加元素
                    bookInfos.addAll(data);
                    // Appends the new items to bookInfos and also passes them to the adapter's
                    // loadMore.
                    adapter.loadMore(data);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show("加载失败");
                // Rolls back only if the field still holds the failed page: load-more moves page
                // from 2 to 3, and if page 3 fails, the field returns to 2 so the next load-more
                // asks for 3 again; if a refresh already reset it to 1, it stays 1.
                if (page > 1 && TagBookListFragment.this.page == page) {
                    TagBookListFragment.this.page = page - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Stops both the refresh and the load-more indicators, whichever one started this
                // request, after success or error.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });

    }

}
