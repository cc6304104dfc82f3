/*
 * Reads the saved shelf entry for a book and fetches its chapter list, drawing one IndexItemView
 * per chapter into the ll_index layout. onCreate looks the book up in bookDb and shows its chapter
 * field in a toast, then starts loadChapters. showIndex runs from onStart and again when the fetch
 * succeeds, and draws nothing while the list is still empty or null. Each chapter view reports
 * taps back to onItemClick, which answers with a delayed toast.
 */
package com.example.threelibrary.book;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.book.view.IndexItemView;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.KeyGenerator;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

import comic.ComicBean;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BookDetailActivity extends BaseActivity implements IndexItemView.OnItemClickListener {
    ComicBean comicBean;
    Book book = null;
    public List<SuperBean> chapterList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_detail);
        thisActivity = this;
        dbBook = AppApplication.bookDb;
        initStatusBar();
        Minit(this);
        try {
            // The shelf key is KeyGenerator.generate applied to mId joined with
            // TrStatic.getUuid(); with no stored entry book stays null and no toast is shown.
            book = dbBook.findById(Book.class, KeyGenerator.generate(mId + TrStatic.getUuid()));
            if (book != null) {
                TrStatic.showToastDefault(book.chapter);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        loadChapters();
    }

    @Override
    protected void onStart() {
        super.onStart();
        showIndex();
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Runs 200 ms after the tap and only while isRunning is true; both branches show the same
        // toast, so the tap never opens anything.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRunning == true) {
                    if (book != null) {
                        // comicBean is never assigned, so there is no chapter to open here
                        TrStatic.showToast("comicBean不能为空");
                        return;
                    }
                    TrStatic.showToast("comicBean不能为空");
                }
            }
        }, 200L);
    }

    @Override
    public void dobusiness(Context mContext, int actionType) {

    }

    public void loadChapters() {
        loading.show();
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiNpiUrl + "/book/getChapters");
        params.addQueryStringParameter("mId", mId);
        TrStatic.requestGet(params, new TrStatic.ResultCallback() {
            @Override
            public void onSuccess(String result, int resultCode) {
                // The parsed list replaces chapterList, and showIndex redraws the index from it.
                ResultBean dao = JsonParser.parseBeanList(result, SuperBean.class);
                chapterList = new ArrayList<SuperBean>();
                chapterList = dao.getDataList();
                showIndex();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Hides the loading indicator that loadChapters showed, in the finish callback
                // rather than the success branch.
                loading.hide();
            }
        });
    }

    public void showIndex() {
        // onStart usually runs before the fetch returns, while chapterList is still null, so this
        // guard skips drawing until data arrives.
        if (chapterList != null && chapterList.size() != 0) {
            // Clears earlier rows so a second call, from onStart or the fetch, does not add the
            // chapters twice.
            getLinearLayout(R.id.ll_index).removeAllViewsInLayout();
            // The id stored under cache key "book_1" marks the current chapter; the row whose mId
            // equals it is drawn in the current color.
            String currentIndex = TrStatic.getCacheValue("book_1");
            for (int i = 0; i < chapterList.size(); i++) {
                IndexItemView indexItemView = new IndexItemView(this, chapterList.get(i).name, i);
                indexItemView.setListener(this);
                if (chapterList.get(i).mId.equals(currentIndex)) {
                    indexItemView.setCurrentColor(true);
                }
                getLinearLayout(R.id.ll_index).addView(indexItemView);
            }
        }
    }
}
