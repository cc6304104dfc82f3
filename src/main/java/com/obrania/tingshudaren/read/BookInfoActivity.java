/*
 * Shows the details of one book: loadBookInfo fetches it by mId and fromWhere, fills the cover,
 * author, summary and toolbar, then looks up the local reading history and shelf entry, while
 * loadRecommendations fills a three-column grid of other books. bookDetail stays null until that
 * first request succeeds, so the catalogue, shelf and read handlers each check it and show a toast
 * instead. readHistory and shelfBook are shared state that refreshButtons turns into the
 * read-button label and the visible shelf button; it runs after loading, after adding to the shelf
 * and on each resume. Both local records are keyed by the MD5 of the book mId joined with
 * TrStatic.getUuid().
 */
package com.obrania.tingshudaren.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.book.BookCatalogueActivity;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.model.BookInfo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

public class BookInfoActivity extends LocationBaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.tv_author)
    public TextView tv_author;
    @BindView(R.id.tv_describe)
    public TextView tv_describe;
    @BindView(R.id.fl_add_bookcase)
    public FrameLayout fl_add_bookcase;
    @BindView(R.id.fl_add_bookcased)
    public FrameLayout fl_add_bookcased;
    @BindView(R.id.fl_open_book)
    public FrameLayout fl_open_book;
    @BindView(R.id.iv_cover)
    public ImageView iv_cover;
    private TextView contentText;
    private ProgressBar loadingBar;
    private BaseRecyclerAdapter<BookInfo> recommendAdapter;
    /**
     * Null until loadBookInfo succeeds; errors and cancellations leave it null.
     */
    public SuperBean bookDetail;
    public History readHistory;
    /**
     * Loaded from the shelf database after the detail arrives, or built fresh when the user adds
     * the book; on_shelf == 1 marks it as shelved.
     */
    public Book shelfBook;
    /**
     * Backing list given to the adapter when it is built; loadRecommendations clears and refills
     * it.
     */
    List<BookInfo> recommendBooks = new ArrayList<>();

    public BookInfoActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                contentText.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        Minit(BookInfoActivity.this);
        thisActivity = this;
        RecyclerView bookRecommendRecyclerView = findViewById(R.id.rv_recommend_book);
        bookRecommendRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Three columns, scrolling vertically.
        bookRecommendRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                3, StaggeredGridLayoutManager.VERTICAL));
        recommendAdapter = new BaseRecyclerAdapter<BookInfo>(recommendBooks) {

            @Override
            protected int getItemLayoutId(BookInfo item) {
                return R.layout.grid_item_bookcase_book;
            }

            @Override
            protected void convert(RecyclerViewHolder viewHolder, final BookInfo item, int position, int itemViewType) {
                viewHolder.setText(R.id.tv_title, item.getTitle());
                // Tapping a recommended cover opens that book by its own mId and source, not the
                // book shown on this screen.
                viewHolder.loadImage(R.id.iv_cover, item.getCoverImg(), thisActivity).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppNavigator.openBook(item.getmId(), item.getFromWhere());
                    }
                });
            }
        };
        bookRecommendRecyclerView.setAdapter(recommendAdapter);
        // The two loads do not use each other's results.
        loadBookInfo();
        loadRecommendations();

        findViewById(R.id.ll_book_detail_catalog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Checked first because the detail request may not have finished or may have
                // failed.
                if (bookDetail == null) {
                    TrStatic.showToast("书籍详情访问失败");
                    return;
                }
                // Adds to the bundle this screen was opened with, so the catalogue receives the
                // original parameters plus title and detailType.
                paramBundle.putString("title", "目录");
                paramBundle.putString("detailType", "" + bookDetail.getDetailType());
                intent.putExtras(paramBundle);
                intent.setClass(thisActivity, BookCatalogueActivity.class);
                startActivity(intent);
            }
        });
        fl_add_bookcase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (bookDetail == null) {
                    TrStatic.showToast("书籍信息获取失败");
                    return;
                }
                shelfBook = new Book();
                // The key is md5(mId + uuid), the same key loadBookInfo uses to find the shelf
                // row, so replace overwrites an earlier row for this book instead of adding a
                // second one.
                shelfBook.path_md5 = StringUtils.md5String(bookDetail.getmId() + TrStatic.getUuid());

                shelfBook.title = bookDetail.title;
                shelfBook.on_shelf = 1;
                shelfBook.img_url = bookDetail.coverImg;
                shelfBook.uuid=TrStatic.getUuid();
                shelfBook.from_where = bookDetail.getFromWhere();
                shelfBook.body_result = JSON.toJSONString(bookDetail);
                shelfBook.book_mId = bookDetail.getmId();
                shelfBook.updated_at = TrStatic.getCurrentTimeSeconds();
                shelfBook.created_at = TrStatic.getCurrentTimeSeconds();
                shelfBook.uuid = TrStatic.getUuid();
                shelfBook.img_url = bookDetail.getCoverImg();
                shelfBook.title = bookDetail.getTitle();
                try {
                    BaseActivity.dbBook.replace(shelfBook);
                    // Runs only after the row is written; since shelfBook now has on_shelf 1, the
                    // add button is swapped for the already-added one.
                    refreshButtons();
                    TrStatic.showToastWithContext(thisActivity, "已加入书架");
                } catch (DbException e) {
                    e.printStackTrace();
                    TrStatic.showToastWithContext(thisActivity, "加入书架失败");
                }
            }
        });
        fl_open_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bookDetail == null) {
                    TrStatic.showToast("网络错误");
                    return;
                }
                String chapterMId = null;

                try {
                    // Uses the same md5(mId + uuid) key; the history's yuliu4 field holds a JSON
                    // result whose data carries the last chapter id.
                    readHistory = AppApplication.historyDb.findById(History.class, StringUtils.md5String(bookDetail.mId + TrStatic.getUuid()));
                    if (readHistory != null) {
                        SuperBean resultBean = ResultParser.parseBeanWithFlag(
                                readHistory.yuliu4, SuperBean.class, false).getData();
                        chapterMId = resultBean.getChapterMId();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // chapterMId stays null when there is no history row or the lookup throws.
                AppNavigator.openChapter(bookDetail.mId, chapterMId, bookDetail.getDetailType());
            }
        });
    }

    /**
     * No action; taps in the grid go through the listeners set in convert.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    protected void onResume() {
        // Refreshed on each resume, so a history row written while the screen was away changes the
        // label.
        refreshButtons();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Re-reads history only once bookDetail is known; before that readHistory keeps its last
     * value, null on first load, giving the start-reading label and the add button.
     */
    public void refreshButtons() {

        if (bookDetail != null) {
            try {
                readHistory = AppApplication.historyDb.findById(History.class, StringUtils.md5String(bookDetail.mId + TrStatic.getUuid()));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (readHistory == null) {
            findTextView(R.id.fl_open_book_text).setText("开始阅读");
        } else {
            findTextView(R.id.fl_open_book_text).setText("继续阅读");
        }

        // Exactly one of the two shelf buttons is visible at a time.
        if (shelfBook != null && shelfBook.on_shelf == 1) {
            fl_add_bookcase.setVisibility(View.GONE);
            fl_add_bookcased.setVisibility(View.VISIBLE);

        } else {
            fl_add_bookcased.setVisibility(View.GONE);
            fl_add_bookcase.setVisibility(View.VISIBLE);
        }
    }

    public void loadBookInfo() {
        RequestParams params = TrStatic.buildRequestParams(
                TrStatic.apiBaseUrl + "/getBookInfo");
        // mId comes from inherited state, fromWhere from the launch parameters.
        params.addQueryStringParameter("mId", "" + mId);
        params.addQueryStringParameter("fromWhere", getParamString("fromWhere"));
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String json, int type) {
                ResultBean<SuperBean> resultBean = ResultParser.parseBean(json, SuperBean.class);
                bookDetail = resultBean.getData();
                // The title text view is cleared; the book title is shown in the toolbar instead.
                tv_title.setText("");
                tv_author.setText(bookDetail.getAuth());
                tv_describe.setText(bookDetail.getSummary());
                TrStatic.loadImageDefault(iv_cover, bookDetail.getCoverImg());
                TrStatic.initToolbar(thisActivity, R.id.book_toolbar, true, bookDetail.title);
                //获取当前阅读记录
                try {

                    readHistory = AppApplication.historyDb.findById(History.class, StringUtils.md5String(id + TrStatic.getUuid()));
                    //获取当前书籍是否已经加入书架
                    shelfBook = AppApplication.bookDb.findById(Book.class, StringUtils.md5String(bookDetail.getmId() + TrStatic.getUuid()));
                    // This lookup by bookDetail.mId runs last, so its result is the one
                    // refreshButtons sees.
                    readHistory = AppApplication.historyDb.findById(History.class, StringUtils.md5String(bookDetail.mId + TrStatic.getUuid()));
                    // Reached only when every lookup succeeds; a DbException skips it and leaves
                    // the buttons as onResume last set them.
                    refreshButtons();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            // Failures are not reported here; bookDetail stays null and the button guards show
            // their toasts.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void loadRecommendations() {
        // Built from the relative path alone, without apiBaseUrl.
        RequestParams params = TrStatic.buildRequestParams(
                "/tuijian");

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String json, int type) {
                ResultBean<BookInfo> resultBean = ResultParser.parseBeanList(json, BookInfo.class);
                List<BookInfo> books = resultBean.getDataList();
                // When type is 2 and the new list matches the current one by JSON comparison, the
                // list is left alone; otherwise it is cleared and refilled.
                if (type == 2 && TrStatic.jsonEquals(recommendBooks, books)) {
                    ToastUtil.show("数据相同哦");
                } else {
                    ToastUtil.show("数据不同哦");
                    recommendBooks.clear();
                    recommendBooks.addAll(books);
                    recommendAdapter.setData(recommendBooks);
                }
                // Runs in both branches, so the adapter ends up holding the freshly parsed list
                // itself.
                recommendAdapter.setData(books);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * No action on this screen.
     */
    @Override
    public void dobusiness(Context mContext, int position) {

    }
}
