/*
 * Builds the header of a discussion's comment screen. initViews inflates the detail layout and a
 * banner, adds both as headers of the comment panel's list, sets up a three-column photo grid,
 * then calls loadDiscussDetail. When the server answers, that request fills the author avatar,
 * name, content and relative post time into the inflated view. Tapping a grid photo opens a
 * full-screen viewer over the same photos list the adapter shows.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.example.threelibrary.model.CommentBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.RelativeTime;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.XPopupHelper;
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

public class DiscussDetail extends DetailBase {
    /**
     * Sent to the server as mId, so setUserId must be called before initViews, which starts the
     * request.
     */
    public String userId;
    RecyclerView recyclerView;
    /**
     * Backs the grid adapter and is handed to the image viewer on each tap.
     */
    List<Photo> photos = new ArrayList<>();


    public DiscussDetail(Activity context, CommentPanel container) {
        super(context, container);
    }


    //加载 帖子详情
    public void loadDiscussDetail() {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/discussDetail");
        params.addQueryStringParameter("id", itemId + "");
        // The query values are built by string concatenation, so a null userId is sent as the text
        // "null".
        params.addQueryStringParameter("mId", userId + "");
        // A blank memberId only raises a toast; the request still goes out.
        if (StringUtils.isBlank(memberId)) {
            TrStatic.showToast("m 为空，请检查");
        }
        loadingPopup.show();
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void onSuccess(String result, int id) {
                // The response is parsed into a CommentBean wrapper and its data is taken as the
                // post; the writes below need detailView, which exists only after initViews.
                CommentBean bean = ResultParser.parseBean(result, CommentBean.class).getData();
                // A blank avatar is replaced by a fixed default image address, so the header never
                // loads an empty one.
                if (StringUtils.isBlank(bean.getAvatar())) {
                    bean.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");//默认头像
                }
                // Only non-blank content makes the content block visible and fills it.
                if (!StringUtils.isBlank(bean.getContent())) {
                    detailView.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
                    ((TextView) detailView.findViewById(R.id.content)).setText(bean.getContent());
                }
                TrStatic.loadImageDefault(((ImageView) detailView.findViewById(R.id.header)), bean.getAvatar());
                ((TextView) detailView.findViewById(R.id.name)).setText(bean.getNickname());

                // createTime is formatted to a time string and then turned into a relative label
                // by parseTimeAgo; if that parse fails, the stack trace is printed and the time
                // field keeps its layout text.
                String time = TimeUtils.formatTimestamp("" + bean.getCreateTime());
                try {
                    String timeago = RelativeTime.parseTimeAgo(time);
                    ((TextView) detailView.findViewById(R.id.time)).setText(timeago);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
                // Dismisses the popup shown before the request once the call completes.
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


    public void initViews() {
        // Inflated with no parent, so the full-width, wrap-height params set below are what size
        // it inside the list.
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
        // Headers are added in order, so the detail sits above the banner and both sit above the
        // comments.
        container.recyclerView.addHeaderView(banner);

        // The photo grid lives inside the detail header, not in the comment list.
        recyclerView = (RecyclerView) detailView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<Photo>(photos) {

            @Override
            protected int getItemLayoutId(Photo item) {
                return R.layout.fragment_square_imageview;
            }

            @Override
            protected void convert(final RecyclerViewHolder holder, final Photo m, final int position, int type) {
                // Holders are not recycled, so each click listener stays with the view and
                // position it was bound with.
                holder.setIsRecyclable(false);
                holder.loadImage(R.id.image, m.getImgUrl(), activity).setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.getView(R.id.image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new viewer is built for each tap and opened at the tapped position,
                        // with the indicator and save button hidden.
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
                                // Runs as the viewer pages and looks up the thumbnail for the
                                // current page so closing returns to it. The grid's direct child
                                // at that index is used, which assumes child order matches photo
                                // order. With no photos the source view is cleared; with no
                                // children nothing changes.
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
        // The load runs last because its callback writes into detailView and the views found in
        // it.
        loadDiscussDetail();
    }


    public void setUserId(String m) {
        this.userId = m;
    }
}
