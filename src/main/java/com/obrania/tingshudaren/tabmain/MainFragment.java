package com.obrania.tingshudaren.tabmain;

import android.content.Intent;
import android.graphics.Color;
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
import androidx.viewpager.widget.PagerAdapter;

import com.obrania.tingshudaren.R;
import com.obrania.tingshudaren.browser.BrowserActivity;
import com.obrania.tingshudaren.camera.ReadBookPictureActivity;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.AppManager;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.filepicker.FilePickerActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.MessageTotalBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.PageRouter;
import com.example.threelibrary.util.ScreenUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.CustomViewPager;
import com.example.threelibrary.view.ViewPagerIndicator;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jgl.baselibrary.model.RemenBean;

import listener.RefreshCallback;

import logging.Logger;

import refresh.RefreshContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainFragment extends DLazyFragment implements View.OnClickListener {
    private Handler uiHandler;
    RefreshContainer refreshLayout;
    private BaseRecyclerAdapter topicAdapter;
    private RelativeLayout topLayout;
    private ImageView topImage;
    private CustomViewPager bannerPager;
    private ViewPagerIndicator pagerIndicator;
    private BannerPagerAdapter bannerAdapter;
    List topicList = new ArrayList();
    List itemList = new ArrayList();
    private int currentPage = 1;
    private boolean noMoreData = false;
    private List bannerItems = new ArrayList();

    private LinearLayout writeLayout;
    private LinearLayout pinglunLayout;
    private LinearLayout likeLayout;
    private LinearLayout userLayout;
    private LinearLayout randomLayout;
    private LinearLayout jiaotangLayout;
    private LinearLayout morningLayout;
    private LinearLayout eveningLayout;

    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * js函数
     */
    private String sampleScript = "var a = 2;"
            + "var b = 3;"
            + "var val = getValue('testKey');"
            + "val = a * b;"
            + "setValue('setKey',val)";

    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            hintText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    };

    public void loadBanner() {
        RequestParams params = TrStatic.buildParams("/lunboListWithAd");
        params.addQueryStringParameter("version", TrStatic.getVersionName(getContext()));
        TrStatic.request(params, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean b) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(final String result, int fromCache) {
                final ResultBean<List<LunBoItemBean>> resultBean = JsonParser.parseList(result, LunBoItemBean.class);
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        bannerItems = resultBean.getDataList();
                        bannerPager.setAdapter(bannerAdapter);
                        pagerIndicator.setViewPager(bannerPager);
                    }
                });
                Message message = Message.obtain();
                message.what = 1;
                uiHandler.sendMessage(message);

            }
        });
    }


    /**
     * 加载文章
     */
    public void loadArticles(final int page) {
        RequestParams params = TrStatic.buildParams("/articleListN");
        params.addQueryStringParameter("page", page + "");
        TrStatic.request(params, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean b) {
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String result, int fromCache) {

                if (page <= 1 || fromCache != 1) {
                    ResultBean<List<SuperBean>> listResultBean = JsonParser.parseList(result, SuperBean.class);
                    List list = (List) listResultBean.getDataList();
                    if (list.size() < 20) {
                        noMoreData = true;
                        refreshLayout.markNoMoreData();
                    } else {
                        refreshLayout.setLoadMoreEnabled(true);
                    }

                    if (page == 1) {

                        if (fromCache == 2 && TrStatic.isSameList(topicList, list)) {
                            Logger.log("数据相同哦");
                        } else {
                            Logger.log("数据不同哦");

                            topicList.clear();
                            topicList.addAll(list);
                            topicAdapter.refresh(topicList);
                        }


                    } else {
                        topicList.addAll(list);
                        topicAdapter.loadMore(list);
                    }
                }
            }
        });
    }

    public void initHandler() {
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:

                        break;
                    case 2:
                        break;
                    case 3:


                        break;
                    case 4:
                        break;
                }
            }
        };

    }


    public void initTopViews() {
        int width = ScreenUtil.getScreenWidth();//topLayout 高度为屏幕宽度的28/75
        int height = width * 28 / 75;
        CollapsingToolbarLayout.LayoutParams layoutParams = new CollapsingToolbarLayout.LayoutParams(width, height);

        topLayout = findViewById(R.id.new_find_top_lay);
        topLayout.setLayoutParams(layoutParams);
        topImage = findViewById(R.id.newfind_top_image);
        pagerIndicator = findViewById(R.id.newfragment_main_viewpager_indicator);
        bannerPager = findViewById(R.id.newfragment_main_pager);
        bannerAdapter = new BannerPagerAdapter();
    }

    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return bannerItems == null ? 0 : bannerItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {


            String imgType = ((LunBoItemBean) bannerItems.get(position)).getTitle() == null ? "" : ((LunBoItemBean) bannerItems.get(position)).getTitle();
            switch (imgType) {
                case "":
                    break;
            }

            View item = layoutInflater.inflate(com.example.threelibrary.R.layout.item_find_top_pager, null);
            String picUrl = "";
            if (position < bannerItems.size()) {
                picUrl = ((LunBoItemBean) bannerItems.get(position)).getCoverImg();
            }

            int setPending = 0;
            if (picUrl != null && !picUrl.equalsIgnoreCase("null")) {
                setPending = 1;
            }
            String url = (setPending == 0) ? "" : picUrl;
            int width = ScreenUtil.getScreenWidth();
            int height = width * 28 / 75;
            ImageView imageView = item.findViewById(com.example.threelibrary.R.id.item_find_top_image);
            final int kk_ = position % 5;
            TrStatic.loadImage(imageView, url);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < bannerItems.size()) {
                        LunBoItemBean itemBean = (LunBoItemBean) bannerItems.get(position);

                        if (itemBean.getContentType().equals("video")) {
                            ResultBean<RemenBean> userInfoResultBean = JsonParser.parseResult(itemBean.getResultJson(), RemenBean.class, false);
                            PageRouter.playVideo(userInfoResultBean.getData());
                        }

                        if (itemBean.getContentType().equals("other")) {
                            String bundleInfo = itemBean.getBundleExtra();

                            try {
                                ResultBean<UmengMsg> userInfoResultBean = JsonParser.parseResult(bundleInfo, UmengMsg.class, false);
                                Class<?> cls = Class.forName(userInfoResultBean.getData().getActivity());
                                Intent intent = new Intent(getContext(), cls);
                                Bundle b = new Bundle();
                                Set<Map.Entry<String, String>> entry = userInfoResultBean.getData().getBundle().entrySet();
                                for (Map.Entry<String, String> enter : entry) {

                                    if (String.valueOf(enter.getKey()).indexOf("_int") > -1) {
                                        b.putInt(String.valueOf(enter.getKey()).replace("_int", ""), Integer.parseInt(enter.getValue()));
                                        continue;
                                    } else {
                                        b.putString(String.valueOf(enter.getKey()), enter.getValue());
                                    }
                                }


                                intent.putExtras(b);

                                getActivity().startActivity(intent);
                            } catch (Exception ex) {
                                Logger.log(ex);
                            }

                        }

                    }
                }
            });

            container.addView(item);
            return item;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }


    @Override
    protected void onResumeLazy() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUnreadNotice();
            }
        }, 1000);
        super.onResumeLazy();
    }
    public void initImgBcButton(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(TrStatic.dpToPx(10.0F));
        int color1= Color.parseColor("#61a0f3");
        int color2= Color.parseColor("#5C87F3");
        gradientDrawable.setColors(new int[]{Color.parseColor("#D88581"), Color.parseColor("#eb534b")});
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        findView(com.example.threelibrary.R.id.img_bc).setBackground(gradientDrawable);
        findView(com.example.threelibrary.R.id.img_bc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.devMode){
                    AppManager.getInstance().currentActivity().startActivityForResult(new Intent().setClass(context, FilePickerActivity.class), 3);

                }else {
                    if ("huawei".equals(TrStatic.getChannel())) {
                        if (TrStatic.checkAccess(true))
                            PageRouter.open(2034);

                    }else
                    PageRouter.open(2034);

                }


            }
        });

    }
    public void initImgBc2Button(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(TrStatic.dpToPx(10.0F));
        int color1= Color.parseColor("#61a0f3");
        int color2= Color.parseColor("#5C87F3");
        gradientDrawable.setColors(new int[]{Color.parseColor("#D88581"), Color.parseColor("#eb534b")});
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        findView(R.id.img_bc2).setBackground(gradientDrawable);
        findView(R.id.img_bc2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("huawei".equals(TrStatic.getChannel())) {
                    if (TrStatic.checkAccess(true)) {
                        Intent intent = new Intent();
                        intent.setClass(context, ReadBookPictureActivity.class);
                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent();
                    intent.setClass(context, ReadBookPictureActivity.class);
                    startActivity(intent);
                }
            }
        });

    }



    public void loadUnreadNotice() {

        RequestParams requestParams = TrStatic.buildParams(TrStatic.apiHost + "/unReadNoticeNumbers");
        TrStatic.request(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean b) {
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String result, int fromCache) {

                final ResultBean<MessageTotalBean> listResultBean = JsonParser.parseData(result, MessageTotalBean.class);
                MessageTotalBean messageTotalBean = listResultBean.getData();
                if (messageTotalBean.getTotal() > 0) {
                    findLabel(R.id.notice_sum).setLabel(messageTotalBean.getTotal() + "");
                    findLabel(R.id.notice_sum).setVisibility(View.VISIBLE);

                } else {
                    findLabel(R.id.notice_sum).setVisibility(View.GONE);

                }


            }
        });
    }
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        Intent it = new Intent();
        Bundle bd = new Bundle();

        if (vId == R.id.write) {
            PageRouter.open(2006);

        } else if (vId == R.id.bang_pinglun) {

        } else if (vId == R.id.bang_like) {

        } else if (vId == R.id.jiaotang) {
            PageRouter.openChat(null);

        } else if (vId == R.id.bang_yonghu) {
            if (AppConfig.devMode){
                Uri packageURI = Uri.fromParts("package", "com.dong.mamaxiqu", null);
                Intent uninstall_intent = new Intent(Intent.ACTION_DELETE,packageURI);
                startActivity(uninstall_intent);
            }else {
                bd.putString("title", "赞美诗");
                PageRouter.openWithBundle(2031, bd);
            }


        }

    }


    @Override
    protected View getPreviewView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.layout_preview, container, false);
        return rootView;
    }


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_main);
        super.onCreateViewLazy(savedInstanceState);
        initHandler();
        initImgBcButton();
        initImgBc2Button();
        writeLayout = findViewById(R.id.write);

        pinglunLayout = findViewById(R.id.bang_pinglun);
        likeLayout = findViewById(R.id.bang_like);
        userLayout = findViewById(R.id.bang_yonghu);
        randomLayout = findViewById(R.id.bang_suiji);
        jiaotangLayout = findViewById(R.id.jiaotang);
        morningLayout = findViewById(R.id.ic_morning);
        eveningLayout = findViewById(R.id.ic_evening);

        writeLayout.setOnClickListener(this);
        pinglunLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        jiaotangLayout.setOnClickListener(this);
        randomLayout.setOnClickListener(this);
        morningLayout.setOnClickListener(this);
        eveningLayout.setOnClickListener(this);


        findViewById(com.example.threelibrary.R.id.DiscussListActivityNum).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                startActivity(BrowserActivity.class);
            }

        });

        initTopViews();

        if ("vivo".equals(TrStatic.getChannel())) {
            findView(R.id.search_wrap).setVisibility(View.GONE);
        }



        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        topicAdapter = new BaseRecyclerAdapter<SuperBean>(topicList) {
            @Override
            protected int getItemLayout(SuperBean item) {
                return R.layout.item_findtop_layout;
            }

            @Override
            protected void bindItem(SmartViewHolder viewHolder, List payloads, final SuperBean item, final int position, int pageSize) {
                viewHolder.setText(R.id.my_topic_title_text, item.getName());

                if (item.getCoverImg() != null)
                    viewHolder.setImage(R.id.my_topic_image, item.getCoverImg(), getContext());
                viewHolder.findView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), SuperDetailActivity.class);
                        Bundle bd = new Bundle();
                        bd.putInt("fun", 3);
                        bd.putString("webTitle", item.getName());
                        bd.putString("mId", item.getmId());
                        if (item.getArticleType() == 2) {
                            bd.putString("webUrl", AppConfig.h5Url + "#/pages/editor/articleDetail?mId=" + item.getmId());
                        }else if (item.getArticleType() == 3){
                            bd.putString("webUrl", AppConfig.h5Url + "#/pages/editor/articleHtmlDetail?mId=" + item.getmId());
                        }else {
                            bd.putString("webUrl", TrStatic.siteHost + "/article/" + item.getmId());
                        }


                        intent.putExtras(bd);
                        startActivity(intent);
                    }
                });

            }

        };
        recyclerView.setAdapter(topicAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setAutoLoadMore(true);
        refreshLayout.setRefreshCallback(new RefreshCallback() {

            @Override
            public void onLoadMore(final RefreshContainer refreshLayout) {

                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (noMoreData) {
                            refreshLayout.markNoMoreData();
                        }
                        loadArticles(++currentPage);
                    }
                }, 0);
            }

            @Override
            public void onRefresh(final RefreshContainer refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noMoreData = false;
                        refreshLayout.setNoMoreData(false);
                        currentPage = 1;
                        loadArticles(currentPage);

                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });


        loadBanner();
        loadArticles(currentPage);


    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        messageHandler.removeMessages(1);
    }

}
