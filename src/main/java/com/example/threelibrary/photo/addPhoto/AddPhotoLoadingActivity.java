/*
 * Uploads the photos or the video chosen on a publish screen to Qiniu storage, registers them with
 * the server's /addPhotos endpoint, then closes with a result. initFromBundle reads the extras,
 * fills imagePaths and starts either uploadImages or uploadVideo. Each finished upload posts code
 * 2002 with its index and storage key. doHandler gathers these until totalCount have arrived,
 * orders them by index, copies them into urls and calls submitPhotos. Every outcome sets result
 * code 2003 with a boolean "result" extra, and a failed upload ends the activity at once through
 * finishWithFailure.
 */
package com.example.threelibrary.photo.addPhoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Quanzi;
import com.example.threelibrary.model.RecentPhoto;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddPhotoLoadingActivity extends BaseActivity   {

    /**
     * Local paths to upload. In video mode index 0 is the video and index 1 its cover, an order
     * that submitPhotos depends on.
     */
    private List<String> imagePaths = new ArrayList<>();
    private String videoPath = "";
    private String videoCover = "";
    /**
     * 1 means video, -1 skips uploading and submits straight away, and any other value means
     * pictures. The field starts at -1, but initFromBundle reads it with a default of 1.
     */
    private int publishMode = -1;
    private String summary = "";
    private String albumId = "";
    /**
     * Number of uploads expected; doHandler compares the collected results against it and divides
     * by it for the percentage.
     */
    private int totalCount = 0;
    /**
     * One map per finished upload, with "key" holding its index in imagePaths and "url" holding
     * the storage key. It fills in completion order and is sorted by index once complete.
     */
    private List<Map<String, Object>> uploadResults = new ArrayList<>();
    private List<String> urls = new ArrayList<>();
    public LoadingPopupView loadingPopup;
    /**
     * Shared by every upload task of this activity, including ImageUploadTask instances; it is
     * fetched on first use and then reused.
     */
    public String uploadToken="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_loading);
        Minit(this,true);
        initFromBundle();
    }

    /**
     * Sends the collected storage keys and the extras to /addPhotos as query parameters. Only a
     * success callback with type 2 and typeCode 1 reports result true. onFinished closes the
     * activity 200 ms later in every case, so a success without typeCode 1 closes without setting
     * a result here.
     */
    private void submitPhotos() {
        Quanzi quanzi = new Quanzi();
        quanzi.setUid(TrStatic.getUuid());
        quanzi.setSummary(summary);
        RequestParams params = getDParams(TrStatic.apiBaseUrl + "/addPhotos");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", summary);
        params.addQueryStringParameter("albumMId", albumId);
        params.addQueryStringParameter("secondCategoryMId", mId);
        // Video mode relies on urls being sorted by index: urls[0] came from videoPath and urls[1]
        // from videoCover.
        if(publishMode == 1) {
            params.addQueryStringParameter("cover",urls.get(1));
            params.addQueryStringParameter("videoUrl",urls.get(0));
        } else {
            // Pictures are joined in selection order; for example, keys a, b and c give "a,b,c".
            StringBuffer urlBuf = new StringBuffer();
            for (int i = 0; i < urls.size(); i++) {
                urlBuf.append(urls.get(i));
                //不是最后一个都加,
                if (i < urls.size() - 1) {
                    urlBuf.append(",");
                }
            }
            params.addQueryStringParameter("sImages", urlBuf.toString());
        }
        TrStatic.requestGet(params,new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int type) {
                if(type == 2) {
                    ResultBean<RecentPhoto> resultBean = ResultParser.parseBeanList(result, RecentPhoto.class);
                    if (resultBean.getTypeCode() == 1) {
                        List<RecentPhoto> photoList = resultBean.getDataList();
                        if (loadingPopup != null) {
                            loadingPopup.dismiss();
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("result", true);
                        intent.putExtras(bundle);

                        // Subscribers receive the new RecentPhoto list under the tag
                        // "addPhotoList" before the result is set.
                        EventBus.getDefault().post(new MessageBean("addPhotoList").setData(photoList));
                        setResult(2003, intent);
                    }
                }
            }

            @Override
            public void onFinished() {
                // finish runs only if isRunning is still true after 200 ms.
                x.task().postDelayed(new Runnable() {
                    public void run() {
                        if (isRunning) {
                            finish();
                        }
                    }
                }, 200);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Intent intent = new Intent();
                intent.putExtra("result", false);
                setResult(2003, intent);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Intent intent = new Intent();
                intent.putExtra("result", false);
                setResult(2003, intent);
            }
        });
    }

    public void uploadImages() {
        // Resets earlier results. totalCount is set before any task starts, because doHandler
        // divides by it as results arrive.
        uploadResults.clear();
        uploadResults = new ArrayList<>();
        totalCount = imagePaths.size();
        for (int i = 0; i < imagePaths.size(); i++) {
            String imgurl = imagePaths.get(i);
            final int index = i;
            // Each path uploads on its own background task, so completions arrive in any order.
            // index travels with the result so that doHandler can restore the selection order.
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("imgurl:" + imgurl);
                    // Up to three attempts to obtain a token while the shared field stays blank. A
                    // token obtained by any task is then reused by the others; if it is still
                    // blank after three tries, the activity fails.
                    if(StringUtils.isBlank(uploadToken)) {
                        uploadToken = TrStatic.getQiniuToken();
                    }
                    if(StringUtils.isBlank(uploadToken)) {
                        uploadToken = TrStatic.getQiniuToken();
                    }
                    if(StringUtils.isBlank(uploadToken)) {
                        uploadToken = TrStatic.getQiniuToken();
                    }
                    if(StringUtils.isNotBlank(uploadToken)) {

                        // The key is the platform path for "article" plus the MD5 of the local
                        // path, so the same local file always maps to the same key.
                        String key = TrStatic.joinPlatformPath("article") + "/" + StringUtils.md5String(imgurl);
                        UploadManager uploadManager = TrStatic.createUploadManager();
                        uploadManager.put(imgurl, key, uploadToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                if(info.isOK()) {
                                    // The key echoed back in the response is what gets stored, not
                                    // a full URL.
                                    String url = res.optString("key");
                                    Map<String, Object> resultMap = new HashMap<>();
                                    resultMap.put("key", index);
                                    resultMap.put("url", url);
                                    // Reported with code 2002, the value that doHandler collects.
                                    sendMsg(2002, resultMap);
                                } else {
                                    finishWithFailure();
                                }
                            }
                        }, null);
                    } else {
                        finishWithFailure();
                    }
                }
            });
        }
    }

    /**
     * Same reset as uploadImages, but each path is uploaded by an ImageUploadTask, which also
     * reports upload progress.
     */
    public void uploadVideo() {
        uploadResults.clear();
        uploadResults = new ArrayList<>();
        totalCount = imagePaths.size();
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            x.task().run(new ImageUploadTask(this,path,i));
        }

    }
    /**
     * Collects upload results in arrival order. For pictures the title shows an integer percent: 2
     * of 3 done gives 200/3 = 66, and a result of 0, such as 1 of 150, leaves the title unchanged.
     * Once the count reaches totalCount the list is sorted by stored index, so arrivals 2, 0, 1
     * become 0, 1, 2. The keys are then copied into urls and submitPhotos is called.
     */
    @Override
    public void doHandler(Message msg) {
        if (msg.what == 2002) {
            Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
            uploadResults.add(resultMap);
            if (publishMode != 1) { // 图片
                final int percent = (uploadResults.size() * 100 / totalCount);
                x.task().postDelayed(new Runnable() {
                    public void run() {
                        if (isRunning) {
                            if (percent > 0) {
                                loadingPopup.setTitle("图片上传中 " + percent+"%");
                            }
                        }
                    }
                }, 200);
            }
            if (uploadResults.size() == totalCount) {
                Collections.sort(uploadResults, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> map1, Map<String, Object> map2) {
                        int key1 = Integer.valueOf(Integer.parseInt(map1.get("key").toString()));
                        int key2 = Integer.valueOf(Integer.parseInt(map2.get("key").toString()));
                        return Integer.valueOf(key1).compareTo(Integer.valueOf(key2));
                    }
                });
                this.loading.dismiss();
                for (Map<String, Object> uploadResult : uploadResults) {
                    urls.add(uploadResult.get("url").toString());
                }
                submitPhotos();
            }
        }
        super.doHandler(msg);
    }

    /**
     * Ends with result code 2003 and "result" false. Upload tasks call it on a failed or
     * token-less upload, and the Back confirmation calls it when the user cancels.
     */
    public void finishWithFailure() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        intent.putExtras(bundle);
        setResult(2003, intent);
        finish();
    }

    /**
     * When paramBundle is null this returns before anything is read, so no popup is shown and no
     * upload starts.
     */
    public void initFromBundle() {
        if(paramBundle == null) {
            return ;
        }
        publishMode = paramBundle.getInt("publish_circle_mode",1);
        summary = paramBundle.getString("publish_pic_content");
        albumId = paramBundle.getString("albumMId");

        fun = paramBundle.getInt("fun");

        paramBundle.getString("publish_circle_tags");
        paramBundle.getBoolean("publish_circle_to_growthphoto",false);

        String publishPicList = paramBundle.getString("publish_pic_list");
        videoPath = paramBundle.getString("publish_video_path");
        videoCover = paramBundle.getString("publish_video_cover");
        this.mId = paramBundle.getString("mId");
        // -1 only arrives when passed explicitly, since the default read above is 1. It submits
        // with empty urls and shows no popup.
        if(publishMode == -1) {
            submitPhotos();
            return ;
        }
        if(publishMode == 1) {
            loadingPopup = (LoadingPopupView) new XPopup.Builder(this.thisActivity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("视频上传中").show();
            imagePaths.add(videoPath);
            imagePaths.add(videoCover);
        } else { //默认为图片
            loadingPopup = (LoadingPopupView) new XPopup.Builder(this.thisActivity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("图片上传中").show();
            // A null or empty list adds nothing, so no upload task starts and doHandler is never
            // reached for this activity.
            if(publishPicList != null && !("").equals(publishPicList)) {
                String[] picArr = publishPicList.split(",");
                for (String imgPath : picArr) {
                    imagePaths.add(imgPath);
                }
            }
        }

        if (publishMode == 1) {
            uploadVideo();
        } else { //默认方式为上传图片
            uploadImages();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) { //返回键
            // While the loading popup reports isShow() true, Back asks for confirmation instead of
            // closing. Otherwise the activity closes at once.
            if(this.loadingPopup != null && this.loadingPopup.isShow()) {
                // The third argument labels the cancel button and the fourth the confirm button.
                // Confirm therefore means keep waiting and re-shows the loading popup, while
                // cancel dismisses it and fails the activity. Both act after 200 ms and only if
                // isRunning is still true.
                new XPopup.Builder(this.thisActivity).asConfirm("提示", "是否取消上传图片",
                        "取消上传", "继续等待", new OnConfirmListener() {
                            public void onConfirm() {
                                x.task().postDelayed(new Runnable() {
                                    public void run() {
                                        if(isRunning) {
                                            loadingPopup.show();
                                        }
                                    }
                                }, 200);
                            }
                        }, new OnCancelListener() {
                            public void onCancel() {
                                x.task().postDelayed(new Runnable() {
                                    public void run() {
                                        if(isRunning) {
                                            loadingPopup.dismiss();
                                            finishWithFailure();
                                        }
                                    }
                                }, 200);
                            }
                        }, false).show();
            } else {
                this.finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
