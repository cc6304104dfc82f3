/*
 * Turns the result of one Qiniu upload into a 2002 message holding the task's index and the
 * returned key, for doHandler to collect. If the upload fails, it ends the activity with result
 * false.
 */
package com.example.threelibrary.photo;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ImageUploadCallback implements UpCompletionHandler {
    final ImageUploadTask task;
    ImageUploadCallback(ImageUploadTask task){
        this.task = task;
    }
    @Override
    public void complete(String key, ResponseInfo info, JSONObject res) {
        //res包含hash、key等信息，具体字段取决于上传策略的设置。
        if(info.isOK()) {
            String imgurl = res.optString("key");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("key", task.index);
            map.put("url", imgurl);
            task.activity.sendMsg(2002, map);
        }else{
            task.activity.finishWithFailure();
        }
    }
}
