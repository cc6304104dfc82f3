/*
 * Shows one page of albums in a two-column grid with pull-to-refresh and load-more, filled from a
 * paged GET request. Setup runs in registerEventBus. It reads the arguments, builds the adapter
 * over albumList and wires the refresh listener. It also shows the add-album entry for some
 * funType values. requestAlbums sends the page number, and its callback passes the body to
 * handleAlbumResponse. That method either replaces albumList for page 1 or appends for later
 * pages. pageIndex is shared by the refresh, load-more and error paths and decides how each
 * response is applied.
 */
package app.recentphotos;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.photo.AddAlbumActivity;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import toast.ToastUtil;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class AlbumListFragment extends LazyFragment {
    RefreshLayout refreshLayout;
    private TextView emptyText;
    private ProgressBar progressBar;

    List<AlbumBean> albumList = new ArrayList<>();
    private BaseRecyclerAdapter<AlbumBean> albumAdapter;

    /**
     * Page last asked for. Refresh resets it to 1, load-more raises it by one, and a failed
     * request for the current page above 1 lowers it again.
     */
    private int pageIndex = 1;
    private String category;
    private boolean pageLoading = false;

    /**
     * Any message shows the empty text and hides the progress bar; unregisterEventBus removes
     * pending messages with what 1.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        // Set before the super call so the base class sees event bus use as enabled when it
        // registers.
        eventBusEnabled = true;
        super.registerEventBus(savedInstanceState);

        if (getArguments() != null) {
            getArguments().getString("intent_String_tabName");
            getArguments().getInt("CategoryId");
            category = getArguments().getString("category");
            funType = getArguments().getInt("fun");
            // A missing arguments bundle, or a fun value of 0 or absent, only shows a toast; setup
            // goes on with funType as read.
            if (funType == 0)
                TrStatic.showToast("接口错误，没有返回相册类型");
        } else
            TrStatic.showToast("接口错误，没有返回相册类型");

        // Must run before any findViewT call, since the views looked up below belong to this
        // layout.
        setContentLayout(R.layout.fragment_album_item_item);

        RecyclerView recyclerView = findViewT(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is built over the albumList instance itself, which is why
        // handleAlbumResponse clears and refills that list rather than replacing it.
        albumAdapter = new BaseRecyclerAdapter<AlbumBean>(albumList) {
            @Override
            protected int getItemLayoutId(AlbumBean model) {
                return R.layout.remen;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, AlbumBean album, int position, int flag) {
                holder.setText(R.id.remen_title, album.getName());
                // A null cover URL skips the image load, so only the title is set for that item.
                if (album.getCoverImg() != null)
                    holder.loadImage(R.id.remen_img, album.getCoverImg(), AlbumListFragment.this.getContext());

                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When arguments exist, the fragment's own bundle is reused and gets mId,
                        // fun and showFrameTitle written into it. The add-album click later passes
                        // that same bundle on.
                        Bundle args = AlbumListFragment.this.getArguments();
                        if (args == null)
                            args = new Bundle();
                        args.putString("mId", album.getMId());
                        args.putInt("fun", funType);
                        args.putString("showFrameTitle", "true");
                        AppNavigator.openPage(2010, args);
                    }
                });
            }
        };

        recyclerView.setAdapter(albumAdapter);


        refreshLayout = findViewT(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A refresh always restarts from page 1 and clears the no-more-data state, so
                // load-more works again after the list reached its end.
                pageIndex = 1;
                requestAlbums(pageIndex);
                refreshlayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // A zero delay still defers the work to a later pass of the view's message queue
                // instead of running it inside the callback.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageLoading) {
                            refreshlayout.finishLoadMoreWithNoMoreData();
                        }
                        pageIndex++;
                        requestAlbums(pageIndex);
                    }
                }, 0);
            }
        });

        // add_album_wrap visibility is only set for funType 301 and 302; for other values it keeps
        // whatever the layout gives it.
        if (funType == 301) {
            if (isCunMIdInList()) {
                findViewT(R.id.add_album_wrap).setVisibility(View.VISIBLE);
            } else {
                findViewT(R.id.add_album_wrap).setVisibility(View.GONE);
            }
        }
        if (funType == 302) {
            if (isCurrentUser()) {
                findViewT(R.id.add_album_wrap).setVisibility(View.VISIBLE);
            } else {
                findViewT(R.id.add_album_wrap).setVisibility(View.GONE);
            }
        }
        findViewT(R.id.add_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtras(getArguments());
                intent.setClass(getContext(), AddAlbumActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        // Drops queued messages so the handler does not change the views after the event bus is
        // unregistered.
        handler.removeMessages(1);
    }

    @Override
    protected void onLazyStop() {
        // Requests page 1 again only while no further page has been loaded, so a list that was
        // paged further is not reset here.
        if (pageIndex == 1)
            requestAlbums(pageIndex);
        super.onLazyStop();
    }


    /**
     * Decides by the pageIndex field, not by the page the response was for. Example: a statusCode
     * 1 body while pageIndex is 3 is ignored. A statusCode 2 body for page 1 whose JSON equals
     * albumList only shows a toast. Any other page-1 body replaces the list, and a later page is
     * appended.
     */
    public void handleAlbumResponse(String str, Integer statusCode) {
        if (pageIndex > 1 && statusCode == 1) {

        } else {
            List<AlbumBean> albums = ResultParser.parseBeanList(str, AlbumBean.class).getDataList();
            if (pageIndex == 1) {
                if (statusCode == 2 && TrStatic.jsonEquals(albumList, albums)) {
                    ToastUtil.show("数据相同哦");
                } else {
                    // 先清空，再增加
                    ToastUtil.show("数据不同哦");
                    // Clearing and refilling keeps the same list instance the adapter was built
                    // with.
                    albumList.clear();
                    albumList.addAll(albums);
                    albumAdapter.setData(albumList);
                }
            } else {
                albumList.addAll(albums);
                albumAdapter.loadMore(albums);
            }
        }
    }

    /**
     * Builds a GET with category, page, fun and cunMId as query values. String concatenation turns
     * a null category or cunMId into the text "null".
     */
    public void requestAlbums(final int page) {
        RequestParams params = buildRequestParams(TrStatic.apiBaseUrl + "/getAlbumLists");
        params.addQueryStringParameter("category", "" + category);
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("fun", "" + funType);
        params.addQueryStringParameter("cunMId", "" + TrStatic.getCunMId());
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String str, int statusCode) {
                // Responses with statusCode 1 are passed on only for page 1; every other status
                // code is passed on for any page.
                if (statusCode == 1) {
                    if (page == 1)  // 状态为1时只处理第一页
                        handleAlbumResponse(str, statusCode);
                } else {
                    handleAlbumResponse(str, statusCode);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // Rolls back only when the failed request is for the current page above 1.
                // Example: pageIndex 3, page 3 fails, pageIndex becomes 2, and the next load-more
                // asks for page 3 again. An older page failing after pageIndex moved on leaves it
                // unchanged.
                if (page > 1 && page == pageIndex)
                    pageIndex--;
                ToastUtil.show("加载失败，请重试");
            }

            // Runs after success, error or cancel, so both spinners always stop. Cancels are
            // otherwise ignored.
            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();              // 刷新状态
                refreshLayout.finishLoadMore();
            }
        });
    }
}
