/*
 * Registers this service with Aria's download dispatcher when it is created and unregisters it
 * when it is destroyed. While registered, cancelled and failed tasks each raise a toast, and
 * completed tasks go to the base class's onTaskComplete.
 */
package com.obrania.tingshudaren.service;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.example.threelibrary.service_download.BaseDownloadAriaService;
import com.example.threelibrary.util.TrStatic;

/**
 * Ties Aria download callbacks to this service's lifetime. Aria calls the annotated methods through
 * DownloadAriaService$$DownloadListenerProxy.
 */
public class DownloadAriaService extends BaseDownloadAriaService {
    @Override
    public void showImplementTip() {
    }

    @Override
    public void onCreate() {
        // Registration happens before super.onCreate, so the callbacks are wired before the base
        // service's own setup runs.
        Aria.download(this).register();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops Aria from delivering callbacks into a service
        // that is shutting down.
        Aria.download(this).unRegister();
        super.onDestroy();
    }

    @Download.onTaskCancel
    public void handleCancel(DownloadTask task) {
        TrStatic.showToast("取消下载");
    }

    @Download.onTaskFail
    public void handleFail(DownloadTask task) {
        TrStatic.showToast("下载失败");
    }

    @Download.onTaskComplete
    public void handleComplete(DownloadTask task) {
        onTaskComplete(task);
    }
}
