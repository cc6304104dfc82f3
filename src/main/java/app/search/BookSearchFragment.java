/*
 * A lazily created fragment that lists book search results and pages through them.
 * registerEventBus reads the search arguments, builds the list, hooks the pull gesture and loads
 * page 1. loadSearchPage builds the request URL, and its callback either replaces the list (page
 * 1) or appends to it (later pages). The page and noMoreData fields are shared between the pull
 * handler and the request callbacks, so their values depend on the order in which responses
 * arrive.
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

import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.BookInfo;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import toast.ToastUtil;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BookSearchFragment extends LazyFragment {
    /**
     * These three argument values become path segments of the search URL. A missing argument is
     * read as null, and string concatenation then writes it into the path as "null".
     */
    private String searchContent,contentType,secondType;
    public RefreshLayout refreshLayout;
    private TextView contentView;
    private ProgressBar progressBar;
    private BaseRecyclerAdapter<BookInfo> bookAdapter;
    /**
     * This is the list handed to the adapter. onSuccess clears it or adds to it, so it always
     * holds what has been loaded so far.
     */
    List<BookInfo> books =new ArrayList<>();

    /**
     * The last page number requested. It starts at 1, each pull adds 1, and onError can take 1
     * back.
     */
    private int page=1;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview,container,false);
    }

    @Override
    protected void registerEventBus(Bundle bundle) {
        super.registerEventBus(bundle);
        // getArguments() must be non-null here, or this line throws.
        searchContent=getArguments().getString("searchContent",null);
        contentType=getArguments().getString("cType",null);
        secondType=getArguments().getString("cSecondType",null);
        setContentLayout(R.layout.fragment_search_book);

        // The views found from here on are expected to live in fragment_search_book, which is set
        // just above.
        RecyclerView recyclerView= findViewT(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one vertical span behaves as a plain vertical list.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(bookAdapter=new BaseRecyclerAdapter<BookInfo>(books) {
            @Override
            protected int getItemLayoutId(BookInfo data) {
                return R.layout.list_item_book;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final BookInfo book, int defPosition, int viewType) {
                holder.setText(R.id.tv_title, book.getTitle());
                holder.setText(R.id.tv_describe, book.getContent());
                // The cover load is skipped when the URL is null.
                if(book.getCoverImg()!=null){
                    holder.loadImage(R.id.iv_cover, book.getCoverImg(), BookSearchFragment.this.getContext());
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.openBook(book.getmId(),book.getFromWhere());
                    }
                });
            }
        });

        refreshLayout = findViewT(R.id.refreshLayout);
        // A pull asks for the next page rather than reloading page 1. The zero-delay post runs the
        // work as a later message on the layout's queue.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refresh) {
                refresh.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once noMoreData is set, the layout is told no more data remains, but
                        // page is still advanced and requested.
                        if(noMoreData){
                            refresh.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        loadSearchPage(page);
                    }
                }, 0);
            }
        });

        // The first load always asks for page 1.
        loadSearchPage(page);
    }
    /**
     * Any message with what 1 shows contentView and hides the progress bar. unregisterEventBus
     * removes pending ones.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        messageHandler.removeMessages(1);
    }

    /**
     * Set when a page comes back with fewer than 20 items. It is never cleared again.
     */
    private boolean noMoreData=false;
    public void loadSearchPage(final int pageNum){

        // For example, contentType "a", secondType "b" and searchContent "x y" give apiBaseUrl +
        // "/searchContent/a/b/x%20y" with page=1 as the query.
        RequestParams params=TrStatic.buildRequestParams(TrStatic.apiBaseUrl+"/searchContent/"+contentType+"/"+ secondType +"/"+Uri.encode(searchContent));
        params.addQueryStringParameter("page", ""+pageNum);

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String strResult,int resultType) {
                // A later page delivered with resultType 1 is dropped entirely, so neither the
                // list nor noMoreData changes.
                if(pageNum>1&&resultType==1){
                    return;
                }
                Collection<BookInfo> bookList=ResultParser.parseBeanList(strResult,BookInfo.class).getDataList();
                // Twenty is treated as a full page: 20 items leave paging open, while 19 mark the
                // end.
                if(bookList.size()<20){
                    noMoreData=true;
                }
                // Page 1 decides whether the empty view is shown. Tapping that view finishes the
                // host activity.
                if(pageNum==1){
                    if(bookList.size()==0){
                        findViewT(R.id.no_content).setVisibility(View.VISIBLE);
                        findViewT(R.id.no_content).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                        findTextView(R.id.no_content).setText("没有搜索到你要的内容吆,请换一个搜索词重新搜索。或者你可以反馈给客服吆。");
                    }else {
                        findViewT(R.id.no_content).setVisibility(View.GONE);
                    }
                    // With resultType 2, a page-1 result whose JSON equals the current list only
                    // shows a toast and leaves the list and adapter untouched. The empty view has
                    // already been updated above.
                    if(resultType==2&& TrStatic.jsonEquals(books,bookList)){
                        ToastUtil.show("数据相同哦");
                        return;
                    }
                    ToastUtil.show("数据不同哦");
                    // The shared list is cleared and refilled in place, then passed back to the
                    // adapter.
                    books.clear();
                    books.addAll(bookList);
                    bookAdapter.setData(books);
                }else{
                    // Later pages are added both to books and, through loadMore, to the adapter.
                    books.addAll(bookList);
                    bookAdapter.loadMore(bookList);
                }
            }

            @Override
            public void onFinished() {
                // The refresh and load-more indicators are closed one second after any outcome,
                // success or error.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                },1000);
            }

            // A failed later page steps page back, so the next pull asks for it again.
            // Cancellation gets no handling beyond onFinished.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The page == pageNum check only rolls back if no newer page has been requested
                // since. If page 3 fails while page is 3, page becomes 2. If page is already 4, it
                // stays 4.
                if(pageNum>1&&page==pageNum){
                    page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });

    }
}
