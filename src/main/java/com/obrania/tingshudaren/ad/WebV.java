/*
 * Shows a fixed ad page in a WebView and turns each link the page opens into an app launch instead
 * of an in-page navigation. The click handler expects each link as a web address, then "@@@", then
 * an Android package name. buildAppUrl then picks a per-package builder that rewrites the address
 * into that app's custom-scheme link, and most builders percent-encode the web address as a single
 * query value. The resulting intent is pinned to that package, and when nothing in it resolves,
 * the link falls back to a plain browser view.
 */
package com.obrania.tingshudaren.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrania.tingshudaren.R;

import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

public class WebV extends Activity {
    // 构建不同应用的跳转URL
    private String buildAppUrl(String originalUrl, String packageName) {
        // Empty or null input yields null, so the caller gets no address to parse.
        if (TextUtils.isEmpty(originalUrl)) return null;

        // Only addresses starting with "http" are rewritten; anything else, such as an existing
        // custom-scheme link, comes back unchanged, as does an http address whose package matches
        // none of the branches.
        if (originalUrl.startsWith("http")) {
            if (TextUtils.equals(packageName, "com.xunmeng.pinduoduo")) {
                return buildPinduoduoUrl(originalUrl);
            }else if(TextUtils.equals(packageName, "com.taobao.taobao")){
                return buildTaobaoUrl(originalUrl);
            }else if(TextUtils.equals(packageName, "com.tmall.wireless")){
                return buildTmallUrl(originalUrl);
            }else if(TextUtils.equals(packageName, "com.jingdong.app.mall")){
                    return buildJdUrl(originalUrl);
            }else if(TextUtils.equals(packageName, "me.ele")){
                return buildElemeUrl(originalUrl);
            }else if(TextUtils.equals(packageName, "com.taobao.trip")){
                return buildFliggyUrl(originalUrl);
            }else if(TextUtils.equals(packageName, "com.sankuai.meituan")){
                // This branch ignores the incoming address and returns a fixed link.
                return "https://click.meituan.com/t?t=1&c=2&p=NAbgVr5zdbWm";
            }else if(TextUtils.equals(packageName, "com.taobao.mobile.dipei")){
                return buildKoubeiUrl(originalUrl);
            }else if(TextUtils.equals(packageName, "com.kaola")){
                return buildKaolaUrl(originalUrl);
            }else if(TextUtils.equals(packageName, "com.eg.android.AlipayGphone")){
                return buildAlipayUrl(originalUrl);
            }else if(TextUtils.equals(packageName, "com.dianping.v1")){
                return buildDianpingUrl(originalUrl);
            }else if(TextUtils.equals(packageName, "com.alibaba.wireless")){
                return build1688Url(originalUrl);
            }else {
                return originalUrl;
            }
        }
        return originalUrl;
    }
    private String build1688Url(String originalUrl) {
        // The single-argument encode form-encodes the whole address (':' to %3A, '/' to %2F, a
        // space to '+'), so its own query string cannot merge into the outer one.
        String encodedUrl = URLEncoder.encode(originalUrl);
        String jdUrl = "wireless1688://ma.m.1688.com/plugin?url="+encodedUrl;
        return jdUrl;
    }
    private String buildDianpingUrl(String originalUrl) {
        String encodedUrl = URLEncoder.encode(originalUrl);
        String jdUrl = "dianping://web?url="+encodedUrl;
        return jdUrl;
    }
    private String buildElemeUrl(String originalUrl) {
        // The argument is overwritten before use, so the caller's address never reaches the
        // result; only this fixed address is wrapped.
        originalUrl = URLEncoder.encode("https://m.tb.cn/h.fixJCut");
        String jdUrl = String.format("eleme://web?url=%s", originalUrl);
         return jdUrl;
    }
    private String buildFliggyUrl(String originalUrl) {
        // The address is placed into a JSON parameter object first, and the whole object is then
        // encoded as the value of params.
        String jdUrl = URLEncoder.encode(String.format("{\"sbttid\":\"h5.tb.detail.078285\",\"url\":\"%s\",\"page\":\"\",\"data\":\"\",\"navi_type\":0,\"anime_type\":-1,\"is_call_app\":\"1\",\"is_show_banner\":\"\",\"poplayer_url\":\"\"}", originalUrl));
        jdUrl = "taobaotravel://smartbanner?params=" + jdUrl;
        return jdUrl;
    }
    private String buildJdUrl(String originalUrl) {
        String jdUrl = "openapp.jdmobile://virtual?params=";
        String param = "{\"category\":\"jump\",\"des\":\"m\",\"url\":\"%s\",\"keplerID\":\"0\",\"keplerFrom\":\"1\",\"kepler_param\":{\"source\":\"kepler-open\",\"otherData\":{\"mopenbp7\":\"0\"}},\"union_open\":\"union_cps\"}";
        // The caller's address is replaced by a fixed click link before the template is filled, so
        // the result does not depend on the argument.
        originalUrl = "https://union-click.jd.com/jdc?e=&p=JF8BAM8JK1olXDYDZBoCUBVIMzZNXhpXVhgcDwYCXhxDXHBTTkRHA1ocDBsJVEVTbT9aXjVUUUJdDAACFBtFRjdPQx5dSkJdDAACZgpHVTtmQw4ZXgcDVlxKWB55XToEHmsSFU9ZIls7CSsNADpQeC9PL3ZpAicLBEcnBm8JGlwUWwEEVm5dCUoWAm8NG1scbTYCUW4WZkonAW4JHlodWA8AXW5dD0kfB2kAE1wdXwcCZFldAXvDgtHfgsBACDYyZF1tOHsWM2w4RB9IADYAVV9ZAXs";
        originalUrl = String.format(param, originalUrl);
        // Encoding comes after formatting so the quotes and braces of the JSON travel as one query
        // value.
        originalUrl = URLEncoder.encode(originalUrl);
        jdUrl = jdUrl+originalUrl;
        return jdUrl;
    }
    private String buildKaolaUrl(String originalUrl) {
        String jdUrl = "kaola://cps.kaola.com/cps/zhuankeLogin?unionId=YOUR_UNION_ID&targetUrl=";
        originalUrl = URLEncoder.encode(originalUrl);
        jdUrl = jdUrl+originalUrl;
        return jdUrl;
    }
    private String buildKoubeiUrl(String originalUrl) {
        String jdUrl = "koubei://platformapi/startapp?appId=20000067&url=";
        originalUrl = URLEncoder.encode(originalUrl);
        jdUrl = jdUrl+originalUrl;
        return jdUrl;
    }
    // 构建拼多多的跳转URL
    private String buildPinduoduoUrl(String originalUrl) {
        Uri originalUri = Uri.parse(originalUrl);

        Uri.Builder builder = new Uri.Builder()
                .scheme("pinduoduo")
                .authority("com.xunmeng.pinduoduo")
                .path(originalUri.getPath());

        // 复制原始参数
        Set<String> queryParameterNames = originalUri.getQueryParameterNames();
        if (queryParameterNames != null) {
            for (String name : queryParameterNames) {
                // Each name appears once in the set and getQueryParameter returns the first value,
                // so repeated parameters collapse: id=5&id=6 ends up as id=5.
                String value = originalUri.getQueryParameter(name);
                builder.appendQueryParameter(name, value);
            }
        }

        return builder.build().toString();
    }
    private String buildTmallUrl(String url) {
        String url2 = "tmall://page.tm/appLink?source=auto&action=ali.open.nav&module=h5&h5Url=";
        url2 = url2+URLEncoder.encode(url);
        return url2;
    }
    private String buildTaobaoUrl(String url) {
        String url1 = "taobao://m.taobao.com/tbopen/index.html?source=auto&action=ali.open.nav&bootImage=0&module=h5&h5Url=";
        // The incoming url is not used; this fixed address is what gets encoded into h5Url.
        String url2 = "https://m.tb.cn/h.f8DoNt6";
        url2 = url1+URLEncoder.encode(url2);
        return url2;
    }
    private String buildAlipayUrl(String originalUrl) {
        String jdUrl = "alipays://platformapi/startapp?appId=20000067&url=";
        originalUrl = URLEncoder.encode(originalUrl);
        jdUrl = jdUrl+originalUrl;
        return jdUrl;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_web_v);
        WebView webView = findViewById(R.id.wv_webview);
        webView.loadUrl("http://ads.example:2357/index/adlist?id=11");
        WebSettings webSettings = webView.getSettings();
        // 启用 JavaScript 执行
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                try {
                    String [] urls = url.split("@@@");
                    if(urls.length!=2){
                        // Returning true here and at the end means this callback never lets the
                        // WebView navigate itself; each link is either handed to another app or
                        // ignored.
                        return true;
                    }
                    String url_1 = urls[0];
                    String urlPackageName = urls[1];
                    String targetUrl = buildAppUrl(url_1,urlPackageName);
                    PackageManager packageManager = getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // setPackage limits resolution to the named app, so the query below reports
                    // whether that app can open the rewritten link.
                    intent.setPackage(urlPackageName);

                    // 检查是否有应用可以响应Intent
                    List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
                    if (!infos.isEmpty()) {
                        startActivity(intent);
                    } else {
                        // 如果未安装应用，尝试跳转到浏览器
                        Uri uri = Uri.parse(targetUrl.startsWith("http") ? targetUrl : url_1);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(browserIntent);
                    }

                } catch (Exception e) {
                    // Any failure, such as no activity for the browser intent, is only logged, and
                    // the method still returns true.
                    Log.d("Error FindWhere",e.getMessage());
                }
                return true;
            }
        });
    }
}
