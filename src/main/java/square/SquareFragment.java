/*
 * Builds the screen for one community, identified by the cunMId field, which this class reads but
 * never sets. The screen has a header filled from a detail request, a two-column category grid,
 * and a paged feed of posts whose cards show photo grids, a full-screen image viewer and like
 * toggles. registerEventBus wires every view and adapter and then starts the detail, feed and
 * category requests. The refresh listener and loadSquareList's callback share the paging state
 * held in pageNum, lastCreateTime and noMoreData. squareList is the list that backs the feed
 * adapter, so it is refilled in place rather than replaced.
 */
package square;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import app.animation.DefaultConverter;

import com.allen.library.SuperTextView;
import com.example.browser.R;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.RelativeTime;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.XPopupHelper;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.jgl.baselibrary.model.ShareInfo;
import com.lxj.xpopup.core.ImageViewerPopupView;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.lxj.xpopup.XPopup;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import toast.ToastUtil;

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Views are looked up and requests started from registerEventBus, after the layout has been
 * swapped in, not from createContentView.
 */
public class SquareFragment extends LazyFragment implements View.OnClickListener {

    public WrapRecyclerView recycler;
    public String cunId;
    public RefreshLayout refreshLayout;
    private SquarePagerAdapter pagerAdapter;
    /**
     * Backing list handed to squareAdapter; refreshes clear and refill this same instance so the
     * adapter and the load-more cursor read one list.
     */
    List<SquareBean> squareList = new ArrayList<>();
    /**
     * Backing list of categoryAdapter, refilled in place by loadCategories.
     */
    List<LunBoItemBean> categoryList = new ArrayList<>();
    private BaseRecyclerAdapter<SquareBean> squareAdapter;
    private BaseRecyclerAdapter<LunBoItemBean> categoryAdapter;
    private RecyclerView categoryRecycler;

    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * Any message shows the empty text and hides the progress bar; unregisterEventBus drops
     * pending messages with what == 1.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //加载完成，进行相关View的隐藏与显示
            emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Page 1 means a fresh load: it shows the loading popup and replaces the feed, while higher
     * pages append.
     */
    private int pageNum = 1;
    private LinearLayout writeLayout;
    private DefaultConverter publishPopup;
    /**
     * Static, so all instances share it; each registerEventBus call reassigns it from the "user"
     * preferences file.
     */
    protected static SharedPreferences userPreferences;
    /**
     * Set once a page returns fewer than 20 posts and cleared again on pull-to-refresh.
     */
    private boolean noMoreData = false;
    /**
     * Cursor sent to the feed request: the current time for a fresh load, the createTime of the
     * last loaded post for the next page.
     */
    long lastCreateTime = System.currentTimeMillis();

    @Override
    public void onEventMessage(MessageBean eventMessage) {
        super.onEventMessage(eventMessage);
    }

    /**
     * Placeholder view; registerEventBus later replaces the content with the real layout through
     * setContentLayout.
     */
    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }
    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        // Set before calling super so the flag is already true when the base registration runs.
        eventBusEnabled = true;
        super.registerEventBus(savedInstanceState);
        // Must come before the findViewT lookups below, which search the views of this layout.
        setContentLayout(com.obrania.tingshudaren.R.layout.fragment_jiaotang_detail);

        initHandler();
        userPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  userPreferences.edit();
        writeLayout = findViewT(R.id.write);
        // Has to run before loadCategories, whose success callback calls categoryAdapter.setData
        // and would fail on a null adapter.
        setupCategoryList();

        writeLayout.setOnClickListener(this);
        setupPublishMenu();

        recycler = findViewT(R.id.recyclerView);
        recycler.setItemAnimator(new DefaultItemAnimator());
        // A one-column staggered grid acts as a vertical list of post cards.
        recycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // One pool shared by the photo grids of all cards, so image cells from one post can be
        // reused in another; it keeps up to 100 spare views under the image-cell layout key.
        final RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(R.layout.fragment_square_imageview,100);
        recycler.setAdapter(squareAdapter = new BaseRecyclerAdapter<SquareBean>(squareList) {
            @Override
            protected int getItemLayoutId(SquareBean item) {
                return R.layout.item_square;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final SquareBean item, int position, int viewType) {
                holder.getView(R.id.category).setVisibility(View.VISIBLE);
                holder.getView(R.id.album_detail).setVisibility(View.VISIBLE);
                holder.getView(R.id.action).setVisibility(View.GONE);
                holder.getView(R.id.cun_msg_wrap).setVisibility(View.GONE);
                // The community link appears only when the app id is 14 and the post has a
                // non-blank cunMsg; tapping it opens page 2012 with that community's id and
                // message as its title.
                if (TrStatic.getAppIdInt() == 14 && StringUtils.isNotBlank(item.getCunMsg())) {
                    holder.getView(R.id.cun_msg_wrap).setVisibility(View.VISIBLE);
                    holder.setText(R.id.cun_msg,item.cunMsg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("queryCunId",item.getCunMId());
                            bundle.putString("title",item.getCunMsg());
                            AppNavigator.openPage(2012,bundle);
                        }
                    });
                }

                // Posts without a second-level category hide the whole category row; otherwise its
                // icon and name are filled in.
                if (StringUtils.isBlank(item.getSecondCategoryName())) {
                    holder.getView(R.id.category).setVisibility(View.GONE);
                } else {
                    holder.loadImage(R.id.secondCategoryCoverImg, item.getSecondCategoryCoverImg(), getActivity());
                    holder.setText(R.id.secondCategoryName,item.getSecondCategoryName());
                }

                WrapRecyclerView itemRecycler = holder.getView(R.id.itemRecyclerView);

                // The inner photo grid does not take part in nested scrolling, so drags over
                // photos scroll the outer feed.
                itemRecycler.setNestedScrollingEnabled(false);
                itemRecycler.setRecycledViewPool(pool);
                itemRecycler.setItemViewCacheSize(100);
                itemRecycler.setItemAnimator(new DefaultItemAnimator());
                itemRecycler.setVisibility(View.VISIBLE);


                // Photos come from sImages first, each URL resolved through TrStatic.resolveUrl;
                // getPhotos is used only when sImages gives nothing.
                List<Photo> photoList = new ArrayList<>();
                if (item.getSImages() != null && item.getSImages().size() > 0) {
                    photoList = new ArrayList<>();
                    for (int i = 0; i < item.getSImages().size(); i++) {
                        Photo photo = new Photo();
                        photo.setImgUrl(TrStatic.resolveUrl(item.getSImages().get(i)));
                        photoList.add(photo);
                    }
                }

                if (photoList.size() == 0 && item.getPhotos() != null && item.getPhotos().size() > 0) {
                    photoList = item.getPhotos();
                }

                if (photoList != null && photoList.size() > 0) {
                    // Column count follows the photo count: 1 photo gives 1 column, 2 or 4 give 2
                    // columns (four become a 2×2 block), and any other count gives 3. For example,
                    // 5 photos give rows of 3 and 2.
                    int col = 3;
                    if (photoList.size() == 1) {
                        col = 1;
                    } else if (photoList.size() == 2 || photoList.size() == 4) {
                        col = 2;
                    }
                    itemRecycler.setLayoutManager(new StaggeredGridLayoutManager(col, StaggeredGridLayoutManager.VERTICAL));
                    // If the holder already carries a photo adapter, only its data is swapped;
                    // otherwise a new adapter is built and set on this grid.
                    BaseRecyclerAdapter<Photo> imageAdapter = holder.photoAdapter;
                    // Final copy so the anonymous click and update listeners below can capture the
                    // list.
                    final List<Photo> finalPhotoList = photoList;
                    if (imageAdapter == null) {
                        itemRecycler.setAdapter(new BaseRecyclerAdapter<Photo>(photoList) {
                            @Override
                            protected int getItemLayoutId(Photo item) {
                                return R.layout.fragment_square_imageview;
                            }

                            @Override
                            protected void convert(final RecyclerViewHolder imageHolder, Photo imageItem, final int position, int viewType) {
                                // Each image cell is marked not recyclable, so its view is not put
                                // back into the shared pool.
                                imageHolder.setIsRecyclable(false);

                                imageHolder.loadImage(cn.smssdk.R.id.image, imageItem.getImgUrl(), getActivity(), true).setScaleType(ImageView.ScaleType.CENTER_CROP);

                                imageHolder.getView(cn.smssdk.R.id.image).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The viewer receives the whole photo list and the tapped
                                        // position, and uses the tapped thumbnail as the view it
                                        // opens from.
                                        CustomImageViewerPopup imageViewerPopupView = new CustomImageViewerPopup(getActivity());
                                        imageViewerPopupView.loadPhotos(finalPhotoList);
                                        imageViewerPopupView.setSrcView((ImageView) imageHolder.getView(cn.smssdk.R.id.image),
                                                position);

                                        imageViewerPopupView.setXPopupImageLoader(new XPopupHelper());
                                        imageViewerPopupView.isShowIndicator(false);
                                        imageViewerPopupView.isShowSaveButton(false);
                                        imageViewerPopupView
                                                .setOnUpdateBackViewListener(new CustomImageViewerPopup.UpdateBackViewListener() {
                                                    @Override
                                                    public void onPhotoRemoved(Photo photo, int position) {
                                                    }
                                                });
                                        // When the user pages in the viewer, the viewer asks for
                                        // the thumbnail at the new position so the close animation
                                        // returns to it. The parent is the grid holding this cell,
                                        // or the captured grid if the cell is detached; with an
                                        // empty list the source view is cleared.
                                        imageViewerPopupView.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
                                            @Override
                                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
                                                //update sourceView
                                                ViewGroup parent = (RecyclerView) imageHolder.itemView.getParent();
                                                if (parent == null) parent = itemRecycler;
                                                if (finalPhotoList.size() == 0) {
                                                    popupView.updateSrcView(null);
                                                } else if (parent != null && parent.getChildCount() > 0) {
                                                    // Looks up the child by adapter position, which
                                                    // relies on every photo cell of the grid being
                                                    // attached in order.
                                                    popupView.updateSrcView((ImageView) parent.getChildAt(position));
                                                    imageViewerPopupView.updatePageCount(popupView, position);
                                                }

                                            }
                                        });
                                        new XPopup.Builder(getActivity()).
                                                asCustom(imageViewerPopupView)
                                                .show();
                                    }
                                });
                            }
                        }.setShowEmptyView(false).build());


                    } else {
                        imageAdapter.setData(photoList);
                    }
                } else {
                    itemRecycler.setVisibility(View.GONE);
                }


                // Tapping anywhere on the card opens the detail activity with the post's id, mId
                // and fun 2.
                holder.getView(com.lxj.xpopup.R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(getActivity(), SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", item.getId());
                        bundle.putString("mId", item.getmId());
                        bundle.putInt("fun", 2);
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });

                // A blank avatar is replaced with a fixed default image URL, and that URL is
                // written into the item, so later binds see it set.
                if (StringUtils.isBlank(item.getAvatar())) {
                    item.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }
                holder.loadImage(R.id.header, item.getAvatar() ,getActivity());
                holder.setText(R.id.name, item.getNickname());
                // createTime is first formatted as a timestamp string and then turned into
                // relative text; if parsing fails, the stack trace is printed and the time view
                // keeps whatever text it already had.
                String pubdate = TimeUtils.formatTimestamp("" + item.getCreateTime());

                try {
                    holder.setText(cn.smssdk.R.id.time, RelativeTime.parseTimeAgo(pubdate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // These four are reset to visible on each bind before the stype branches below
                // hide some of them.
                holder.getView(R.id.video).setVisibility(View.VISIBLE);
                holder.getView(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                holder.getView(com.lihang.R.id.content).setVisibility(View.VISIBLE);
                holder.getView(R.id.img_wrap).setVisibility(View.VISIBLE);
                if (StringUtils.isBlank(item.getSummary())) {
                    holder.getView(com.lihang.R.id.content).setVisibility(View.GONE);
                } else {
                    holder.setText(com.lihang.R.id.content, item.getSummary());
                }

                // stype picks the layout. 1 loads the video cover and hides album and image
                // sections. 3 hides the work and album sections. 4 hides the work section and
                // shows an album line that opens page 2010. Any other value hides image, work and
                // album sections.
                if (item.getStype() == 1) {
                    holder.loadImage(R.id.video, item.getCover(), getActivity());
                    holder.getView(R.id.album_detail).setVisibility(View.GONE);
                    holder.getView(R.id.img_wrap).setVisibility(View.GONE);
                } else if (item.getStype() == 3) {
                    holder.getView(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.getView(R.id.album_detail).setVisibility(View.GONE);
                } else if (item.getStype() == 4){
                    holder.getView(R.id.zuopin_wrap).setVisibility(View.GONE);
                    // Without an album message the album line keeps its existing text, but its
                    // click handler is still attached.
                    if (StringUtils.isNotBlank(item.getAlbumMsg())) {
                        SuperTextView textView = holder.getView(R.id.album_msg);
                        textView.setLeftString(item.getAlbumMsg());
                    }

                    holder.getView(R.id.album_msg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("albumMId",item.getAlbumMId());
                            bundle.putInt("fun", item.getAlbumFun());
                            bundle.putString("cunId", item.getAlbumCunId());
                            bundle.putString("showFrameTitle", "true");
                            AppNavigator.openPage(2010,bundle);
                        }
                    });

                } else {
                    holder.getView(R.id.img_wrap).setVisibility(View.GONE);
                    holder.getView(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.getView(R.id.album_detail).setVisibility(View.GONE);
                }
                holder.setText(R.id.discuss_total, item.getDiscuss_total());
                holder.setText(R.id.likes_total, item.getLikes_total());

                // islike 0 shows the "not liked" button; any other value shows the "liked" one.
                if(item.getIslike() == 0){
                    holder.getView(R.id.liked).setVisibility(View.GONE);
                    holder.getView(R.id.unLike).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.unLike).setVisibility(View.GONE);
                    holder.getView(R.id.liked).setVisibility(View.VISIBLE);
                }

                // Unliking after a login check: the buttons swap and the request is sent with
                // setLike 0. The count drops by one but never below zero, so 3 becomes 2, and 1 or
                // 0 becomes 0.
                holder.getView(R.id.liked).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(TrStatic.checkLogin(true)) {
                            holder.getView(R.id.liked).setVisibility(View.GONE);
                            holder.getView(R.id.unLike).setVisibility(View.VISIBLE);
                            postLike(item.getmId(), 0);
                            // The item takes the new total and islike too, so a rebind or the
                            // next tap starts from them.
                            int likes_total = item.getLikes_total() - 1 > 0 ? item.getLikes_total() - 1 : 0;
                            item.setIslike(0);
                            item.setLikes_total(likes_total);
                            holder.setText(R.id.likes_total, likes_total);
                        }
                    }
                });

                // Liking after a login check: the buttons swap, the request is sent with setLike
                // 1, and the item's count rises by one (5 becomes 6) before the label is redrawn
                // from it.
                holder.getView(R.id.unLike).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(TrStatic.checkLogin(true)) {
                            holder.getView(R.id.unLike).setVisibility(View.GONE);
                            holder.getView(R.id.liked).setVisibility(View.VISIBLE);
                            postLike(item.getmId(), 1);
                            item.setIslike(1);
                            item.setLikes_total(item.getLikes_total() + 1);
                            holder.setText(R.id.likes_total, item.getLikes_total());
                        }

                    }
                });
            }

        });
        refreshLayout = findViewT(R.id.refreshLayout);

        //监听刷新
        refreshLayout
                .setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                    @Override
                    public void onRefresh(RefreshLayout refreshLayout) {
                        // Refresh returns to page 1, resets the cursor to now and clears the
                        // end-of-feed flag both here and in the layout footer.
                        lastCreateTime = System.currentTimeMillis();
                        pageNum = 1;
                        noMoreData = false;
                        refreshLayout.setNoMoreData(false);
                        // loadSquareList is asynchronous; its onFinished callback ends the refresh
                        // and load-more indicators again once the response arrives.
                        loadSquareList();
                        //刷新完成
                        refreshLayout.finishRefresh(false);
                    }

                    //监听加载更多事件
                    @Override
                    public void onLoadMore(final RefreshLayout refreshLayout) {
                        // A zero delay still posts the work to the view's message queue, so it
                        // runs after the current load-more callback returns.
                        refreshLayout.getLayout().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (noMoreData) {
                                    //无更多内容
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }


                                // The page number and cursor advance before the request. If the
                                // last post's createTime is T, the next request asks with
                                // lastCreateTime=T; an empty list falls back to the current time.
                                pageNum ++;
                                if (squareList != null && squareList.size() > 0) {
                                    lastCreateTime  = squareList.get(squareList.size() - 1).getCreateTime();
                                } else {
                                    lastCreateTime = System.currentTimeMillis();
                                }
                                loadSquareList();
                            }
                        }, 0);
                    }
                });

        // The invitation button fetches share data and opens the share menu.
        findView(com.obrania.tingshudaren.R.id.invitation_btn).setOnClickListener(
                new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             shareInvitation();
         }
        }
        );

        // The detail, feed and category requests run independently, so their callbacks can arrive
        // in any order.
        loadDetail();

        loadSquareList();
        loadCategories();
    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        // Drops queued what == 1 messages so they are not delivered to the view after the event
        // bus is torn down.
        handler.removeMessages(1);
    }

    @Override
    public void onClick(View v) {
        v.getId();
        new Intent();
    }

    /**
     * Requests the community's categories by cunMId and, on success, replaces categoryList's
     * contents and rebinds the grid; an error or cancel leaves the current grid as it is.
     */
    public void loadCategories(){
        RequestParams params = TrStatic.buildRequestParams("/getCunDetailCategory");
        params.addQueryStringParameter("queryCunMId", "" + cunMId);


        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result, int returnFun) {
                List<LunBoItemBean> list = ResultParser.parseBeanList(result, LunBoItemBean.class).getDataList();
                categoryList.clear();
                categoryList.addAll(list);
                categoryAdapter.setData(categoryList);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    //分享邀请
    public void shareInvitation(){
        // Requests share info for the community; only a response with returnFun 2 is parsed into
        // ShareInfo and opened in the share menu, and any other value does nothing.
        RequestParams params = TrStatic.buildRequestParams("/jhinvitation");
        params.addQueryStringParameter("queryCunMId", "" + cunMId);


        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result, int returnFun) {
                if (returnFun == 2) {
                    ShareInfo shareInfo = ResultParser.parseBean(result, ShareInfo.class).getData();
                    TrStatic.showShareMenu(shareInfo);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    public void loadDetail(){
        // Fills the header from the community detail: the cover image, the name as title and the
        // address as the intro line.
        RequestParams params = TrStatic.buildRequestParams("/getJiaoTangDetail");
        params.addQueryStringParameter("queryCunMId", "" + cunMId);

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result, int returnFun) {
                SuperBean superBean = ResultParser.parseBean(result, SuperBean.class).getData();
                TrStatic.loadImage(findImageView( R.id.title_img), superBean.getCoverImg());
                findTextView(R.id.item_title).setText(superBean.getName());
                findTextView(R.id.intro).setText(superBean.getAddress());

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    public void loadSquareList() {
        // Unlike the other requests, this one prefixes the path with apiBaseUrl; it sends the
        // community id and the current cursor.
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/squareList");
        params.addQueryStringParameter("queryCunMId", "" + cunMId);
        params.addQueryStringParameter("lastCreateTime", "" + lastCreateTime);
        // Only a fresh load shows the blocking loading popup; later pages rely on the load-more
        // footer.
        if (pageNum == 1) {
            loadingPopup.show();
        }

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so both indicators stop and the popup
                // closes whatever the outcome.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loadingPopup.dismiss();
            }

            @Override
            public void onSuccess(String result, int returnFun) {
                if (pageNum == 1){
                    loadingPopup.dismiss();
                }
                // later pages ignore results of type 1
                if (pageNum > 1 && returnFun == 1) {
                    return;
                }
                List<SquareBean> list = ResultParser.parseBeanList(result, SquareBean.class).getDataList();

                // The page size is taken as 20: a page with 13 posts marks the feed as ended and
                // shows the no-more footer, while a full page of 20 keeps load more enabled.
                if (list.size() < 20) {
                    noMoreData = true;
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }

                if (pageNum == 1) {
                    // An empty first page gives a toast only when returnFun is 2 and cunId is not
                    // blank.
                    if (returnFun == 2 && !StringUtils.isBlank(cunId) && list.size() == 0) {
                        TrStatic.showToast("还没有发表过动态");
                    }

                    // When the new first page is the same as the shown one by JSON comparison, the
                    // list is kept and only rebound; otherwise its contents are replaced. A toast
                    // reports which case occurred.
                    if (returnFun == 2 && TrStatic.jsonEquals(squareList, list)) {
                        ToastUtil.show("数据相同哦");
                        squareAdapter.setData(squareList);
                    } else {
                        ToastUtil.show("数据不同哦");
                        squareList.clear();
                        squareList.addAll(list);
                        squareAdapter.setData(squareList);
                    }
                } else {
                    // Later pages append to squareList and are also passed to the adapter with
                    // loadMore.
                    squareList.addAll(list);
                    squareAdapter.loadMore(list);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }



    /**
     * Two-column category grid bound to categoryList; each card's click is wired by
     * TrStatic.bindClick with this screen's cunId passed as queryCunId.
     */
    public void setupCategoryList(){
        categoryRecycler = findViewT(R.id.categoryRecyclerView);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        categoryRecycler.setAdapter(categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryList) {
            @Override
            protected int getItemLayoutId(LunBoItemBean item) {
                return R.layout.category_card_remen;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, LunBoItemBean item, int position, int viewType) {
                holder.setText(R.id.remen_title,item.getTitle());
                // The cover is loaded only when its URL is not null.
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.category_img,item.getCoverImg(),getActivity());
                }

                Bundle bundle = new Bundle();
                bundle.putString("queryCunId", cunId);
                TrStatic.bindClick(holder,item,bundle);
            }

        });
    }



    abstract class SquarePagerAdapter extends PagerAdapter {
    }

    public void initHandler(){
        Handler handler = new  Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    final int currentItem = pagerAdapter.getCount();
                }
            }



        };

    }



    /**
     * Builds the publish menu; picking the food entry opens the circle publish activity.
     */
    public void setupPublishMenu() {
        publishPopup = new DefaultConverter(getContext());
        publishPopup.setOnItemClickListener(new DefaultConverter.OnItemClickListener() {
            @Override
            public void onItemClick(int menuId) {
                if (menuId == R.id.publish_circle_btn_lay) {
                    getContext();
                } else if (menuId == R.id.publish_food_btn_lay) {
                    startActivity(new Intent(getContext(), PublichCircleActivity.class));
                }
            }
        });
    }

    /**
     * Sends the like state for post mId: setLike 1 likes and 0 unlikes, together with fun 2 and
     * the current cunId. The callers have already updated the card and the item, and none of the
     * callbacks reads the response.
     */
    public void postLike(String mId, final int setLike) {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/squarePostLike");
        params.addQueryStringParameter("mId", "" + mId);
        params.addQueryStringParameter("fun", "2");
        params.addQueryStringParameter("setlike", "" + setLike);
        params.addQueryStringParameter("queryCunId", "" + cunId);

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result, int returnFun) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }
}
