/*
 * Uploads one video-mode file: it fetches the activity's shared token with up to three tries when
 * it is blank, then uploads with progress going to UploadProgressHandler and completion to
 * ItemUploadCompletion; without a token it calls finishWithFailure.
 */
package com.example.threelibrary.add;

import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.StringUtils;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import toast.ToastUtil;

class ItemUploadTask implements Runnable {

    final String path;
    /**
     * Position in mediaPaths: 0 is the video and 1 the cover; it orders the results and limits
     * progress titles to the video.
     */
    final int index;
    final AddFolderLoadingActivity activity;

    ItemUploadTask(AddFolderLoadingActivity activity, String path, int index) {
        super();
        this.activity = activity;
        this.path = path;
        this.index = index;
    }

    @Override
    public void run() {
        ToastUtil.show("imgurl:" + path);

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

            // Video-mode files go under the article1 platform path instead of the article path
            // used for images, keyed by the MD5 of the local path.
            String key = TrStatic.joinPlatformPath("article1") + "/" + StringUtils.md5String(path);

            UploadManager uploadManager = TrStatic.createUploadManager();

            UploadOptions options = new UploadOptions(null, null, false, new UploadProgressHandler(this), null);

            uploadManager.put(path, key, activity.uploadToken,
                    new ItemUploadCompletion(this), options);
        } else {
            activity.finishWithFailure();
        }
    }
}
