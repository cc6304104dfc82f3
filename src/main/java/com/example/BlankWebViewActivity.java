/*
 * Shows one web page in a WebView under a toolbar titled with the default detail title. The
 * address comes from the launching Intent's "webUrl" extra, and JavaScript and file access are set
 * up before the page loads.
 */
package com.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.R;

public class BlankWebViewActivity extends Activity {
    public WebSettings webSettings;
    private String url="http://site.example?id=1";
    private String title="详情";
    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * needs; it only closes the screen.
     */
    public void active_back(View mView) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        final WebView tvContent = (WebView) findViewById(R.id.wv_webview_02);
        tvContent.setDrawingCacheEnabled(true);
        webSettings = tvContent.getSettings();
        webSettings.setJavaScriptEnabled(true); // 开启javascript支持
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccessFromFileURLs(false); // 不允许file url中的脚本访问其他文件
        webSettings.setAllowUniversalAccessFromFileURLs(false); // 不允许file url中的脚本跨源访问
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the WebView's own
                // long-press handling still runs.
                return false;
            }
        });
        Bundle webBundle = getIntent().getExtras();
        // The launching Intent must carry extras; the field's initial address is always replaced
        // here, by null if "webUrl" is absent.
        url = webBundle.getString("webUrl");
        tvContent.loadUrl(url);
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
