/*
 * Shows the general square feed, with a header that recovers failed publishes. registerEventBus
 * sets the square layout, applies an optional title argument and hides the write button when uuid
 * is set. It then wires the header, starts a fixed banner, starts a SquarePresenter without
 * setting list parameters here, and finally calls onLoaded. A failed publish is cached as JSON
 * under the failed-circle key; the header shows it with its saved percent, and resetPublish and
 * republishDraft clear or replay it through the shared SquarePublisher. publishCommentBean events
 * put new posts at the top, and public setters let other code drive the failed row and progress
 * bar.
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

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import app.comment.SquarePresenter;
import app.upload.SquarePublisher;
import app.upload.ThreadManager;
import cache.CacheEntry;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareFragment extends LazyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public WrapRecyclerView recyclerView;

    public SquarePresenter listAdapter;
    public RefreshLayout refreshLayout;

    LinearLayout writeButton;
    /**
     * Inserts at index 0 of the presenter's squares list and hands that list back to the adapter
     * so the post appears first; null is ignored.
     */
    public void  prependSquare(SquareBean cricleBean){
        if(cricleBean!=null){
            listAdapter.squares.add(0,cricleBean);

            listAdapter.adapter.setData(listAdapter.squares);
        }
    }
    private String title = null;

    /**
     * Any message shows tipView and hides loadingBar; unregisterEventBus removes pending what-1
     * messages.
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
    protected View createContentView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup) {
        return paramLayoutInflater.inflate(R.layout.layout_preview, paramViewGroup, false);
    }

    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);


        // Must come before the lookups below, which search this layout.
        setContentLayout(R.layout.fragment_square);

        if (getArguments() != null) {
            title = getArguments().getString("title");
            // A non-blank "title" argument is written into the title view and bound through
            // TrStatic.bindTextView.
            if (StringUtils.isNotBlank(title)) {
                TextView titleView = findTextView(R.id.title);
                titleView.setText(title);
                TrStatic.bindTextView(titleView);
            }

        }
        // When uuid is set, the write button is made invisible but still takes its space.
        if (uuid != null) {
            findViewT(R.id.write).setVisibility(View.INVISIBLE);
        }

        initHeader();
        Banner banner = findViewT(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        banner.setImages(Arrays.asList(R.drawable.ic_launcher,R.drawable.ic_launcher));
        banner.start();

        recyclerView = findViewT(R.id.recyclerView);
        refreshLayout = findViewT(R.id.refreshLayout);
        listAdapter = new SquarePresenter(getActivity(), this, recyclerView,refreshLayout);

        // Started without setListParams here, so the presenter loads with whatever parameters it
        // holds itself.
        listAdapter.start();

        onLoaded();



    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        messageHandler.removeMessages(1);
    }

    /**
     * Banner items must be Integer drawable ids, or the cast in displayImage fails.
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
        // Hides the failed row and bar, zeroes the progress, empties the publisher's three lists
        // and writes "" under the failed key; the write button and initHeader only react to a
        // non-empty value there.
        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        SquarePublisher.getInstance().setBaseProgress(0);
        SquarePublisher.getInstance().getSelectedPaths().clear();
        SquarePublisher.getInstance().getUploadedUrls().clear();
        SquarePublisher.getInstance().getPendingPaths().clear();
        AppApplication.httpHelper.save(new CacheEntry(TrStatic.getFailedCircleKey(), ""));
    }

    /**
     * 重新发布
     */
    private void republishDraft() {
        // Clears the publisher lists before refilling them from the cached JSON, so entries are
        // not doubled. For example "a.jpg,b.jpg" under uploadPicsUrl adds two selected paths. A
        // missing key throws JSONException, which skips uploadNextPhoto.
        String json = AppApplication.httpHelper.get(TrStatic.getFailedCircleKey());
        failedLayout.setVisibility(View.GONE);
        SquarePublisher.getInstance().getSelectedPaths().clear();
        SquarePublisher.getInstance().getUploadedUrls().clear();
        SquarePublisher.getInstance().getPendingPaths().clear();
        try {
            JSONObject jsonObj = new JSONObject(json);
            String originalImages = jsonObj.getString("uploadPicsUrl");
            if (originalImages != null && !originalImages.equals("")) {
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
            // Copies the saved "percent" into both the bar and the publisher's base progress; bad
            // JSON leaves both unchanged.
            JSONObject jsonObj = new JSONObject(json);
            int percent = jsonObj.getInt("percent");
            progressBar.setProgress(percent);
            SquarePublisher.getInstance().setBaseProgress(percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initHeader() {

        // No separate header is inflated here; every view comes from the fragment's content
        // layout.
        failedLayout = findViewT(R.id.failed_circle_lay);
        republishButton = findViewT(R.id.republish_circle_btn);
        cancelButton = findViewT(R.id.cancel_circle_btn);
        progressBar = findViewT(R.id.progress_bar);
        writeButton = findViewT(R.id.write);

        // The write button is bound through TrStatic.bindReadListeners with the label passed here,
        // rather than a plain click listener.
        TrStatic.bindReadListeners(writeButton, "发布", new TrStatic.ClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: an old Android version, an upload in progress, a non-empty
                // failed draft, then login. The first failure ends the click.
                if (TrStatic.isOldAndroid()) {
                    TrStatic.showToast("你的手机版本低于android5.0，不能使用该功能");
                    return;
                }
                if (SquarePublisher.getInstance().isUploading()) {
                    TrStatic.showToastWithContext(getContext(), "家园发布中，请稍后再试");
                    return;
                }
                String redyCircle = AppApplication.httpHelper.get(TrStatic.getFailedCircleKey());
                if (redyCircle != null && !redyCircle.equals("")) {
                    TrStatic.showToastWithContext(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }


                if (TrStatic.checkLogin(true)) {

                    Intent mIntent = null;
                    // Platform "6" opens the publish screen through AppNavigator. The village id
                    // and the name of the first entry in TrStatic.getCunList() are added only when
                    // checkVillageJoined(false) passes, and needSelectTag is always true.
                    if (TrStatic.platformId.equals("6")) {
                        mIntent = new Intent();

                        Bundle bundle = new Bundle();
                        if(TrStatic.checkVillageJoined(false)) {
                            bundle.putString("fromCunId", "" + TrStatic.getCunMId());
                            bundle.putString("title", TrStatic.getCunList().get(0).getName());
                        }

                        bundle.putBoolean("needSelectTag", true);
                        mIntent.putExtras(bundle);

                        AppNavigator.openPublish(mIntent);
                    } else {
                        // Other platforms open PublichCircleActivity with no extras, using request
                        // code 3302 from the activity.
                        mIntent = new Intent(getContext(), PublichCircleActivity.class);
                        getActivity().startActivityForResult(mIntent, 3302);
                    }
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
        // A non-empty cached draft shows the failed row and progress bar with its saved percent;
        // otherwise both are hidden.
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
        // Only the republish and cancel ids are handled; other views are ignored.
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
     * Each of these three setters does nothing until initHeader has assigned its view, so callers
     * may use them before the header is built.
     */
    public void setFailedLayoutVisibility(int visibility) {
        if (failedLayout != null) {
            failedLayout.setVisibility(visibility);
        }
    }

    public void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    public void setProgressValue(int progressValue) {
        if (progressBar != null) {
            progressBar.setProgress(progressValue);
        }
    }

    public void onLoaded() {
    }
    public void warmUp(int data) {
        ThreadManager.execute2(new Runnable() {
            @Override
            public void run() {
            }
        });

    }
}
