/*
 * Shows a list of recent photos for the given cunId and fun type, along with the controls for
 * publishing a post. registerEventBus reads the fragment arguments, wires a banner and a
 * SquarePresenter that loads the list from the recentPhotos endpoint, and sets up the empty-list
 * button. initViews binds the publish-failure bar, whose state comes from a JSON record cached
 * under TrStatic.getFailedCircleKey(): while that record is non-empty it blocks new posts,
 * republish replays it and cancelPublish blanks it. The SquarePublisher singleton is shared state,
 * and both actions clear its three path lists before changing them.
 */
package app.recentphotos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cache.CacheEntry;
import app.comment.SquarePresenter;
import app.upload.SquarePublisher;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.photo.addPhoto.AddPhotoActivity;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

public class RecentPhotosFragment extends LazyFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener{
    private ProgressBar loadingBar;
    private TextView emptyTip;
    /*失败时显示的内容*/
    private RelativeLayout failedLayout;
    public ImageView republishButton, cancelButton;
    LinearLayout writeButton;
    private ProgressBar progressBar;
    RefreshLayout refreshLayout;
    ArrayList datas = new ArrayList();
    private int page = 1;
    long lastCreateTime = 1642990058354l;
    /**
     * Set only from the listByuuid argument; a non-null value hides the title bar, and a non-blank
     * value adds a listByuuid query parameter.
     */
    private String listUuid = null;
    public  SquarePresenter loader;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            emptyTip.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_preview, parent, false);
    }

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        setContentLayout(R.layout.fragment_recent_photos);
        if(getArguments()!=null && getArguments().getString("listByuuid")!=null){
            listUuid = getArguments().getString("listByuuid");
        }
        if(getArguments()!=null){
            // Bundle.getInt returns 0 for a missing key, so a missing fun and a fun of 0 both give
            // the toast; loading still goes on with funType 0.
            funType = getArguments().getInt("fun");
            if(funType ==0){
                TrStatic.showToast("接口错误，没有返回相册类型");
            }
        }else{
            TrStatic.showToast("接口错误，没有返回相册类型");
        }

        // A listUuid that is present but blank, such as "", still hides the title, yet no
        // listByuuid parameter is added below.
        if(listUuid!=null){
            findViewT(R.id.title_layout).setVisibility(View.GONE);
        }

        //显示控件
        TrStatic.showLoading(getActivity());
        initViews();
        Banner banner = (Banner) findViewT(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        banner.setImages(Arrays.asList(R.drawable.ic_launcher, R.drawable.ic_launcher));
        banner.start();

        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewT(R.id.recyclerView);
        WrapRecyclerView listView = (WrapRecyclerView) findViewT(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewT(R.id.refreshLayout);
        loader = new SquarePresenter(getActivity(), this, listView, refreshLayout);
        loader.setFun(funType);
        // The query carries cunId, fun, lastCreateTime and page, and is built in full and passed
        // to the presenter before loader.start() is called.
        RequestParams params =buildRequestParams(TrStatic.apiBaseUrl + "/recentPhotos");
        params.addQueryStringParameter("cunId", ""+TrStatic.getCunMId());
        params.addQueryStringParameter("fun", ""+funType);
        params.addQueryStringParameter("lastCreateTime", ""+lastCreateTime);
        params.addQueryStringParameter("page", ""+page);
        if (!StringUtils.isBlank(listUuid)) {
            params.addQueryStringParameter("listByuuid", ""+listUuid);
        }
        loader.setListParams(params);
        loader.start();
        listView.setEmptyButtonText("添加照片").setEmptyClickListener(new WrapRecyclerView.EmptyButtonClickListener() {
            @Override
            public void onEmptyButtonClick() {
                Intent apply = new Intent(getContext(), AddPhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("fun", funType);
                bundle.putString("queryCunMId", cunMId);
                bundle.putString("queryUuid", uuid);
                apply.putExtras(bundle);
                // Started from the host activity, so the result with code 3302 goes to the
                // activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(apply, 3302);
            }
        });
        listView.setEmptyText("没有最近更新");
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        handler.removeMessages(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }



    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cast fits only resource ids like those given to the banner in registerEventBus;
            // any other path type would throw ClassCastException.
            imageView.setImageResource((Integer) path);
        }
    }

    public void initViews(){
        failedLayout = (RelativeLayout) findViewT(R.id.failed_circle_lay);
        republishButton = (ImageView) findViewT(R.id.republish_circle_btn);
        cancelButton = (ImageView) findViewT(R.id.cancel_circle_btn);
        progressBar = (ProgressBar) findViewT(R.id.progress_bar);
        writeButton = (LinearLayout) findViewT(R.id.write);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 如果android版本低于5.0，显示提示，不可用
                 * */
                if (TrStatic.isOldAndroid()) {
                    TrStatic.showToast("你的手机版本低于android5.0，不能使用该功能");
                    return;
                }

                //判断是否正在发布，如果正在发布，则提示正在发布，不能写
                if (SquarePublisher.getInstance().isUploading()) {
                    TrStatic.showToastWithContext(getContext(), "家园发布中，请稍后再试");
                    return;
                }
                //判断是否有发布失败的，如果有发布失败的，并且没取消也没重试，则提示
                String failedJson = AppApplication.httpHelper.get(TrStatic.getFailedCircleKey());
                // Only null or "" counts as no failure, which is why cancelPublish stores "" under
                // the key.
                if (failedJson != null && !failedJson.equals("")) {
                    TrStatic.showToastWithContext(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }
                if (TrStatic.checkLogin(true)) {
                    Intent write = new Intent(getContext(), PublichCircleActivity.class);
                    getActivity().startActivityForResult(write, 3302);
                }
            }
        });

        republishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        String failedJson = AppApplication.httpHelper.get(TrStatic.getFailedCircleKey());
        // A failure record shows the retry bar with the progress it had saved; otherwise both
        // views stay hidden.
        if (failedJson != null && !failedJson.equals("")) {
            failedLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            updateProgress(failedJson);
        } else {
            //如果缓存里没有发布失败的记录，就设置不可见
            failedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches the failure bar's two buttons; initViews registers this fragment as their
        // listener.
        if (id == R.id.republish_circle_btn) {
            republish();
        } else if (id == R.id.cancel_circle_btn) {
            cancelPublish();
        }
    }

    /**
     * 取消重发
     */
    private void cancelPublish() {
        //隐藏进度条和失败后显示的内容
        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Progress goes back to 0 both on the bar and in the publisher's base progress, undoing
        // what updateProgress set.
        progressBar.setProgress(0);
        //保存此朋友圈的进度为0
        SquarePublisher.getInstance().setBaseProgress(0);

        //清空URL
        SquarePublisher.getInstance().getSelectedPaths().clear();
        SquarePublisher.getInstance().getUploadedUrls().clear();
        SquarePublisher.getInstance().getPendingPaths().clear();
        //从缓存中移除
        AppApplication.httpHelper.save(new CacheEntry(
                TrStatic.getFailedCircleKey(), ""));
    }
    /**
     * 重新发布图片或者视频，不用从头开始
     */
    private void republish() {
        //1，先从缓存中取出数据
        String failedJson = AppApplication.httpHelper.get(TrStatic.getFailedCircleKey());
        //2，重新设值，重试后就隐藏这个布局
        failedLayout.setVisibility(View.GONE);
        SquarePublisher.getInstance().getSelectedPaths().clear();
        SquarePublisher.getInstance().getUploadedUrls().clear();
        SquarePublisher.getInstance().getPendingPaths().clear();
        // getString throws JSONException when a key is missing, so a record that lacks, say,
        // content leaves the lists filled but never calls uploadNextPhoto.
        try {
            JSONObject obj = new JSONObject(failedJson);
            String uploadPicsUrl = obj.getString("uploadPicsUrl");
            if (uploadPicsUrl != null && !uploadPicsUrl.equals("")) {
                // A comma-separated value such as "a.jpg,b.jpg" adds two entries; uploadPicsUrl
                // fills the selected paths and qiniuPicsUrl the uploaded URLs.
                for (String url : uploadPicsUrl.split(",")) {
                    SquarePublisher.getInstance().getSelectedPaths().add(url);
                }
            }

            String qiniuPicsUrl = obj.getString("qiniuPicsUrl");
            if (qiniuPicsUrl != null && !qiniuPicsUrl.equals("")) {
                for (String url : qiniuPicsUrl.split(",")) {
                    SquarePublisher.getInstance().getUploadedUrls().add(url);
                }
            }
            String content = obj.getString("content");
            String selectTags = obj.getString("selectTags");
            SquarePublisher.getInstance().setSummary(content);
            SquarePublisher.getInstance().setCoverPath(selectTags);
            SquarePublisher.getInstance().uploadNextPhoto();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateProgress(String failedJson) {
        try {
            //3,取出对应的值，并更新
            JSONObject obj = new JSONObject(failedJson);
            // percent must be readable as an int; its value goes to the bar and is kept as the
            // publisher's base progress, which cancelPublish resets.
            int progress = obj.getInt("percent");
            progressBar.setProgress(progress);
            //保存此朋友圈的进度
            SquarePublisher.getInstance().setBaseProgress(progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
