/*
 * Shows one recommended app: it asks the server for the app's details, lists the app's images in a
 * single-column list under a header with icon and summary, and starts a download when asked.
 * onCreate wires the list to an empty placeholder SuperBean and then calls loadAppInfo, whose
 * success callback replaces appInfo, swaps the adapter data and attaches the header. startDownload
 * reads whatever appInfo is current, so a click before the response arrives sees the empty
 * placeholder and returns without downloading.
 */
package com.example.threelibrary.otherApp;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.CodecUtils;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.DownloadTask2;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class TuijianActivity extends BaseActivity {

    /**
     * Built in onCreate over the placeholder's empty list; loadAppInfo later hands it the server's
     * image list through setData.
     */
    private BaseRecyclerAdapter<SuperBean.ImgListBean> adapter;
    public Activity activity;
    View headerView;
    LinearLayout downButton;

    WrapRecyclerView recyclerView;
    /**
     * Advanced by one on every load-more gesture.
     */
    private int page = 1;
    private boolean loading = false;

    /**
     * Starts as an empty SuperBean and is replaced as a whole by the parsed response in onSuccess.
     */
    SuperBean appInfo;
    List<SuperBean.ImgListBean> list = new ArrayList<>();


    private TextView hintText;      // 提示文本
    private ProgressBar progressBar;    // 进度条。


    /**
     * Reacts the same way to any message: the hint text is shown and the progress bar hidden,
     * whatever the message carries.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            hintText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };


    @Override
    public void dobusiness(Context mContext, int startindex) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuijian);
        Minit(this);
        activity=this;

        steepStatusBar();
        title_text.setText("软件推荐");
        appInfo=new SuperBean();
        SuperBean.ImgListBean imgListBean = new SuperBean.ImgListBean();
        // The placeholder shares the field list, which is empty, so the adapter starts with zero
        // items.
        appInfo.setImgList(list);

        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span in vertical orientation makes the staggered grid behave as a plain
        // single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Inflated here but only added to the list in onSuccess, so no header shows until data has
        // arrived.
        headerView = LayoutInflater.from(this).
               inflate(R.layout.tuijian_app_header, null);
        downButton=(LinearLayout) findViewById(R.id.down);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(headerParam);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        // Bound to the placeholder's empty list until onSuccess replaces the data.
        adapter= new BaseRecyclerAdapter<SuperBean.ImgListBean>(appInfo.getImgList()) {

            /**
             * 每个item布局设置
             * @param data  一项数据
             * @return      layoutId
             */
            @Override
            protected int getItemLayoutId(SuperBean.ImgListBean data) {
                return R.layout.remen2;
            }
            @Override
            protected void convert(RecyclerViewHolder holder, SuperBean.ImgListBean data, int position, int layoutType) {
                // Items without a URL get no text or image set.
                if (data.getUrl() != null) {
                    Uri uri=Uri.parse(data.getUrl());
                    holder.setText(R.id.app_info_text,data.getText());
                    // The image is loaded at four fifths of the screen width, e.g. 1080 px gives
                    // 864 px.
                    holder.loadImage(R.id.remen_img,data.getUrl(), activity,ScreenUtils.getScreenWidth()*4/5);
                }

            }
        };

        recyclerView.setAdapter(adapter);
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // 结束下拉刷新。
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When loading is true the footer is switched to its no-more-data state;
                        // page is advanced and loading finished in either case.
                        if (loading)
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        page++;
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });

        loadAppInfo();
    }

    @Override
    protected void onDestroy() {
        downloadTask = null;
        super.onDestroy();
    }

    DownloadTask2 downloadTask = null;



    public void startDownload() {
        // A down_type of 1 with a non-blank package name sends the user to the app market; every
        // other case falls through to a direct download.
        if (appInfo.getDown_type() == 1 && StringUtils.isNotBlank(appInfo.getPackage_name())) {
            TrStatic.openMarket(appInfo.getPackage_name());
        } else {
            // One task is created on the first click once the download URL is known, and reused
            // afterwards.
            if (downloadTask == null) {
                if (appInfo.getDownUrl() == null) {
                    return;
                }
                downloadTask = new DownloadTask2(context, appInfo.getDownUrl());
            }
            // String concatenation turns a null name into the text "null".
            downloadTask.setTitle("" + (appInfo.getName()))
                    .setMessage("点击进行下载哦").start();
        }
    }

    public void loadAppInfo() {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/appInfo");
        // Without a bundle the request carries no newId; with one, the encoded appId is sent under
        // that name.
        if (paramBundle != null) {
            params.addQueryStringParameter("newId", CodecUtils.encode(paramBundle.getString("appId")));
        }
        x.http().get(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                ResultBean resultBean = ResultParser.parseBean(result, SuperBean.class);
                // Replacing appInfo here also changes what startDownload will use from now on.
                appInfo = (SuperBean) resultBean.getData();
                adapter.setData(appInfo.getImgList());
                // The header is attached on each successful response.
                recyclerView.addHeaderView(headerView);
                // Icon and summary are filled only when present, otherwise the header keeps its
                // layout defaults.
                if (appInfo.getCoverImg() != null)
                    TrStatic.loadImageDefault((ImageView) headerView.findViewById(R.id.app_icon), appInfo.getCoverImg());
                if (appInfo.getSummary() != null)
                    ((TextView) headerView.findViewById(R.id.summary)).setText(appInfo.getSummary());
                ((TextView) $(R.id.down_text)).setText("下载" + appInfo.getName());
            }

            // Failures are ignored, so the list stays empty, no header is added and downloads stay
            // unavailable.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }




}
