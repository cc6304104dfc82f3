/*
 * Shows a book's chapters in a single-column list and highlights the chapter last read. onCreate
 * reads the saved reading record into currentChapter through loadHistory and starts fetching
 * "/book/getChapters" for mId. It then sets up the toolbar, the list and its adapter. A row tap
 * opens that chapter through AppNavigator.openChapter, using the detailType from paramBundle.
 * onResume rereads the record and rebinds the list so a chapter read elsewhere is highlighted on
 * return; pull-to-refresh and load-more are turned off.
 */
package com.example.threelibrary.book;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class BookCatalogueActivity extends BaseActivity {
    /**
     * Replaced as a whole by loadChapters rather than filled in place; the row click reads this
     * field by position.
     */
    List<SuperBean> chapterList = new ArrayList<SuperBean>();
    public RecyclerView recyclerView;
    private BaseRecyclerAdapter<SuperBean> adapter;
    public RefreshLayout refreshLayout;
    History history = null;
    /**
     * Chapter taken from the saved history record; its getChapterMId names the row drawn in red,
     * and null means no row is highlighted.
     */
    SuperBean currentChapter = null;
    private ProgressBar progressBar;
    private TextView emptyView;
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_book_catalogues);
        Minit(this);
        loadHistory();
        loadChapters();
        if (paramBundle != null) {
            String tag = paramBundle.getString("tag");
        }
        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, getIntent().getStringExtra("title"));

        String api = getIntent().getStringExtra("api");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // A staggered grid with one span acts as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BaseRecyclerAdapter<SuperBean>(chapterList) {

            @Override
            protected int getItemLayoutId(SuperBean item) {
                return R.layout.catalogue_item;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final SuperBean item, final int position, int viewType) {
                // Every row is first set black because recycled holders keep the previous color;
                // only a row whose mId equals currentChapter's chapter mId is then turned red.
                // Example: with chapter mId "c7" saved, only the row whose item mId is "c7" shows
                // red.
                holder.setText(R.id.remen_title, item.getName()).setTextColor(getResources().getColor(R.color.black));
                if (currentChapter != null && StringUtils.isNotBlank(currentChapter.getChapterMId()) && currentChapter.getChapterMId().equals(item.getmId())) {
                    holder.setText(R.id.remen_title, item.getName()).setTextColor(getResources().getColor(R.color.red));
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening a chapter needs both paramBundle and a non-blank detailType; if
                        // either is missing, a toast is shown and nothing opens.
                        if (paramBundle == null) {
                            TrStatic.showToast("paramBundle 为kong");
                            return;
                        }
                        String detailType = paramBundle.getString("detailType");
                        if (StringUtils.isBlank(detailType)) {
                            TrStatic.showToast("缺少detailType");
                            return;
                        }
                        // Uses the position bound with this row to look up the chapter in the
                        // current list and passes the book's mId with it.
                        AppNavigator.openChapter(mId + "", chapterList.get(position).getmId(), detailType);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
    }

    @Override
    protected void onResume() {
        // Rereads history before rebinding so the red highlight follows reading progress made
        // after this screen was first shown.
        if (adapter != null && chapterList != null) {
            loadHistory();
            adapter.setData(chapterList);
        }
        if (chapterList != null && chapterList.size() > 0 && recyclerView != null) {
            adapter.setData(chapterList);
        }
        super.onResume();
    }

    public void loadChapters() {
        loading.show();
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiNpiUrl + "/book/getChapters");
        params.addQueryStringParameter("mId", mId);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int resultCode) {
                // The parsed list becomes chapterList and is pushed to the adapter, replacing
                // whatever rows were shown.
                ResultBean dao = ResultParser.parseBeanList(result, SuperBean.class);
                chapterList = new ArrayList<SuperBean>();
                chapterList = dao.getDataList();
                adapter.setData(chapterList);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the loading dialog that loadChapters opened; it is placed in the finish
                // callback rather than the success branch.
                loading.dismiss();
            }
        });
    }

    @Override
    public void dobusiness(Context mContext, int actionType) {

    }


    public void loadHistory() {
        try {
            // The record key is the md5 of mId joined with TrStatic.getUuid(). With
            // no record, currentChapter keeps its earlier value.
            history = AppApplication.historyDb.findById(History.class, StringUtils.md5String(mId + TrStatic.getUuid()));
            if (history != null) {
                // The record's yuliu4 field holds JSON for a SuperBean, parsed with the flag set
                // to false; its chapter mId drives the highlight in the adapter.
                ResultBean historyResult = ResultParser.parseBeanWithFlag(history.yuliu4, SuperBean.class, false);
                currentChapter = (SuperBean) historyResult.getData();
            }
        } catch (DbException e) {
            // A database error is only printed, leaving history and currentChapter as they were.
            e.printStackTrace();
        }
    }
}
