/*
 * Builds a square post's header in the comment screen and fills it from the server. initViews
 * inflates the detail view and a banner, adds them as headers of the comment panel's list, creates
 * a photo grid and its adapter, then calls loadSquareDetail, whose callback binds the author, text
 * and relative time. Depending on the post type, the callback shows a video cover that starts a
 * player, or fills the grid with the post's images using a column count derived from how many
 * there are. The photos field is replaced on each load and read again by each thumbnail tap.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.JsonParser;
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

import viewer.OnImageViewerListener;
import dialog.DialogFactory;
import app.comment.CommentPanel;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

public class SquareDetailLite extends DetailBase {
    RecyclerView recyclerView;
    /**
     * Replaced during each load; the adapter gets the new list through refresh, and tap handlers
     * read this field when clicked.
     */
    List<Photo> photos = new ArrayList<>();

    public SquareDetailLite(Activity context, CommentPanel container) {
        super(context, container);
    }


    //加载圈子详情
    public void loadSquareDetail() {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/squareDetail");
        params.addQueryStringParameter("id", itemId + "");
        // A null memberId becomes the text "null" here; the blank check below only toasts and the
        // request still goes out.
        params.addQueryStringParameter("mId", memberId + "");
        if (StringUtils.isBlank(memberId)) {
            TrStatic.showToastDefault("m 为空，请检查");
        }
        loadingPopup.O();
        TrStatic.requestGet(params, new TrStatic.ResultCallback() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void onResult(String result, int id) {
                // The parsed list's first entry is cast to SquareBean and used as the post.
                SquareBean bean = (SquareBean) JsonParser.parseBeanList(result, SquareBean.class).getDataList().get(0);
                // A blank avatar is swapped for a fixed default image address before loading.
                if (StringUtils.isBlank(bean.getAvatar())) {
                    bean.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");//默认头像
                }
                // Only a non-blank summary makes the content block visible and fills it.
                if (!StringUtils.isBlank(bean.getSummary())) {
                    detailView.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
                    ((TextView) detailView.findViewById(R.id.content)).setText(bean.getSummary());
                }
                TrStatic.loadImageDefault(((ImageView) detailView.findViewById(R.id.header)), bean.getAvatar());
                ((TextView) detailView.findViewById(R.id.name)).setText(bean.getNickname());

                // createTime is formatted and then made relative by parseTimeAgo; on a
                // ParseException the stack trace is printed and the time text is left as laid out.
                String time = TimeUtils.formatTimestamp("" + bean.getCreateTime());
                try {
                    String timeago = RelativeTime.parseTimeAgo(time);
                    ((TextView) detailView.findViewById(R.id.time)).setText(timeago);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //加载图片
                photos.clear();
                if (bean.getSImages() != null && bean.getSImages().size() > 0) {
                    // clear() above empties the list the adapter holds; a new list is built from
                    // sImages, each entry cast to String and passed through formatImageUrl.
                    photos = new ArrayList<>();
                    for (int i = 0; i < bean.getSImages().size(); i++) {
                        Photo photo = new Photo();
                        // A non-string entry in sImages makes this cast throw ClassCastException.
                        photo.setImgUrl(TrStatic.formatImageUrl((String) bean.getSImages().get(i)));
                        photos.add(photo);
                    }
                }
                // The bean's photos are the fallback only when sImages produced nothing.
                if (photos.size() == 0) {
                    if (bean.getPhotos() != null && bean.getPhotos().size() > 0) {
                        photos = bean.getPhotos();
                    }
                }
                //加载视频
                if (bean.getStype() == 1) {//视频类型
                    // Type 1 shows the video cover; tapping it starts BigVideoActivity with title
                    // and videoUrl extras. Types other than 1, 3 and 4 reveal neither block.
                    detailView.findViewById(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                    detailView.findViewById(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                    TrStatic.loadImageDefault(((ImageView) detailView.findViewById(R.id.video)), bean.getCover());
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
                } else if ((bean.getStype() == 3) || (bean.getStype() == 4)) {//图片类型
                    detailView.findViewById(R.id.img_wrap).setVisibility(View.VISIBLE);
                    // Columns follow the photo count: 1 gives 1, 2 or 4 give 2, and any other
                    // count, such as 3 or 7, keeps 3.
                    int columns = 3;//默认
                    if (photos.size() == 1) {
                        columns = 1;
                    } else if (photos.size() == 2) {
                        columns = 2;
                    } else if (photos.size() == 4) {
                        columns = 2;
                    }
                    // The new layout manager replaces the three-column one from initViews before
                    // the adapter is refreshed with the new list.
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
                    adapter.refresh(photos);
                }
            }

            @Override
            public void onFinished() {
                loadingPopup.u();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

        });
    }


    /**
     * Assigned only in initViews; the load callback calls refresh on it, so initViews must run
     * before any load.
     */
    private BaseRecyclerAdapter<Photo> adapter;

    public void initViews() {
        // Inflated without a parent, so the params set next decide its width and height in the
        // list.
        detailView = LayoutInflater.from(context).inflate(R.layout.item_square_detail, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        detailView.setLayoutParams(layoutParams);
        //添加顶部的详情
        container.recyclerView.addHeaderView(detailView);
        View banner = LayoutInflater.from(context).inflate(R.layout.comment_item_banner, null);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        banner.setLayoutParams(layoutParams2);
        // The banner is added after the detail, so it shows between the detail and the comments.
        container.recyclerView.addHeaderView(banner);

        recyclerView = (RecyclerView) detailView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Built over the current photos list; each load passes its new list through refresh.
        adapter = new BaseRecyclerAdapter<Photo>(photos) {

            @Override
            protected int getItemLayoutId(Photo item) {
                return R.layout.fragment_square_imageview;
            }

            @Override
            protected void bindData(final RecyclerViewHolder holder, final Photo m, final int position, int type) {
                // Holders are not recycled, keeping each click listener on the view and position
                // it was bound with.
                holder.setIsRecyclable(false);
                holder.loadImage(R.id.image, m.getImgUrl(), activity).setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.getView(R.id.image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new viewer is created for each tap and given the photos field as it is
                        // at click time.
                        final CustomImageViewerPopup imageViewerPopup = new CustomImageViewerPopup(activity);
                        imageViewerPopup.loadPhotos(photos);
                        imageViewerPopup.a0((ImageView) holder.getView(R.id.image), position);
                        imageViewerPopup.c0(new XPopupHelper());
                        imageViewerPopup.V(false);
                        imageViewerPopup.W(false);

                        imageViewerPopup.setOnUpdateBackViewListener(new CustomImageViewerPopup.UpdateBackViewListener() {
                            @Override
                            public void onPhotoRemoved(Photo photo, int photoPosition) {
                            }
                        });
                        imageViewerPopup.b0(new OnImageViewerListener() {
                            @Override
                            public void onViewUpdate(ImageViewerPopupView popup, int position) {
                                // Runs with the viewer's current page index. It takes the grid
                                // child at that index, which assumes child order matches photo
                                // order, and passes it on with the page count update. With no
                                // photos null is passed; with no grid children nothing is called.
                                ViewGroup parent = (RecyclerView) holder.itemView.getParent();
                                if (parent == null) {
                                    parent = recyclerView;
                                }
                                if (photos.size() == 0) {
                                    popup.f0(null);
                                } else if (parent != null) {
                                    if (parent.getChildCount() > 0) {
                                        popup.f0((ImageView) parent.getChildAt(position));
                                        imageViewerPopup.updatePageCount(popup, position);
                                    }
                                }
                            }
                        });
                        new DialogFactory.PopupBuilder(activity)
                                .withPopup(imageViewerPopup)
                                .O();
                    }

                });
            }
        };
        recyclerView.setAdapter(adapter);
        // Loading starts last since its callback writes into detailView, recyclerView and adapter.
        loadSquareDetail();
    }
}
