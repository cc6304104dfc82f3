/*
 * Shows a paged feed of posts for one community id, taken from the fragment arguments, above a
 * grid of category shortcuts, a top banner pager and a publish menu. registerEventBus builds every
 * view, binds the feed adapter over the shared squares list and requests page 1. Each refresh
 * advances the page counter and requests the next page, and appendSquares either replaces the list
 * when page is 1 or appends to it. Each feed row picks its sections from the post type and photo
 * count, nests a photo grid that opens a full-screen viewer, and flips its like state locally
 * before sending the like request. The page counter, noMoreData and cunMId are shared by the
 * refresh listener and the request callbacks.
 */
package app.square2;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.allen.library.SuperTextView;
import com.example.browser.R;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.RelativeTime;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.XPopupHelper;
import com.example.threelibrary.view.CustomViewPager;
import com.example.threelibrary.view.ViewPagerIndicator;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jgl.baselibrary.model.RemenBean;
import com.lxj.xpopup.core.ImageViewerPopupView;

import app.animation.DefaultConverter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import toast.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * The visible content is set up in registerEventBus through setContentLayout; createContentView
 * only inflates and returns the base layout.
 */
public class SquareFragment extends com.example.threelibrary.LazyFragment implements View.OnClickListener {

    /**
     * Static, so one reference is shared by every instance; each registerEventBus call points it
     * at the private "user" preferences file again.
     */
    protected static SharedPreferences sharedPrefs;

    private RecyclerView categoryRecycler;

    private DefaultConverter publishMenu;

    /**
     * Backing list handed to squareAdapter; appendSquares changes this list and then passes it or
     * the new items to the adapter.
     */
    List<SquareBean> squares = new ArrayList<SquareBean>();
    private LinearLayout writeLayout;

    @Override
    public void onEventMessage(MessageBean messageBean) {
        super.onEventMessage(messageBean);
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the caller attaches the returned view itself.
        View view = inflater.inflate(R.layout.layout_preview, container, false);
        return view;
    }

    /**
     * 初始化绑定生命周期
     *
     * @param savedInstanceState 横竖屏切换 缓存数据
     */
    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        eventBusEnabled = true;
        super.registerEventBus(savedInstanceState);

        //设置fragment视图内容
        setContentLayout(com.obrania.tingshudaren.R.layout.fragment_cun_dongtai);

        initRefreshHandler();

        sharedPrefs = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        writeLayout = (LinearLayout) findViewT(R.id.write);
        //设置类型
        initCategories();
        writeLayout.setOnClickListener(this);
        //设置村Id
        cunMId = getArguments().getString("queryCunMId");
        initTopBanner();
        initPublishMenu();

        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewT(R.id.recyclerView);



        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one span behaves as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // One pool is shared by every nested photo grid, so photo cells can move between rows; up
        // to 100 views are kept for the view type keyed by the photo cell layout.
        final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        viewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        recyclerView.setEmptyText("还没有发布任何动态哦");
        squareAdapter = new BaseRecyclerAdapter<SquareBean>(squares) {
            @Override
            protected void convert(final RecyclerViewHolder holder, final SquareBean item, int position, int indexInResource) {
                // Rows are recycled, so every view this method may hide is first reset to its
                // default; otherwise a section hidden for one post would stay hidden for the next
                // post bound to the same holder.
                holder.getView(R.id.category).setVisibility(View.VISIBLE);
                holder.getView(R.id.album_detail).setVisibility(View.VISIBLE);
                holder.getView(R.id.action).setVisibility(View.GONE);
                holder.getView(R.id.cun_msg_wrap).setVisibility(View.GONE);
                // The community link appears only when TrStatic.getAppIdInt() returns 14 and the
                // post has a non-blank cunMsg; a tap opens page 2012 with the post's community id
                // and uses the message as the title.
                if (TrStatic.getAppIdInt() == 14 && StringUtils.isNotBlank(item.getCunMsg())) {
                    holder.getView(R.id.cun_msg_wrap).setVisibility(View.VISIBLE);
                    holder.setText(R.id.cun_msg, item.cunMsg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("queryCunMId", item.getCunMId());
                            bundle.putString("title", item.getCunMsg());
                            AppNavigator.openPage(2012, bundle);
                        }
                    });
                }
                //分类
                if (StringUtils.isBlank(item.getSecondCategoryName())) {
                    holder.getView(R.id.category).setVisibility(View.GONE);
                } else {
                    holder.loadImage(R.id.secondCategoryCoverImg, item.getSecondCategoryCoverImg(), SquareFragment.this.getContext());
                    holder.setText(R.id.secondCategoryName, item.getSecondCategoryName());
                }

                // Nested scrolling is off so the outer list handles all scrolling, and the shared
                // pool plus a cache of 100 keeps photo cells out of re-inflation.
                final WrapRecyclerView itemRecycler = (WrapRecyclerView) holder.getView(R.id.itemRecyclerView);
                itemRecycler.setNestedScrollingEnabled(false);
                itemRecycler.setRecycledViewPool(viewPool);
                itemRecycler.setItemViewCacheSize(100);
                itemRecycler.setItemAnimator(new DefaultItemAnimator());
                itemRecycler.setVisibility(View.VISIBLE);

                // Entries in sImages take precedence; each string is passed through
                // TrStatic.resolveUrl. getPhotos() is used only when sImages yields nothing, and
                // if both are empty the grid is hidden.
                List<Photo> photos = new ArrayList<Photo>();
                if (item.getSImages() != null && item.getSImages().size() > 0) {
                    photos = new ArrayList<>();
                    for (int i = 0; i < item.getSImages().size(); i++) {
                        Photo photo = new Photo();
                        photo.setImgUrl(TrStatic.resolveUrl(item.getSImages().get(i)));
                        photos.add(photo);
                    }
                }
                if (photos.size() == 0 && item.getPhotos() != null && item.getPhotos().size() > 0) {
                    photos = item.getPhotos();
                }

                if (photos != null && photos.size() > 0) {
                    // Despite its name, rows is the span count, i.e. the number of columns of a
                    // vertical grid: 1 photo gives 1 column, 2 or 4 give 2 (four forms a 2x2
                    // block), and any other count gives 3, e.g. 5 photos lay out as a row of 3 and
                    // a row of 2.
                    int rows = 2;
                    if (photos.size() == 1) {
                        rows = 1;
                    } else if (photos.size() == 2 || photos.size() == 4) {
                        rows = 2;
                    } else {
                        rows = 3;
                    }
                    itemRecycler.setLayoutManager(new StaggeredGridLayoutManager(rows, StaggeredGridLayoutManager.VERTICAL));
                    // An adapter already stored on the holder is reused and just given the new
                    // photos; without one, a new adapter is built over this row's list.
                    BaseRecyclerAdapter baseRecyclerAdapter = holder.childAdapter;
                    if (baseRecyclerAdapter == null) {
                        // Final copy of the list, captured by the click and viewer listeners, so
                        // the viewer pages through the photos this adapter was built with.
                        final List<Photo> photoList = photos;
                        itemRecycler.setAdapter(new BaseRecyclerAdapter<Photo>(photos) {
                            @Override
                            protected int getItemLayoutId(Photo item) {
                                return R.layout.fragment_square_imageview;
                            }

                            @Override
                            protected void convert(final RecyclerViewHolder holder, final Photo item, final int position, int indexInResource) {
                                // Photo cells are kept out of recycling, so each bound ImageView
                                // stays tied to its own photo while the viewer may still point at
                                // it.
                                holder.setIsRecyclable(false);
                                holder.loadImage(cn.smssdk.R.id.image, item.getImgUrl(), SquareFragment.this.getContext(), true).setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.getView(cn.smssdk.R.id.image).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A new viewer is built on each tap, loaded with the whole
                                        // list and given the tapped ImageView and its position as
                                        // the source, so it opens on that photo.
                                        final CustomImageViewerPopup galleryPopup = new CustomImageViewerPopup(SquareFragment.this.getContext());
                                        galleryPopup.loadPhotos(photoList);
                                        galleryPopup.setSrcView((ImageView) holder.getView(cn.smssdk.R.id.image), position);
                                        galleryPopup.setXPopupImageLoader(new XPopupHelper());
                                        galleryPopup.isShowIndicator(false);
                                        galleryPopup.isShowSaveButton(false);
                                        galleryPopup.setOnUpdateBackViewListener(new CustomImageViewerPopup.UpdateBackViewListener() {
                                            @Override
                                            public void onPhotoRemoved(final Photo photo, int position) {

                                            }
                                        });
                                        galleryPopup.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
                                            @Override
                                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
                                                // As the user pages in the viewer, the matching cell
                                                // is looked up so closing animates back to it; if
                                                // this cell has been detached the row's grid is used
                                                // instead. The child index is taken as the photo
                                                // position, e.g. paging to the third photo picks
                                                // child 2, and with an empty list null is passed.
                                                ViewGroup vp = (RecyclerView) holder.itemView.getParent();
                                                if (vp == null) {
                                                    vp = itemRecycler;
                                                }
                                                if (photoList.size() == 0) {
                                                    popupView.updateSrcView(null);
                                                } else if (vp != null && vp.getChildCount() > 0) {
                                                    popupView.updateSrcView((ImageView) vp.getChildAt(position));
                                                    galleryPopup.updatePageCount(popupView, position);
                                                }
                                            }
                                        });
                                        // XPopup shows the prepared viewer as a custom popup over
                                        // the current screen.
                                        new XPopup.Builder(SquareFragment.this.getContext())
                                                .asCustom(galleryPopup)
                                                .show();
                                    }
                                });
                            }

                        }.setShowEmptyView(false).build());
                    } else {
                        baseRecyclerAdapter.setData(photos);
                    }
                } else {
                    itemRecycler.setVisibility(View.GONE);
                }
                // A tap on the row opens SuperDetailActivity with the post's numeric id, its mId
                // and fun fixed at 2.
                holder.getView(com.lxj.xpopup.R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(SquareFragment.this.getContext(), SuperDetailActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("id", item.getId());
                        b.putString("mId", item.getmId());
                        b.putInt("fun", 2);
                        intent.putExtras(b);
                        SquareFragment.this.startActivity(intent);
                    }
                });
                // A blank avatar is replaced with a fixed default image URL, written back into the
                // bean so later binds of this post see it.
                if (StringUtils.isBlank(item.getAvatar())) {
                    item.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }
                holder.loadImage(R.id.header, item.getAvatar(), SquareFragment.this.getContext());
                holder.setText(R.id.name, item.getNickname());
                // createTime is turned into a string, formatted, then shown as relative time; on
                // ParseException the trace is printed and the time view keeps whatever text it
                // already had.
                String time = TimeUtils.formatTimestamp("" + item.getCreateTime());
                try {
                    holder.setText(cn.smssdk.R.id.time, RelativeTime.parseTimeAgo(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The four media sections are all made visible here and then hidden below
                // according to the post type.
                holder.getView(R.id.video).setVisibility(View.VISIBLE);
                holder.getView(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                holder.getView(com.lihang.R.id.content).setVisibility(View.VISIBLE);
                holder.getView(R.id.img_wrap).setVisibility(View.VISIBLE);
                // A blank summary hides the text view instead of showing an empty line.
                if (StringUtils.isBlank(item.getSummary())) {
                    holder.getView(com.lihang.R.id.content).setVisibility(View.GONE);
                } else {
                    holder.setText(com.lihang.R.id.content, item.getSummary());
                }

                // Type 1 shows the cover in the video view and hides the album and image sections;
                // type 3 hides zuopin_wrap and the album section; type 4 hides zuopin_wrap and
                // shows the album link; any other type hides img_wrap, zuopin_wrap and the album
                // section.
                if (item.getStype() == 1) {
                    holder.loadImage(R.id.video, item.getCover(), SquareFragment.this.getContext());
                    holder.getView(R.id.album_detail).setVisibility(View.GONE);
                    holder.getView(R.id.img_wrap).setVisibility(View.GONE);
                } else if (item.getStype() == 3) {
                    holder.getView(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.getView(R.id.album_detail).setVisibility(View.GONE);
                } else if (item.getStype() == 4) {
                    holder.getView(R.id.zuopin_wrap).setVisibility(View.GONE);
                    // The album text is set only when present; otherwise the view keeps the text
                    // from its previous binding.
                    if (StringUtils.isNotBlank(item.getAlbumMsg())) {
                        SuperTextView albumMsg = (SuperTextView) holder.getView(R.id.album_msg);
                        albumMsg.setLeftString(item.getAlbumMsg());
                    }
                    // Opens page 2010 with the album's mId, fun and community id, and asks for the
                    // frame title to be shown.
                    holder.getView(R.id.album_msg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("albumMId", item.getAlbumMId());
                            bundle.putInt("fun", item.getAlbumFun());
                            bundle.putString("cunId", item.getAlbumCunId());
                            bundle.putString("showFrameTitle", "true");
                            AppNavigator.openPage(2010, bundle);
                        }
                    });
                } else {
                    holder.getView(R.id.img_wrap).setVisibility(View.GONE);
                    holder.getView(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.getView(R.id.album_detail).setVisibility(View.GONE);
                }

                holder.setText(R.id.discuss_total, item.getDiscuss_total());
                holder.setText(R.id.likes_total, item.getLikes_total());
                // 1 是否显示喜欢按钮
                if (item.getIslike() == 0) {
                    holder.getView(R.id.liked).setVisibility(View.GONE);
                    holder.getView(R.id.unLike).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.unLike).setVisibility(View.GONE);
                    holder.getView(R.id.liked).setVisibility(View.VISIBLE);
                }
                // Tapping the liked button removes the like, but only after
                // TrStatic.checkLogin(true) passes; setlike 0 is sent to the server.
                holder.getView(R.id.liked).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TrStatic.checkLogin(true)) {
                            holder.getView(R.id.liked).setVisibility(View.GONE);
                            holder.getView(R.id.unLike).setVisibility(View.VISIBLE);
                            likeSquare(item.getmId(), 0);
                            // The post's likes_total is lowered and clamped at zero, e.g. 0 stays 0
                            // rather than showing -1. The state changes at once without waiting for
                            // the response.
                            item.setIslike(0);
                            item.setLikes_total(item.getLikes_total() - 1 > 0 ? item.getLikes_total() - 1 : 0);
                            holder.setText(R.id.likes_total, item.getLikes_total());
                        }
                    }
                });
                // Tapping the unLike button adds the like: the buttons swap, setlike 1 is sent and
                // the count rises by one without waiting for the response.
                holder.getView(R.id.unLike).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TrStatic.checkLogin(true)) {
                            holder.getView(R.id.unLike).setVisibility(View.GONE);
                            holder.getView(R.id.liked).setVisibility(View.VISIBLE);
                            likeSquare(item.getmId(), 1);
                            item.setIslike(1);
                            item.setLikes_total(item.getLikes_total() + 1);
                            holder.setText(R.id.likes_total, item.getLikes_total());
                        }
                    }
                });

            }

            @Override
            protected int getItemLayoutId(SquareBean item) {
                return R.layout.item_square;
            }
        };
        recyclerView.setAdapter(squareAdapter);

        // Each refresh requests the page after the current one instead of reloading page 1;
        // noMoreData only switches the footer to its no-more-data state, and the request is still
        // sent.
        RefreshLayout refreshLayout = (RefreshLayout) this.findViewT(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A zero delay posts the work to the layout's message queue, so it runs after the
                // current refresh callback returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        loadSquares(page);
                        refreshLayout.finishRefresh();

                    }
                }, 0);
            }
        });
        // First load uses the initial page value of 1.
        loadSquares(page);
    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        // Drops pending what == 1 messages so uiHandler does not touch views after the fragment
        // has unregistered.
        uiHandler.removeMessages(1);
    }

    /**
     * page is 1-based and holds the last page requested; noMoreData becomes true once a page comes
     * back empty and nothing in this file sets it back to false.
     */
    private BaseRecyclerAdapter<SquareBean> squareAdapter;
    private int page = 1;
    private boolean noMoreData = false;

    /**
     * Parses the response into a list of posts. Whether to replace or append depends on the page
     * field at the time the response arrives, not on the page the request was made for.
     */
    public void appendSquares(String response, int complete) {
        Collection<SquareBean> items = ResultParser.parseBeanList(response, SquareBean.class).getDataList();
        if (items.size() == 0) {
            noMoreData = true;
        }
        if (page == 1) {
            // On page 1 the list is cleared and refilled so a reload does not duplicate posts;
            // later pages are appended to squares and passed to loadMore as the new items only.
            squares.clear();
            squares.addAll(items);
            squareAdapter.setData(squares);
            items.size();
        } else {
            squares.addAll(items);
            squareAdapter.loadMore(items);
        }
    }

    @Override
    public void onClick(View clickView) {
        int i = clickView.getId();
        final Intent intent = new Intent();
    }

    /**
     * Sends a GET to apiBaseUrl plus /squareList with the page and community id; "" + cunMId sends
     * the text "null" when cunMId is null.
     */
    public void loadSquares(final int pageIndex) {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/squareList");
        params.addQueryStringParameter("page", "" + pageIndex);
        params.addQueryStringParameter("queryCunMId", "" + cunMId);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String response, int what) {
                // A response with what == 1 is applied only for page 1; any other what
                // value is always applied.
                if (what == 1) {
                    if (pageIndex == 1) {
                        appendSquares(response, what);
                    }
                } else {
                    appendSquares(response, what);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request for the current page rolls the counter back so the next refresh
                // asks for the same page again, e.g. a failure on page 3 resets page to 2 and the
                // next refresh requests 3. Page 1 is never rolled back.
                if (pageIndex == page && pageIndex > 1) {
                    page--;
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Backing list for the category grid built in initCategories.
     */
    List<LunBoItemBean> categoryItems = new ArrayList<>();

    /**
     * 分类和热门分类
     */
    public void initCategories() {
        categoryRecycler = (RecyclerView) this.findViewT(R.id.categoryRecyclerView);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        // Categories are laid out five to a row.
        categoryRecycler.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        categoryRecycler.setAdapter(new BaseRecyclerAdapter<LunBoItemBean>(categoryItems) {
            @Override
            protected int getItemLayoutId(LunBoItemBean item) {
                return R.layout.category_remen;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, LunBoItemBean item, int position, int indexInResource) {
                holder.setText(R.id.remen_title, item.getTitle());
                // A null cover leaves the image view as it was instead of loading nothing.
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.category_img, item.getCoverImg(), SquareFragment.this.getContext());
                }
                // Each category click carries the current community id; TrStatic.bindClick decides
                // the target from the item.
                Bundle bundle = new Bundle();
                bundle.putString("queryCunMId", cunMId);
                TrStatic.bindClick(holder, item, bundle);
            }
        });
    }

    /**
     * The anonymous Handler keeps a reference to the fragment, which is why the lint warning is
     * suppressed; unregisterEventBus clears its queued messages. Any message it handles shows the
     * empty text and hides the loading bar.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            emptyText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };
    private TextView emptyText;
    private ProgressBar loadingBar;
    private List<LunBoItemBean> bannerItems = new ArrayList<>();
    private TopBannerAdapter topBannerAdapter;

    public void initRefreshHandler() {
        // topBannerAdapter is read only when a message is handled, so it just has to exist by
        // then; it is created later in initTopBanner.
        final Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    //更新Adapter
                    topBannerAdapter.notifyDataSetChanged();
                }
            }

        };
    }

    private RelativeLayout topLayout;

    /**
     * 顶部轮播图
     */
    public void initTopBanner() {
        // Banner height keeps a 28:75 ratio to the screen width, multiplying before dividing so
        // integer math keeps precision, e.g. 1080 px wide gives 30240 / 75 = 403 px.
        int width = ScreenUtils.getScreenWidth();
        int height = 28 * width / 75;
        // CollapsingToolbarLayout params are used because topLayout sits directly inside that
        // layout.
        CollapsingToolbarLayout.LayoutParams laps = new CollapsingToolbarLayout.LayoutParams(width, height);
        topLayout = (RelativeLayout) findViewT(R.id.new_find_top_lay);
        topLayout.setLayoutParams(laps);
        ImageView topRightImage = (ImageView) findViewT(R.id.newfind_top_image);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewT(R.id.newfragment_main_viewpager_indicator);
        CustomViewPager customViewPager = (CustomViewPager) findViewT(R.id.newfragment_main_pager);
        // The adapter reads bannerItems on each call, so filling that list and calling
        // notifyDataSetChanged updates the pages.
        topBannerAdapter = new TopBannerAdapter();


    }

    public void initPublishMenu() {
        // The menu reports taps by the view id of the pressed button; the publish_food button
        // opens PublichCircleActivity.
        publishMenu = new DefaultConverter(getActivity());
        publishMenu.setOnItemClickListener(new DefaultConverter.OnItemClickListener() {
            @Override
            public void onItemClick(int action) {
                if (action == R.id.publish_circle_btn_lay) {
                    getActivity();
                } else if (action == R.id.publish_food_btn_lay) {
                    startActivity(new Intent(getActivity(), PublichCircleActivity.class));
                }
            }
        });
    }

    /**
     * Sends the like or unlike as a GET to /squarePostLike, with setlike 1 to like and 0 to
     * unlike, fun fixed at 2 and the community id. Every callback is empty, so the local state set
     * by the row is never reverted even when the request fails.
     */
    public void likeSquare(String mId, int setLike) {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/squarePostLike");
        params.addQueryStringParameter("mId", "" + mId);
        params.addQueryStringParameter("fun", "2");
        params.addQueryStringParameter("setlike", "" + setLike);
        params.addQueryStringParameter("queryCunMId", "" + cunMId);
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String response, int what) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 滚动图适配器
     */
    class TopBannerAdapter extends androidx.viewpager.widget.PagerAdapter {


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added; this works because that view is also
            // the page's key object.
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and rebuild every page on
            // notifyDataSetChanged, so replaced banner items show up at once.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return bannerItems == null ? 0 : bannerItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            String build = bannerItems.get(position).getTitle() == null ? "" : bannerItems.get(position).getTitle() + "";
            switch (build.hashCode()) {
                case 0:
                    build.equals("");
                    break;
            }
            // Inflated without a parent, so the image's size is set explicitly below.
            View view = layoutInflater.inflate(R.layout.item_find_top_pager, null);
            // A null cover or the literal text "null" becomes an empty string before loading.
            String resort = position < bannerItems.size() ? bannerItems.get(position).getCoverImg() : "";
            if (resort == null || resort.equalsIgnoreCase("null")) {
                resort = "";
            }
            final String img = resort;
            int width = ScreenUtils.getScreenWidth();
            int height = 28 * width / 75;
            ImageView item_find_top_image = (ImageView) view.findViewById(R.id.item_find_top_image);
            int bannerIndex = position % 5;
            TrStatic.loadImage(item_find_top_image, img);
            // The image gets the same width and the same 28:75 height as the banner container.
            item_find_top_image.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            item_find_top_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The list may have changed since the page was built, so the position is
                    // checked again on tap.
                    if (position < bannerItems.size()) {
                        LunBoItemBean item = bannerItems.get(position);
                        // For "video" the stored result JSON is parsed into a RemenBean and opened
                        // through AppNavigator. For "other" the bundle JSON is parsed into a
                        // UmengMsg that names an activity class and its extras.
                        if (item.getContentType().equals("video")) {
                            AppNavigator.open(ResultParser.parseBean(item.getResultJson(), RemenBean.class).getData());
                        }
                        if (item.getContentType().equals("other")) {
                            String bundleJson = item.getBundleExtra();
                            try {
                                ResultBean resultBean = ResultParser.parseBean(bundleJson, UmengMsg.class);
                                Class<?> cls = Class.forName(((UmengMsg) resultBean.getData()).getActivity());
                                Intent intent = new Intent(SquareFragment.this.getContext(), cls);
                                Bundle bundle = new Bundle();
                                for (Map.Entry entry : ((UmengMsg) resultBean.getData()).getBundle().entrySet()) {
                                    // Keys containing "_int" are stored as ints with that text
                                    // removed, e.g. "id_int" with value "42" becomes putInt("id",
                                    // 42); all other entries are stored as strings. Values must be
                                    // strings, and an unknown class, failed cast or non-numeric
                                    // int is caught and shown through ToastUtil.
                                    if (String.valueOf(entry.getKey()).indexOf("_int") > -1) {
                                        bundle.putInt(String.valueOf(entry.getKey()).replace("_int", ""), Integer.parseInt((String) entry.getValue()));
                                    } else {
                                        bundle.putString(String.valueOf(entry.getKey()), (String) entry.getValue());
                                    }
                                }
                                intent.putExtras(bundle);
                                SquareFragment.this.getActivity().startActivity(intent);
                            } catch (Exception e) {
                                ToastUtil.show(e);
                            }


                        }
                    }
                }
            });

            // The view is added to the pager and returned as its own key, which isViewFromObject
            // and destroyItem rely on.
            container.addView(view);
            return view;
        }

    }

}
