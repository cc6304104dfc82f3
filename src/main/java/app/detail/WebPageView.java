/*
 * Hosts a WebView for a detail page and exposes a JsBridge to page scripts under the name "APP".
 * initViews places the web item in one of three places: as a recycler view header of the
 * container, as a header of this view's own recycler view, or as a child of a layout in the
 * activity. It then calls setupWebView to apply settings and install the WebViewClient and
 * ProgressChromeClient, loads url, and attaches the bridge. Bridge methods answer the app through
 * listener.onData with numeric codes, or answer the page through callWebMethod and
 * postMessageToWeb, which run getApp().doSendMsgToWeb. pendingCallbackId is shared state: it is
 * set by getPhotoFileManager, sent by postMessageToWeb, and cleared by both senders.
 */
package app.detail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.ActivityStackManager;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.filepicker.FilePickerActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.MenuCategory;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.WeVideoModel;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResponseBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.XPopupHelper;
import com.example.threelibrary.video.BigVideoActivity;
import com.example.threelibrary.view.ProgressView;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.google.gson.Gson;
import com.jgl.baselibrary.model.RemenBean;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.util.XPopupUtils;

import app.comment.CommentPanel;
import toast.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WebPageView extends DetailBase {

    /**
     * Holds the attach-list popup built by the most recent tap on the right menu; each tap
     * replaces it.
     */
    public AttachPopupView popupView;
    public WebView webView;
    public View webviewItemView;
    LinearLayout containerLayout;
    RelativeLayout webviewWrap;
    public WebSettings webSettings;
    public WebViewClient webViewClient;
    /**
     * Read only inside initViews, so setShowProgress has an effect only when it is called before
     * initViews.
     */
    public Boolean showProgress = true;
    public ProgressView progressView;
    public WrapRecyclerView recyclerView;
    /**
     * Set by getPhotoFileManager, written into the message by postMessageToWeb, and reset to null
     * by postMessageToWeb and callWebMethod, so any call to either sender drops the stored id.
     */
    public String pendingCallbackId = null;

    /**
     * Loaded by initViews. Its host is also compared in shouldOverrideUrlLoading, so setUrl must
     * run before initViews; loadPage does not change it.
     */
    public String url = null;
    /**
     * Only consulted when there is neither a container nor a recyclerView. In that case it picks
     * MATCH_PARENT or WRAP_CONTENT as the height of both webviewWrap and the WebView.
     */
    public Boolean fullHeight = false;
    public Map<String,String> headers = new HashMap<>();

    private BaseActivity hostActivity;

    public WebPageView(Activity act, CommentPanel rll) {
        super(act, rll);
        // The cast throws ClassCastException unless act is a BaseActivity. setWebLoaded relies on
        // this reference.
        hostActivity = (BaseActivity) act;
    }


    public void onProgressUpdate(int count) {

    }

    class JsBridge {
        @JavascriptInterface
        public boolean showDialog(String str) {
            final Gson parser = new Gson();
            final SuperBean dialogBean = parser.fromJson(str, SuperBean.class);
            new XPopup.Builder(activity).asConfirm(dialogBean.dialog_title, dialogBean.dialog_content, dialogBean.dialog_cancelBtnText, dialogBean.dialog_confirmBtnText, 
            new ShowDialogCallback(this,WebPageView.this,dialogBean), new OnCancelListener() {
                        @Override
                        public void onCancel() {


                            x.task().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    },
                                    200
                            );

                        }
                    }, false).show();
            return true;
        }


        @JavascriptInterface
        public void getHtml(String html) {
            String key = StringUtils.md5String(html);
            TrStatic.saveCache(key, html);
            if (listener != null) {
                ResponseBean responseBean = new ResponseBean();
                responseBean.setCode(110023);
                responseBean.setMessage(key);
                listener.onData(responseBean);
            }
        }


        @JavascriptInterface
        public String login() {
            return  "demo_user";
        }

        @JavascriptInterface
        public void getPhotoFileManager(int i,String key) {
            pendingCallbackId = key;
           TrStatic.pickPhotos(activity, i);
        }

        @JavascriptInterface
        public void delCache(String params) {
            TrStatic.removeCache(params);
        }


        @JavascriptInterface
        public void putCacheStr(String params, String value) {

            TrStatic.saveCache(params, value);
            if (StringUtils.isNotBlank(value)) {
                //保存阅读历史
                try {
                    ResultBean<SuperBean> bean = ResultParser.parseBeanWithFlag(value, SuperBean.class, false);
                    SuperBean wvm = bean.getData();
                    if ("history".equals(wvm.getMysql())) {
                        //保存到数据库
                        Book h = new Book();
                        // Built only from the book id and the device uuid, so saving the same book
                        // again on the same device yields the same value.
                        h.path_md5 = StringUtils.md5String(StringUtils.md5String(wvm.getmId() + TrStatic.getUuid()));
                        h.book_mId = wvm.getmId();
                        h.updated_at = TrStatic.getCurrentTimeSeconds();
                        h.created_at = TrStatic.getCurrentTimeSeconds();
                        h.uuid = TrStatic.getUuid();
                        h.chapter=wvm.getChapterTitle();
                        h.title = wvm.getTitle();
                        try {
                            // A DbException is caught and logged here, so it never reaches the
                            // outer catch and never shows the "not json" toast.
                            AppApplication.bookDb.replace(h);   //保存或覆盖
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.show("这个不是json数据");
                }
            }
        }
        @JavascriptInterface
        public String getCacheStr(String params) {
            return TrStatic.getCacheValue(params);
        }



        @JavascriptInterface
        public void saveHistoryFromWeb(String value) {
            if (StringUtils.isNotBlank(value)) {
                //保存阅读历史
                try {
                    ResultBean<SuperBean> bean = ResultParser.parseBeanWithFlag(value, SuperBean.class, false);
                    SuperBean wvm = bean.getData();
                    if ("history".equals(wvm.getMysql())) {
                        //保存到数据库
                        History h = new History();
                        h.mId = StringUtils.md5String(wvm.getBookMId() + TrStatic.getUuid());
                        h.yuliu3 = wvm.getBookMId();
                        h.updated_at = TrStatic.getCurrentTimeSeconds();
                        h.created_at = TrStatic.getCurrentTimeSeconds();
                        h.uuid = TrStatic.getUuid();
                        h.title = wvm.getTitle();
                        h.yuliu4=value;
                        h.hType = 1204;
                        try {
                            AppApplication.historyDb.replace(h);   //保存或覆盖
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.show("这个不是json数据");
                }
            }
        }

        @JavascriptInterface
        public void goHomeActivity() {
           AppNavigator.goHome(null);
        }
        @JavascriptInterface
        public void resize(final float height) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.setLayoutParams(new LinearLayout.LayoutParams(
                            activity.getResources().getDisplayMetrics().widthPixels,
                            (int) (height
                                    * activity.getResources().getDisplayMetrics().density)));
                }
            });
        }

        @JavascriptInterface
        public String showWeVideo(String title,String mpvid,String url) {
            playWebVideo(title, mpvid, url);
            return "demo_user";
        }

        @JavascriptInterface
        public void saveBase64Img(String img) {
            XPopupUtils.saveBmpToAlbum(AppApplication.instance, new XPopupHelper(), img, null);
            TrStatic.showToast("下载成功，请到相册查看");
        }

        @JavascriptInterface
        public String  appName() {
            Toast.makeText(activity, "来自网页端的访问", Toast.LENGTH_LONG).show();
            return  "demo_user";
        }

        @JavascriptInterface
        public void webGoback() {
            activity.finish();
        }

        @JavascriptInterface
        public void setWebLoaded(boolean a) {
            if(hostActivity != null){
                hostActivity.webLoaded = true;
            }
        }

        @JavascriptInterface
        public String getPaiZhaoImg() {
            String tag="";
            return  tag;
        }

        @JavascriptInterface
        public String webToast(String str) {
            Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
            return "a";
        }


        @JavascriptInterface
        public String getProxyUrlByVideoCache(String str) {
            return str;
        }

        @JavascriptInterface
        public String getProxyUrl(String str) {
            return str;
        }

        @JavascriptInterface
        public void getActivityStack() {
            Stack<Activity> stack=ActivityStackManager.getInstance().getActivityStack();
            for (int i=0;i<stack.size();i++){
                String tttt= stack.get(0).toString();
               tttt.substring(tttt.lastIndexOf(".")+1,tttt.indexOf("@"));
               tttt.substring(tttt.lastIndexOf(".")+1,tttt.indexOf("@"));
            }
            ActivityStackManager.getInstance().getActivityStack();
        }



        @JavascriptInterface
        public void getAudioFileManager() {
            Intent intent = new Intent().setClass(activity, FilePickerActivity.class);
            ActivityStackManager.getInstance().currentActivity().startActivityForResult(intent,3);
        }
        @JavascriptInterface
        public boolean startLocation(String str){
            BaseActivity current=(BaseActivity)ActivityStackManager.getInstance().currentActivity();
            current.canLocation();
            return true;
        }


        @JavascriptInterface
        public boolean toActivity(String json) {
            try {
                ResultBean<LunBoItemBean> result = ResultParser.parseBeanWithFlag(json, LunBoItemBean.class, false);
                Bundle bundle = new Bundle();
                bundle.putString("queryCunMId", TrStatic.getCunMId() + "");
                TrStatic.handleLunBoClick(null, result.getData(), bundle);
                return true;
            } catch (Exception e) {
                return false;
            }

        }

        @JavascriptInterface
        public boolean iflogin(boolean b) {

            boolean loginFlag = TrStatic.checkLogin(b);
            return loginFlag;
        }

        @JavascriptInterface
        public void ceShi() {
            Log.d("tbtbtb", "测试成功");
        }

        @JavascriptInterface
        public boolean addRightMenu(String str,String menu) {
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    CommonTitleBar titleBar = baseActivity.commonTitleBar;
                    if (titleBar != null && titleBar.rightCustomView != null) {
                        ResultBean<MenuCategory> bean = ResultParser.parseBeanListRaw(menu, MenuCategory.class);
                        CommonTitleBar cb=baseActivity.commonTitleBar;
                        try {
                            cb.getRightTextView().setText("操作");
                        }catch (Exception e){
                            baseActivity.commonTitleBar.getRightTextView().setText("操作");
                        }
                        // Names are added in list order, so a popup position equals the index in
                        // objs.
                        List<String> xxx=new ArrayList<>();
                        List<MenuCategory> objs = bean.getDataList();
                        for(int k=0;k<objs.size();k++){
                            xxx.add(objs.get(k).name);
                        }
                        cb.rightCustomView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {

                                XPopup.Builder popupBuilder = new XPopup.Builder(activity);
                                // A new attach list anchored to the tapped view is built on every
                                // tap. Choosing an entry sends its zero-based position to the page
                                // method "onSheetItem"; for example, the third entry sends 2.
                                popupView = popupBuilder.hasShadowBg(false).atView(v).asAttachList(xxx.toArray(new String[0]), null,
                                        new OnSelectListener() {
                                            @Override
                                            public void onSelect(int position, String itemText) {
                                                callWebMethod("onSheetItem", position);

                                            }
                                        }, 0, 0);
                                popupView.show();
                            }
                        });
                    }
                }
            });

            return true;
        }
        @JavascriptInterface
        public boolean showOneImg(String photoStr) {
            ResultBean<Photo> bean = ResultParser.parseBeanWithFlag(photoStr, Photo.class, false);
            final Photo photo=bean.getData();
            x.task().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            TrStatic.previewPhoto(photo,new ImageView(activity));
                        }
                    },
                    200
            );
            return true;

        }

        @JavascriptInterface
        public String getUuid() {
            String uuid = TrStatic.getUuid();
            return uuid;
        }

        @JavascriptInterface
        public void setPageUuid(String str) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(110022);
            responseBean.setData(str);
            if (listener != null) {
                listener.onData(responseBean);
            }
        }
        @JavascriptInterface
        public void setTitle(String str) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(110021);
            responseBean.setData(str);
            if (listener != null) {
                listener.onData(responseBean);
            }
        }

        @JavascriptInterface
        public String getParamsUrl(String str) {
            RequestParams params = TrStatic.buildRequestParams(str);
            return params.toString();
        }

        @JavascriptInterface
        public String getParamsHeaders() {
            Map<String,String> params = TrStatic.buildCommonParams();
            return new Gson().toJson(params);
        }

        @JavascriptInterface
        public void myFunction(String param)
        {
            final String str="javascript:(function() { var callback = " + param + ";callback('Yay for data');})()";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(str);
                    }
                }
            });
        }
        @JavascriptInterface
        public void addSongSheet(String bean){
            ResultBean<SuperBean> ret = ResultParser.parseBeanNoProcess(bean, SuperBean.class);
            final SuperBean item= ret.getData();

            x.task().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity act=(BaseActivity) ActivityStackManager.getInstance().currentActivity();
                            act.addSongSheet(item);
                        }
                    },
                    0
            );
        }

        @JavascriptInterface
        public void sendMsgToAppArray(String bean){
            ResultBean<SuperBean> ret = ResultParser.parseBeanListRaw(bean, SuperBean.class);
            BaseActivity act=(BaseActivity)activity;
            act.sendMsgToApp(ret);
        }

        @JavascriptInterface
        public void sendMsgToAppObj(String bean){
            ResultBean<SuperBean> ret = ResultParser.parseBeanNoProcess(bean, SuperBean.class);
            BaseActivity act=(BaseActivity)activity;
            act.sendMsgToApp(ret);
        }

    }


    /**
     * Only created in the container branch of initViews. onPageFinished checks it for null and
     * skips the banner text in every other layout.
     */
    View bannerView;
    /**
     * Must run after any setUrl, setWebView, setContainerLayout or setShowProgress call, because
     * it reads all of them. The order is: inflate, place the item, configure, load, then attach
     * the bridge.
     */
    public void initViews() {
        headers.put("X-Requested-With", "your presentation");
        webviewItemView = LayoutInflater.from(context).inflate(R.layout.comment_item_webview, null);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webviewItemView.setLayoutParams(linearParams);
        webviewWrap =  webviewItemView.findViewById(R.id.d_webview_wrap);

        // The ProgressView is always created because ProgressChromeClient updates it on every
        // progress change, even when it is never added to the layout.
        progressView =new ProgressView(context);
        if (!showProgress) {
            progressView.setVisibility(View.GONE);
            progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ScreenUtils.dp2px(context, 2.0F)));
            progressView.setColor(Color.GRAY);
            progressView.setProgress(10);
            webviewWrap.addView(progressView);
        }
        // A WebView handed in through setWebView is kept; otherwise the one in the inflated item
        // is used.
        if(webView==null){
            webView =  (WebView)webviewItemView.findViewById(R.id.d_webview);
        }

        // Header order is the on-screen order: a 1-pixel TextView spacer, then the web item, then
        // the comment banner.
        if(container!=null){
            TextView text = new TextView(activity);
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            text.setLayoutParams(para);
            text.setTextSize(12);

            container.recyclerView.addHeaderView(text);
            container.recyclerView.addHeaderView(webviewItemView);

            bannerView = LayoutInflater.from(context).inflate(R.layout.comment_item_banner, null);
            LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bannerView.setLayoutParams(linearParams2);
            container.recyclerView.addHeaderView(bannerView);

        }else{
            if(recyclerView!=null){
                recyclerView.addHeaderView(webviewItemView);
            }else{
                webviewWrap.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
                if(fullHeight){
                    webviewWrap.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
                }else{
                    webviewWrap.getLayoutParams().height= ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                webView.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
                if(fullHeight){
                    webView.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
                }else{
                    webView.getLayoutParams().height= ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                // Falls back to the activity's webview_wrap layout only when setContainerLayout
                // was not called. If neither exists, the web item is never attached to a parent.
                if(containerLayout==null){
                    containerLayout =(LinearLayout) activity.findViewById(R.id.webview_wrap);
                }
                if(containerLayout!=null){
                    containerLayout.addView(webviewItemView);
                }
            }
        }


        // Settings and clients are applied before the first load so that they take effect for that
        // load.
        setupWebView();
        TrStatic.loadWebUrl(webView,url);

        webView.addJavascriptInterface(new JsBridge(), "APP");

    }

    /**
     * Fetches a JSON description of the video from url and opens BigVideoActivity with its title
     * and first playable address. On a failed request it asks the app's own API by mpvid instead.
     */
    public void playWebVideo(final String title,final String vid,String url) {
        RequestParams rp = new RequestParams(url);
        x.http().get(rp, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // Expects at least one url_info entry; the first one is both toasted and used as
                // the videoUrl extra.
                WeVideoModel bean = new Gson().fromJson(result, WeVideoModel.class);

                Toast.makeText(activity, bean.getUrl_info().get(0).getUrl(), Toast.LENGTH_LONG).show();


                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title",bean.getTitle());
                bundle.putString("videoUrl",bean.getUrl_info().get(0).getUrl());

                intent.putExtras(bundle);
                intent.setClass(activity,BigVideoActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Fallback path: it requests apiBaseUrl + "/getWebVideoUrl" with dataMpvid set to
                // vid. Only a result of type 2 is acted on; there, the youkuId field becomes the
                // videoUrl extra, and any other type is ignored.
                ToastUtil.show("错误了");


                //正常中途失败 尝试别的接口
                RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/getWebVideoUrl");
                params.addQueryStringParameter("dataMpvid", vid);

                TrStatic.requestGet(params, new TrStatic.RequestCallback() {
                    @Override
                    public void onError(Throwable error, boolean isOnCallback) {

                    }
                    @Override
                    public void onSuccess(String message, int type) {
                        switch (type) {
                            case 2:
                                ResultBean bean = ResultParser.parseBean(message, RemenBean.class);
                                RemenBean weBean = (RemenBean) bean.getData();
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("title",weBean.getTitle());
                                bundle.putString("videoUrl",weBean.getYoukuId());

                                intent.putExtras(bundle);
                                intent.setClass(activity,BigVideoActivity.class);
                                activity.startActivity(intent);
                                break;
                        }


                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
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
     * Does nothing once destroyWebView has run or when url is null. The url field is left
     * unchanged, so link routing still compares against the first page's host.
     */
    public void loadPage(String url) {
        if (webView != null && url != null) {
            TrStatic.loadWebUrl(webView, url);
        }
    }
    /**
     * Shared by both steps of showCustomView: placing the video inside its container and placing
     * the container over the whole decor view.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Receives the callback WebView hands to onShowFileChooser, replacing any earlier one.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Black full-screen frame for page video. Because onTouchEvent returns true, touches that the
     * video view does not take are consumed here instead of reaching the views underneath.
     */
    static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
    /**
     * Inner, not static, so it can reach activity, the full-screen helpers and pickImage;
     * ProgressChromeClient extends it to add progress handling.
     */
    class WebChromeHandler extends WebChromeClient {
        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return super.getVideoLoadingProgressView();
        }
        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }
        /**
         * Returning true tells WebView that the app owns this chooser, and the stored callback is
         * where a result must go. pickImage starts the gallery with request code 2.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            fileChooserCallback = filePathCallback;
            Log.d("tbtbtb","未打开页面3");
            pickImage(2);
            return true;
        }
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }
    }

    public void setShowProgress(Boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private FrameLayout customViewContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Puts the page's video view in a FullscreenContainer over the decor view, switches the window
     * to full screen, and keeps the view and callback for hideCustomView. A request made while
     * another view is shown is refused by telling WebView the new view is already hidden.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.getWindow().getDecorView();
        // Assumes the decor view is a FrameLayout, since the container is added to it directly.
        FrameLayout _rv = (FrameLayout)activity.getWindow().getDecorView();;
        this.customViewContainer = new FullscreenContainer(activity);
        customViewContainer.addView(view, FULL_SCREEN_PARAMS);
        _rv.addView(this.customViewContainer, FULL_SCREEN_PARAMS);
        this.customView = view;
        // 全屏方法
        setFullscreen(false);
        // Stored so that hideCustomView can report the end of full screen to WebView.
        this.customViewCallback = callback;
    }
    /**
     * 退出全屏播放调用方法
     */
    private void hideCustomView() {
        // if apparently we have no custom view terminate the hideCustomView request
        if (this.customView == null)
            return;
        // 全屏方法
        setFullscreen(true);

        // Removes the container and clears both fields before notifying WebView, so a later
        // showCustomView is accepted again.
        FrameLayout _rv = (FrameLayout)activity.getWindow().getDecorView();
        _rv.removeView(this.customViewContainer);
        this.customViewContainer = null;
        this.customView = null;
        this.customViewCallback.onCustomViewHidden();

        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Gets tempImagePath ready for resolveImageUri: it makes sure the QWB/temp folder exists under
     * external storage and deletes any old compress.png there, so no earlier copy survives. The
     * pick result is delivered to the activity's onActivityResult with requestCode.
     */
    private void pickImage(int requestCode) {
        tempImagePath = Environment.getExternalStorageDirectory().getPath() + "/QWB/temp";
        File temFile = new File(tempImagePath);
        if (!temFile.exists()) {
            temFile.mkdirs();
        }
        tempImagePath = tempImagePath + File.separator + "compress.png";
        temFile = new File(tempImagePath);
        if (temFile.exists()) {
            temFile.delete();
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * 切换全屏：enable 为 true 时退出全屏，为 false 时进入全屏
     */
    private void setFullscreen(boolean enable) {
        // 1024 is used as the mask, so passing 0 clears that window flag and passing 1024 sets it.
        int flags = enable ? 0 : 1024;
        activity.getWindow().setFlags(flags, 1024);
    }



    /**
     * Set by pickImage and given a new extension by resolveImageUri, so pickImage must run first.
     */
    String tempImagePath = "";
    /**
     * 把所选图片复制到临时路径，返回其 Uri
     */
    public Uri resolveImageUri(Intent data) {
        if (data == null) return null;
        String path = getFilePathFromUri(data.getData());
        String[] split = path.split("\\.");
        String suffix = null;
        if (split != null) {
            // The last dot-separated part of the path is taken as the extension; for example,
            // "DCIM/IMG_1.jpg" splits to ["DCIM/IMG_1", "jpg"]. A path with no dot yields the
            // whole path.
            suffix = split[split.length - 1];
        }
        if (suffix != null) {
            // split2[0] is everything before the first dot in tempImagePath, so the storage path
            // must contain no dot for the folder to survive. For example,
            // ".../QWB/temp/compress.png" with "jpg" becomes ".../QWB/temp/compress.jpg".
            String[] split2 = tempImagePath.split("\\.");
            tempImagePath = split2[0] + "." + suffix;
        }
        File file = null;
        try {
            file = FileUtil.copyFile(path, tempImagePath);
        } catch (Exception e) {
            Log.e("WebPageView", "copy image failed", e);
        }
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Loads an empty page first so running content stops, and detaches the view from its parent
     * before destroy. webView is then set to null, which the null checks in loadPage and
     * myFunction depend on. requestPageHtml, callWebMethod and postMessageToWeb have no such check
     * and must not be used afterwards.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The injected script calls window.APP.getHtml with the document's html element wrapped in
     * html tags. The markup comes back asynchronously through the bridge, and the listener
     * receives code 110023. The bridge must already be attached by initViews.
     */
    public void requestPageHtml() {
        webView.loadUrl("javascript:window.APP.getHtml('<html>'+" +
                "document.getElementsByTagName('html')[0].innerHTML+'</html>'" +
                ");");
    }


    /**
     * A Uri with no scheme or with the file scheme gives its own path. A content Uri gives the
     * DATA column of the first row of a media query. Any other scheme, an empty cursor, or a null
     * cursor yields null.
     */
    public String getFilePathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String path = null;
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * JavaScript must be on for the APP bridge to work. File URLs get no cross-file or
     * cross-origin access, and DOM storage is enabled. The WebViewClient is built once and reused
     * on later calls, while a fresh ProgressChromeClient is installed every time.
     */
    public void setupWebView (){
        webView.setDrawingCacheEnabled(true);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        //开启dom存储
        webView.getSettings().setDomStorageEnabled(true);

        if (webViewClient == null) {
            webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if(bannerView != null){
                        bannerView.findViewById(R.id.banner_putong).setVisibility(View.VISIBLE);
                        TextView xinxi_small_tittle = bannerView.findViewById(R.id.banner_putong_tv);
                        xinxi_small_tittle.setText("评论列表");
                    }

                    String cookie = CookieManager.getInstance().getCookie(url);

                    ToastUtil.showWithTag("Cookies", "Cookies = " + cookie);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    //加载失败的时候会回调

                    if (StringUtils.isNotBlank(description) && description.indexOf("ERR_CONNECTION_TIMED_OUT") > -1) {
                        String str = "<p style=\"text-align: center;font-size: 18px;margin: 20px\">网络超时</p>                               ";
                        view.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
                    }

                    TrStatic.showToastWithContext(activity, "网络异常");

                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                    Log.e("url", "url=" + url);
                    if(url.contains("http://127.0.0.2")){
                        //加载assets文件
                        if(url.contains("#/pages/")){
                            InputStream localCopy = null;
                            try {
                                localCopy = context.getAssets().open("h5/index.html");
                                localCopy.toString();
                                localCopy.toString();
                            }catch (IOException e){
                                e.printStackTrace();
                            }
                            return new WebResourceResponse("text/html", "UTF-8", localCopy);
                        }else if(url.contains("/static")){
                            // For example, a request for static/js/app.js under the local prefix
                            // reads the asset h5/static/js/app.js and is served as
                            // text/javascript; an extension not listed here falls back to
                            // application/octet-stream with a debug toast.
                            String dizhi1 = url.replace("http://127.0.0.2/static","h5/static");
                            //使用映射机制来加载assets文件加中的内容
                            String mMimeType="";
                            if(url.endsWith(".png")){
                                mMimeType="image/png";
                            }else if(url.endsWith(".gif")){
                                mMimeType="image/gif";
                            }else if(url.endsWith(".jpg")){
                                mMimeType="image/jpg";
                            }else if(url.endsWith(".jpeg")){
                                mMimeType="image/jpeg";
                            }else if(url.endsWith(".js")){
                                mMimeType="text/javascript";
                            }else if(url.endsWith(".css")){
                                mMimeType="text/css";
                            }
                            else{
                                mMimeType="application/octet-stream";
                            }
                            // 获取Assets资源
                            InputStream localCopy = null;
                            try {
                                localCopy = context.getAssets().open(dizhi1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if("application/octet-stream".equals(mMimeType)){
                                TrStatic.showDebugToast("未知类型"+url);
                            }
                            return new WebResourceResponse(mMimeType, "UTF-8", localCopy);
                        }


                    }
                    // Images from the matched hosts are fetched through Glide's disk cache and
                    // returned as image/jpeg with permissive CORS headers. If Glide fails, the
                    // image is streamed directly from the URL instead; an IOException falls
                    // through to the default loading.
                    if(url.contains("http://img.imagehost.example")||url.contains("mediahost")){
                        try {
                            try {
                                File xxx = com.bumptech.glide.Glide.with(context)
                                        .downloadOnly()
                                        .load(url)
                                        .submit()
                                        .get();

                                WebResourceResponse response = new WebResourceResponse("image/jpeg", "utf-8", new FileInputStream(xxx));
                                Map<String, String> headers = new HashMap<String, String>();
                                headers.put("Access-Control-Allow-Origin", "*");
                                headers.put("Access-Control-Allow-Headers", "X-Requested-With");
                                headers.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
                                headers.put("Access-Control-Allow-Credentials", "true");

                                response.setResponseHeaders(headers);
                                return response;
                            } catch ( ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            URL xxx = new URL(url);
                            WebResourceResponse response = new WebResourceResponse("image/jpeg", "utf-8", xxx.openStream());
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("Access-Control-Allow-Origin", "*");
                            headers.put("Access-Control-Allow-Headers", "X-Requested-With");
                            headers.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
                            headers.put("Access-Control-Allow-Credentials", "true");
                            //缓存过期时间为10天
                            headers.put("Last-Modified", "Tue, 03 Dec 2019 14:49:43 GMT");
                            // Expiry is the current epoch milliseconds plus 1000*3600*24*10 =
                            // 864,000,000 ms, written as a decimal string.
                            headers.put("expires", (System.currentTimeMillis()+ (long) 1000*3600*24*10)+"");
                            response.setResponseHeaders(headers);
                            return response;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                    // These two checks only show a toast; the request itself still goes through
                    // the default handling below.
                    if(url.indexOf("get.json")>-1){
                        ToastUtil.show(url);
                    }
                    if(url.indexOf(".mp4")>-1){
                        ToastUtil.show(url);
                    }

                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
                    // A link to another site opens outside, where the APP bridge is not
                    String host = Uri.parse(arg1).getHost();
                    // A link with no host, or with the same host as url, returns false and loads
                    // inside this WebView. For example, if url is on host a and the link is on
                    // host b, ACTION_VIEW is started and the WebView loads nothing.
                    if (host != null && !host.equals(Uri.parse(url).getHost())) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arg1)));
                        return true;
                    }
                    return false;
                }
            };
        }


        webView.setWebViewClient(webViewClient);

        // ProgressChromeClient extends WebChromeHandler, so the file chooser and full-screen video
        // still work alongside progress updates.
        webView.setWebChromeClient(new ProgressChromeClient(this));

    }



    /**
     * 发送 json 消息到 web 端
     */
    public void postMessageToWeb(final MessageBean object) {

        Gson gson = new Gson();
        object.setMessage(pendingCallbackId);
        final String json = gson.toJson(object);

        x.task().post(
                new Runnable() {
                    @Override
                    public void run() {

                        webView.loadUrl("javascript:getApp().doSendMsgToWeb('sendMsgToWeb'," + json + ")");

                        //清除回调标识
                        pendingCallbackId = null;
                    }
                }

        );
    }

    /**
     * 以 json 参数调用 web 端的指定方法
     */
    public void callWebMethod(String methodName, Object data) {

        Gson gson = new Gson();
        String json = gson.toJson(data);

            String aa = "javascript:getApp().doSendMsgToWeb('" + methodName + "'," + json + ")";
            webView.loadUrl(aa);

        //清除回调标识
        pendingCallbackId = null;


    }

    /**
     * Only has an effect when called before initViews, which otherwise takes the WebView from the
     * inflated layout.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Must be set before initViews; otherwise initViews looks the layout up in the activity
     * itself.
     */
    public void setContainerLayout(LinearLayout containerLayout) {
        this.containerLayout = containerLayout;
    }
}
