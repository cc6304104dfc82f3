package com.example.threelibrary.photo;

import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import toast.ToastUtil;

/**
 * Uploads one file from AddAlbumLoadingActivity.pathList, remembering its index so that results
 * can be put back in order.
 */
class ImageUploadTask implements Runnable {
    final AddAlbumLoadingActivity activity;
    final String imagePath;
    final int index;
    ImageUploadTask(AddAlbumLoadingActivity activity, String imagePath, int index){
        this.activity = activity;
        this.imagePath = imagePath;
        this.index = index;
    }

    @Override
    public void run() {
        ToastUtil.show("imgurl:" + imagePath);
        // Up to three token fetches, sharing the activity's uploadToken field with the other
        // tasks.
        if(StringUtils.isBlank(activity.uploadToken)) activity.uploadToken = TrStatic.getQiniuToken();
        if(StringUtils.isBlank(activity.uploadToken)) activity.uploadToken = TrStatic.getQiniuToken();
        if(StringUtils.isBlank(activity.uploadToken)) activity.uploadToken = TrStatic.getQiniuToken();
        if(StringUtils.isNotBlank(activity.uploadToken)){

            // The key is "article1" under the platform path plus the md5 of the local path, so
            // re-uploading the same path reuses the same key.
            String key=TrStatic.joinPlatformPath("article1") + "/" + StringUtils.md5String(imagePath);
            UploadManager uploadManager = TrStatic.createUploadManager();

            // The only option supplied is a progress handler; results go to ImageUploadCallback.
            uploadManager.put(imagePath, key, activity.uploadToken,
                    new ImageUploadCallback(this),
                    new UploadOptions(null, null, false,
                            new UploadProgressListener(this), null));

        }else{
            activity.finishWithFailure();
        }
    }
}
