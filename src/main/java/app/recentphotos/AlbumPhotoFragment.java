/*
 * Shows one album's photos grouped into day blocks, loaded page by page from the server with a
 * creation-time cursor. It also shows the album title and a bar for resuming or dropping a failed
 * upload saved under TrStatic.getFailedCircleKey(). registerEventBus reads the arguments, starts
 * the album and first-page requests, then wires the outer list, pull-to-refresh and the buttons.
 * Page 1 refills photoList in place, later pages merge into its last day, and event-bus messages
 * can put new photos in front. RecentPhotoAdapter and the classes it creates read and change
 * photoList and photoAdapter directly, so that list is state shared across the package.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.RecentPhoto;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.photo.AddAlbumActivity;
import com.example.threelibrary.photo.addPhoto.AddPhotoActivity;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.ShareInfo;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.upload.SquarePublisher;
import cache.CacheEntry;
import recycler.BaseRecyclerAdapter;
import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 相册详情，loadPhotoList为动态的按天布局
 */
public class AlbumPhotoFragment extends LazyFragment implements  AdapterView.OnItemClickListener, View.OnClickListener {

    public AlbumBean album;

    /**
     * Built in registerEventBus as a RecentPhotoAdapter; PhotoDeleteCallback resets its data after
     * a photo is deleted in the viewer.
     */
    BaseRecyclerAdapter<RecentPhoto> photoAdapter;
    /**
     * Day groups in display order. The adapter is built over this same list object, so page 1
     * refills it with clear and addAll; only the addPhotoList event replaces the reference, and
     * every path passes the current list to setData afterwards.
     */
    List<RecentPhoto> photoList = new ArrayList<>();
    RefreshLayout refreshLayout;
    /**
     * Page 1 means a full reload that replaces the groups, and higher pages merge into them.
     * noMoreData is set by an empty page and cleared by a refresh back to page 1.
     */
    private int page = 1;
    private boolean noMoreData = false;

    /**
     * Cursor sent as lastCreateTime: the current time for a refresh or first load, and for later
     * pages the createTime of the last photo in the last shown day group.
     */
    long lastCreateTime = System.currentTimeMillis();
    /**
     * Optional listByuuid argument; when set, the title bar is hidden, the id is added to each
     * list request, and an empty what == 2 first page shows a hint toast.
     */
    private String listUuid = null;
    private String albumMId = null;

    private TextView emptyView;
    private ProgressBar loadingBar;
    private ProgressBar progressBar;
    LinearLayout writeLayout;
    private RelativeLayout failedLayout;
    public ImageView republishButton;
    public ImageView cancelButton;
    public String cunId;
    private LoadingPopupView loadingPopup4;

    /**
     * Whatever message arrives, it reveals emptyView and hides loadingBar; unregisterEventBus
     * drops pending messages whose what is 1.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            emptyView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };
    /**
     * Drops a failed upload: hides its bar, zeroes the publisher's progress, empties its three
     * path lists and stores an empty string under the failed key, which makes initCircleViews hide
     * the bar on the next setup.
     */
    private void cancelPublish() {
        this.failedLayout.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.progressBar.setProgress(0);
        SquarePublisher.getInstance().setBaseProgress(0);
        SquarePublisher.getInstance().getSelectedPaths().clear();
        SquarePublisher.getInstance().getUploadedUrls().clear();
        SquarePublisher.getInstance().getPendingPaths().clear();
        AppApplication.httpHelper.save(new CacheEntry(TrStatic.getFailedCircleKey(), ""));
    }
    /**
     * Resumes a failed upload from the JSON saved under the failed key. The publisher's lists are
     * cleared first, so a parse failure leaves them empty and no upload is started.
     */
    private void republishCircle() {
        String failedJson = AppApplication.httpHelper.get(TrStatic.getFailedCircleKey());
        this.failedLayout.setVisibility(View.GONE);
        SquarePublisher.getInstance().getSelectedPaths().clear();
        SquarePublisher.getInstance().getUploadedUrls().clear();
        SquarePublisher.getInstance().getPendingPaths().clear();
        try {
            // org.json getString throws JSONException when a key is absent, so all four keys must
            // be present for uploadNextPhoto to run.
            JSONObject obj = new JSONObject(failedJson);
            String uploadPicsUrl = obj.getString("uploadPicsUrl");
            if (!(uploadPicsUrl == null || uploadPicsUrl.equals(""))) {
                // Comma-separated values, e.g. "a.jpg,b.jpg" adds two selected paths; an empty
                // value adds none.
                for (String url : uploadPicsUrl.split(",")) {
                    SquarePublisher.getInstance().getSelectedPaths().add(url);
                }
            }
            String qiniuPicsUrl = obj.getString("qiniuPicsUrl");
            if (!(qiniuPicsUrl == null || qiniuPicsUrl.equals(""))) {
                for (String url : qiniuPicsUrl.split(",")) {
                    SquarePublisher.getInstance().getUploadedUrls().add(url);
                }
            }
            // content becomes the publisher's summary and selectTags its cover path, as stored.
            String content = obj.getString("content");
            String selectTags = obj.getString("selectTags");
            SquarePublisher.getInstance().setSummary(content);
            SquarePublisher.getInstance().setCoverPath(selectTags);
            SquarePublisher.getInstance().uploadNextPhoto();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the integer percent from the saved JSON, e.g. {"percent":40} puts both the bar and the
     * publisher's base progress at 40; JSON without it leaves both unchanged.
     */
    private void updateProgress(String str) {
        try {
            int i = new JSONObject(str).getInt("percent");
            this.progressBar.setProgress(i);
            SquarePublisher.getInstance().setBaseProgress(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles bus messages, then passes each on to the base class. Code 10010 finishes the host
     * activity, addPhotoList puts new day groups in front, and hasAlter reloads the album info.
     */
    @Override
    public void onEventMessage(MessageBean message) {


        if (message.getCode() == 10010) {
            //关闭当前界面
            getActivity().finish();
        }
        if ("addPhotoList".equals(message.getMessage())) {
            List<RecentPhoto> datas = (List<RecentPhoto>) message.getData();

            // Example: shown [Today, Monday] and incoming [Today with 2 photos] appends those 2
            // photos to the shown Today. Incoming [Tuesday] instead yields [Tuesday, Today,
            // Monday]. In the matching case only the first incoming group's photos are merged.
            if (this.photoList != null && this.photoList.size() > 0) {
                if (this.photoList.get(0).getTitle().equals(datas.get(0).getTitle())) {
                    this.photoList.get(0).getPhotoList().addAll(datas.get(0).getPhotoList());
                } else {
                    // The incoming list becomes the new photoList, with the old groups after it.
                    datas.addAll(this.photoList);
                    this.photoList = datas;
                }
            } else {
                this.photoList = datas;
            }
            photoAdapter.setData(this.photoList);
        }
        if ("hasAlter".equals(message.getMessage())) {
            this.loadAlbumInfo();
        }
        super.onEventMessage(message);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {

        this.eventBusEnabled = true;
        super.registerEventBus(savedInstanceState);

        setContentLayout(R.layout.fragment_photo_list);
        // listByuuid is optional; albumMId, fun and cunId are read next, with cunId defaulting to
        // TrStatic.getCunMId() as text.
        if (this.getArguments() != null) {
            listUuid = this.getArguments().getString("listByuuid");
        }
        if (listUuid != null) {
            this.findViewT(R.id.title_layout).setVisibility(View.GONE);
        }
        this.albumMId = this.getArguments().getString("albumMId");
        funType = this.getArguments().getInt("fun");
        this.cunId = this.getArguments().getString("cunId",TrStatic.getCunMId()+"");
        // A fun of 0 only shows a toast; loading still goes ahead.
        if(funType==0){
            TrStatic.showToast("接口错误，没有返回相册类型");
        }

        loadAlbumInfo();
        // loadPhotoList shows loadingPopup4 for page 1, so the popup must be created before that
        // call.
        loadingPopup4 = TrStatic.showLoading(this.getActivity());
        initCircleViews();
        loadPhotoList();
        RecyclerView quickRecyclerView = (RecyclerView)findViewT(R.id.recyclerView);
        quickRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One column of day blocks; each block holds its own three-column grid.
        quickRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        quickRecyclerView.setItemViewCacheSize(100);
        // viewPool serves the outer list, and viewPool2 is handed to RecentPhotoAdapter, which
        // sets it on every day grid so image cells can be reused across days; each keeps up to 100
        // views of that type.
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        viewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        quickRecyclerView.setRecycledViewPool(viewPool);
        RecyclerView.RecycledViewPool viewPool2 = new RecyclerView.RecycledViewPool();
        viewPool2.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);

        final FrameLayout contentView = (FrameLayout) this.getActivity().getWindow().getDecorView();
        // The adapter wraps photoList itself, so in-place changes are what it shows after setData.
        photoAdapter = new RecentPhotoAdapter(this, this.photoList, viewPool2);
        quickRecyclerView.setAdapter(photoAdapter);
        photoAdapter.setAnimationEnabled(false);
        this.refreshLayout = (RefreshLayout)findViewT(R.id.refreshLayout);
        this.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            // Pull-down resets the cursor to the current time, returns to page 1 and clears
            // noMoreData before reloading.
            public void onRefresh(RefreshLayout refreshLayout) {
                AlbumPhotoFragment.this.lastCreateTime = System.currentTimeMillis();
                AlbumPhotoFragment.this.page = 1;
                AlbumPhotoFragment.this.noMoreData = false;
                AlbumPhotoFragment.this.loadPhotoList();
                refreshLayout.setNoMoreData(false);


            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Runs on the layout's message queue rather than inside the listener call.
                // Example: if the last day's last photo has createTime 1700, page goes from 1 to 2
                // and the request sends lastCreateTime=1700.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    public void run() {
                        if (AlbumPhotoFragment.this.noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        AlbumPhotoFragment.this.page++;
                        // With no groups shown, the cursor falls back to the current time.
                        if (photoList != null && photoList.size() > 0) {
                            List<Photo> photoList = AlbumPhotoFragment.this.photoList.get(AlbumPhotoFragment.this.photoList.size() - 1).getPhotoList();
                            AlbumPhotoFragment.this.lastCreateTime = photoList.get(photoList.size() - 1).getCreateTime();
                        } else {
                            AlbumPhotoFragment.this.lastCreateTime = System.currentTimeMillis();
                        }

                        AlbumPhotoFragment.this.loadPhotoList();
                    }
                }, 0);
            }
        });

        this.findViewT(R.id.alter_album).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                // The bundle from getArguments() is changed in place to carry albumMId before it is attached
                // to the intent.
                Bundle bundle = AlbumPhotoFragment.this.getArguments();
                bundle.putString("albumMId", AlbumPhotoFragment.this.albumMId);
                intent.putExtras(bundle);
                intent.setClass(AlbumPhotoFragment.this.getContext(), AddAlbumActivity.class);
                AlbumPhotoFragment.this.startActivity(intent);
            }
        });
        this.findViewT(R.id.share_album).setVisibility(View.GONE);
        // Sharing passes the album id, funType and the detail type to TrStatic.fetchShareInfo; the
        // host activity must be a BaseActivity for the cast.
        this.findViewT(R.id.share_album).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setmId(AlbumPhotoFragment.this.albumMId);
                shareInfo.setFun(AlbumPhotoFragment.this.funType);
                shareInfo.setDetailType("xiangce");
                TrStatic.fetchShareInfo(true, shareInfo, (BaseActivity) AlbumPhotoFragment.this.getActivity());
            }
        });
    }


    @Override
    protected void unregisterEventBus() {

        super.unregisterEventBus();
        // Pending handler messages with what 1 are removed after unregistering.
        handler.removeMessages(1);
    }

    /**
     * Routes the same two button ids as the listeners set in initCircleViews.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.republish_circle_btn) {
            republishCircle();
        } else if (id == R.id.cancel_circle_btn) {
            cancelPublish();
        }
    }

    /**
     * Fetches the album detail for albumMId and cunId; success sets album and the title.
     * onFinished dismisses loadingPopup4 whatever the outcome, and errors and cancels are
     * otherwise ignored.
     */
    public void loadAlbumInfo() {
        RequestParams requestParams = buildRequestParams(TrStatic.apiBaseUrl + "/alubumMIdDetail");
        requestParams.addQueryStringParameter("albumMId" ,this.albumMId);
        requestParams.addQueryStringParameter("cunId" ,this.cunId);
        TrStatic.requestGet(requestParams, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {
                ResultBean bean = ResultParser.parseBean(result, AlbumBean.class);
                // album stays null until this result arrives. The write button passes
                // album.getName() on only once it has arrived.
                AlbumPhotoFragment.this.album = (AlbumBean) bean.getData();
                AlbumPhotoFragment.this.showAlbumTitle(AlbumPhotoFragment.this.album);
            }


            @Override
            public void onFinished() {
                AlbumPhotoFragment.this.loadingPopup4.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Requests one page of day groups using page and lastCreateTime, which onRefresh and
     * onLoadMore set beforehand. The callback reads page when the response arrives, not its value
     * when the request was sent.
     */
    public void loadPhotoList() {

        RequestParams params = buildRequestParams(TrStatic.apiBaseUrl + "/getPhotoListByDay");
        params.addQueryStringParameter("lastCreateTime", lastCreateTime+"");
        params.addQueryStringParameter("cunId", cunId+"");
        params.addQueryStringParameter("albumMId", this.albumMId+"");
        params.addQueryStringParameter("page", this.page+"");
        // listByuuid is sent only when non-blank.
        if (!StringUtils.isBlank(listUuid)) {
            params.addQueryStringParameter("listByuuid",""+ listUuid);
        }
        if (this.page == 1) {
            loadingPopup4.show();
        }
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {
                if (AlbumPhotoFragment.this.page == 1) {
                    AlbumPhotoFragment.this.loadingPopup4.dismiss();
                }
                // For pages after 1, a result with what == 1 is ignored and only other results are
                // merged.
                if (AlbumPhotoFragment.this.page > 1 && what == 1) {
                    return;
                }
                List<RecentPhoto> dataList = ResultParser.parseBeanList(result, RecentPhoto.class).getDataList();
                // An empty page sets noMoreData, which stays set until the next refresh.
                if (dataList.size() == 0) {
                    AlbumPhotoFragment.this.noMoreData = true;
                    AlbumPhotoFragment.this.refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    AlbumPhotoFragment.this.refreshLayout.setEnableLoadMore(true);
                }
                // Page 1 either keeps the list (same what == 2 data) or refills it, and never
                // reaches the merge below.
                if (AlbumPhotoFragment.this.page == 1) {
                    if (what == 2 && !StringUtils.isBlank(listUuid) && dataList.size() == 0) {
                        TrStatic.showToast("还没有发表过内容吆");
                    }
                    // On page 1, a what == 2 result identical to the shown list only refreshes the
                    // adapter and keeps the current list.
                    if(what == 2 && TrStatic.jsonEquals(photoList,dataList)) {
                        ToastUtil.show("数据相同哦");
                        AlbumPhotoFragment.this.photoAdapter.setData(AlbumPhotoFragment.this.photoList);
                        return;
                    }else{
                        ToastUtil.show("数据不同哦");
                    }
                    // clear and addAll keep the same list object that the adapter and the event
                    // merge use.
                    AlbumPhotoFragment.this.photoList.clear();
                    AlbumPhotoFragment.this.photoList.addAll(dataList);
                    AlbumPhotoFragment.this.photoAdapter.setData(AlbumPhotoFragment.this.photoList);
                    return;
                }
                // Later pages merge only when both lists are non-empty. Example: shown ends with
                // Monday, incoming [Monday(3), Sunday(5)]: the 3 photos join the shown Monday, the
                // incoming Monday is removed, and Sunday is appended.
                if (photoList != null && photoList.size() > 0 && dataList.size() > 0) {
                    if (photoList.get(photoList.size()-1).getTitle().equals(dataList.get(0).getTitle())) {
                        photoList.get(photoList.size()-1).getPhotoList().addAll(dataList.get(0).getPhotoList());
                        dataList.remove(0);
                        photoList.addAll(dataList);
                        AlbumPhotoFragment.this.photoAdapter.setData(AlbumPhotoFragment.this.photoList);
                        return;
                    }
                    // When the titles differ, the whole page is appended and also passed to
                    // loadMore.
                    AlbumPhotoFragment.this.photoList.addAll(dataList);
                    AlbumPhotoFragment.this.photoAdapter.loadMore(dataList);
                }
            }


            // Stops the refresh and load-more indicators and hides the popup, whatever the
            // outcome.
            @Override
            public void onFinished() {
                AlbumPhotoFragment.this.refreshLayout.finishRefresh();
                AlbumPhotoFragment.this.refreshLayout.finishLoadMore();
                AlbumPhotoFragment.this.loadingPopup4.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Sets the title text from the album name; a null bean or name leaves the title as it was.
     */
    public void showAlbumTitle(AlbumBean albumBean) {

        if (albumBean != null) {
            if (albumBean.getName() != null) {
                this.findTextView(R.id.title).setText(albumBean.getName());
            }
            albumBean.getSummary();
        }
    }
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    }

    /**
     * Binds the failed-upload bar and the write button, decides who may add photos or edit the
     * album, and restores a saved failed upload's progress.
     */
    public void initCircleViews() {

        this.failedLayout = (RelativeLayout)findViewT(R.id.failed_circle_lay);
        this.republishButton = (ImageView)findViewT(R.id.republish_circle_btn);
        this.cancelButton = (ImageView)findViewT(R.id.cancel_circle_btn);
        this.progressBar = (ProgressBar) this.findViewT(R.id.progress_bar);
        this.writeLayout = (LinearLayout) findViewT(R.id.write);
        // For funType 301 the write and edit controls show only when isCunMIdInList is true, and
        // for 302 only for the current user; any other type keeps the layout's visibility.
        if(this.funType==301){
            if(isCunMIdInList()){
                this.findViewT(R.id.write).setVisibility(View.VISIBLE);
                this.findViewT(R.id.alter_album).setVisibility(View.VISIBLE);
            }else{
                this.findViewT(R.id.write).setVisibility(View.GONE);
                this.findViewT(R.id.alter_album).setVisibility(View.GONE);
            }
        }
        if(this.funType==302){
            if(this.isCurrentUser()){
                this.findViewT(R.id.write).setVisibility(View.VISIBLE);
                this.findViewT(R.id.alter_album).setVisibility(View.VISIBLE);
            }else{
                this.findViewT(R.id.write).setVisibility(View.GONE);
                this.findViewT(R.id.alter_album).setVisibility(View.GONE);
            }
        }

        this.writeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Adding photos is refused on old Android versions and needs a login, which
                // checkLogin(true) decides.
                if(TrStatic.isOldAndroid()){
                    TrStatic.showToast("你的手机版本低于android5.0，不能使用该功能");
                    return;
                }
                if (TrStatic.checkLogin(true)) {
                    Intent intent = new Intent(AlbumPhotoFragment.this.getContext(), AddPhotoActivity.class);
                    // The same bundle from getArguments() is changed in place and then attached. Because the
                    // activity starts it, the result with request code 3302 goes to the host
                    // activity, not to this fragment.
                    Bundle extras = AlbumPhotoFragment.this.getArguments();
                    if (AlbumPhotoFragment.this.album != null) {
                        extras.putString("name",AlbumPhotoFragment.this.album.getName());
                    }
                    extras.putString("queryCunMId",AlbumPhotoFragment.this.cunMId);
                    extras.putString("queryUuid",AlbumPhotoFragment.this.uuid);
                    intent.putExtras(AlbumPhotoFragment.this.getArguments());
                    AlbumPhotoFragment.this.getActivity().startActivityForResult(intent, 3302);
                }
            }



        });

        this.republishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlbumPhotoFragment.this.republishCircle();
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlbumPhotoFragment.this.cancelPublish();
            }
        });
        // A null or empty saved value means no failed upload, which is what cancelPublish stores.
        String failedJson = AppApplication.httpHelper.get(TrStatic.getFailedCircleKey());
        if (failedJson == null || failedJson.equals("")) {
            this.failedLayout.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        // Otherwise the bar is shown and its progress is restored from the same JSON.
        this.failedLayout.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        updateProgress(failedJson);
    }
}
