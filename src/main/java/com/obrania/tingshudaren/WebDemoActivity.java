/*
 * Loads TrStatic.webRootUrl into a NoScrollWebView and keeps the user on that page. The
 * WebViewClient returns true from shouldOverrideUrlLoading, so the WebView does not navigate to a
 * tapped link.
 */
package com.obrania.tingshudaren;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.example.threelibrary.util.TrStatic;
import com.obrania.tingshudaren.view.NoScrollWebView;

public class WebDemoActivity extends AppCompatActivity {

    public NoScrollWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_demo);

        webView = (NoScrollWebView) findViewById(R.id.webView);
        webView.loadUrl(TrStatic.webRootUrl);
        // The client is set right after loadUrl, before the page's links can be tapped.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //拦截网页里的链接跳转
                return true;
            }
        });
    }
}
