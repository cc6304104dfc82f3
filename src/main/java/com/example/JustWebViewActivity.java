/*
 * Displays a web page through the WebPageView helper, taking its title and address from the
 * inherited paramBundle, and passes file-chooser results back to the page. onCreate configures the
 * helper before initViews builds its views, and only then keeps the helper's WebView locally.
 * onActivityResult answers request code 1 with a single Uri and code 2 with a Uri array, clearing
 * each callback after use so it is answered at most once.
 */
package com.example;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;

import app.detail.WebPageView;

public class JustWebViewActivity  extends BaseActivity {
    /**
     * The single-Uri and Uri-array chooser callbacks; onActivityResult does nothing while both are
     * null.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;

    private WebView webView;
    private String url="http://site.example?id=1";
    private String title="详情";
    WebPageView webHelper=null;
    @Override
    public void active_back(View mView) {
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == filePathCallback && null == filePathCallbacks) return;
        switch (requestCode)
        {
            case 1:
            {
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
                try
                {
                    Uri uri = webHelper.resolveImageUri(data);

                    if(uri == null)
                    {
                        // A null result is still answered, with an empty array, so the waiting
                        // page input gets a reply instead of staying pending.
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
                    // Any exception while resolving or delivering drops the callback, so a stale
                    // one is never answered later.
                    filePathCallbacks = null;
                    e.printStackTrace();
                }
            }
            break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_just_webview);
        initFunActivity(this);
        webHelper=new WebPageView(thisActivity,null);
        if(null!=paramBundle){
            // Without a "title" or "webUrl" key the defaults are the detail title and an empty
            // string; without a bundle the field initializers stay.
            title=paramBundle.getString("title","详情");
            url=paramBundle.getString("webUrl","");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        webHelper.onProgressUpdate(0);
        webHelper.setItemId(id);
        webHelper.setUrl(url);
        webHelper.initViews();
        webView = webHelper.webView;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
