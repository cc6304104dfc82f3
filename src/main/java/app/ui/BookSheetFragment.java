/*
 * Shows a paged, pull-to-refresh list of books for one category and folder in a single-column
 * recycler list. Setup happens in registerEventBus: it reads the category id, swaps in the real
 * content layout, builds the adapter over the shared books list, wires the refresh layout, then
 * requests page 1. loadBooks sends one GET per page, and its callback either replaces the list
 * (page 1) or appends to it (later pages). The fields page and noMoreData are shared between the
 * refresh listener and the request callbacks, which keep them consistent.
 */
package app.ui;

import android.annotation.SuppressLint;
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
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class BookSheetFragment extends LazyFragment {
    public RefreshLayout refreshLayout;

    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * Backing list handed to the adapter; page 1 replaces its contents in place (clear plus
     * addAll) rather than assigning a new list.
     */
    List<BookInfo> books = new ArrayList();
    private BaseRecyclerAdapter<BookInfo> adapter;

    private int categoryId;
    /**
     * Number of the page most recently requested. Load-more raises it before the request, refresh
     * resets it to 1, and a failed request for the latest page rolls it back.
     */
    private int page = 1;
    /**
     * Set once a page returns fewer than 20 items; load-more checks it, and only refresh clears
     * it.
     */
    private boolean noMoreData = false;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container){
        // Placeholder view; the real layout is installed by setContentLayout in registerEventBus.
        return inflater.inflate(R.layout.layout_preview, container, false);
    }
    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);

        this.getArguments().getString("intent_String_tabName");
        // Sent as the tagID query parameter of every page request.
        categoryId = this.getArguments().getInt("CategoryId");

        this.setContentLayout(R.layout.fragment_book_sheet);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a single span behaves as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        this.adapter = new BaseRecyclerAdapter<BookInfo>(books) {
            @Override
            protected int getItemLayoutId(BookInfo book) {
                return R.layout.list_item_book;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final BookInfo book, int position, int pageSize) {
                holder.setText(R.id.tv_title, book.getTitle());
                holder.setText(R.id.tv_describe, book.getContent());
                // The cover image is requested only when the book has a cover URL.
                if (book.getCoverImg() != null) {
                    holder.loadImage(R.id.iv_cover, book.getCoverImg(), getContext());
                }

                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.openBook(book.getmId(), book.getFromWhere());
                    }
                });
            }
        };
        recyclerView.setAdapter(this.adapter);

        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        this.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Paging state is reset before page 1 is fetched, so the next load-more asks for
                // page 2 and is no longer blocked by an earlier short page.
                page = 1;
                noMoreData = false;
                refreshLayout.setNoMoreData(false);
                loadBooks(page);
            }

            @Override
            public void onLoadMore(final RefreshLayout layout) {
                // A delay of 0 runs the check on the next pass of the main message loop rather
                // than inside the listener callback.
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMoreData == false) {
                            // The page number is advanced before the request; if that request
                            // fails while it is still the latest one, onError steps it back.
                            page++;
                            loadBooks(page);
                            layout.finishLoadMore();
                        } else {
                            layout.finishLoadMoreWithNoMoreData();
                        }
                    }
                }, 0);
            }
        });

        // The first page is loaded as soon as the views are wired.
        loadBooks(page);
    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        //移除loadingHandler中的所有任务
        loadingHandler.removeMessages(1);
    }

    @SuppressLint("HandlerLeak")
    private Handler loadingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }
    };

    /**
     * Loads one page of the folder's book items
     */
    public void loadBooks(final int pageNo) {
        // folder_mId and fun come from the fragment's arguments; every value is turned into a
        // string by concatenating it with "".
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/folderItemList");
        params.addQueryStringParameter("tagID", ""+categoryId);

        params.addQueryStringParameter("page", ""+pageNo);
        params.addQueryStringParameter("folder_mId", ""+arguments.getString("folder_mId"));
        params.addQueryStringParameter("fun", ""+arguments.getInt("fun"));

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onSuccess(String result, int what) {
                // For pages after the first, a delivery with what==1 is ignored; only other
                // deliveries are parsed and applied.
                if (pageNo > 1 && what==1) {
                } else {
                    ResultBean listResult = ResultParser.parseBeanList(result, BookInfo.class);
                    List<BookInfo> oneData = listResult.getDataList();
                    // 20 is treated as the full page size: a page of 19 items marks the end, so
                    // further load-more calls only finish with the no-more-data state.
                    if((oneData.size())<20) {
                        noMoreData = true;
                    }
                    if (pageNo == 1) {
                        // A page-1 delivery with what==2 that equals the current list when
                        // compared as JSON leaves the list and adapter untouched; any other page-1
                        // result replaces the whole list.
                        if (what==2 && TrStatic.jsonEquals(books, oneData)) {
                            ToastUtil.show("数据相同哦");
                        } else {
                            ToastUtil.show("数据不同哦");
                            books.clear();
                            books.addAll(oneData);
                            adapter.setData(books);
                        }
                    } else {
                        // Later pages are added to the shared list and passed to the adapter's
                        // loadMore so only the new rows are appended.
                        books.addAll(oneData);
                        adapter.loadMore(oneData);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rollback happens only if the failed page is still the latest requested: with
                // page 3 failing, page becomes 2 and the next load-more retries 3. A failure for
                // an older page leaves the counter alone.
                if (pageNo > 1 && pageNo == page) {
                    page--;
                    ToastUtil.show("加载失败");
                }
            }

            @Override
            public void onFinished() {
                // Both indicators are finished on every outcome, so whichever one started the
                // request stops spinning.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }
}
