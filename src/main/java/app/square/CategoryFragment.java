/*
 * Shows one category's feed. On lazy registration it inflates the category layout, reads the
 * listByuuid and mId arguments and wires the header's draft-recovery, back and write buttons. It
 * then starts a fixed banner and hands a /squareList request built from lastCreateTime and
 * categoryId to a SquarePresenter that owns the list and refresh layout. loadCategoryDetail runs
 * on each lazy stop and after each follow or unfollow response; it stores category and fills the
 * header, and follow and unfollow read that stored category. A failed publish is cached as JSON
 * under the failed-circle key, and initHeader, resetPublish and republishDraft read or clear it
 * together with the shared SquarePublisher lists.
 */
package app.square;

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

import androidx.core.content.ContextCompat;

import com.allen.library.SuperButton;
import com.example.threelibrary.ActivityStackManager;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.model.Category;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import app.comment.SquarePresenter;
import app.upload.SquarePublisher;
import cache.CacheEntry;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Also acts as an item-click and click listener; item clicks do nothing, and onClick dispatches
 * only the republish and cancel ids.
 */
public class CategoryFragment extends LazyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private WrapRecyclerView recyclerView;

    public SquarePresenter listAdapter;
    RefreshLayout refreshLayout;
    /**
     * Sent as the lastCreateTime query parameter of the list request; this class only reads it, so
     * every list request built here carries this same starting value.
     */
    long lastCreateTime=1642990058354L;
    public View headerView;

    LinearLayout writeButton;
    LinearLayout backButton;
    private LoadingPopupView loadingPopup5;
    /**
     * Stays null until the first loadCategoryDetail success. The write button sends an empty title
     * while it is null, and follow and unfollow read its mId, so they need a finished detail load;
     * their button listener is only attached inside that load.
     */
    private Category category;
    /**
     * Filled from the "listByuuid" argument. When non-null it hides the title bar, and when not
     * blank it is also added to the list request.
     */
    private String listByUuid = null;
    private BaseActivity host = null;
    /**
     * Filled from the "mId" argument and sent both as secondCategoryMId in the list request and as
     * mId in the detail request.
     */
    public String categoryId ="";
    public SuperButton followButton;  //关注按钮
    /**
     * Inserts at index 0 of the presenter's own squares list and then passes that same list back
     * to the adapter so the new post is drawn at the top. A null bean is ignored.
     */
    public void  prependSquare(SquareBean cricleBean){
        if(cricleBean!=null){
            listAdapter.squares.add(0,cricleBean);

            listAdapter.adapter.setData(listAdapter.squares);
        }
    }

    @Override
    protected void onLazyStop() {
        super.onLazyStop();
        // Each lazy stop re-fetches the category, so the header text and follow state are redrawn
        // from the server.
        loadCategoryDetail();
    }

    /**
     * Any message shows tipView and hides loadingBar; unregisterEventBus drops pending messages
     * with what equal to 1.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tipView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };
    private TextView tipView;
    private ProgressBar loadingBar;
    public ImageView republishButton;
    public ImageView cancelButton;
    private RelativeLayout failedLayout;
    private ProgressBar progressBar;

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);


        // Must run before every findViewT below, since those lookups search this layout.
        setContentLayout(R.layout.fragment_square_for_quanzi);
        // Kept for sendEvent after follow and unfollow; the cast throws ClassCastException if the
        // host activity is not a BaseActivity.
        host = (BaseActivity) getActivity();

        if (getArguments() != null) {
            listByUuid = getArguments().getString("listByuuid");
            categoryId = getArguments().getString("mId");
        }
        if (listByUuid != null) {
            findViewT(R.id.title_layout).setVisibility(View.GONE);
        }

        // This popup stays open until loadCategoryDetail's onFinished dismisses it.
        loadingPopup5 = TrStatic.showLoading(getActivity());
        // initHeader has to run before addHeaderView below, because it is what inflates
        // headerView.
        initHeader();
        Banner banner = findViewT(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        // Two drawable ids; BannerImageLoader casts each item back to int, so only resource ids
        // may go in this list.
        banner.setImages(Arrays.asList(R.drawable.ic_launcher,R.drawable.ic_launcher));
        banner.start();

        recyclerView = findViewT(R.id.recyclerView);
        recyclerView = findViewT(R.id.recyclerView);
        refreshLayout = findViewT(R.id.refreshLayout);
        listAdapter = new SquarePresenter(getActivity(), this, recyclerView,refreshLayout);

        // lastCreateTime and secondCategoryMId are always sent; listByuuid is added only when
        // StringUtils.isBlank rejects it.
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/squareList");
        params.addQueryStringParameter("lastCreateTime", ""+lastCreateTime);
        params.addQueryStringParameter("secondCategoryMId", ""+categoryId);
        if (!StringUtils.isBlank(listByUuid)) {
            params.addQueryStringParameter("listByuuid", "" + listByUuid);
        }


        // Parameters are set before start so the presenter's first load already uses them.
        listAdapter.setListParams(params);
        listAdapter.start();

        // Adds the inflated category header above the feed items.
        recyclerView.addHeaderView(headerView);



    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        // Removes queued what-1 messages so the handler does not touch views after the fragment
        // unregisters.
        messageHandler.removeMessages(1);
    }

    /**
     * Each banner item must be an Integer resource id. Any other type fails the cast in displayImage.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object o, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((int)o);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }



    /**
     * 已经取消发布
     */
    private void resetPublish() {
        // Hides the failed-publish row and progress bar and zeroes both the bar and the
        // publisher's base progress.
        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        SquarePublisher.getInstance().setBaseProgress(0);
        // Empties the publisher's selected, uploaded and pending lists so no earlier attempt is
        // carried into the next publish.
        SquarePublisher.getInstance().getSelectedPaths().clear();
        SquarePublisher.getInstance().getUploadedUrls().clear();
        SquarePublisher.getInstance().getPendingPaths().clear();
        // Writing an empty string under the failed key is what makes the write button and
        // initHeader treat the draft as gone, since both only react to a non-empty value.
        AppApplication.httpHelper.save(new CacheEntry(TrStatic.getFailedCircleKey(), ""));
    }

    /**
     * 重新发布
     */
    private void republishDraft() {
        // Replays the cached failed publish: the lists are cleared first, so refilling them does
        // not double entries from the earlier attempt.
        String json = AppApplication.httpHelper.get(TrStatic.getFailedCircleKey());
        failedLayout.setVisibility(View.GONE);
        SquarePublisher.getInstance().getSelectedPaths().clear();
        SquarePublisher.getInstance().getUploadedUrls().clear();
        SquarePublisher.getInstance().getPendingPaths().clear();
        try {
            // getString throws JSONException for a missing key. The catch then skips
            // uploadNextPhoto and leaves the three lists empty.
            JSONObject jsonObj = new JSONObject(json);
            String originalImages = jsonObj.getString("uploadPicsUrl");
            if (originalImages != null && !originalImages.equals("")) {
                // Comma-separated; for example "a.jpg,b.jpg" adds two selected paths, and an empty
                // value adds none.
                String[] itemArray = originalImages.split(",");
                for (String imageItem : itemArray) {
                    SquarePublisher.getInstance().getSelectedPaths().add(imageItem);
                }
            }
            String uploadImages = jsonObj.getString("qiniuPicsUrl");
            if (uploadImages != null && !uploadImages.equals("")) {
                String[] itemArray = uploadImages.split(",");
                for (String imageItem : itemArray) {
                    SquarePublisher.getInstance().getUploadedUrls().add(imageItem);
                }
            }
            String summary = jsonObj.getString("content");
            String coverPath = jsonObj.getString("selectTags");
            SquarePublisher.getInstance().setSummary(summary);
            SquarePublisher.getInstance().setCoverPath(coverPath);
            // Called last, after paths, uploaded URLs, summary and cover path are all set on the
            // publisher.
            SquarePublisher.getInstance().uploadNextPhoto();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新进度条
     */
    private void updateProgress(String json) {
        try {
            // Reads "percent" from the cached draft and applies it to both the bar and the
            // publisher's base progress so the two agree. Bad JSON or a missing key leaves both
            // unchanged.
            JSONObject jsonObj = new JSONObject(json);
            int percent = jsonObj.getInt("percent");
            progressBar.setProgress(percent);
            SquarePublisher.getInstance().setBaseProgress(percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initHeader() {

        // headerView is inflated with no parent and later added to the recycler; the other views
        // below are looked up in the fragment's content layout, not in headerView.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.quanzi_header_view, null);
        failedLayout = findViewT(R.id.failed_circle_lay);
        republishButton = findViewT(R.id.republish_circle_btn);
        cancelButton = findViewT(R.id.cancel_circle_btn);
        progressBar = findViewT(R.id.progress_bar);
        writeButton = findViewT(R.id.write);
        backButton = findViewT(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //获得顶层ViewController

                ActivityStackManager.getInstance().currentActivity().finish();
            }
        });

        writeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checks run in order: an upload in progress, then a non-empty failed draft, then
                // login. Each failure stops the click before the publish screen opens.
                if (SquarePublisher.getInstance().isUploading()) {
                    TrStatic.showToastWithContext(getContext(), "家园发布中，请稍后再试");
                    return;
                }
                String redyCircle = AppApplication.httpHelper.get(TrStatic.getFailedCircleKey());
                if (redyCircle != null && !redyCircle.equals("")) {
                    TrStatic.showToastWithContext(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }

                if(TrStatic.checkLogin(true)) {

                    Intent mIntent = new Intent(getContext(), PublichCircleActivity.class);
                    Bundle mBundle = new Bundle();
                    // Passes the category id, its name or "" while category is still null, and
                    // needSelectTag true to the publish screen.
                    mBundle.putString("mId", categoryId);
                    mBundle.putString("title", category != null ? category.getName() : "");
                    mBundle.putBoolean("needSelectTag", true);
                    mIntent.putExtras(mBundle);


                    // Started from the activity with request code 3302, so the result goes to the
                    // activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(mIntent, 3302);

                }
            }
        });
        republishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                republishDraft();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetPublish();
            }
        });
        // A non-empty cached draft shows the failed row and progress bar and restores the saved
        // percent; otherwise both stay hidden.
        String redyCircle = AppApplication.httpHelper.get(TrStatic.getFailedCircleKey());
        if (redyCircle != null && !redyCircle.equals("")) {
            failedLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            updateProgress(redyCircle);
        } else {
            failedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        // Any id other than the republish or cancel button is ignored.
        int vid = view.getId();
        if (vid == R.id.republish_circle_btn) {
            republishDraft();
        } else if (vid == R.id.cancel_circle_btn) {
            resetPublish();
        }
    }

    @Override
    @Subscribe
    public void onEvent(MessageBean event){
        String msg = event.getMessage();

        if("publishCommentBean".equals(event.getMessage())){
            try {
                prependSquare((SquareBean)event.getData());
            }catch (Exception ex){
                TrStatic.showToast("发生了什么错误，记得告诉客服哦。");
            }
        }
    }
    /**
     * A value of 1 draws the followed style: white fill with dark grey text and stroke. Any other
     * value draws the light red unfollowed style. The value goes into the tag, and the click
     * listener set in loadCategoryDetail uses it to pick unfollow or follow. Does nothing before
     * headerView exists.
     */
    public void updateFollowButton(int follow) {
        if(headerView==null){
            return;
        }
        followButton = headerView.findViewById(R.id.guanzhu);
        if (follow==1) {
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.darkgrey));
            followButton.setShapeSolidColor(getResources().getColor(R.color.white));
            followButton.setShapeSelectorNormalColor(getResources().getColor(R.color.white));
            followButton.setShapeSelectorPressedColor(getResources().getColor(R.color.white));
            followButton.setShapeStrokeColor(getResources().getColor(R.color.darkgrey));
            followButton.setText("已关注");
            followButton.setUseShape();
            followButton.setTag(follow);
        } else {
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            followButton.setShapeSolidColor(getResources().getColor(R.color.light_red));
            followButton.setShapeSelectorNormalColor(getResources().getColor(R.color.light_red));
            followButton.setShapeSelectorPressedColor(getResources().getColor(R.color.light_red));
            followButton.setShapeStrokeColor(getResources().getColor(R.color.light_red));
            followButton.setText("关注");
            followButton.setUseShape();
            followButton.setTag(follow);
        }
    }
    public void unfollow() {
        // Shows "..." until the response arrives.
        followButton.setText("...");
        RequestParams params = TrStatic.buildRequestParams("/delGuanzhuCategory");
        params.addQueryStringParameter("friendUuid", category.getmId());



        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result,int state) {
            // json格式，String类型
                if(state== 2) {
                    ResultBean resultBean = ResultParser.parseBean(result,Category.class);
                    // typeCode 1 switches the button to the unfollowed style; any other code puts
                    // back the followed label.
                    if (resultBean.getTypeCode() == 1) {
                        TrStatic.showToast("已取消关注");
                        updateFollowButton(0);

                    } else {
                        followButton.setText("已关注");
                    }
                    // Both outcomes send event 10001 and reload the detail, which redraws the
                    // button from the server's hasGuanzhu value.
                    host.sendEvent(10001);
                    loadCategoryDetail();
                }
            }



            @Override
            public void onError(Throwable t, boolean isOnCallback) {
            // 异常信息
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            // 取消事件
            }
            @Override
            public void onFinished() {
            // 完成事件
            }
        });
    }
    /**
     * Fetches the category by categoryId and stores it in category before the headerView check, so
     * follow, unfollow and the write button see it even without a header.
     */
    public void loadCategoryDetail(){
        RequestParams params = TrStatic.buildRequestParams("/getCategoryDetail");
        params.addQueryStringParameter("mId", categoryId + "");



        TrStatic.requestGet(params, new TrStatic.RequestCallback() {

            @Override
            public void onSuccess(String result,int state) {
            // json格式，String类型
                ResultBean resultBean= ResultParser.parseBean(result,Category.class);
                category = (Category)resultBean.getData();
                if(headerView==null){
                    return;
                }
                SquareImage titleImgView= headerView.findViewById(R.id.title_img);
                TextView titleView= headerView.findViewById(R.id.item_title);
                TextView introNameView= headerView.findViewById(R.id.intro);
                followButton = headerView.findViewById(R.id.guanzhu);
                TrStatic.loadImageWithPlaceholder(titleImgView,category.getImgUrl(),getContext());
                TrStatic.setTextSafe(titleView,category.getName());
                TrStatic.setTextSafe(introNameView,category.getDiscription());
                //更新关注按钮
                updateFollowButton(category.getHasGuanzhu());

                // Reattached on each load; the tag set by updateFollowButton decides the action,
                // and a tag of 1 means unfollow.
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if((int)followButton.getTag()==1) {
                            unfollow();
                        }else{
                            follow();
                        }
                    }
                });
            }



            @Override
            public void onError(Throwable t, boolean isOnCallback) {
            // 异常信息
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            // 取消事件
            }
            @Override
            public void onFinished() {
                // Stops refresh and load-more on the shared refresh layout and closes the popup
                // opened in registerEventBus.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loadingPopup5.dismiss();
            // 完成事件
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup) {
        // layout_preview is the first content view; registerEventBus then calls setContentLayout
        // with the category feed layout.
        return paramLayoutInflater.inflate(R.layout.layout_preview, paramViewGroup, false);
    }
    /**
     * Mirrors unfollow. typeCode 1 switches to the followed style. Otherwise the button shows its
     * own failure text. The state-2 branch also sends event 10001 and reloads the detail.
     * onFinished stops the refresh layout but does not touch the popup.
     */
    public void follow() {
        followButton.setText("...");
        RequestParams params = TrStatic.buildRequestParams("/guanzhuCategory");
        params.addQueryStringParameter("friendUuid", category.getmId());



        TrStatic.requestGet(params, new TrStatic.RequestCallback() {

            @Override
            public void onSuccess(String result,int state) {
            // json格式，String类型
                if(state== 2) {
                    ResultBean resultBean = ResultParser.parseBean(result,Category.class);
                    if (resultBean.getTypeCode() == 1) {
                        TrStatic.showToast("关注成功");
                        updateFollowButton(1);
                    } else {
                        followButton.setText("未关注");
                    }

                    host.sendEvent(10001);
                    loadCategoryDetail();
                }
            }



            @Override
            public void onError(Throwable t, boolean isOnCallback) {
            // 异常信息
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            // 取消事件
            }
            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            // 完成事件
            }
        });
    }
}
