/*
 * Starts or resumes downloads described by a DownFile and post-processes the finished files.
 * onStartCommand passes the intent's DownFile to startDownload, which configures Aria, creates or
 * resumes a task by file type and stores the task id in the download database. onTaskComplete
 * handles a finished task: if an ad URL was cached for the file's path, it fetches the ad video,
 * and processAndMerge uses FFmpeg to optionally overlay a logo, convert both videos to TS and
 * concatenate them back into the original path. Finished files go through saveDownloadedPath,
 * which publishes them to the album and updates the DownFile row. FFmpeg steps run one at a time
 * through runFFmpeg, which shares the ffmpegFailed flag and the ffmpegDone latch with the
 * callbacks set up in executeFFmpeg.
 */
package com.example.threelibrary.service_download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.M3U8Entity;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.arialyy.aria.core.processor.ITsMergeHandler;
import com.arialyy.aria.core.processor.IVodTsUrlConverter;
import com.arialyy.aria.core.task.DownloadTask;
import com.example.threelibrary.AppApplication;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.MathUtils;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.VideoSaver;
import com.google.gson.Gson;
import com.jgl.baselibrary.model.RemenBean;
import com.xiqu.delete2019818.DopenSsl;

import toast.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.reflect.TypeToken;

import org.apache.commons.io.IOUtils;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import ffmpeg.FFmpegUtils;

import java.util.concurrent.CountDownLatch;

public class BaseDownloadAriaService extends Service {

    /**
     * Binder that hands out the service held in its service field through getService.
     */
    public class LocalBinder extends Binder {
        BaseDownloadAriaService service;

        public BaseDownloadAriaService getService() {
            return service;
        }
    }

    /**
     * Shows a toast saying that Aria listeners must be implemented in a subclass; startDownload
     * calls it on every start.
     */
    public void showImplementTip() {
        TrStatic.showToast("你需要在子方法中实现aria的监听，具体可以参看gcwdm的操作");
    }

    /**
     * Set by the FFmpeg failure and cancel callbacks and read by runFFmpeg once the latch opens;
     * volatile so a write from the callback's thread is visible to the waiting thread.
     */
    private volatile boolean ffmpegFailed;
    /**
     * A new one-count latch is made for each runFFmpeg call; only the onFinish callback releases
     * it.
     */
    private CountDownLatch ffmpegDone;

    @Override
    public void onCreate() {
        super.onCreate();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Runs as an xUtils background task so the blocking FFmpeg waits stay off the caller's thread.
     * mergeSQLPath is the downloaded video and also the final output; mergePath is the ad video
     * that is appended after it. The intermediate names come from mergeSQLPath with ".mp4"
     * removed: for /d/v.mp4 they are /d/v_a.ts, /d/v_a_LOGO.mp4 and /d/v_b.ts.
     */
    public void processAndMerge(String mergeSQLPath, String mergePath, DownFile downFile) {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                String targetPath = mergeSQLPath.replace(".mp4", "");
                String targetPath1 = targetPath + "_a.ts";
                String targetPath2 = targetPath + "_a_LOGO.mp4";//视频LOGO
                String targetPath3 = targetPath + "_b.ts";
                String logoStr = downFile.getLogoListStr();
                List<RemenBean.Logo> logoList = new ArrayList<>();
                String logoUrl = null;
                // The logo list is a JSON array of RemenBean.Logo; only the first entry is used,
                // and its URL is resolved through TrStatic.resolveUrl.
                if (!StringUtils.isBlank(logoStr)){
                    logoList = new Gson().fromJson(logoStr, new TypeToken<ArrayList<RemenBean.Logo>>() {
                    }.getType());
                    if(logoList.size()>0){
                        logoUrl = TrStatic.resolveUrl(logoList.get(0).logoUrl);
                    }
                }
                String[] cmd = new String[]{"ffmpeg", "-y", "-i", mergeSQLPath, "-vf", "movie=" + logoUrl + ",scale=200:50[watermask];[in][watermask] overlay=1:1[out]", "-y", targetPath2};
                // Input to the TS conversion: the downloaded file, or the logo-stamped copy once a
                // logo is applied.
                String mergePathTmp=mergeSQLPath;
                //添加logo
                if(logoList.size()>0&&StringUtils.isNotBlank(logoUrl)){
                    RemenBean.Logo logo = logoList.get(0);
                    //w: 0~100 h: 0～100 t：0~100 r: 0~100 l: 0～100
                    Double c_w = MathUtils.div(logo.getW(), 100, 2);
                    Double c_h = MathUtils.div(logo.getH(), 100, 2);
                    Double c_t = MathUtils.div(logo.getT(), 100, 2);
                    Double c_r = MathUtils.div(logo.getR(), 100, 2);
                    Double c_l = MathUtils.div(logo.getL(), 100, 2);
                    // Reads the video's pixel size so the logo can be sized relative to it;
                    // Integer.parseInt throws if a dimension comes back missing or non-numeric.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(mergeSQLPath);
                    String width_s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height_s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    Double width = MathUtils.scaleSize(Integer.parseInt(width_s), c_w);
                    Double height = MathUtils.scaleSize(Integer.parseInt(height_s), c_h);
                    // Input 0 keeps its own size, and input 1 (the logo) is scaled to width by
                    // height and overlaid at main_w*c_l, main_h*c_t. For example, with c_l at 0.1
                    // on a 1280-wide video, the logo's left edge lands at x=128.
                    cmd = new String[]{"ffmpeg", "-y", "-i", mergeSQLPath, "-i", logoUrl, "-filter_complex", "[0:v]scale=iw:ih[outv0];[1:0]scale="+width+":"+height+"[outv1];[outv0][outv1]overlay=(main_w*"+c_l+"):(main_h*"+c_t+")", "-preset", "superfast", targetPath2};
                    mergePathTmp=targetPath2;
                }
                // Both inputs are remuxed to MPEG-TS without re-encoding, and h264_mp4toannexb
                // puts the H.264 stream in the Annex B form that TS carries, so the concat
                // protocol can join them. The merge then writes back over mergeSQLPath, with
                // aac_adtstoasc converting the AAC stream back for MP4.
                String[] cmdForVideo = new String[]{"ffmpeg", "-y", "-i", mergePathTmp, "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "mpegts", targetPath1};
                String[] cmdForAdVideo = new String[]{"ffmpeg", "-y", "-i", mergePath, "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "mpegts", targetPath3};
                String[] cmdForMerge = new String[]{"ffmpeg", "-y", "-i", "concat:" + targetPath1 + "|" + targetPath3, "-c", "copy", "-bsf:a", "aac_adtstoasc", mergeSQLPath};

                // Each step runs only if every earlier one succeeded; && short-circuits, so no
                // further runFFmpeg call happens after a failure.
                boolean ok = true;
                if(logoList.size()>0&&StringUtils.isNotBlank(logoUrl)){
                    //先给视频添加logo
                    ok = runFFmpeg(cmd, "添加logo");
                }

                //开始将视频转化为ts
                ok = ok && runFFmpeg(cmdForVideo, "转化视频的ts");

                //开始将广告视频转ts
                ok = ok && runFFmpeg(cmdForAdVideo, "转化广告的ts");
                //开始合并
                boolean merged = ok && runFFmpeg(cmdForMerge, "合并视频");
                // Reports the outcome, then deletes all three intermediate names whatever
                // happened, including targetPath2 when no logo step created it.
                ToastUtil.show(merged ? "成功" : "失败");
                //删除中间文件
                FileUtil.deleteFile(targetPath1);
                FileUtil.deleteFile(targetPath3);
                FileUtil.deleteFile(targetPath2);
                // A failed merge has written over mergeSQLPath; after an earlier failure it still
                // holds the downloaded video, which is kept as it is.
                if (ok && !merged) {
                    return;
                }

                long endTime = System.currentTimeMillis();
                Context context = AppApplication.instance;
                // Publishes mergeSQLPath, which is either the merged video or, after an early
                // failure, the untouched download.
                saveDownloadedPath(context, mergeSQLPath, downFile);

            }
        });
    }

    /**
     * Configures Aria for one DownFile and either creates a new task or resumes the stored one; a
     * taskId of 0 means no task exists yet. The resulting id goes to the task's extend field and
     * to the matching DownFile row.
     */
    public void startDownload(DownFile downFile) {
        showImplementTip();
        M3U8VodOption option = new M3U8VodOption();
        option.merge(true);
        int ts = AppApplication.config.getMaxTsNum();
        // A configured TS queue size of 0 falls back to 5.
        if (ts == 0) {
            option.setMaxTsQueueNum(5);
        } else {
            option.setMaxTsQueueNum(ts);
        }
        int taskNum = AppApplication.config.getMaxTaskNum();
        int speed = AppApplication.config.getMaxSpeed();
        // In debug mode while the app is exiting, the speed limit is fixed at 128; otherwise the
        // configured task count and speed apply.
        if (AppApplication.debugMode) {
            if (AppApplication.isExiting) {
                Aria.get(this).getDownloadConfig().setMaxTaskNum(taskNum).setMaxSpeed(128);
            } else {
                Aria.get(this).getDownloadConfig().setMaxTaskNum(taskNum).setMaxSpeed(speed);
            }
        } else {
            Aria.get(this).getDownloadConfig().setMaxTaskNum(taskNum).setMaxSpeed(speed);
        }


        // Disables Aria's default TS URL conversion so the converter below produces the TS URLs.
        option.setUseDefConvert(false);
        option.setVodTsUrlConvert(new IVodTsUrlConverter() {

            /**
             * 下载任务中所有ts文件的url
             * @param m3u8Url 请求到ts url的m3u8地址
             * @param tsUrl 解析到的ts文件url
             */
            @Override
            public List<String> convert(String m3u8Url, List<String> tsUrl) {
                List<String> new_tsUrl = new ArrayList<>();
                // For type 3001, every occurrence of the DownFile's m3u8Tihuan text is replaced by
                // its m3u8Http value before the URLs are resolved; for other types, the list
                // passed in is edited in place.
                if (downFile.getM3u8Type() == 3001) {
                    for (String url : tsUrl) {
                        new_tsUrl.add(url.replace(downFile.getM3u8Tihuan(), downFile.m3u8Http));
                    }
                    tsUrl = new_tsUrl;
                }

                for (int i = 0; i < tsUrl.size(); i++) {
                    String url = tsUrl.get(i);
                    if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0 || url.indexOf("//") == 0) {
                        continue;
                    }
                    String mu = m3u8Url.substring(0, m3u8Url.lastIndexOf("/") + 1);
                    tsUrl.set(i, mu + url);
                }
                return tsUrl;
            }

        });
        // File type 4 merges its TS segments through mergeTsFiles, which runs each segment through
        // DopenSsl.decodeByAES, in place of Aria's own merge.
        if (downFile.getFileType() == 4) {
            option.setMergeHandler(new ITsMergeHandler() {
                /**
                 * 自定义合并文件回调方法
                 * @param m3u8 当前下载的M3U8实体类
                 * @param tsPath ts保存路径
                 * @return true 合并成功
                 */
                @Override
                public boolean merge(M3U8Entity m3u8, List<String> tsPath) {
                    long prevTime= System.currentTimeMillis();
                    Log.d("xiqu","time_startTime:___"+prevTime);
                    // mergeTsFiles' result is returned to Aria as the merge outcome; the logs
                    // around it record the start, the end and the elapsed milliseconds.
                    boolean isMergeSuccess=mergeTsFiles(downFile.path,tsPath);
                    long endTime=System.currentTimeMillis();
                    Log.d("xiqu","time_endTime:___"+endTime);
                    Log.d("xiqu","time_jiange:___"+(endTime-prevTime));
                    return isMergeSuccess;
                }
            });
        }

        long taskId = downFile.taskId;

        String videoAdUrl = downFile.getVideoAdUrl();
        // The ad URL is cached under "forAd_" plus the MD5 of the save path, and onTaskComplete
        // reads it back from the same key; a blank value there means no ad to merge.
        String key = "forAd_" + StringUtils.md5String(downFile.getPath());
        String value = videoAdUrl;
        TrStatic.saveCache(key, value);

        String url = "";
        if (taskId > 0) {
            url = Aria.download(this).load(taskId).getEntity().getUrl();
            // 创建 Pattern 对象
            Pattern r = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)\\:(\\d+)");
            // 现在创建 matcher 对象
            Matcher m = r.matcher(url);
            int port = 0;
            try {
                URL testUrl = new URL(url);
                port = testUrl.getPort();
            } catch (MalformedURLException e) {
                TrStatic.showToast("解析地址错误--09812");
            }
            if (url.indexOf("http://127.0.0.1") > -1 && port > 0) {
                url = url.replace("http://127.0.0.1:" + port, "http://127.0.0.1:" + AppApplication.instance.appVersion);
            } else {
                url = "";
            }
        } else {
            url = downFile.getUrl();
        }
        // Types 3 and 4 use the M3U8 option built above, while types 1 and 2 load plainly. A
        // nonzero taskId resumes with the updated URL; otherwise create supplies the new id.
        if (downFile.getFileType() == 3 || downFile.getFileType() == 4) {
            if (taskId == 0) {
                taskId = Aria.download(this).load(url).setFilePath(downFile.getPath()).m3u8VodOption(option).create();
            } else {
                Aria.download(this).load(downFile.taskId).updateUrl(url).m3u8VodOption(option).resume();
            }
        }
        if (downFile.getFileType() == 1) {
            if (taskId == 0) {
                taskId = Aria.download(this).load(url).setFilePath(downFile.getPath()).create();
            } else {
                Aria.download(this).load(downFile.taskId).updateUrl(url).resume();
            }
        }
        if (downFile.getFileType() == 2) {
            if (taskId == 0) {
                taskId = Aria.download(this).load(url).setFilePath(downFile.getPath()).create();
            } else {
                Aria.download(this).load(downFile.taskId).updateUrl(url).resume();
            }
        }
        // An id of -1 is reported as a failure. Otherwise the id is saved as the task's extend
        // field and copied into the DownFile row found by its mId.
        if (taskId == -1) {
            TrStatic.showToastWithContext(AppApplication.instance, "下载失败");
        } else {
            Aria.download(this).load(taskId).setExtendField(taskId + "").save();
            try {
                DownFile corresponding = AppApplication.downDb.findById(DownFile.class, downFile.getmId());
                if (corresponding == null) {
                    TrStatic.showToastWithContext(AppApplication.instance, "下载失败");
                } else {
                    corresponding.setTaskId(taskId);
                    AppApplication.downDb.replace(corresponding);
                }

            } catch (DbException e) {
                TrStatic.showToastWithContext(AppApplication.instance, "下载失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts FFmpeg with callbacks: failure and cancel only set ffmpegFailed, and onFinish counts
     * down ffmpegDone. The latch must already exist, which is why runFFmpeg is the caller.
     */
    public void executeFFmpeg(String[] commands,String type){
        Log.i("excuteFFmpeg",type+"开始时间————"+System.currentTimeMillis());
        FFmpegUtils.init();
        FFmpegUtils.execute(commands, new FFmpegUtils.FFmpegCallback() {
            @Override
            public void onCanceled() {
                Log.i("excuteFFmpeg",type+"取消结束时间————"+System.currentTimeMillis());
                ffmpegFailed = true;
            }

            @Override
            public void onFinish() {
                ffmpegDone.countDown();
            }

            @Override
            public void onFailure(String error) {
                Log.i("excuteFFmpeg",type+"失败结束时间————"+System.currentTimeMillis());
                ffmpegFailed = true;
            }

            @Override
            public void onSuccess() {
                Log.i("excuteFFmpeg",type+"成功结束时间————"+System.currentTimeMillis());
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Runs one FFmpeg command and blocks until onFinish fires. It is synchronized so that
     * concurrent callers cannot replace the shared flag and latch mid-run. Returns false if
     * interrupted or if a failure or cancel was reported.
     */
    private synchronized boolean runFFmpeg(String[] commands, String type) {
        ffmpegFailed = false;
        // The latch must be created before executeFFmpeg, since that call's onFinish counts it
        // down.
        ffmpegDone = new CountDownLatch(1);
        executeFFmpeg(commands, type);
        try {
            ffmpegDone.await();
        } catch (InterruptedException e) {
            return false;
        }
        return !ffmpegFailed;
    }

    /**
     * Writes the TS files into destPath in list order, passing each whole file through
     * DopenSsl.decodeByAES with a key and IV obtained from fixed encoded strings. Returns false if
     * a segment is missing or an IOException occurs; in that case whatever was written so far
     * stays at destPath.
     */
    public boolean mergeTsFiles(String destPath, List<String> tsPaths) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File destFile = new File(destPath);
        String key = "" + new String(DopenSsl.commenDecodeByAES(TrStatic.aesKey,android.util.Base64.decode("swprOL26uty6fcuiehY6usibFFS3PR+AjWPubucQ82T=",android.util.Base64.NO_WRAP)));
        String iv = "" + new String(DopenSsl.commenDecodeByAES(TrStatic.aesKey,android.util.Base64.decode("swsuNK47aza9csvnkmS4lVNJGS4dhQn8XlEQhbHVPlaGyMowKvH9zFSu8WG7DgcN",android.util.Base64.NO_WRAP)));
        try {
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            fos = new FileOutputStream(destPath);
            bos = new BufferedOutputStream(fos);
            // Each segment is read fully into memory before decoding, so memory use grows with the
            // largest segment.
            for (String tsPath : tsPaths) {
                File temp = new File(tsPath);
                // A missing segment ends the merge at once; the finally block still closes the
                // output streams.
                if (!temp.exists()) {
                    ToastUtil.show(String.format("合并文件失败，文件【%s】不存在", tsPath));
                    return false;
                }
                InputStream fis = new FileInputStream(tsPath);
                byte[] inBytes = IOUtils.toByteArray(fis);
                byte[] outBytes=DopenSsl.decodeByAES(key.getBytes(),iv.getBytes(),inBytes);
                bos.write(outBytes);
                fis.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Makes sure the ad video is stored locally under its MD5-named path, then hands off to
     * processAndMerge. An existing file skips the download, and a failed download publishes the
     * unmerged video as it is. mkdir creates only the last directory level.
     */
    public void downloadAndProcess(String mp4Url, String mu38UrlForAd, DownFile downFile) {
        String rootSavePath = TrStatic.adVideoDir;
        File file = new File(rootSavePath);
        if (!file.exists())
            file.mkdir();

        String muForAdName = TrStatic.adVideoDir + StringUtils.md5String(mu38UrlForAd) + ".mp4";
        if (!new File(muForAdName).exists()) {
            //无广告视频
            RequestParams requestParams = new RequestParams(mu38UrlForAd);
            requestParams.setSaveFilePath(muForAdName);
            requestParams.setAutoRename(false);
            x.http().post(requestParams, new Callback.ProgressCallback<File>() {


                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    Log.i("JAVA", "current：" + current + "，total：" + total);
                }

                @Override
                public void onSuccess(File videoAdFile) {
                    // The merge starts only if the file is actually at the expected path.
                    if (new File(muForAdName).exists()) {
                        processAndMerge(mp4Url, muForAdName, downFile);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    saveDownloadedPath(AppApplication.instance, mp4Url, downFile);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            processAndMerge(mp4Url, muForAdName, downFile);
        }

    }

    /**
     * Files under the video download directory are merged with an ad when one was cached for their
     * path, or are published directly; the cache entry is removed afterwards. Outside that
     * directory, type 1 only gets a toast, and every other type is published.
     */
    public void onTaskComplete(DownloadTask task) {
        String url = task.getDownloadEntity().getFilePath();
        String key = StringUtils.md5String(url);
        long taskId = task.getDownloadEntity().getId();
        DownFile downFile=new DownFile().getDownFileByTaskId(taskId);
        if (task.getFilePath().indexOf(TrStatic.videoDownloadDir) > -1) {
            String mu38UrlForAd = TrStatic.getCacheValue("forAd_" + key);
            if (!StringUtils.isBlank(mu38UrlForAd)) {//需要合成
                downloadAndProcess(task.getEntity().getFilePath(), mu38UrlForAd, downFile);
            } else {
                Context context = AppApplication.instance;
                saveDownloadedPath(context, url, downFile);
            }
            TrStatic.removeCache("forAd_" + key);
        } else if (downFile.getFileType() == 1) {
            TrStatic.showToast("音乐下载完成");
        } else {
            Context context = AppApplication.instance;
            saveDownloadedPath(context, url, downFile);
        }
        //延迟30秒的空任务
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000 * 30);
    }

    /**
     * Copies the video into the public album through VideoSaver. When a path comes back, it
     * becomes the DownFile's new path and the row is replaced; a blank result leaves the row
     * unchanged but still shows a completion toast.
     */
    public void saveDownloadedPath(Context context, String downloadedPath, DownFile downFile) {

        // 生成公开可访问的路径
        String publicPath = VideoSaver.saveVideoToAlbum2(context, downloadedPath);


        // 输出或保存公开路径
        if (StringUtils.isNotBlank(publicPath)) {
            downFile.setPath(publicPath);
            try {
                AppApplication.downDb.replace(downFile);
                TrStatic.showToast("视频下载完成");
            } catch (DbException e) {
                TrStatic.showToast("保存错误");
            }
        } else {
            TrStatic.showToast("视频下载完毕");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // Expects the DownFile as a Serializable extra named "downFile"; the restart mode
            // returned is the default one from Service.
            DownFile downFile = (DownFile) intent.getExtras().getSerializable("downFile");
            if (downFile != null) {
                startDownload(downFile);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
