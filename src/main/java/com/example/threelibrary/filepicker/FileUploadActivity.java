/*
 * Uploads the files handed over in the launch bundle to cloud storage and passes the resulting
 * keys back to the app. readParams picks a route: mode 1 uploads a video and its cover through
 * UploadTask, and -1 posts straight to the server through publishSquare. Any other mode uploads a
 * comma-separated list of paths through inline tasks. Every successful upload arrives in doHandler
 * as message 2002 with its position. Once all have arrived they are sorted by position, published
 * as an event under eventCode, and the activity finishes. A failed upload or a missing token goes
 * through cancelResult instead.
 */
package com.example.threelibrary.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Quanzi;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import toast.ToastUtil;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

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

public class FileUploadActivity extends BaseActivity {

    /**
     * Upload order: a file's position here becomes the index that later puts its returned key back
     * in sequence.
     */
    private List<String> imagePaths = new ArrayList<>();
    private String videoPath = "";
    private String videoCover = "";
    private int publishMode = -1;
    private String content = "";
    private String fromCunId = "";
    public LoadingPopupView loadingPopup;
    /**
     * Number of 2002 messages that must arrive before the collected keys are published; it is set
     * to the path count when uploads start.
     */
    private int expectedCount = 0;
    private List<Map<String, Object>> uploadedResults = new ArrayList<>();
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Public so UploadTask can use it too; a token stored here by one task is reused by later ones
     * instead of being fetched again.
     */
    public String uploadToken = "";
    public int eventCode = 10029;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_loading);
        Minit(this, true);
        readParams();
    }

    public void readParams() {
        if (null == paramBundle) return;
        // When the bundle lacks these keys, eventCode becomes 1 and publishMode becomes 1, so the
        // -1 route runs only when the caller passes -1 explicitly.
        eventCode = paramBundle.getInt("EventCode", 1);
        publishMode = paramBundle.getInt("publish_circle_mode", 1);
        content = paramBundle.getString("publish_pic_content");
        fromCunId = paramBundle.getString("fromCunId");
        String tags = paramBundle.getString("publish_circle_tags");
        boolean isGrowthPhoto = paramBundle.getBoolean("publish_circle_to_growthphoto", false);
        String pics = paramBundle.getString("publish_pic_list");
        videoPath = paramBundle.getString("publish_video_path");
        videoCover = paramBundle.getString("publish_video_cover");
        mId = paramBundle.getString("mId");

        // This route starts no upload and goes straight to the server request.
        if (publishMode == -1) {
            publishSquare();
            return;
        }

        if (publishMode == 1) {
            loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity)
                    .dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("视频上传中").show();
            // Video goes in first and cover second, so they get indices 0 and 1. ProgressRunnable
            // shows progress for index 0, and publishSquare reads the keys in the same order.
            imagePaths.add(videoPath);
            imagePaths.add(videoCover);
        } else {
            loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity)
                    .dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("文件上传中").show();
            // A null or empty list adds no paths, so expectedCount is 0, no task runs and no 2002
            // message is sent.
            if (null != pics && !pics.equals("")) {
                for (String path : pics.split(",")) {
                    imagePaths.add(path);
                }
            }
        }

        if (publishMode == 1) {
            uploadImagesWithTask();
        } else {
            uploadImagesToQiniu();
        }
    }

    public void uploadImagesWithTask() {
        uploadedResults.clear();
        uploadedResults = new ArrayList<>();
        expectedCount = imagePaths.size();

        for (int i = 0; i < imagePaths.size(); i++) {
            String imgurl = imagePaths.get(i);
            Runnable task = new UploadTask(this, imgurl, i);
            // Each path runs as its own task, so uploads can finish in any order; the index
            // carried with each result restores the sequence.
            x.task().run(task);
        }
    }

    public void uploadImagesToQiniu() {
        uploadedResults.clear();
        uploadedResults = new ArrayList<>();
        expectedCount = imagePaths.size();

        for (int i = 0; i < imagePaths.size(); i++) {
            final String imgurl = imagePaths.get(i);
            final int index = i;
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("imgurl:" + imgurl);
                    // Up to three attempts are made to get a token, and if all come back blank the
                    // upload is abandoned through cancelResult.
                    if (StringUtils.isBlank(uploadToken)) {
                        uploadToken = TrStatic.getQiniuToken();
                    }
                    if (StringUtils.isBlank(uploadToken)) {
                        uploadToken = TrStatic.getQiniuToken();
                    }
                    if (StringUtils.isBlank(uploadToken)) {
                        uploadToken = TrStatic.getQiniuToken();
                    }
                    if (StringUtils.isNotBlank(uploadToken)) {
                        // The stored key is built from the platform path for "article" and the MD5
                        // of the local path string, not from the file contents.
                        String fileKey = TrStatic.joinPlatformPath("article") + "/" + StringUtils.md5String(imgurl);
                        UploadManager uploadManager = TrStatic.createUploadManager();
                        uploadManager.put(imgurl, fileKey, uploadToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    String returnKey = response.optString("key");
                                    Map<String, Object> onePicMap = new HashMap<>();
                                    // Under "key" the map holds the upload position, not the
                                    // storage key; the storage key returned by the server goes
                                    // under "url".
                                    onePicMap.put("key", index);
                                    onePicMap.put("url", returnKey);
                                    // sendMsg with what 2002 brings the result to doHandler, where
                                    // all results are gathered.
                                    sendMsg(2002, onePicMap);
                                } else {
                                    // A single failed upload ends the whole activity with a
                                    // failure result.
                                    cancelResult();
                                }
                            }
                        }, null);
                    } else {
                        cancelResult();
                    }
                }
            });
        }
    }

    @Override
    public void doHandler(Message msg) {
        if (msg.what == 2002) {
            Map<String, Object> onePicMap = (Map<String, Object>) msg.obj;
            uploadedResults.add(onePicMap);
            if (publishMode != 1) {
                // Integer percentage of finished uploads, e.g. 3 of 4 gives 75. It is shown only
                // outside video mode, where ProgressRunnable reports progress instead.
                final int percent = uploadedResults.size() * 100 / expectedCount;
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division can give 0 early on, e.g. 1 of 150, and that value is
                        // not shown.
                        if (percent > 0) {
                            loadingPopup.setTitle("图片上传中 " + percent + "%");
                        }
                    }
                }, 200);
            }
            if (uploadedResults.size() == expectedCount) {
                // Sorts by the stored position so keys follow the upload order; results that
                // arrive as 2, 0, 1 end up as 0, 1, 2.
                Collections.sort(uploadedResults, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> m1, Map<String, Object> m2) {
                        return Integer.valueOf(Integer.parseInt(m1.get("key").toString())).
                                compareTo(Integer.parseInt(m2.get("key").toString()));
                    }
                });
                loading.dismiss();
                for (Map<String, Object> m : uploadedResults) {
                    uploadedUrls.add(m.get("url").toString());
                }
                MessageBean event = new MessageBean();
                event.setData(uploadedUrls);
                // The ordered list of returned keys is published under eventCode before closing.
                sendEvent(eventCode, (Object) uploadedUrls);
                finish();
            }
        }
        super.doHandler(msg);
    }

    public void cancelResult() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("result", false);
        intent.putExtras(b);
        // 2003 is also the code of a successful publishSquare, so a caller tells the two apart by
        // the boolean "result" extra.
        setResult(2003, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the loading popup is up, back asks whether to stop; without the popup, back
            // just closes the screen.
            if (null != loadingPopup && loadingPopup.isShow()) {
                new XPopup.Builder(thisActivity).asConfirm("提示", "是否取消上传图片", "取消上传", "继续等待", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Keeping the wait re-shows the loading popup after 200 ms.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingPopup.show();
                            }
                        }, 200);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Stopping dismisses the popup and reports failure through cancelResult,
                        // which finishes the activity.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingPopup.dismiss();
                                cancelResult();
                            }
                        }, 200);
                    }
                }, false).show();
                return false;
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends the post to the server as query parameters through TrStatic.requestGet; it is reached
     * from readParams in mode -1.
     */
    private void publishSquare() {
        Quanzi bean = new Quanzi();
        bean.setUid(TrStatic.getUuid());
        bean.setSummary(content);

        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/postSquare");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", content);
        params.addQueryStringParameter("secondCategoryMId", mId);
        params.addQueryStringParameter("fromCunId", fromCunId);

        if (this.publishMode == 1) {
            // Index 1 is the cover and index 0 the video, matching the order in which readParams
            // added them.
            params.addQueryStringParameter("cover", uploadedUrls.get(1));
            params.addQueryStringParameter("videoUrl", uploadedUrls.get(0));
        } else {
            // Joins the keys with commas and no trailing comma, e.g. a, b, c gives a,b,c.
            StringBuffer sImages = new StringBuffer();
            for (int i = 0; i < uploadedUrls.size(); i++) {
                sImages.append(uploadedUrls.get(i));
                if (i < (uploadedUrls.size() - 1)) {
                    sImages.append(",");
                }
            }
            params.addQueryStringParameter("sImages", sImages.toString());
        }
        params.addQueryStringParameter("fun", "2");

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int type) {
                // Only a type 2 callback whose parsed typeCode is 1 dismisses the popup,
                // broadcasts the new post and sets the success result.
                if(type == 2){
                    ResultBean resultBean = ResultParser.parseBean(result, SquareBean.class);
                    if (resultBean.getTypeCode() == 1) {
                        SquareBean cb = (SquareBean) resultBean.getData();
                        if (null != loadingPopup) {
                            loadingPopup.dismiss();
                        }
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putBoolean("result", true);
                        intent.putExtra("commentBean", cb);
                        intent.putExtras(b);
                        EventBus.getDefault().post(new MessageBean("publishCommentBean").setData(cb));
                        setResult(2003, intent);
                    }
                }
            }

            @Override
            public void onFinished() {
                // Closing is left to onFinished, 200 ms after it is called.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }
}
