/*
 * Full-screen container for the app's h5 pages, built on the WebPageView helper and driven by
 * event-bus messages. onCreate reads the title and address, swaps a LAN development address for
 * the bundled asset page outside debug mode, and attaches a TitleEventListener that writes back
 * into this activity. doEvent relays events to the page by code, and onActivityResult answers
 * chooser callbacks or starts an image upload. Back sends the task to the background and posts
 * code 10013, which doEvent answers by loading that URL.
 */
package com.example;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.ActivityStackManager;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.filepicker.FileUploadActivity;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.TrStatic;

import app.detail.WebPageView;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UniWebViewActivity  extends BaseActivity {
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    private String url="http://site.example?id=1";
    /**
     * Package-private so TitleEventListener and TitleUpdateTask can rewrite it; the value "0" from
     * the bundle hides the toolbar.
     */
    String title="";
    /**
     * Written by TitleEventListener when the page sends code 110022.
     */
    String pendingUrl;
    WebPageView webHelper=null;
     List<String> selectedImages = new ArrayList<String>();
    @Override
    public void active_back(View mView) {
        // Same sequence as the back key in onKeyDown: the task goes to the background instead of
        // the activity finishing, then removeActivity is called on ActivityStackManager.
        exitToBackground(true);
        ActivityStackManager.getInstance().removeActivity(this);
    }

    @Override
    public void doEvent(MessageBean event) {
        if (event.getCode().intValue() == 10013) {
            if(webHelper!=null){
                String  uUrl=event.getData().toString();
                ToastUtil.log("uUrl-->"+uUrl);
                webHelper.loadPage(uUrl);
            }
        }
        if(event.getCode().intValue()==10027){
            // The data must be a SuperBean or the cast throws; the original event, not a rewrapped
            // copy, is posted to the page.
            SuperBean location=(SuperBean)event.getData();
            location.getLat();
            location.getLng();
            webHelper.postMessageToWeb(event);
        }
        if(event.getCode().intValue()==10029){
            // Rewraps the list in a fresh MessageBean with the same code before posting it to the
            // page.
            List result=  (List)event.getData();
            MessageBean bean=new MessageBean();
            bean.setData(result);
            bean.setCode(10029);
            webHelper.postMessageToWeb(bean);
        }
        if(event.getCode().intValue()==10030){
            List result=  (List)event.getData();
            MessageBean bean=new MessageBean();
            bean.setData(result);
            bean.setCode(10030);
            webHelper.postMessageToWeb(bean);
        }
        // Every event, handled here or not, also reaches the base class.
        super.doEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1:
            {
                // The early return sits inside cases 1 and 2, so case 3 still runs when no chooser
                // callback is pending.
                if(null==filePathCallback && null==filePathCallbacks) return;
                Uri uri = webHelper.resolveImageUri(data);
                if(filePathCallback != null)
                {
                    filePathCallback.onReceiveValue(uri);
                    filePathCallback = null;
                }
            }
            break;
            case 2:
            {
                if(null==filePathCallback && null==filePathCallbacks) return;
                try
                {
                    Uri uri = webHelper.resolveImageUri(data);
                    if(uri == null)
                    {
                        filePathCallbacks.onReceiveValue(new Uri[]{});
                        filePathCallbacks = null;
                    }
                    else
                    {
                        if(filePathCallbacks != null)
                        {
                            filePathCallbacks.onReceiveValue(new Uri[]{ uri });
                            filePathCallbacks = null;
                        }
                    }
                }
                catch (Exception e)
                {
                    filePathCallbacks = null;
                    e.printStackTrace();
                }
            }
            break;
            case 3://选择图片后跳转上传
                // Nothing is uploaded when the result carries no Intent.
                if(null!=data){
                    List<String> result= new ArrayList<>();
                    result=TrStatic.getSelectedImagePaths(data);
                    selectedImages=result;
                    startFileUpload();
                }
                break;
        }
    }
    /**跳转到上传图片界面*/
    public void startFileUpload(){
        Intent intent = new Intent();
        intent.setClass(thisActivity, FileUploadActivity.class);
        Bundle mBundle = new Bundle();
        // Builds a comma-separated list with no trailing comma: paths a and b give "a,b", one path
        // gives just that path, and an empty list gives an empty string.
        String publish_pic_list="";
        for(int i=0;i < selectedImages.size();i++){
            if(i == selectedImages.size()-1){
                publish_pic_list = publish_pic_list + selectedImages.get(i);
            }else{
                publish_pic_list = publish_pic_list + selectedImages.get(i) + ",";
            }
        }
        // 10030 is the code doEvent rewraps and posts to the page.
        mBundle.putInt("EventCode",10030);
        mBundle.putInt("publish_circle_mode", 2);
        mBundle.putString("publish_pic_list", publish_pic_list);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasEvenBus=true;
        setContentView(R.layout.activity_just_webview);
        initFunActivity(this);
        webHelper=new WebPageView(thisActivity,null);
        webHelper.fullHeight=true;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(null!=paramBundle){
            title=paramBundle.getString("title","");
            url=paramBundle.getString("webUrl","");
            // "0" as the title hides the toolbar; setTitle below still sets "0" as its text.
            if ("0".equals(title) && toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
        toolbar.setTitle(title);
        webHelper.setItemId(id);
        ToastUtil.log("webUrl----->"+url);
        // 非调试模式下把局域网地址换成本地打包的h5页面
        if (!AppApplication.debugMode && url.indexOf("http://192.168.")>-1){
            // Only an address that starts with the configured IP and port 8082 is rewritten. The
            // route after #/pages is kept, so the page path moves unchanged onto the bundled
            // index.html, and other LAN addresses pass through as they are.
            url = url.replace("http://"+AppApplication.buildConfig.getIp()+":8082/#/pages","file:///android_asset/h5/index.html#/pages");
        }
        webHelper.setUrl(url);
        webHelper.setListener(new TitleEventListener(this,toolbar));
        webHelper.initViews();
    }

    @Override
    protected void onDestroy() {
        // The helper's WebView is torn down before the base class finishes destruction.
        webHelper.destroyWebView();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true keeps the default back handling from finishing the activity; all
                // other keys go to super.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {//屏蔽返回键
                    exitToBackground(true);
                    ActivityStackManager.getInstance().removeActivity(this);
                    return  true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * 退到后台
     */
    public void exitToBackground(Boolean hasBackGround) {
        // Passing true moves the whole task back even when this activity is not its root.
        moveTaskToBack(hasBackGround);
        // Posts the loading page under code 10013, which doEvent answers with loadPage, so the
        // WebView switches to that page if the event reaches this activity.
        TrStatic.postEventWithData(10013, AppApplication.h5Url + "#/pages/three/loading");
    }

    @Override
    public void sendMsgToApp(ResultBean<SuperBean> resultBean) {
        super.sendMsgToApp(resultBean);
    }
}
