/*
 * Publishes a folder after uploading its media: loadParams reads the publish options from
 * paramBundle, shows a loading popup and queues local paths into mediaPaths, then uploadImages or
 * uploadVideo uploads each path on a background task with the Qiniu UploadManager. Each successful
 * upload is sent as message 2002 carrying its path index and stored key, and doHandler collects
 * these until their count reaches totalCount. It then sorts them back into path order, fills
 * uploadedUrls and calls createFolder, which sends the request and ends the activity with result
 * code 2003. uploadToken, uploadResults and totalCount are shared by all upload tasks of one
 * activity.
 */
package com.example.threelibrary.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.example.threelibrary.R;
import com.example.threelibrary.BaseActivity;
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

public class AddFolderLoadingActivity extends BaseActivity {

    /**
     * Local paths to upload; each path's position becomes the index that travels with its upload
     * result and fixes its place in uploadedUrls.
     */
    private List<String> mediaPaths = new ArrayList<String>();

    private String videoPath = "";
    private String videoCover = "";

    /**
     * -1 creates the folder without uploading, 1 uploads a video and its cover, and any other
     * value uploads images; loadParams reads it with a default of 1 when the key is absent.
     */
    private int publishMode = -1;
    private String content = "";
    private String summary = "";
    /**
     * Sent as albumMId only when it is not blank.
     */
    private String albumId = null;
    /**
     * Public so that VideoProgressUpdater can set its title; it stays null in mode -1, which is
     * why createFolder checks it before dismissing.
     */
    public LoadingPopupView loadingPopup;

    /**
     * Expected number of results; doHandler starts the folder request when the size of
     * uploadResults equals it.
     */
    private int totalCount = 0;
    private List<Map<String, Object>> uploadResults = new ArrayList<>();
    /**
     * Stored keys in mediaPaths order, read by createFolder.
     */
    private List<String> uploadedUrls = new ArrayList<String>();

    /**
     * Shared by every upload task of this activity, including ItemUploadTask; once a task has
     * fetched a non-blank token, tasks that run later reuse it.
     */
    public String uploadToken = "";

    /**
     * Sends the folder request built from the publish fields and uploadedUrls; a successful
     * typeCode 1 response dismisses the popup and sets result 2003 with the returned SquareBean.
     */
    private void createFolder()
    {
        final Quanzi quanzi = new Quanzi();
        quanzi.setUid(TrStatic.getUuid());
        quanzi.setSummary(content);

        RequestParams params = getDParams(TrStatic.apiBaseUrl+"/createFolder");

        params.addQueryStringParameter("summary", summary);

        if(StringUtils.isNotBlank(albumId)){
            params.addQueryStringParameter("albumMId", albumId);
        }

        params.addQueryStringParameter("name", content);
        params.addQueryStringParameter("fun",getParamString("fun"));
        params.addQueryStringParameter("cunId",TrStatic.getCunMId()+"");
        // mId is assigned in loadParams from the bundle's mId key.
        params.addQueryStringParameter("secondCategoryMId",mId);

        // video mode uploads the video first and the cover second
        if(publishMode==1){
            params.addQueryStringParameter("cover",uploadedUrls.get(1));
            params.addQueryStringParameter("videoUrl",uploadedUrls.get(0));
        }
        else {
            // Images are joined in upload order with commas and no trailing comma, e.g. [a, b, c]
            // gives "a,b,c"; in mode -1 the list is empty and the parameter is an empty string.
            StringBuffer sb = new StringBuffer();
            for(int i=0;i<uploadedUrls.size();i++){
                sb.append(uploadedUrls.get(i));

                if(i<uploadedUrls.size()-1){
                    sb.append(",");
                }
            }
            params.addQueryStringParameter("sImages",sb.toString());
        }

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String body, int flag) {
                // Only a flag of 2 is parsed; any other flag sets no result here.
                if (flag == 2) {

                    ResultBean resultBean = ResultParser.parseBean(body, SquareBean.class);
                    // Any typeCode other than 1 sets no result and shows nothing.
                    if (resultBean.getTypeCode() == 1) {

                        SquareBean model = (SquareBean) resultBean.getData();


                        if(loadingPopup!=null) {
                            loadingPopup.dismiss();
                        }

                        Intent intent = new Intent();
                        Bundle b = new Bundle();

                        b.putBoolean("result", true);

                        intent.putExtra("commentBean", model);
                        intent.putExtras(b);
                        setResult(2003, intent);
                        // Posts a hasAlter message on the default EventBus for any subscribers.
                        EventBus.getDefault().post(new MessageBean().setMessage("hasAlter"));
                    }
                }
            }


            @Override
            public void onFinished() {
                // Finishing waits 200 ms and is skipped if the activity is no longer running.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRunning) {
                            finish();
                        }
                    }
                }, 200);

            }

            @Override
            public void onCancelled(Callback.CancelledException ce) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error result puts result=false directly on the intent with code 2003; this
                // callback does not finish the activity itself.
                Intent intent = new Intent();
                intent.putExtra("result", false);
                setResult(2003, intent);
            }
        });
    }


    @Override
    public void doHandler(Message message) {

        if (message.what == 2002) {
            Map<String, Object> httpResult = (Map<String, Object>) message.obj;

            uploadResults.add(httpResult);

            // Only image mode shows a count-based percentage; video progress comes from
            // VideoProgressUpdater.
            if (publishMode != 1) {
                // Integer percentage of finished uploads, e.g. 2 of 3 gives 200 / 3 = 66; a
                // totalCount of 0 yields 0 instead of dividing by zero.
                final int progress = totalCount > 0 ? (uploadResults.size() * 100) / totalCount : 0;
                // The title changes 200 ms later, and only while the activity is running; a
                // progress of 0 leaves the title unchanged.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRunning) {
                            if (progress > 0) {
                                loadingPopup.setTitle("图片上传中 " + progress + "%");
                            }
                        }
                    }
                }, 200);


            }


            // The size only grows, so this equality holds once, when the last expected result
            // arrives.
            if (uploadResults.size() == totalCount) {

                // uploads finish in any order; restore the original order by index
                Collections.sort(uploadResults, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        // Keys are the Integer indexes stored by the upload callbacks, read back
                        // through toString and parseInt.
                        Integer key1 = Integer.valueOf(Integer.parseInt(o1.get("key").toString()));
                        Integer key2 = Integer.valueOf(Integer.parseInt(o2.get("key").toString()));
                        return key1.compareTo(key2);
                    }
                });

                loading.dismiss();

                // After sorting, uploadedUrls lines up with mediaPaths, so in video mode
                // createFolder's get(0) and get(1) pick the right entries.
                for (Map<String, Object> m : uploadResults) {
                    String url = m.get("url").toString();
                    uploadedUrls.add(url);
                }

                createFolder();

            }

        }

        super.doHandler(message);
    }

    /**
     * Ends the activity with result=false under code 2003; the upload callbacks and tasks call it
     * when a token or an upload fails, and the back-key dialog calls it on cancel.
     */
    public void finishWithFailure() {
        Intent intent = new Intent();
        Bundle b = new Bundle();

        b.putBoolean("result", false);

        intent.putExtras(b);
        setResult(2003, intent);
        finish();
    }

    /**
     * Reads the publish options, shows a loading popup that back presses and outside touches
     * cannot dismiss, queues the paths and starts the matching upload; with no bundle nothing
     * starts and the activity stays open.
     */
    public void loadParams() {
        if (paramBundle == null) {
            return;
        }

        fun = paramBundle.getInt("fun");

        publishMode = paramBundle.getInt("publish_circle_mode", 1);
        content = paramBundle.getString("publish_pic_content");
        summary = paramBundle.getString("publish_pic_summary");
        albumId = paramBundle.getString("albumMId");
        paramBundle.getString("publish_circle_tags");
        paramBundle.getBoolean("publish_circle_to_growthphoto", false);
        String images = paramBundle.getString("publish_pic_list");

        videoPath = paramBundle.getString("publish_video_path");
        videoCover = paramBundle.getString("publish_video_cover");
        mId = paramBundle.getString("mId");

        // Mode -1 calls createFolder at once, with no popup and an empty uploadedUrls.
        if (publishMode == -1) {
            createFolder();
            return;
        }
        if (publishMode == 1) {
            loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("视频上传中").show();
            // Video first and cover second, so they get indexes 0 and 1.
            mediaPaths.add(videoPath);
            mediaPaths.add(videoCover);
        } else {

            loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("图片上传中").show();

            // A null or empty list queues nothing; e.g. "a.jpg,b.jpg" queues two paths.
            if (images != null && !images.equals("")) {
                for (String imgurl : images.split(",")) {
                    mediaPaths.add(imgurl);
                }
            }
        }

        if (publishMode == 1) {
            uploadVideo();
        } else {
            uploadImages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_loading);


        Minit(this, true);
        // Runs after the base setup in Minit and starts the uploads straight from onCreate.
        loadParams();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingPopup != null && loadingPopup.isShow()) {

                new XPopup.Builder(thisActivity).asConfirm("提示", "是否取消上传图片", "取消上传", "继续等待", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isRunning) {
                                    loadingPopup.show();
                                }
                            }
                        }, 200);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isRunning) {
                                    loadingPopup.dismiss();
                                    finishWithFailure();
                                }
                            }
                        }, 200);
                    }
                }, false).show();

            } else {
                finish();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Starts one background task per path; each task gets a token, uploads the file under the
     * article platform path and, on success, sends message 2002 with its index.
     */
    public void uploadImages() {
        uploadResults.clear();
        uploadResults = new ArrayList<>();

        // Set before any task starts, so doHandler compares against the count for this batch.
        totalCount = mediaPaths.size();

        for (int i = 0; i < mediaPaths.size(); i++) {
            final String path = mediaPaths.get(i);
            // Captured as a final local so the task can tag its result with the path's position.
            final int index = i;

            x.task().run(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("imgurl:"+path);

                    // Up to three fetches are tried while the shared token is blank; a non-blank
                    // token is used as is.
                    if(StringUtils.isBlank(uploadToken)){
                        uploadToken = TrStatic.getQiniuToken();
                    }

                    if(StringUtils.isBlank(uploadToken)){
                        uploadToken = TrStatic.getQiniuToken();
                    }

                    if(StringUtils.isBlank(uploadToken)){
                        uploadToken = TrStatic.getQiniuToken();
                    }

                    if(StringUtils.isNotBlank(uploadToken)){

                        // The object key is derived from the MD5 of the local path, so two
                        // identical paths map to the same key.
                        String key = TrStatic.joinPlatformPath("article")+"/"+ StringUtils.md5String(path);

                        UploadManager uploadManager = TrStatic.createUploadManager();
                        uploadManager.put(path, key, uploadToken,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        if (info.isOK()) {
                                            // The key returned in the response, not a full URL, is
                                            // what gets collected as url.
                                            String _key = response.optString("key");

                                            Map<String, Object> result = new HashMap<String, Object>();
                                            result.put("key", index);
                                            result.put("url", _key);
                                            sendMsg(2002, result);
                                         } else {
                                            finishWithFailure();
                                        }
                                    }
                                }, null);
                    }
                    else {
                        finishWithFailure();
                    }
                }
            });

        }
    }

    /**
     * Same flow as uploadImages, but each of the two queued paths (video, cover) runs as an
     * ItemUploadTask, which also reports upload progress.
     */
    public void uploadVideo() {
        uploadResults.clear();
        uploadResults = new ArrayList<>();

        totalCount = mediaPaths.size();

        for (int i = 0; i < mediaPaths.size(); i++) {
            final String path = mediaPaths.get(i);
            final int index = i;

            x.task().run(new ItemUploadTask(this, path, index));
        }

    }

}
