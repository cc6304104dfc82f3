/*
 * Callers fill the shared lists through the getters and set the other fields through the setters,
 * then call startUploadByType. uploadNextPhoto runs each upload on ThreadManager's pool, and each
 * successful completion calls uploadNextPhoto again until the count of keys reaches the count of
 * paths. At that point publishSquare sends a GET. Every ending (success, failure, cancel) clears
 * uploading before telling the listeners, which are gathered from the activity stack at that
 * moment, so an activity opened mid-upload still gets the result.
 */
package app.upload;

import android.app.Activity;

import com.example.threelibrary.ActivityStackManager;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Publishes a square post in the background. The selected files are uploaded to Qiniu one after
 * another (uploadedUrls keeps the keys, index-aligned with selectedPaths, so a failed draft can
 * resume where it stopped), then the post is sent to /postSquare. Progress and the result go to
 * the open activities that implement the listener interfaces (HomeActivity).
 */
public class SquarePublisher {

    /** Result of a publish. */
    public interface PublishListener {
        void onSuccess2(SquareBean squareBean);

        void onError2();

        void onCancel2();
    }

    /** Upload progress of a publish, 0-100. */
    public interface SecondaryProgressListener {
        void onProgress(int progress);
    }

    /**
     * One instance for the whole process, so a draft's paths and keys survive between screens and
     * attempts.
     */
    private static SquarePublisher instance;

    private final List<String> selectedPaths = new ArrayList<>();
    /**
     * Its size is the index of the next path to upload: with three paths and one key, path 1 goes
     * next.
     */
    private final List<String> uploadedUrls = new ArrayList<>();
    /** Modified date of each selected photo, index-aligned with selectedPaths. */
    private final List<String> pendingPaths = new ArrayList<>();
    private String summary = "";
    /** The tags of the post; kept with the draft. */
    private String coverPath = "";
    /** 1 = video (selectedPaths holds the video, then its cover), -1 = text only, else images. */
    private int publishMode = 0;
    /**
     * Floor of reported progress; reportProgress only raises it, and setBaseProgress is the one
     * way to set it lower.
     */
    private int baseProgress = 0;
    /**
     * Written from the pool thread and upload callbacks while screens read it through isUploading;
     * volatile makes each write visible to them.
     */
    private volatile boolean uploading = false;
    /**
     * Cached across files and publishes; cleared after a failed upload so the next try asks for a
     * fresh token.
     */
    private String uploadToken = "";

    /**
     * synchronized keeps two first callers on different threads from creating two instances.
     */
    public static synchronized SquarePublisher getInstance() {
        if (instance == null) {
            instance = new SquarePublisher();
        }
        return instance;
    }

    /**
     * Returns the live list, so callers add and clear paths directly through it.
     */
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public List<String> getUploadedUrls() {
        return uploadedUrls;
    }

    public List<String> getPendingPaths() {
        return pendingPaths;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setPublishMode(int publishMode) {
        this.publishMode = publishMode;
    }

    /**
     * The progress already reached (e.g. by a failed draft); reported progress never goes below it.
     */
    public void setBaseProgress(int baseProgress) {
        this.baseProgress = baseProgress;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Starts a new publish with the paths, summary and mode already set.
     */
    public void startUploadByType(int mode) {
        this.publishMode = mode;
        // Text-only posts skip the uploads; publishSquare then sends whatever keys are already in
        // uploadedUrls, giving an empty sImages when there are none.
        if (mode == -1) {
            uploading = true;
            publishSquare();
            return;
        }
        uploadNextPhoto();
    }

    /**
     * Uploads the first selected file that has no uploaded key yet; when all are uploaded, sends
     * the post.
     */
    public void uploadNextPhoto() {
        uploading = true;
        final int index = uploadedUrls.size();
        // Also reached at once when no paths are selected.
        if (index >= selectedPaths.size()) {
            publishSquare();
            return;
        }
        final String path = selectedPaths.get(index);
        ThreadManager.execute2(new Runnable() {
            @Override
            public void run() {
                // The token is fetched on the pool thread, at most once until it is cleared; a
                // blank result ends the publish with onError2.
                if (StringUtils.isBlank(uploadToken)) {
                    uploadToken = TrStatic.getQiniuToken();
                }
                if (StringUtils.isBlank(uploadToken)) {
                    fail();
                    return;
                }
                // The key depends only on the path's MD5, so the same file path always maps to the
                // same object key.
                String objectKey = TrStatic.joinPlatformPath("article") + "/" + StringUtils.md5String(path);
                UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // Qiniu reports percent as a fraction of one file; e.g. file 1 of 4 at
                        // half done gives (int)(1.5 * 100 / 4) = 37.
                        reportProgress((int) ((index + percent) * 100 / selectedPaths.size()));
                    }
                }, null);
                TrStatic.createUploadManager().put(path, objectKey, uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            // The key from Qiniu's response is stored rather than objectKey; a
                            // response without one adds an empty string.
                            uploadedUrls.add(response.optString("key"));
                            // Whole-file progress, e.g. 2 of 4 uploaded gives 50.
                            reportProgress(uploadedUrls.size() * 100 / selectedPaths.size());
                            uploadNextPhoto();
                        } else if (info.isCancelled()) {
                            uploading = false;
                            for (PublishListener listener : listeners(PublishListener.class)) {
                                listener.onCancel2();
                            }
                        } else {
                            // A rejected token is fetched again on the next try.
                            uploadToken = "";
                            fail();
                        }
                    }
                }, options);
            }
        });
    }

    private void publishSquare() {
        RequestParams params = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/postSquare");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", summary);
        // Video mode needs at least two keys, the video's first and the cover's second, in
        // selectedPaths order.
        if (publishMode == 1) {
            params.addQueryStringParameter("videoUrl", uploadedUrls.get(0));
            params.addQueryStringParameter("cover", uploadedUrls.get(1));
        } else {
            // Joins the keys with commas, e.g. [a, b, c] gives "a,b,c".
            StringBuilder images = new StringBuilder();
            for (int i = 0; i < uploadedUrls.size(); i++) {
                images.append(uploadedUrls.get(i));
                if (i < uploadedUrls.size() - 1) {
                    images.append(",");
                }
            }
            params.addQueryStringParameter("sImages", images.toString());
        }
        params.addQueryStringParameter("fun", "2");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ResultBean<SquareBean> resultBean = ResultParser.parseBean(result, SquareBean.class);
                // Only typeCode 1 counts as success; a null parse result goes to fail.
                if (resultBean != null && resultBean.getTypeCode() == 1) {
                    uploading = false;
                    for (PublishListener listener : listeners(PublishListener.class)) {
                        listener.onSuccess2(resultBean.getData());
                    }
                } else {
                    fail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                fail();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                uploading = false;
                for (PublishListener listener : listeners(PublishListener.class)) {
                    listener.onCancel2();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void fail() {
        uploading = false;
        for (PublishListener listener : listeners(PublishListener.class)) {
            listener.onError2();
        }
    }

    /**
     * Reports max(progress, baseProgress), so listeners never see a drop: with 60 kept from a
     * draft, a new 25 is reported as 60.
     */
    private void reportProgress(int progress) {
        if (progress > baseProgress) {
            baseProgress = progress;
        }
        for (SecondaryProgressListener listener : listeners(SecondaryProgressListener.class)) {
            listener.onProgress(baseProgress);
        }
    }

    /**
     * Collects every open activity that implements type, in stack order; with none, the result is
     * an empty list.
     */
    private static <L> List<L> listeners(Class<L> type) {
        List<L> result = new ArrayList<>();
        Stack<Activity> stack = ActivityStackManager.getInstance().getActivityStack();
        if (stack != null) {
            // Iterates a copy so changes to the stack cannot disturb the loop.
            for (Activity activity : new ArrayList<>(stack)) {
                if (type.isInstance(activity)) {
                    result.add(type.cast(activity));
                }
            }
        }
        return result;
    }
}
