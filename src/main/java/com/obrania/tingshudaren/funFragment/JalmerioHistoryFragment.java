/*
 * Shows the saved text records for this device in a single-column list, newest first, and lets the
 * user replay or delete each one. loadHistory reads up to 1000 history rows whose uuid matches
 * UuidUtil.getUuid, replaces the shared items list with them and refreshes the adapter. It runs
 * once when the view is built, again on event 100049, 200 ms after a delete, and from both
 * callbacks of the refresh layout. A row's play button posts its summary under event code 10015,
 * the same code the editor's play button uses.
 */
package com.obrania.tingshudaren.funFragment;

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

import com.obrania.tingshudaren.R;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MessageEvent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.UuidUtil;
import com.example.threelibrary.zujian.WrapRecyclerView;

import dc.f_2;

import fc.h_2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class JalmerioHistoryFragment extends DLazyFragment {


    private History history = null;
    /**
     * items is the same list object given to the adapter and later passed to adapter.refresh, so
     * loadHistory changes it in place.
     */
    List items = new ArrayList();
    private f_2 refreshLayout;
    private BaseRecyclerAdapter adapter;
    private String categoryName;
    private int categoryId;

    private int page = 1;
    private boolean loading = false;
    /**
     * Shows messageView and hides progressBar for any message; onDestroyViewLazy clears pending
     * messages with what 1.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            messageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    };
    private ProgressBar progressBar;

    private TextView messageView;

    @Override
    public void onMessageEvent(MessageEvent msgevent) {

        // 100049 is posted right after a save in EditJalmeRioFragment.
        if (msgevent.getCode() == 100049) {
            // The reload uses the current page field, so it follows whatever value the refresh
            // callbacks last set.
            loadHistory(page);
        }

        super.onMessageEvent(msgevent);
    }

    public void loadHistory(int page) {

        String userId = UuidUtil.getUuid(TrStatic.appContext);
        // Rows are filtered by the device uuid and sorted by updated_at descending, and the limit
        // caps the list at 1000 entries; for example, a user with 1500 saves sees only the 1000
        // most recently updated.
        String sql = "select * from history where uuid = '" + userId + "' " +
                " order by updated_at DESC";

        sql += " limit 1000";
        Cursor rows = null;
        try {
            rows = BaseApplication.dbManager.execQuery(sql);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        List<History> data = new History().getList(rows);
        // Clearing before addAll replaces the list rather than appending to it, so repeated calls
        // from events and refreshes do not duplicate rows.
        items.clear();
        items.addAll(data);

        adapter.refresh(items);
        refreshLayout.h();
        refreshLayout.c();
    }


    @Override
    public void initFragment(Bundle savedInstanceState) {
        lazyLoad = true;
        super.initFragment(savedInstanceState);
    }

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {

        setContentView(R.layout.fragment_tabmain_item);
        super.onCreateViewLazy(savedInstanceState);
        categoryId = getArguments().getInt("CategoryId");
        categoryName = getArguments().getString("category");
        WrapRecyclerView recyclerView = (WrapRecyclerView) getViewById(R.id.recyclerView);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        // One span in vertical orientation gives a single column of rows.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setEmptyText("暂时没有朗读记录哦");
        // Every item uses the item_jalmerio layout, and onBindItem casts each entry of items to
        // History before binding.
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter(items) {

            @Override
            protected int getItemLayoutId(Object item) {
                return getItemLayout((History) item);
            }

            @Override
            protected void onBindItem(SmartViewHolder holder, List payloads, Object item, int viewType, int position) {
                bindItem(holder, payloads, (History) item, viewType, position);
            }

            protected int getItemLayout(History option) {

                return R.layout.item_jalmerio;
            }

            protected void bindItem(SmartViewHolder holder, List payloads, History history, int viewType, int position) {

                holder.findView(R.id.parent)
                        .setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        JalmerioHistoryFragment.this.history = history;

                                    }
                                }
                        );

                holder.setText(R.id.summary, history.getSummary());

                holder.findView(R.id.bofang).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SuperBean superBean = new CommonBean();
                                superBean.setSummary(history.getSummary());
                                JalmerioHistoryFragment.this.postBeanEvent(10015, superBean);
                            }
                        }
                );


                holder.findView(R.id.del).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // The delete, the toast and the delayed reload run in order
                                    // inside the try, so if the delete throws, the stack trace is
                                    // printed and the list is left as it was.
                                    BaseApplication.dbManager.delete(history);
                                    TrStatic.showToast("删除成功");


                                    x.task().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadHistory(1);
                                        }
                                    }, 200);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }
                );


            }
        });

        refreshLayout = (f_2) getViewById(R.id.refreshLayout);


        // Each callback reloads through loadHistory: i first increments page, while q first resets
        // it to 1.
        refreshLayout.l(new h_2() {

            @Override
            public void i(final f_2 refreshView) {
                // Posting with zero delay runs the body on a later pass of the view's message
                // queue rather than inside the callback itself.
                refreshView.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (loading) {
                            refreshView.j();

                        }
                        // page goes up by one per call, for example from 1 to 2, before
                        // loadHistory receives it.
                        page++;
                        loadHistory(page);

                        refreshView.h();

                    }
                }, 0);
            }

            @Override
            public void q(final f_2 refreshView) {


                // Resetting page to 1 means a later 100049 event also reloads with page 1.
                page = 1;
                loadHistory(page);

                refreshView.a(false);

            }

        });
        // This initial load comes after both adapter and refreshLayout are set, since loadHistory
        // calls methods on each.
        loadHistory(page);
    }

    @Override
    protected void onDestroyViewLazy() {
        uiHandler.removeMessages(1);
        super.onDestroyViewLazy();
    }

}
