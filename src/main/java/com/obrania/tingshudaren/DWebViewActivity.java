/*
 * Hosts a WebView that loads the "webUrl" extra, or a default page under TrStatic.webRootUrl. It
 * lets the page's file inputs take an image from the gallery. When the page asks for a file, the
 * chrome client stores the WebView's callback and opens the system picker. onActivityResult then
 * resolves the picked item to a filesystem path and copies it to a temp file on external storage.
 * The copy's file Uri goes back through the stored callback. Each callback is cleared after it
 * receives a value, and a result that arrives while both callbacks are null is ignored.
 */
package com.obrania.tingshudaren;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;

import toast.ToastConfig;
import toast.ToastUtil;

import java.io.File;

public class DWebViewActivity extends LocationBaseActivity {
    private WebView webView;
    public WebSettings webSettings;
    WebViewClient webViewClient;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser. It is answered on request code 2 and set to null once
     * answered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Page loaded when the intent carries no non-blank webUrl extra.
     */
    private String url = TrStatic.webRootUrl + "?id=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_webview);

        initFunActivity(this);

        ToastUtil.init(new ToastConfig());

        if (!StringUtils.isBlank(getIntent().getStringExtra("wetTitle"))) {
            getIntent().getStringExtra("wetTitle");
        }

        if (!StringUtils.isBlank(getIntent().getStringExtra("webUrl"))) {
            url = getIntent().getStringExtra("webUrl");
        }

        // initWebView must run before loadUrl so that JavaScript and both clients are already in
        // place for the first page.
        webView = (WebView) findViewById(R.id.d_webview);
        initWebView();
        webView.loadUrl(url);
    }

    @Override
    public void active_back(View view) {
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
     * Target path for the copied image. openImagePicker sets it to .../QWB/temp/compress.png, and
     * getFileFromIntent swaps the extension to match the picked file.
     */
    String tempPath = "";

    /**
     * Returns a file Uri for a copy of the picked image, or null when there is no intent or the
     * copy fails. The extension comes from the source path after its last dot. For example, a
     * source photo.jpg with tempPath .../temp/compress.png gives .../temp/compress.jpg.
     */
    private Uri getFileFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        String path = getPathFromUri(intent.getData());

        // 从路径获取文件后缀名
        String extName = null;
        // A path with no dot splits into a one-element array, so the whole path is taken as the
        // extension.
        String[] allPart = path.split("\\.");
        if (allPart != null) {
            extName = allPart[allPart.length - 1];
        }
        if (extName != null) {
            String[] allPart2 = tempPath.split("\\.");
            tempPath = allPart2[0] + "." + extName;
        }

        File file = null;
        // A failed copy is logged and leaves file null, so the caller receives null instead of an
        // exception.
        try {
            file = FileUtil.copyFile(path, tempPath);
        } catch(Exception e) {
            Log.e("DWebViewActivity", "copy image failed", e);
        }
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Resolves a picker Uri to a filesystem path. Uris with no scheme or the file scheme use their
     * path directly. Content Uris are queried for the MediaStore DATA column of the first row. Any
     * other scheme, a null cursor or an empty cursor gives null.
     */
    public String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;
        String scheme = uri.getScheme();

        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};

            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);// 请求的Uri
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 打开本地相册
     */
    private void openImagePicker(int resultCode) {

        // Creates the temp directory with mkdirs and deletes any earlier compress.png, so each
        // pick writes to an empty target. The method's parameter becomes the request code that
        // onActivityResult compares with 1 and 2.
        tempPath = Environment.getExternalStorageDirectory().getPath() + "/QWB/temp";

        File dir = new File(tempPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        tempPath = tempPath + File.separator + "compress.png";

        File file = new File(tempPath);
        if (file.exists()) {
            file.delete();
        }
        // ACTION_PICK on the external images collection offers gallery images only. The choice
        // comes back to onActivityResult under the given request code.
        Intent pickImageByGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickImageByGallery, resultCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 调用相册返回或调用系统相册返回需要做相应的处理
        if (this.uploadMessage == null && this.uploadMessageAboveL == null) {
            return;
        }

        // Request code 1 answers the single-Uri callback. Request code 2 answers the array
        // callback stored by onShowFileChooser.
        if (requestCode == 1) {
            Uri fileFromIntent = getFileFromIntent(intent);
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(fileFromIntent);
                uploadMessage = null;
            }
        } else if (requestCode == 2) {
            // A result with no intent, such as a cancelled pick, yields a null Uri, so the page
            // receives an empty array. An exception while resolving sends null instead. In both
            // cases the callback is cleared.
            try {
                Uri fileFromIntent = getFileFromIntent(intent);

                if (fileFromIntent == null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{});
                    uploadMessageAboveL = null;
                } else {

                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{fileFromIntent});
                        uploadMessageAboveL = null;
                    }
                }
            } catch(Exception e) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                }
                uploadMessageAboveL = null;
                e.printStackTrace();
            }
        }

    }

    /**
     * Turns on JavaScript and DOM storage, turns off file-scheme access, and lets scripts open
     * windows. The custom clients keep every link inside this WebView and route file inputs to the
     * gallery.
     */
    public void initWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the WebView is hidden and a network-error toast is shown.
                view.setVisibility(View.GONE);
                TrStatic.showToastWithContext(DWebViewActivity.this, "网络异常");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new FileChooserChromeClient());
    }

    /**
     * 本地化文件上传
     *
     * @ClassName: FileChooserChromeClient
     */
    class FileChooserChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Stores the WebView's callback and opens the gallery with request code 2. Returning true
         * tells the WebView its callback will be answered, which onActivityResult does once.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            Log.d("tbtbtb", "未打开页面3");
            openImagePicker(2);
            return true;
        }
    }
}
