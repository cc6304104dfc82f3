/*
 * Download service that registers with Aria for the service's lifetime. Task events arrive through
 * the generated listener proxy and become user toasts or the base class's completion handling.
 */
package com.example.browser.service;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.example.threelibrary.service_download.BaseDownloadAriaService;
import com.example.threelibrary.util.TrStatic;

public class DownloadAriaService extends BaseDownloadAriaService {

    @Override
    public void showImplementTip() {
    }

    @Override
    public void onCreate() {
        // Registration comes before super.onCreate and unregistration before super.onDestroy,
        // bracketing the base class's lifetime work.
        Aria.download(this).register();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Aria.download(this).unRegister();
        super.onDestroy();
    }

    public void handleStart(DownloadTask task) {

    }

    public void handleRunning(DownloadTask task) {

    }

    public void handleStop(DownloadTask task) {

    }

    public void handleCancel(DownloadTask task) {
        TrStatic.showToastDefault("取消下载");
    }

    public void handleFail(DownloadTask task) {
        TrStatic.showToastDefault("下载失败");
    }

    public void handleComplete(DownloadTask task) {
        // Completion handling is left to the base class's onTaskComplete.
        onTaskComplete(task);
    }

    public void handleNoBreakPoint(DownloadTask task) {
        TrStatic.showToastDefault("该下载链接不支持断点");
    }
}
