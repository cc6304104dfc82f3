/*
 * Uploads one file to Qiniu for AddPhotoLoadingActivity's video mode and reports back through that
 * activity. The token is read from and stored into activity.uploadToken, so all tasks share it. A
 * successful upload posts code 2002 with this task's index and the returned key; a failed upload
 * calls finishWithFailure. Progress goes to a ProgressListener built on this task.
 */
package com.example.threelibrary.photo.addPhoto;

import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ImageUploadTask implements Runnable {
    final AddPhotoLoadingActivity activity;
    final String imagePath;
    /**
     * Position in the activity's imagePaths; 0 is the video, the only index whose progress reaches
     * the title.
     */
    final int index;

    ImageUploadTask(AddPhotoLoadingActivity activity, String imagePath, int index) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.index = index;
    }

    @Override
    public void run() {
        ToastUtil.show("imgurl:" + imagePath);
        // Up to three attempts while the shared token stays blank; if it is still blank after all
        // three, the whole activity fails.
        if(StringUtils.isBlank(activity.uploadToken)) {
            activity.uploadToken = TrStatic.getQiniuToken();
        }
        if(StringUtils.isBlank(activity.uploadToken)) {
            activity.uploadToken = TrStatic.getQiniuToken();
        }
        if(StringUtils.isBlank(activity.uploadToken)) {
            activity.uploadToken = TrStatic.getQiniuToken();
        }
        if(StringUtils.isNotBlank(activity.uploadToken)) {
            // Prefix "article1" differs from the "article" prefix used by uploadImages. The MD5 of
            // the local path completes the key.
            String key = TrStatic.joinPlatformPath("article1") + "/" + StringUtils.md5String(imagePath);
            UploadManager uploadManager = TrStatic.createUploadManager();
            // The UploadOptions passed last wrap this task in a ProgressListener, which lets
            // progress updates reach the activity and this index.
            uploadManager.put(imagePath, key, activity.uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    if(info.isOK()) {
                        String url = res.optString("key");
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("key", index);
                        resultMap.put("url", url);
                        activity.sendMsg(2002, resultMap);
                    } else {
                        activity.finishWithFailure();
                    }
                }
            }, new UploadOptions(null, null, false, new ProgressListener(this), null));
        } else {
            activity.finishWithFailure();
        }
    }
}
