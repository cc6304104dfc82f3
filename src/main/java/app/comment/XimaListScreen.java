/*
 * Shows a paged list of XimaMp3 tracks in a pull-to-refresh recycler and starts playback when a
 * row is tapped. initView finds the views, wires refresh and load-more, builds the adapter and
 * calls loadData. loadData reads either local play history (type "hostory") or a network page.
 * Both paths replace items and the adapter data on page 1 and append on later pages. page,
 * noMoreData and lastRefreshTime are shared state that refresh resets and load-more advances.
 * Subclasses receive status beans through notifyCallBack, and selectItem saves the list and
 * position and asks the host activity to start the music service.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.util.PlayCountFormatter;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.TextEditTextView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

public abstract class XimaListScreen extends BaseScreen {

    public WrapRecyclerView recyclerView;

    /**
     * Backing list for the adapter; both loaders replace it on page 1 and append to it later, and
     * selectItem indexes into it by adapter position.
     */
    public List<XimaMp3> items = new ArrayList();

    public BaseRecyclerAdapter<XimaMp3> adapter;

    /**
     * Starts at 1; load-more increments it before loading, and a failed network request steps it
     * back, never below 1.
     */
    int page = 1;//访问的接口的第几页

    SmartRefreshLayout refreshLayout;



    /**
     * Set to true when a short page arrives and cleared by pull-to-refresh. While true, the
     * load-more handler returns without requesting another page.
     */
    private boolean noMoreData = false;

    /**
     * Upper bound on updated_at in the history query; each pull-to-refresh replaces it with the
     * current time, so later pages stay within the same snapshot.
     */
    long lastRefreshTime = 1642990058354L;//当前的时间


    public String type="all";
    public String categoryName="";
    public String sort="";

    public LinearLayout footer;//底部的加号
    public LinearLayout searchBar;

    public TextEditTextView searchInput;
    String albumId;
    /**
     * funType 3 disables pull-to-refresh in initView; the value is also sent as the fun query
     * parameter.
     */
    int funType;

    public LoadingPopupView loadingPopup;

    public XimaListScreen(BaseMusicService musicService, Activity context, String albumId,int funType,String type,String sort) {
        super(context);
        this.albumId = albumId;
        this.funType = funType;
        this.type=type;
        this.sort=sort;
        // The popup returned here is shown by loadData for page 1 and dismissed after each history
        // or network load.
        loadingPopup = TrStatic.showLoading(context);
    }


    /**
     * Parses a network page and merges it into the list. A page with fewer than 20 entries marks
     * the end: for example, 15 results set noMoreData and tell the refresh layout there is no more
     * data, while 20 results re-enable load-more.
     */
    public void onDataLoaded(String results) {

        List<XimaMp3> mp3s = ResultParser.parseBeanList(results, XimaMp3.class).getDataList();;
        if (mp3s.size() < 20) {
            //没有更多的数据
            noMoreData = true;
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadMore(true);
        }

        for (int i = 0; i < mp3s.size(); i++) {
            XimaMp3 ximaMp3 = mp3s.get(i);
            try {
                // Each track is looked up by mId in the download database; a hit marks it as
                // downloaded, and a database error only leaves that track unmarked.
                DownFile downFile = AppApplication.downDb.findById(DownFile.class, ximaMp3.getmId());

                if (downFile != null) {
                    ximaMp3.setHasDown(true);
                }
            } catch (DbException e) {
                e.printStackTrace();

            }
        }

        CommenCallBackBean<XimaMp3> callBackBean = new CommenCallBackBean<>();
        // Type 2005 is reported for every parsed page; on an empty first page the same bean is
        // reported again as type 2004.
        callBackBean.setCallBackType(2005);
        notifyCallBack(callBackBean);
        // Page 1 replaces items and the adapter data; later pages append to items and pass only
        // the new entries to adapter.loadMore.
        if (page == 1) {
            if (mp3s.size() == 0) {
                callBackBean.setCallBackType(2004);
                notifyCallBack(callBackBean);
            }
            items.clear();
            items.addAll(mp3s);
            adapter.setData(items);
        } else {
            items.addAll(mp3s);
            adapter.loadMore(mp3s);
        }
    }

    /**
     * 点击了某一个item
     *
     * @param position
     */
    public void selectItem(final int position) {

        // Ignores positions past the end, such as position 5 when items has 5 entries.
        if (items.size() <position+1) {
            return;
        }
        //当前播放中的位置
        int selectPosition = -1;
        // The copy holds the same XimaMp3 objects, so clearing selection through it also clears it
        // in items.
        final List<XimaMp3> newItems = new ArrayList(items);

        // Clears the flag on each selected row other than position and records the last selected
        // index; the tapped row keeps its flag.
        for (int i = 0; i < newItems.size(); i++) {
            XimaMp3 item = newItems.get(i);
            if (item.isSelected()) {
                selectPosition = i;
                if (position != i) {
                    newItems.get(i).setSelected(false);
                    adapter.updateItem(newItems, i);
                }

            }
        }

        //点击不是播放中的音频
        if (selectPosition != position) {

            // Only a tap on a different row saves the list and position and starts the service
            // with the album, current page, sort and position.
            items.get(position).setSelected(true);
            //保存当前界面的数据源
            TrStatic.saveXimaList(items);
            TrStatic.saveLastPosition(position);
            //通知播放器
            callback.startService(albumId, page, "ximaMp3", "", sort, position);
            adapter.updateItem(items, position);
        }

    }


    /**
     * 加载数据
     */
    public void loadData() {
        // The popup is shown only for the first page, so load-more fetches run without it.
        if(page==1){
            loadingPopup.show();
        }
        if("hostory".equals(type)){
            loadHistory();
        }else{
            loadNetwork();
        }

    }

    public void loadHistory(){
        final List<XimaMp3> ximaMp3s = new ArrayList<>();
        final List<History> list;
        try {
            // Selects rows whose uuid matches TrStatic.getUuid() or is -1, with hType 4, yuliu2 4,
            // yuliu1 normal and updated_at before lastRefreshTime, newest first, 100 per page;
            // page 3 gives offset (3 - 1) * 100 = 200.
            String sql = "select * from history where (uuid = '"+TrStatic.getUuid()+"' or uuid = -1)   " +
                    "and hType = 4 and yuliu2 = 4 and yuliu1 = '"+"normal"+"'  and   updated_at < "+lastRefreshTime+" order by updated_at DESC limit 100 offset " + ((page - 1) * 100);
            Cursor cursor = AppApplication.historyDb.execQuery(sql);

            list = new History().getList(cursor);

            for (History history : list) {

                XimaMp3 ximaMp3 = new XimaMp3();
                ximaMp3.setPlayUrl64(history.getUrl());
                ximaMp3.setTitle(history.getTitle());
                ximaMp3.setCoverMiddle(history.getCoverImg());
                ximaMp3.setCoverLarge(history.getCoverImg());
                ximaMp3.setPlaytimes(1);
                ximaMp3.setCreatedAt(history.getUpdated_at()+"");
                ximaMp3.setSelected(false);
                // A category or duration that does not parse as an int leaves the field at its
                // default; a category failure also skips the duration.
                try {
                    ximaMp3.setMp3Type(Integer.parseInt(history.getCateGory()));
                    ximaMp3.setDuration(Integer.parseInt(history.getDuration()));
                }catch (Exception e){

                }
                ximaMp3.setmId(history.getmId());
                ximaMp3.setFromWhere(history.fromWhere);

                ximaMp3s.add(ximaMp3);
            }

            // Fewer than 100 rows means the history is exhausted. Unlike onDataLoaded, this path
            // does not call finishLoadMoreWithNoMoreData here, so the load-more handler reports it
            // on the next pull.
            if (list.size() <100) {
                noMoreData = true;
            }

            if (page == 1) {
                items.clear();
                items.addAll(ximaMp3s);
                adapter.setData(ximaMp3s);
                refreshLayout.finishLoadMore();
            } else {
                items.addAll(ximaMp3s);
                adapter.loadMore(ximaMp3s);
                refreshLayout.finishLoadMore();
            }
            refreshLayout.finishRefresh();

        } catch (DbException e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the popup is dismissed even when the query throws.
        loadingPopup.dismiss();
    }


    /**
     * 加载数据
     */
    public void loadNetwork() {
        // The query carries albumId, page, fun and cateGoryName on top of the parameters built
        // from sort.
        RequestParams params = TrStatic.buildRequestParams(sort);
        params.addQueryStringParameter("albumId", albumId);
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("fun", funType + "");
        params.addQueryStringParameter("cateGoryName", categoryName + "");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String json, int what) {
                // A result with what 1 is used only for the first page. Any other what is parsed
                // for every page.
                if (what == 1) {
                    if (page == 1) {
                        onDataLoaded(json);
                    }
                } else {
                    onDataLoaded(json);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the increment made by load-more so the next pull retries the same page;
                // page 1 stays at 1.
                if (page > 1) {
                    page--;
                }
                TrStatic.showToast("加载失败");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error; the refresh indicators are closed one second later
                // on the x task handler.
                loadingPopup.dismiss();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                },1000);
            }
        });
    }


    /**
     * Implemented by subclasses to receive the status beans built in onDataLoaded.
     */
    protected abstract void notifyCallBack(CommenCallBackBean commenCallBackBean);

    public void initView() {
        //可能使用了同一套代码再次之前要初始化
        if (recyclerView == null) {
            // Both layout ids are tried so the same code works with either layout; a view already
            // set through setRecyclerView is kept.
            recyclerView = findView(R.id.musiclist_recyclerview);
            if (recyclerView == null) {
                recyclerView = findView(R.id.recyclerView);
            }
        }

        if (refreshLayout == null) {
            refreshLayout =  findView(R.id.musiclist_refreshlayout);
            if (refreshLayout == null) {
                refreshLayout =  findView(R.id.refreshLayout);
            }
        }
        // With funType 3, a refresh layout must have been found or set, since this call does not
        // check for null.
        if (funType==3){
            //刷新
            refreshLayout.setEnableRefresh(false);
        }

        if (this.refreshLayout != null) {
            this.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener(){
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // These values are reset before loading, so the list is replaced, paging can
                    // continue and the history query includes rows up to now.
                    page = 1;
                    noMoreData = false;
                    //下拉刷新的时间
                    lastRefreshTime = System.currentTimeMillis();
                    loadData();
                    refreshLayout.setNoMoreData(false);
                }

                @Override
                public void onLoadMore(final RefreshLayout refreshLayout) {
                    // The work is posted to the layout's message queue with zero delay, so it runs
                    // after the current callback returns.
                    refreshLayout.getLayout().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After a short page no request is made and page is not advanced.
                            if (noMoreData) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                return;
                            }
                            page++;
                            // page is advanced even when items is empty, but loadData runs only
                            // when the list already has entries.
                            if (items.size() > 0) {
                                loadData();
                            }
                        }
                    }, 0);
                }
            });
        }
        View footerView = LayoutInflater.from(this.context).inflate(R.layout.comment_item_footer, null);
        footerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (footer != null) {
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // searchInput must be set whenever searchBar is, since the click handler uses it without a
        // check.
        if (searchBar != null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }


        if (recyclerView != null) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // One span with orientation 1 (vertical) gives a single-column list.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));
            // An existing adapter is reused; otherwise one is built over items.
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            } else {
                adapter = new BaseRecyclerAdapter<XimaMp3>(items) {
                    @Override
                    protected int getItemLayoutId(XimaMp3 obj) {
                        return R.layout.listitem_mp3_xima_detail;
                    }

                    @Override
                    protected void convert(RecyclerViewHolder holder, final XimaMp3 item, final int position, int p3) {
                        holder.setText(R.id.item_title, item.title);
                        // A zero duration hides the clock icon and blanks the time.
                        if (item.getDuration() == 0) {
                            holder.getView(R.id.img_litte_time).setVisibility(View.GONE);
                            holder.setText(R.id.little_time, "");
                        } else {

                            String time = TimeUtils.formatSeconds(item.getDuration());

                            holder.setText(R.id.little_time, time);
                        }

                        // A play count that formats to "0" is shown as "--".
                        if ("0".equals(PlayCountFormatter.format(item.getPlaytimes()))) {
                            holder.setText(R.id.playtimes, "--");
                        } else {
                            holder.setText(R.id.playtimes, PlayCountFormatter.format(item.getPlaytimes()));
                        }



                        // The zero-based index set here is overwritten below with position + 1, so
                        // row 0 shows 1.
                        holder.setText(R.id.index, position + "");

                        // The selected row shows the playing icon instead of its number and tints
                        // its title; other rows show the number and a black title.
                        if (item.isSelected()) {
                            //播放器
                            holder.setImageResource(R.id.playing, R.drawable.playing).setVisibility(View.VISIBLE);
                            //序号
                            holder.setText(R.id.index, (position + 1) + "").setVisibility(View.GONE);
                            //标题
                            holder.setText(R.id.item_title, item.title)
                                    .setTextColor(context.getResources().getColor(R.color.ximalaya));
                        } else {//播放器
                            holder.setImageResource(R.id.playing, R.drawable.playing).setVisibility(View.GONE);
                            //序号
                            holder.setText(R.id.index, (position + 1) + "").setVisibility(View.VISIBLE);
                            //标题
                            holder.setText(R.id.item_title, item.title)
                                    .setTextColor(context.getResources().getColor(R.color.black));
                        }

                        try {
                            // Shows the first two dash-separated parts of the formatted timestamp;
                            // any failure, including a date without a dash, shows "--:--".
                            String date = TimeUtils.formatTimestamp(item.getCreatedAt());


                            holder.setText(R.id.date, date.split("-")[0] + "-" + date.split("-")[1]);
                        } catch (Exception e) {
                            holder.setText(R.id.date, "--:--");
                        }


                        // A tap selects the row, which may start playback, and then opens the
                        // player screen.
                        TrStatic.bindReadListeners(holder.getView(R.id.parent), item.getName(), new TrStatic.ClickListener() {
                            @Override
                            public void onClick(View v) {

                                XimaListScreen.this.selectItem(position);
                                AppNavigator.openPlayer();
                            }
                        });

                    }

                };
                recyclerView.setAdapter(adapter);
            }
        }
        // Loads the first page once the views and adapter are wired.
        loadData();
    }

    public void setRecyclerView(WrapRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setRefreshLayout(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }


}
