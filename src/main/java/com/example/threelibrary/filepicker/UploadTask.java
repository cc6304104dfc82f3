/*
 * Uploads one local file to cloud storage on behalf of FileUploadActivity, using the upload token
 * stored on that activity or fetching one when it is blank. Success is reported to the activity as
 * message 2002 carrying the file's position and returned key. Failure goes through cancelResult.
 * Progress goes to an UploadProgressListener built around this task.
 */
package com.example.threelibrary.filepicker;

import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.UpCompletionHandler;

import toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UploadTask implements Runnable {
    FileUploadActivity activity;
    String path;
    int index;

    UploadTask(FileUploadActivity activity, String path, int i) {
        this.activity = activity;
        this.path = path;
        this.index = i;
    }

    @Override
    public void run() {
        ToastUtil.show("imgurl:" + path);
        // Up to three fetches are tried, and each result is stored on the activity so the other
        // tasks can reuse it.
        if (StringUtils.isBlank(activity.uploadToken)) {
            activity.uploadToken = TrStatic.getQiniuToken();
        }
        if (StringUtils.isBlank(activity.uploadToken)) {
            activity.uploadToken = TrStatic.getQiniuToken();
        }
        if (StringUtils.isBlank(activity.uploadToken)) {
            activity.uploadToken = TrStatic.getQiniuToken();
        }
        if (StringUtils.isNotBlank(activity.uploadToken)) {

            // The key joins the platform path for "article1/wz" with the MD5 of the local path
            // string, not of the file contents.
            String fileKey = TrStatic.joinPlatformPath("article1/wz") + "/" + StringUtils.md5String(path);
            UploadManager uploadManager = TrStatic.createUploadManager();

            uploadManager.put(path, fileKey, activity.uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        String returnKey = response.optString("key");
                        Map<String, Object> onePicMap = new HashMap<>();
                        // The position lets doHandler restore upload order, and index 0 is also
                        // the only task whose progress ProgressRunnable shows.
                        onePicMap.put("key", index);
                        onePicMap.put("url", returnKey);
                        activity.sendMsg(2002, onePicMap);
                    } else {
                        activity.cancelResult();
                    }
                }
            }, new UploadOptions(null,null,false,new UploadProgressListener(this),null));
        } else {
            activity.cancelResult();
        }
    }
}
