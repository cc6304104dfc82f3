/*
 * Shows the saved reading history for the current device as a list with play and delete actions.
 * Setup happens in registerEventBus, which inflates the list layout, builds the adapter over
 * historyItems and attaches refresh and load-more handlers before the first load. Every load goes
 * through loadHistory, which refills historyItems with this device's rows and stops both refresh
 * indicators. Event code 100049, which TextReadFragment posts after saving text, triggers a
 * reload. The play button posts code 10015 with the entry's text, the same code TextReadFragment's
 * play button uses.
 */
package app.jalmerio;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.UuidUtil;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

public class HistoryFragment extends LazyFragment {
    private BaseRecyclerAdapter<History> historyAdapter;
    /**
     * Backs the adapter; loadHistory clears and refills this same list object rather than
     * replacing it.
     */
    List<History> historyItems = new ArrayList<>();

    private ProgressBar loadingBar;
    private TextView emptyText;
    private History selectHistory;
    private RefreshLayout refreshLayout;
    private int pageIndex = 1;
    private boolean noMoreData = false;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            emptyText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };

    @Override
    public void onEventMessage(final MessageBean eventMessage) {
        // Reloads on the code posted after a history entry is saved; every code is still passed to
        // the superclass.
        if (eventMessage.getCode() == 100049) {
            loadHistory(pageIndex);
        }
        super.onEventMessage(eventMessage);
    }

    @Override
    public void initView(Bundle savedState) {
        // Set before calling super.initView so the value is already in place when the superclass
        // runs.
        eventBusEnabled = true;
        super.initView(savedState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(com.example.browser.R.layout.layout_preview, container, false);
    }

    @Override
    protected void registerEventBus(Bundle savedState) {
        super.registerEventBus(savedState);
        int categoryId = getArguments().getInt("CategoryId");
        String category = getArguments().getString("category");
        setContentLayout(com.obrania.tingshudaren.R.layout.fragment_tabmain_item);
        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewT(com.example.browser.R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setEmptyText("暂时没有朗读记录哦");
        // Each row binds three handlers. Tapping the row records it in selectHistory. The play
        // view posts event 10015 with the summary. The delete view removes the entry from
        // historyDb.
        historyAdapter = new BaseRecyclerAdapter<History>(historyItems) {
            @Override
            protected void convert(RecyclerViewHolder holder, final History item, int position, int viewType) {
                View rowView = holder.getView(com.lxj.xpopup.R.id.parent);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectHistory = item;
                    }
                });
                holder.setText(com.example.browser.R.id.summary, item.getSummary());
                holder.getView(com.obrania.tingshudaren.R.id.bofang).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuperBean superBean = new CommonBean();
                        superBean.setSummary(item.getSummary());
                        postEventWithData(10015, superBean);
                    }
                });
                holder.getView(com.obrania.tingshudaren.R.id.del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            com.example.threelibrary.AppApplication.historyDb.delete(item);
                            TrStatic.showToast("删除成功");
                            // After a successful delete the list reloads from page 1 after 200 ms
                            // through x.task(). A failed delete only prints the stack trace and
                            // leaves the list as it was.
                            x.task().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadHistory(1);
                                }
                            }, 200);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            protected int getItemLayoutId(History item) {
                return com.obrania.tingshudaren.R.layout.item_jalmerio;
            }
        };
        recyclerView.setAdapter(historyAdapter);
        refreshLayout = (RefreshLayout) findViewT(com.example.browser.R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts at page 1 and clears any no-more-data state on the layout.
                pageIndex = 1;
                loadHistory(pageIndex);
                refreshlayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posting with zero delay defers the work until the current callback has returned.
                // pageIndex grows by one on each load-more.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        pageIndex++;
                        loadHistory(pageIndex);
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });
        loadHistory(pageIndex);
    }

    @Override
    protected void unregisterEventBus() {
        // Drops pending what=1 messages so the handler does not update emptyText and loadingBar
        // after the bus is unregistered.
        uiHandler.removeMessages(1);
        super.unregisterEventBus();
    }

    public void loadHistory(int pageIndex) {
        List<History> histories;
        DbManager db = com.example.threelibrary.AppApplication.historyDb;
        // Filters by this device's UUID, newest updated_at first, capped at 1000 rows.
        String blogSql = "select * from history where uuid = '" + UuidUtil.getUuid(TrStatic.application) + "'  order by updated_at DESC limit 1000";
        Cursor cursor = null;
        // If the query throws, cursor stays null and is still passed to getList.
        try {
            cursor = db.execQuery(blogSql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        histories = new History().getList(cursor);
        // The query result replaces the whole list instead of being appended to it.
        historyItems.clear();
        historyItems.addAll(histories);
        historyAdapter.setData(historyItems);
        // Ends both indicators, since loadHistory serves refresh, load-more, event and delete
        // reloads alike.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

}
