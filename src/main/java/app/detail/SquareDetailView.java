/*
 * Builds the header of a detail screen for one square post. initViews inflates the detail layout
 * and a banner, adds both as headers of the container's list, sets up a nested photo grid, and
 * then calls loadDetail. loadDetail fetches the post by itemId and memberId and fills in the
 * avatar, name, summary and relative time. Depending on the post's stype, it then shows either a
 * tappable video cover or the photo grid. The photos field is shared: the adapter displays it, and
 * each image click opens a viewer popup over the same list that pages its source view through the
 * grid's children.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import app.comment.CommentPanel;
import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.RelativeTime;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.XPopupHelper;
import com.example.threelibrary.video.BigVideoActivity;
import com.lxj.xpopup.core.ImageViewerPopupView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;

public class SquareDetailView extends DetailBase {
    private BaseRecyclerAdapter<Photo> photoAdapter;

    /**
     * Replaced by the fetched list in loadDetail. The click handlers read this field at click
     * time, so they see the latest list rather than the empty one the adapter was built with.
     */
    List<Photo> photos = new ArrayList<>();

    public SquareDetailView(Activity context, CommentPanel commentPanel) {
        super(context, commentPanel);


    }

    /**
     * Sends a GET to getPhotoDetail with id and mId query values and shows the loading popup until
     * the request finishes. initViews must have created detailView, recyclerView and photoAdapter
     * first, because the success handler writes to all three.
     */
    public void loadDetail() {

        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/getPhotoDetail");
        params.addQueryStringParameter("id", itemId + "");
        params.addQueryStringParameter("mId", memberId + "");

        // A blank memberId only raises a toast; the request below is still sent with it.
        if (StringUtils.isBlank(memberId)) {
            TrStatic.showToast("m 为空，请检查");
        }


        loadingPopup.show();

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @SuppressLint("InvalidWakeLockTag")
            @Override
            public void onSuccess(String result, int what) {


                // The parsed data object is used without a null check, so every following step
                // assumes the response carried data.
                SquareBean bean = ResultParser.parseBean(result, SquareBean.class).getData();

                // A blank avatar is replaced by a fixed image address before it is loaded into the
                // header view.
                if (StringUtils.isBlank(bean.getAvatar())) {
                    bean.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }


                // The summary block is only made visible when there is text to put in it.
                if (!StringUtils.isBlank(bean.getSummary())) {
                    detailView.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
                    ((TextView) detailView.findViewById(R.id.content)).setText(bean.getSummary());
                }

                TrStatic.loadImageDefault((ImageView) detailView.findViewById(R.id.header), bean.getAvatar());

                ((TextView) detailView.findViewById(R.id.name)).setText(bean.getNickname());


                // The numeric creation time is first formatted and then turned into a relative
                // label. If parsing throws, the stack trace is printed and the time view keeps
                // whatever text it had.
                String createTime = TimeUtils.formatTimestamp(bean.getCreateTime() + "");


                try {
                    String s = RelativeTime.parseTimeAgo(createTime);
                    ((TextView) detailView.findViewById(R.id.time)).setText(s);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                photos = bean.getPhotos();


                // stype 1 shows the video cover, and 3 or 4 show the photo grid. Any other value
                // shows neither block, leaving only the header, name, time and summary.
                if (bean.getStype() == 1) {
                    detailView.findViewById(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                    detailView.findViewById(R.id.zuopin_wrap).setVisibility(View.VISIBLE);

                    TrStatic.loadImageDefault((ImageView) detailView.findViewById(R.id.video), bean.getCover());

                    // Tapping the cover opens BigVideoActivity with a fixed title and the post's
                    // video URL in the extras bundle.
                    detailView.findViewById(R.id.zuopin_wrap).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "视频内容");
                            bundle.putString("videoUrl", bean.getVideoUrl());
                            intent.putExtras(bundle);
                            intent.setClass(activity, BigVideoActivity.class);
                            activity.startActivity(intent);
                        }
                    });

                } else if (bean.getStype() == 3 || bean.getStype() == 4) {
                    detailView.findViewById(R.id.img_wrap).setVisibility(View.VISIBLE);

                    // The column count follows the photo count: 1 photo gives 1 column, 2 or 4
                    // photos give 2, and every other count, including 0, 3 or 5, gives 3.
                    int columnCount = photos.size() == 1 ? 1 : photos.size() == 2 || photos.size() == 4 ? 2 : 3;
                    // Replaces the 3-column manager set in initViews with one sized for this post.
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL));

                    photoAdapter.setData(photos);


                }


            }


            @Override
            public void onFinished() {
                // Closes the loading popup opened just before the request was sent.
                loadingPopup.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }


    public void onStatus(String voteStatus) {

    }


    RecyclerView recyclerView;


    /**
     * The detail header is added first and the banner second. The method ends by calling
     * loadDetail, so the views that loadDetail fills already exist when it runs.
     */
    public void initViews() {


        // The view is inflated without a parent, so its layout params are set by hand.
        detailView = LayoutInflater.from(context).inflate(R.layout.item_square_detail, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailView.setLayoutParams(params);

        this.container.recyclerView.addHeaderView(detailView);


        View view = LayoutInflater.from(context).inflate(R.layout.comment_item_banner, null);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params2);

        this.container.recyclerView.addHeaderView(view);


        // The photo grid lives inside the detail header, not in the container's list. It starts
        // with 3 columns until loadDetail picks a count.
        recyclerView = detailView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is built over the current photos list; loadDetail later hands it the fetched
        // list through setData.
        photoAdapter = new BaseRecyclerAdapter<Photo>(photos) {
            @Override
            protected int getItemLayoutId(Photo obj) {
                return R.layout.fragment_square_imageview;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, Photo obj, int position, int imageIndex) {
                // Holders are kept out of recycling, so the holder and position captured by the
                // click listener below stay tied to the photo they were bound for.
                holder.setIsRecyclable(false);
                holder.loadImage(R.id.image, obj.getImgUrl(), activity).setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.getView(R.id.image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The viewer receives the whole photos list and starts at the tapped
                        // position with this image as its source view; its indicator and save
                        // button are turned off.
                        CustomImageViewerPopup popup = new CustomImageViewerPopup(activity);
                        popup.loadPhotos(photos);
                        popup.setSrcView((ImageView) holder.getView(R.id.image), position);
                        popup.setXPopupImageLoader(new XPopupHelper());
                        popup.isShowIndicator(false);
                        popup.isShowSaveButton(false);

                        popup.setOnUpdateBackViewListener(new CustomImageViewerPopup.UpdateBackViewListener() {
                            @Override
                            public void onPhotoRemoved(Photo photo, int position) {

                            }
                        });

                        popup.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
                            @Override
                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
                                // Fall back to the detail list when the item is detached
                                RecyclerView recyclerView = (RecyclerView) holder.itemView.getParent();

                                if (recyclerView == null)
                                    recyclerView =   SquareDetailView.this.recyclerView;

                                // With no photos, the popup gets no source view. Otherwise it
                                // takes the grid child at the same index as the new page and
                                // updates the page counter; nothing happens if the grid has no
                                // children.
                                if (photos.size() == 0) {
                                    popupView.updateSrcView(null);
                                } else if (recyclerView != null && recyclerView.getChildCount() > 0) {
                                    popupView.updateSrcView((ImageView) recyclerView.getChildAt(position));
                                    popup.updatePageCount(popupView, position);
                                }
                            }
                        });

                        // The configured viewer only appears once it is passed to an XPopup
                        // builder and shown.
                        new com.lxj.xpopup.XPopup.Builder(activity)
                                .asCustom(popup)
                                .show();


                    }
                });
            }
        };


        recyclerView.setAdapter(photoAdapter);


        // Called last, after the grid and its adapter are set, because the success handler uses
        // both.
        loadDetail();


    }

}
