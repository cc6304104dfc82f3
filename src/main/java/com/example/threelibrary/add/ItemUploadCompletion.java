/*
 * Completion callback for one ItemUploadTask: on success it sends message 2002 to the owning
 * activity with the task's index and the key from the response, the shape doHandler collects; a
 * failed upload calls finishWithFailure.
 */
package com.example.threelibrary.add;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ItemUploadCompletion implements UpCompletionHandler {

    final ItemUploadTask task;

    ItemUploadCompletion(ItemUploadTask task) {
        super();
        this.task = task;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        if (info.isOK()) {
            String _key = response.optString("key");

            Map<String, Object> result = new HashMap<String, Object>();
            result.put("key", task.index);
            result.put("url", _key);
            task.activity.sendMsg(2002, result);
        } else {
            task.activity.finishWithFailure();
        }
    }
}
