/*
 * Uploads either a video with its cover, or a list of photos, to Qiniu storage, then calls the
 * createAlbum API with the returned keys and reports the outcome to the caller through result code
 * 2003. parseParamsAndStart reads the launch bundle, shows a loading popup that cannot be
 * dismissed and fills pathList; each path is then uploaded on its own task. Every successful
 * upload posts message 2002 carrying its index and key. doHandler gathers these until totalCount
 * is reached, restores pathList order and passes the keys to createAlbum through imageUrls. A
 * failed upload, a missing token or cancelling with back ends the screen with result false, and
 * mode -1 skips uploading entirely.
 */
package com.example.threelibrary.photo;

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

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 新增相册

public class AddAlbumLoadingActivity extends BaseActivity {

    /**
     * Shown for the whole upload; onKeyDown checks isShow() on it, and both percent updates
     * retitle it.
     */
    public LoadingPopupView loadingPopup;

    /**
     * Local files to upload; a file's position here becomes its "key" index. In video mode, index
     * 0 is the video and index 1 is the cover.
     */
    private List<String> pathList = new ArrayList<>();

    private String videoPath = "";
    private String videoCover = "";

    /**
     * -1 means create the album with no uploads, 1 means video mode, and any other value means
     * photo mode.
     */
    private int publishMode = -1;
    private String content = "";

    private String summary = "";
    /**
     * Sent to the API only when not blank.
     */
    private String albumMId = null;
    private int totalCount = 0;                                             //  上传图片总数量
    /**
     * Filled by doHandler in completion order, which can differ from pathList order, so it is
     * sorted by "key" before use.
     */
    private List<Map<String, Object>> resultMaps = new ArrayList<>();       //  图片上传成功后的Map返回集合
    /**
     * Upload keys in pathList order; createAlbum reads them by position.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * Shared by every upload task: the first non-blank token fetched is reused by later tasks.
     */
    public String uploadToken = "";      //  七牛token

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_loading);
        this.Minit(this, true);
        parseParamsAndStart();
    }

    public void parseParamsAndStart() {
        if(paramBundle==null) return;
        fun = paramBundle.getInt("fun");
        // A missing key gives 1, so the screen falls back to video mode.
        publishMode = paramBundle.getInt("publish_circle_mode", 1);
        content = paramBundle.getString("publish_pic_content");
        summary = paramBundle.getString("publish_pic_summary");
        albumMId = paramBundle.getString("albumMId");
        paramBundle.getString("publish_circle_tags");
        paramBundle.getBoolean("publish_circle_to_growthphoto", false);
        String photoList = paramBundle.getString("publish_pic_list");
        videoPath = paramBundle.getString("publish_video_path");
        videoCover = paramBundle.getString("publish_video_cover");
        mId = paramBundle.getString("mId");
        // This skips uploading, so imageUrls is empty and createAlbum sends an empty sImages
        // value.
        if(publishMode==-1){
            createAlbum();
            return;
        }
        if (publishMode == 1) {
            loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading("视频上传中").show();
            // Order matters: createAlbum reads imageUrls.get(0) as videoUrl and get(1) as cover.
            pathList.add(videoPath);
            pathList.add(videoCover);
        } else {
            loadingPopup = (LoadingPopupView) new XPopup.Builder(thisActivity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading("图片上传中").show();
            if (photoList != null && !photoList.equals("")) {
                // For example, "a.jpg,b.jpg" gives two paths with indices 0 and 1.
                String[] tempPathList = photoList.split(",");
                for(String temp : tempPathList){
                    pathList.add(temp);
                }
            }
        }
        // Video mode uses the task classes, which report byte progress for the video; photo mode
        // counts finished files instead.
        if(publishMode==1) uploadImagesAsTasks();
        else                    uploadImages();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingPopup != null && loadingPopup.isShow()) {
                new XPopup.Builder(thisActivity).asConfirm("提示", "是否取消上传图片", "取消上传", "继续等待", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Delayed so the confirm popup can close first; the isRunning check skips
                        // the work otherwise.
                        x.task().postDelayed(new Runnable() {
                            public void run() {
                                if(!isRunning) return;
                                loadingPopup.show();
                            }
                        }, 200);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            public void run() {
                                if(!isRunning) return;
                                loadingPopup.dismiss();
                                // Gives up on the upload and returns result false to the caller.
                                finishWithFailure();
                            }
                        }, 200);
                    }
                }, false).show();
                return false;
            } else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doHandler(Message msg) {
        // Each 2002 message comes from an upload callback through sendMsg and carries the map
        // {key: index, url: returned key}.
        if (msg.what == 2002) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            resultMaps.add(map);
            if(publishMode!=1) {
                // For example, 3 of 4 files done gives 3*100/4 = 75, shown as "图片上传中 75%".
                final int percent = (resultMaps.size()) * 100 / totalCount;
                x.task().postDelayed(new Runnable() {
                    public void run() {
                        if(!isRunning) return;
                        if (percent > 0) loadingPopup.setTitle("图片上传中 " + percent + "%");
                    }
                }, 200);
            }
            // Only the last expected upload continues, so totalCount must match the number of
            // uploads started.
            if (resultMaps.size() == totalCount) {
                /**sort 按key 升序**/
                Collections.sort(resultMaps, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        // Uploads finish in any order; sorting by index turns a completion order
                        // such as 2,0,1 back into 0,1,2.
                        return (Integer.valueOf(Integer.parseInt(o1.get("key").toString())).compareTo(Integer.valueOf(Integer.parseInt(o2.get("key").toString()))));
                    }
                });
                /**拼接上传的文件**/
                loading.dismiss();
                for(Map<String, Object> maps : resultMaps) {
                    imageUrls.add(maps.get("url").toString());
                }
                createAlbum();
            }
        }
        super.doHandler(msg);
    }

    /**
     * Sends the album as query parameters of a GET request. The listeners below set the result,
     * and onFinished closes the screen afterwards.
     */
    private void createAlbum(){         //  发布
        Quanzi quanzi = new Quanzi();
        quanzi.setUid(TrStatic.getUuid());
        quanzi.setSummary(content);

        RequestParams params = getDParams(TrStatic.apiBaseUrl + "/createAlbum");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", summary);
        if(StringUtils.isNotBlank(albumMId)) params.addQueryStringParameter("albumMId", albumMId);
        params.addQueryStringParameter("name", content);
        params.addQueryStringParameter("cunId", TrStatic.getCunMId() + "");
        params.addQueryStringParameter("secondCategoryMId", mId);
        if(publishMode == 1){
            // These indices rely on the sort in doHandler: 1 is the cover and 0 is the video.
            params.addQueryStringParameter("cover", imageUrls.get(1));
            params.addQueryStringParameter("videoUrl", imageUrls.get(0));
        }else {
            // Joins the keys with commas, so ["k1","k2"] becomes "k1,k2".
            StringBuffer sb = new StringBuffer();
            for(int i=0; i<imageUrls.size(); i++){
                sb.append(imageUrls.get(i));
                if(i<imageUrls.size()-1) sb.append(",");
            }
            params.addQueryStringParameter("sImages", sb.toString());
        }

        TrStatic.requestGet(params, new TrStatic.RequestCallback() {
            @Override
            public void onSuccess(String result, int what) {
                // Only a response with what 2 and typeCode 1 counts as success and returns result
                // true with the created SquareBean.
                if(what == 2) {
                    ResultBean beanResult = ResultParser.parseBean(result, SquareBean.class);
                    if(beanResult.getTypeCode() == 1){
                        SquareBean sq = (SquareBean)beanResult.getData();
                        if(loadingPopup!=null) loadingPopup.dismiss();
                        Intent lastIntent = new Intent();
                        Bundle lastBundle = new Bundle();//创建Bundle对象
                        lastBundle.putBoolean("result", true);
                        lastIntent.putExtra("commentBean", sq);
                        lastIntent.putExtras(lastBundle);//装入intent
                        setResult(2003, lastIntent);//返回给主页面
                        // Tells other EventBus subscribers that album data has changed.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageBean().setMessage("hasAlter"));
                    }
                }
            }

            @Override
            public void onFinished() {
                // The screen closes after the request ends, whatever its outcome; the success path
                // above and the error paths below set the result.
                x.task().postDelayed(new Runnable() {
                    public void run() {
                        if(!isRunning) return;
                        finish();
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Intent lastIntent = new Intent();
                // putExtra writes the same "result" extra that the Bundle route fills, so the
                // caller reads both the same way.
                lastIntent.putExtra("result", false);
                setResult(2003, lastIntent);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Intent lastIntent = new Intent();
                lastIntent.putExtra("result", false);
                setResult(2003, lastIntent);
            }
        });
    }

    //上传失败
    public void finishWithFailure(){
        // Called when the user cancels with back, when an upload fails or when no token can be
        // fetched.
        Intent lastIntent = new Intent();
        Bundle lastBundle = new Bundle();//创建Bundle对象
        lastBundle.putBoolean("result",false);
        lastIntent.putExtras(lastBundle);//装入intent
        setResult(2003, lastIntent);//返回给主页面
        finish();
    }

    /***
     *  上传图片
     */
    public void uploadImages() {
        resultMaps.clear();
        // Resets the collection so that doHandler counts only this run's results.
        resultMaps = new ArrayList<Map<String, Object>>();
        // doHandler waits for exactly this many 2002 messages.
        totalCount = pathList.size();
        for(int i=0; i<pathList.size(); i++) {
            final int index = i;
            final String path = pathList.get(i);
            // Each path runs as a separate task on xUtils' executor, so uploads can overlap.
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("imgurl:" + path);

                    // Tries up to three fetches before giving up; all tasks store the token in the
                    // shared field.
                    if(StringUtils.isBlank(uploadToken)) uploadToken = TrStatic.getQiniuToken();
                    if(StringUtils.isBlank(uploadToken)) uploadToken = TrStatic.getQiniuToken();
                    if(StringUtils.isBlank(uploadToken)) uploadToken = TrStatic.getQiniuToken();
                    if(StringUtils.isNotBlank(uploadToken)){

                        // The key is the platform path plus "/" plus the md5 of the local path, so
                        // the same file path always maps to the same key.
                        String key=TrStatic.joinPlatformPath("article") + "/" + StringUtils.md5String(path);
                        UploadManager uploadManager = TrStatic.createUploadManager();

                        uploadManager.put(path, key, uploadToken,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject res) {
                                        //res包含hash、key等信息，具体字段取决于上传策略的设置。
                                        if(info.isOK()) {
                                            // The storage key is what gets stored, not a full URL.
                                            String imgurl = res.optString("key");
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("key", index);
                                            map.put("url", imgurl);
                                            sendMsg(2002, map);
                                        }else{
                                            finishWithFailure();
                                        }
                                    }
                                }, null);
                     }else{
                        finishWithFailure();
                    }
                }
            });
        }
    }

    // 逐个上传视频与封面，带上传进度
    public void uploadImagesAsTasks() {
        // Same flow as uploadImages, but each upload is an ImageUploadTask, which adds a progress
        // listener and uses the "article1" key prefix.
        resultMaps.clear();
        resultMaps = new ArrayList<Map<String, Object>>();
        totalCount = pathList.size();
        for(int i=0; i<pathList.size(); i++) {
            final int index = i;
            final String path = pathList.get(i);
            x.task().run(new ImageUploadTask(this, path, index));
        }
    }
}
