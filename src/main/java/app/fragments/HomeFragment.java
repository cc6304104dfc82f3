/*
 * Builds the home screen: a top banner pager, a row of shortcut tiles that open other screens, and
 * a paged article list that supports pull-to-refresh and load-more. The fragment creates the views
 * once content is set, then requests banners and page 1 of articles. Article responses replace the
 * list on page 1 or append on later pages. The shared pageIndex and reachedEnd fields link the
 * refresh listener to the request callbacks. Banner pages are built lazily by the inner adapter
 * from bannerItems, which is replaced when the banner response arrives.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obrania.tingshudaren.BibleActivity;
import com.obrania.tingshudaren.MoreActivity;
import com.obrania.tingshudaren.PrayListActivity;
import com.obrania.tingshudaren.R;
import com.obrania.tingshudaren.browser.BrowserActivity;
import com.obrania.tingshudaren.camera.ReadBookPictureActivity;
import com.obrania.tingshudaren.videoCategoryV.CategoryVerticalActivity;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.MessageTotalBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.CustomViewPager;
import com.example.threelibrary.view.ViewPagerIndicator;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jgl.baselibrary.model.RemenBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;
import toast.ToastUtil;

/**
 * Home screen that combines a banner pager, shortcut tiles and a paged article list fed by
 * /articleListN.
 */
public class HomeFragment extends LazyFragment implements View.OnClickListener {
    /**
     * Adapter over topicList; page 1 responses reset its data with setData and later pages extend
     * it with loadMore.
     */
    private BaseRecyclerAdapter<SuperBean> topicAdapter;
    /**
     * Article rows shown by topicAdapter; cleared and refilled on page 1, appended to on later
     * pages.
     */
    List<SuperBean> topicList = new ArrayList<>();
    /**
     * Page number of the most recent article request, starting at 1; onLoadMore increments it and
     * a failed load-more request rolls it back.
     */
    private int pageIndex = 1;
    private LinearLayout pinglunLayout;
    private LinearLayout likeLayout;
    private RelativeLayout findTopLayout;
    private LinearLayout yonghuLayout;
    private LinearLayout jiaotangLayout;
    private LinearLayout suijiLayout;
    private LinearLayout morningLayout, eveningLayout;
    private ViewPagerIndicator viewPagerIndicator;
    private CustomViewPager bannerPager;
    private BannerAdapter bannerAdapter;
    /**
     * Replaced as a whole when a banner response arrives; BannerAdapter reads it for the page
     * count and for each page's data and click target.
     */
    private List<LunBoItemBean> bannerItems = new ArrayList<>();
    private Handler dataHandler;
    private ProgressBar progressBar;
    private TextView loadingText;
    /**
     * Set when a page returns fewer than 20 articles; a refresh clears it again.
     */
    private boolean reachedEnd = false;
    /**
     * Reacts to any message by showing loadingText and hiding progressBar; unregisterEventBus
     * drops its pending what==1 messages.
     */
    @SuppressLint("HandlerLeak") private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    RefreshLayout refreshLayout;

    /**
     * Inflates the preview layout as the initial view; registerEventBus then sets fragment_main as
     * the content layout.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(com.example.browser.R.layout.layout_preview, container, 
            false);
    }

    /**
     * Sets the content layout, styles the two gradient buttons, wires the shortcut tiles, builds
     * the banner and article list, and only then fires the first banner and article requests.
     */
    @Override
    protected void registerEventBus(Bundle savedInstanceState) {
        super.registerEventBus(savedInstanceState);
        setContentLayout(R.layout.fragment_main);
        
        // Initialize UI
        initHandler();
        setupBackgroundButton();
        setupPictureButton();
        
        LinearLayout writeLayout = findViewT(com.example.browser.R.id.write);
        pinglunLayout = findViewT(R.id.bang_pinglun);
        likeLayout = findViewT(com.example.browser.R.id.bang_like);
        yonghuLayout = findViewT(R.id.bang_yonghu);
        suijiLayout = findViewT(R.id.bang_suiji);
        jiaotangLayout = findViewT(R.id.jiaotang);
        morningLayout = findViewT(R.id.ic_morning);
        eveningLayout = findViewT(R.id.ic_evening);
        
        // Set click listeners
        writeLayout.setOnClickListener(this);
        pinglunLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        yonghuLayout.setOnClickListener(this);
        jiaotangLayout.setOnClickListener(this);
        suijiLayout.setOnClickListener(this);
        morningLayout.setOnClickListener(this);
        eveningLayout.setOnClickListener(this);
        
        findViewT(com.example.browser.R.id.DiscussListActivityNum).setOnClickListener(view -> {
            openActivity(BrowserActivity.class);
        });

        // Sizes the banner area and creates the banner adapter before loadBanners can attach it to
        // the pager.
        initTopBar();
        RecyclerView recyclerView = findViewT(com.example.browser.R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A one-column staggered grid, which lays items out as a single vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Each row uses the same item layout and shows the article name plus its cover image when
        // one is present.
        topicAdapter = new BaseRecyclerAdapter<SuperBean>(topicList) {
            @Override protected int getItemLayoutId(SuperBean bean) {
                return R.layout.item_findtop_layout;
            }

            @Override protected void convert(RecyclerViewHolder holder, SuperBean s, int pos, int viewType) {
                holder.setText(com.example.browser.R.id.my_topic_title_text, s.getName());
                if (s.getCoverImg() != null) {
                    holder.loadImage(com.example.browser.R.id.my_topic_image, s.getCoverImg(), getContext());
                }
                // Opens the detail screen with fun=3, the title, the article id and a web URL
                // picked by article type.
                holder.getView(com.lxj.xpopup.R.id.parent).setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), SuperDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fun", 3);
                    bundle.putString("webTitle", s.getName());
                    bundle.putString("mId", s.getmId());
                    // Type 2 and type 3 open different pages of the h5 site, and any other type
                    // uses the web root; for example type 3 with mId "a1" gives h5Url +
                    // "#/pages/editor/articleHtmlDetail?mId=a1".
                    if (s.getArticleType() == 2) {
                        bundle.putString("webUrl", AppApplication.h5Url + "#/pages/editor/articleDetail?mId=" + s.getmId());
                    } else if (s.getArticleType() == 3) {
                        bundle.putString("webUrl", AppApplication.h5Url + "#/pages/editor/articleHtmlDetail?mId=" + s.getmId());
                    } else {
                        bundle.putString("webUrl", TrStatic.webRootUrl + "/article/" + s.getmId());
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                });
            }
        };
        recyclerView.setAdapter(topicAdapter);
        refreshLayout = findViewT(com.example.browser.R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        // Refresh restarts paging from page 1, while load-more requests the page after pageIndex.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override public void onRefresh(RefreshLayout refresh) {
                // Posting with zero delay runs the reset on a later pass of the message loop
                // instead of inside the listener callback.
                refresh.getLayout().postDelayed(() -> {
                    // 之前已经加载完毕，现在重新刷新则把相应的标识修改
                    reachedEnd = false;
                    refresh.setNoMoreData(false);
                    pageIndex = 1;
                    loadArticles(pageIndex);
                    // finishRefresh runs right after the request is issued; the request's
                    // onFinished calls it again.
                    refresh.finishRefresh();
                }, 0);
            }

            @Override public void onLoadMore(RefreshLayout refresh) {
                refresh.getLayout().postDelayed(() -> {
                    if (reachedEnd) {
                        refresh.finishLoadMoreWithNoMoreData();
                    }
                    // For example, after page 3 has loaded this requests page 4; if that request
                    // fails while pageIndex is still 4, onError sets it back to 3 so the next
                    // load-more asks for page 4 again.
                    pageIndex++;
                    loadArticles(pageIndex);
                }, 0);
            }
        });

        // Both requests start together; banners and articles update their views independently.
        loadBanners();
        loadArticles(pageIndex);

    }

    /**
     * Drops any pending what==1 message on uiHandler so none is delivered after teardown.
     */
    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        uiHandler.removeMessages(1);
    }

    /**
     * Schedules the unread-notice count request to run one second later.
     */
    @Override protected void onLazyStop() {
        x.task().postDelayed(this::loadNoticeCount, 1000);
        super.onLazyStop();

    }

    /**
     * Dispatches each shortcut tile by view id; a fresh Intent and Bundle are made per click and
     * used only by the cases that build an activity intent.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (id) {
            case com.example.browser.R.id.write:
                AppNavigator.openPage(2006, null);
                break;
            case R.id.bang_pinglun:
                intent.setClass(getContext(), MoreActivity.class);
                intent.putExtra("title", "轻松娱乐");
                startActivity(intent);
                break;
            case com.example.browser.R.id.bang_like:
                intent.setClass(getContext(), BibleActivity.class);
                intent.putExtra("titleBar", "圣经学习");
                startActivity(intent);
                break;
            case R.id.bang_yonghu:
                // In debug mode the tile instead opens the system uninstall prompt for a fixed
                // package and returns without opening the page.
                if (AppApplication.debugMode) {
                    Uri packageURI = Uri.fromParts("package", "com.dong.mamaxiqu", null);
                    Intent intent1 = new Intent(Intent.ACTION_DELETE, packageURI);
                    startActivity(intent1);
                    return;
                }
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "赞美诗");
                AppNavigator.openPage(2031, bundle1);
                break;
            case R.id.bang_suiji:
                intent.setClass(getContext(), CategoryVerticalActivity.class);
                intent.putExtra("title", "牧师讲道");
                intent.putExtra("api", "/recommendList");
                startActivity(intent);
                break;
            case R.id.jiaotang:
                AppNavigator.openChurch(null);
                break;
            // The morning and evening tiles open the same prayer list screen and pass the same
            // text as both title and tag, so only the tag decides which list loads.
            case R.id.ic_morning:
                intent.setClass(getContext(), PrayListActivity.class);
                bundle.putString("title", "早安祷告");
                bundle.putString("tag", "早安祷告");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ic_evening:
                intent.setClass(getContext(), PrayListActivity.class);
                bundle.putString("title", "晚安祷告");
                bundle.putString("tag", "晚安祷告");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Requests the unread notice count and shows it on the notice_sum badge.
     */
    public void loadNoticeCount() {
        StringBuilder builder1 = new StringBuilder();
        builder1.append(TrStatic.baseUrl);
        builder1.append("/unReadNoticeNumbers");
        RequestParams params = TrStatic.buildRequestParams(builder1.toString());
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override public void onSuccess(String data, int reason) {
                ResultBean<MessageTotalBean> resultBean = ResultParser.parseBean(data, MessageTotalBean.class);
                MessageTotalBean total = resultBean.getData();
                // A total of 3 shows "3" on a visible badge; zero or less hides the badge.
                if (total.getTotal() > 0) {
                    findSuperTextView(R.id.notice_sum).setCenterString("" + total.getTotal());
                    findSuperTextView(R.id.notice_sum).setVisibility(View.VISIBLE);
                } else {
                    findSuperTextView(R.id.notice_sum).setVisibility(View.GONE);
                }
            }

            @Override public void onCancelled(Callback.CancelledException cex) {

            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {

            }

            // Also ends any refresh or load-more animation still running on the list.
            @Override public void onFinished() {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Requests the banner list, passing the app version name as a query parameter.
     */
    public void loadBanners() {
        RequestParams params = TrStatic.buildRequestParams("/lunboListWithAd");
        params.addQueryStringParameter("version", TrStatic.getVersionName(getContext()));
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override public void onSuccess(String data, int reason) {
                ResultBean<LunBoItemBean> resultBean = ResultParser.parseBeanList(data, LunBoItemBean.class);
                // The list is swapped and the adapter reattached in a task posted through
                // x.task(), so the pager and indicator rebuild from the new list.
                x.task().post(new Runnable() {
                    @Override public void run() {
                        bannerItems = resultBean.getDataList();
                        bannerPager.setAdapter(bannerAdapter);
                        viewPagerIndicator.setViewPager(bannerPager);
                    }
                });
                // Sends what=1 to dataHandler, whose case for it does nothing.
                Message msg = Message.obtain();
                msg.what = 1;
                dataHandler.sendMessage(msg);
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override public void onCancelled(Callback.CancelledException cex) {

            }

            @Override public void onFinished() {

            }
        });
    }

    /**
     * Fetches one page of articles; page 1 replaces the list and higher pages append to it.
     */
    public void loadArticles(final int page) {
        RequestParams params = TrStatic.buildRequestParams("/articleListN");
        params.addQueryStringParameter("page", page + "");
        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override public void onSuccess(String data, int reason) {
                // A callback with reason 1 is ignored for any page after the first, so only other
                // reasons append a page.
                if (page > 1 && reason == 1) {
                    return;
                }
                ResultBean<SuperBean> result = ResultParser.parseBeanList(data, SuperBean.class);
                List<SuperBean> tmp = result.getDataList();
                // 20 is treated as a full page: for example a response of 12 items marks the end
                // and shows no-more-data, while 20 items keeps load-more enabled.
                if (tmp.size() < 20) {
                    reachedEnd = true;
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                if (page == 1) {
                    // On a page 1 response with reason 2, a JSON match against the current list
                    // leaves it unchanged; anything else replaces it.
                    if (reason == 2 && TrStatic.jsonEquals(topicList, tmp)) {
                        ToastUtil.show("数据相同哦");
                    } else {
                        ToastUtil.show("数据不同哦");
                        topicList.clear();
                        topicList.addAll(tmp);
                        topicAdapter.setData(topicList);
                    }

                } else {
                    // Both the backing list and the adapter receive the new page.
                    topicList.addAll(tmp);
                    topicAdapter.loadMore(tmp);
                }

            }

            @Override public void onCancelled(Callback.CancelledException cex) {

            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back only a failed load-more whose page is still the current pageIndex, so
                // a later request's index is not undone.
                if (page > 1 && pageIndex == page) pageIndex--;
            }

            @Override public void onFinished() {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Creates the handler that loadBanners notifies; message what=1 has no action.
     */
    public void initHandler() {
        dataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        break;
                    }
                }
            }
        };

    }

    /**
     * Gives the banner area the full screen width and a height of 28/75 of that width.
     */
    public void initTopBar() {
        int screenWidth = ScreenUtils.getScreenWidth();
        // The product and division are int arithmetic before the float conversion, so a 1080 px
        // screen gives 30240 / 75 = 403 (403.2 truncated).
        float height = screenWidth * 28 / 75;
        int h = (int) height;
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(screenWidth, h);
        findTopLayout = findViewT(com.example.browser.R.id.new_find_top_lay);
        findTopLayout.setLayoutParams(params);
        ImageView findTopImage = findViewT(com.example.browser.R.id.newfind_top_image);
        viewPagerIndicator = findViewT(com.example.browser.R.id.newfragment_main_viewpager_indicator);
        bannerPager = findViewT(com.example.browser.R.id.newfragment_main_pager);
        // The adapter is only attached to the pager once a banner response arrives.
        bannerAdapter = new BannerAdapter();

    }

    /**
     * Gives img_bc2 a rounded red gradient background and opens the picture-reading screen on
     * click.
     */
    public void setupPictureButton() {
        View myButton = findView(R.id.img_bc2);

        // Create a GradientDrawable
        GradientDrawable gradientDrawable = new GradientDrawable();

        // Set corner radius
        float cornerRadius = TrStatic.dpToPx(10);
        gradientDrawable.setCornerRadius(cornerRadius);

        // Set the gradient colors
        int startColor = android.graphics.Color.parseColor("#61a0f3"); // Light Blue
        int endColor = android.graphics.Color.parseColor("#5C87F3"); // Dark Blue
        gradientDrawable.setColors(new int[]{android.graphics.Color.parseColor("#D88581"), android.graphics.Color.parseColor("#eb534b")}); // Light red to red

        // Set gradient direction
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR); // Bottom-left to top-right

        // Set the gradient drawable as the background of the button
        myButton.setBackground(gradientDrawable);

        // Looks the view up again and sets the click listener on it.
        findView(R.id.img_bc2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ReadBookPictureActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Gives img_bc the same rounded red gradient and opens page 2034 on click.
     */
    public void setupBackgroundButton() {
        View myButton = findView(com.example.browser.R.id.img_bc);

        // Create a GradientDrawable
        GradientDrawable gradientDrawable = new GradientDrawable();

        // Set corner radius
        float cornerRadius = TrStatic.dpToPx(10);
        gradientDrawable.setCornerRadius(cornerRadius);

        // Set the gradient colors
        int startColor = android.graphics.Color.parseColor("#61a0f3"); // Light Blue
        int endColor = android.graphics.Color.parseColor("#5C87F3"); // Dark Blue
        gradientDrawable.setColors(new int[]{android.graphics.Color.parseColor("#D88581"), android.graphics.Color.parseColor("#eb534b")}); // Light red to red

        // Set gradient direction
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR); // Bottom-left to top-right

        // Set the gradient drawable as the background of the button
        myButton.setBackground(gradientDrawable);

        findView(com.example.browser.R.id.img_bc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppNavigator.openPage(2034, null);
            }
        });
    }


    /**
     * Pager adapter that builds one full-width banner page per bannerItems entry and routes taps
     * by the item's content type.
     */
    class BannerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return bannerItems == null ? 0 : bannerItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            String title = bannerItems.get(position).getTitle();
            if (title == null) {
                title = "";
            } else {
                title = bannerItems.get(position).getTitle();
            }
            // An empty title matches case "" and falls through into default, so every banner,
            // titled or not, gets the same page.
            switch (title) {
                case "": {

                }
                default: {
                    View view = layoutInflater.inflate(com.example.browser.R.layout.item_find_top_pager, null);
                    String imageUrl = "";
                    if (!(position >= bannerItems.size())) {
                        imageUrl = bannerItems.get(position).getCoverImg();
                    }
                    // A null cover or the text "null" in any letter case becomes an empty URL
                    // before loading.
                    if (imageUrl == null || imageUrl.equalsIgnoreCase("null")) {
                        imageUrl = "";
                    }
                    int screenWidth = ScreenUtils.getScreenWidth();
                    // Uses the same width-to-height ratio of 75:28 as the banner area in
                    // initTopBar.
                    final float height = screenWidth * 28 / 75;
                    ImageView topImage = view.findViewById(com.example.browser.R.id.item_find_top_image);
                    int idx = position % 5;
                    TrStatic.loadImage(topImage, imageUrl);
                    topImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int) height));
                    topImage.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            // Checked again at tap time because bannerItems may have been replaced
                            // by a shorter list after this page was built.
                            if (position >= bannerItems.size()) {
                                return;
                            }
                            LunBoItemBean item = bannerItems.get(position);
                            // Video items parse resultJson into a RemenBean and open it through
                            // AppNavigator.
                            if (item.getContentType().equals("video")) {
                                ResultBean<RemenBean> remenBeanResultBean = ResultParser.parseBeanWithFlag(item.getResultJson(), RemenBean.class, false);
                                AppNavigator.open(remenBeanResultBean.getData());
                            } if(item.getContentType().equals("other")) {
                                String str = item.getBundleExtra();
                                try {
                                    ResultBean<UmengMsg> resultBean = ResultParser.parseBeanWithFlag(str, UmengMsg.class, false);
                                    Intent i = new Intent(getContext(), Class.forName(resultBean.getData().getActivity()));
                                    Bundle bundle = new Bundle();
                                    for (Map.Entry<String, String> entry : resultBean.getData().getBundle().entrySet()) {
                                        // A key containing "_int" is stored as an int under the
                                        // key with "_int" removed, so "page_int" = "2" becomes the
                                        // int extra page = 2; other keys are stored as strings.
                                        if (String.valueOf(entry.getKey()).indexOf("_int") > -1) {
                                            bundle.putInt(String.valueOf(entry.getKey()).replace("_int", ""), Integer.parseInt(entry.getValue()));
                                        } else {
                                            bundle.putString(String.valueOf(entry.getKey()), entry.getValue());
                                        }
                                    }
                                    i.putExtras(bundle);
                                    getActivity().startActivity(i);
                                } catch (final Exception e) {
                                    ToastUtil.show(e);
                                }
                            }


                        }
                    });
                    container.addView(view);
                    return view;
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Returning POSITION_NONE makes the pager treat each existing page as changed, so all
         * pages are rebuilt after a data change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Removes the view that instantiateItem added to the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
            Object object) {
            container.removeView((View) object);
        }

        /**
         * instantiateItem returns the page view itself as its key, so identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }



}
