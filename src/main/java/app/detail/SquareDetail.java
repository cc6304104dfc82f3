/*
 * Builds the header of a square post's comment screen and fills it from the server. initViews
 * inflates the detail view and a banner as headers of the comment panel's list, creates the photo
 * grid and its adapter, then calls loadSquareDetail. On success the callback binds the author,
 * text and relative time, and passes a summary sentence from showSummary to
 * TrStatic.bindReadClick. Depending on the post type, it then shows either a video cover that
 * opens a player or a photo grid whose column count follows the photo count. The photos field is
 * replaced on each load and is read again whenever a thumbnail is tapped.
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
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.AppNavigator;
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
import com.lxj.xpopup.XPopup;
import app.comment.CommentPanel;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

public class SquareDetail extends DetailBase {
    RecyclerView recyclerView;
    /**
     * Replaced during each load rather than refilled; the adapter receives the new list through
     * setData, and tap handlers read this field at click time.
     */
    List<Photo> photos = new ArrayList<>();

    public SquareDetail(Activity context, CommentPanel container) {
        super(context, container);
    }


    //加载圈子详情
    public void loadSquareDetail() {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/squareDetail");
        params.addQueryStringParameter("id", itemId + "");
        // A null memberId is concatenated into the text "null"; the blank check below only toasts
        // and does not stop the request.
        params.addQueryStringParameter("mId", memberId + "");
        if (StringUtils.isBlank(memberId)) {
            TrStatic.showToast("m 为空，请检查");
        }
        loadingPopup.show();
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void onSuccess(String result, int id) {
                // Only the first entry of the parsed list is used as the post.
                SquareBean bean = ResultParser.parseBeanList(result, SquareBean.class).getDataList().get(0);

                // showSummary sees the raw bean, before the default avatar is applied, and binds
                // to detailView, so initViews must already have run.
                showSummary(bean);

                // A blank avatar is swapped for a fixed default image address before the header
                // image loads.
                if (StringUtils.isBlank(bean.getAvatar())) {
                    bean.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");//默认头像
                }
                // The summary is the post text; only a non-blank summary makes the content block
                // visible and fills it.
                if (!StringUtils.isBlank(bean.getSummary())) {
                    detailView.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
                    ((TextView) detailView.findViewById(R.id.content)).setText(bean.getSummary());
                }

                // The avatar and the name open the user page only when platformId is "6"; the
                // post's uid is wrapped in a SuperBean for AppNavigator.
                if (TrStatic.platformId.equals("6")) {
                    detailView.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SuperBean superBean = new SuperBean();
                            superBean.setUuid(bean.getUid());
                            AppNavigator.openUserPage(superBean);
                        }
                    });
                    detailView.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SuperBean superBean = new SuperBean();
                            superBean.setUuid(bean.getUid());
                            AppNavigator.openUserPage(superBean);
                        }
                    });
                }

                TrStatic.loadImageDefault(((ImageView) detailView.findViewById(R.id.header)), bean.getAvatar());
                ((TextView) detailView.findViewById(R.id.name)).setText(bean.getNickname());

                // createTime is formatted and then turned into a relative label; on a
                // ParseException the stack trace is printed and the time field keeps its layout
                // text.
                String time = TimeUtils.formatTimestamp("" + bean.getCreateTime());
                try {
                    String timeago = RelativeTime.parseTimeAgo(time);
                    ((TextView) detailView.findViewById(R.id.time)).setText(timeago);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //加载图片
                photos.clear();
                // sImages takes priority. Each entry is read as a String, so a non-string entry
                // throws ClassCastException.
                if (bean.getSImages() != null && bean.getSImages().size() > 0) {
                    // clear() above empties the list the adapter currently holds; a new list is
                    // then built from sImages, with each address passed through resolveUrl.
                    photos = new ArrayList<>();
                    for (int i = 0; i < bean.getSImages().size(); i++) {
                        Photo photo = new Photo();
                        photo.setImgUrl(TrStatic.resolveUrl(bean.getSImages().get(i)));
                        photos.add(photo);
                    }
                }
                // The bean's own photos are used only when sImages gave nothing. For example,
                // empty sImages and two photos yield those two photos.
                if (photos.size() == 0) {
                    if (bean.getPhotos() != null && bean.getPhotos().size() > 0) {
                        photos = bean.getPhotos();
                    }
                }
                //加载视频
                if (bean.getStype() == 1) {//视频类型
                    // Type 1 shows the video cover, and tapping its wrapper starts
                    // BigVideoActivity with title and videoUrl extras. Types other than 1, 3 and 4
                    // leave both the video and image blocks untouched.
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
                    // Columns follow the photo count: 1 photo gives 1 column, 2 or 4 give 2 (a 2x2
                    // grid for 4), and any other count, such as 0, 3 or 9, stays at 3.
                    int columns = 3;//默认
                    if (photos.size() == 1) {
                        columns = 1;
                    } else if (photos.size() == 2) {
                        columns = 2;
                    } else if (photos.size() == 4) {
                        columns = 2;
                    }
                    // A new layout manager replaces the one set in initViews, and setData hands
                    // the adapter the list just built.
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
                    adapter.setData(photos);
                }
            }

            @Override
            public void onFinished() {
                // Dismisses the loading popup shown before the request once the call completes.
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


    /**
     * Assigned only in initViews; the load callback calls setData on it, so loading relies on
     * initViews having run first.
     */
    private BaseRecyclerAdapter<Photo> adapter;

    public void initViews() {
        // Inflated with no parent, so the explicit full-width, wrap-height params below decide its
        // size in the list.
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
        // Headers are added in order: the detail first, then the banner, both above the comments.
        container.recyclerView.addHeaderView(banner);

        // The photo grid belongs to the detail header; it starts at three columns until a load
        // picks the real count.
        recyclerView = (RecyclerView) detailView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Created over the current photos list; later loads swap the list in through setData.
        adapter = new BaseRecyclerAdapter<Photo>(photos) {

            @Override
            protected int getItemLayoutId(Photo item) {
                return R.layout.fragment_square_imageview;
            }

            @Override
            protected void convert(final RecyclerViewHolder holder, final Photo m, final int position, int type) {
                // Holders are not recycled, so each click listener stays tied to the view and
                // position it was bound with.
                holder.setIsRecyclable(false);
                holder.loadImage(R.id.image, m.getImgUrl(), activity).setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.getView(R.id.image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh viewer per tap, loaded with the photos field as it stands at
                        // click time and opened at the tapped position.
                        final CustomImageViewerPopup imageViewerPopup = new CustomImageViewerPopup(activity);
                        imageViewerPopup.loadPhotos(photos);
                        imageViewerPopup.setSrcView((ImageView) holder.getView(R.id.image), position);
                        imageViewerPopup.setXPopupImageLoader(new XPopupHelper());
                        imageViewerPopup.isShowIndicator(false);
                        imageViewerPopup.isShowSaveButton(false);

                        imageViewerPopup.setOnUpdateBackViewListener(new CustomImageViewerPopup.UpdateBackViewListener() {
                            @Override
                            public void onPhotoRemoved(Photo photo, int photoPosition) {
                            }
                        });
                        imageViewerPopup.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
                            @Override
                            public void onSrcViewUpdate(ImageViewerPopupView popup, int position) {
                                // Runs as the viewer pages and finds the thumbnail for the current
                                // page so closing returns to it. The grid's direct child at that
                                // index is used, assuming child order matches photo order. With no
                                // photos the source view is cleared; with no children nothing
                                // changes.
                                ViewGroup parent = (RecyclerView) holder.itemView.getParent();
                                if (parent == null) {
                                    parent = recyclerView;
                                }
                                if (photos.size() == 0) {
                                    popup.updateSrcView(null);
                                } else if (parent != null) {
                                    if (parent.getChildCount() > 0) {
                                        popup.updateSrcView((ImageView) parent.getChildAt(position));
                                        imageViewerPopup.updatePageCount(popup, position);
                                    }
                                }
                            }
                        });
                        new XPopup.Builder(activity).asCustom(imageViewerPopup).show();
                    }

                });
            }
        };
        recyclerView.setAdapter(adapter);
        // The load is started last because its callback writes into detailView, recyclerView and
        // adapter.
        loadSquareDetail();
    }

    public void onInit() {

    }

    /**
     * Builds a sentence naming the poster and what was posted. Text with sImages mentions the
     * image count, for example the nickname, 3 images and the text. Text with a non-blank videoUrl
     * mentions one video. Otherwise only the text is quoted, which also covers a blank summary.
     * Images are checked first, so a post with both images and a video is described by its images.
     */
    public void showSummary(SquareBean bean) {
        String summary = "";
        if (StringUtils.isNotBlank(bean.getSummary()) && bean.getSImages() != null && bean.getSImages().size() > 0) {
            summary = bean.getNickname()
                    + "发布了一条文字内容和" + bean.getSImages().size()
                    + "张图片," + "文字内容是:" + bean.getSummary();
        } else if (StringUtils.isNotBlank(bean.getSummary())
                && StringUtils.isNotBlank(bean.getVideoUrl())) {
            summary = bean.getNickname() + "发布了一条文字内容和一个视频," + "文字内容是:" + bean.getSummary();
        } else {
            summary = bean.getNickname() + "发布了一条文字内容，内容是: " + bean.getSummary();
        }
        // The sentence is bound to detailView, so showSummary must run after initViews.
        TrStatic.bindReadClick(detailView, summary);
    }

}
