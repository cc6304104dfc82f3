/*
 * Forwards each download task callback to the matching handle method of the DownloadAriaService
 * given to setListener. setListener must run first, since every callback dereferences obj.
 */
package com.example.browser.service;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadAriaService$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownloadAriaService obj;

  @Override
  public void setListener(Object obj) {
    // The cast throws ClassCastException for any object that is not a DownloadAriaService.
    this.obj = (DownloadAriaService) obj;
  }

  @Override
  public void onNoSupportBreakPoint(DownloadTask task) {
    obj.handleNoBreakPoint(task);
  }

  @Override
  public void onTaskCancel(DownloadTask task) {
    obj.handleCancel(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.handleComplete(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    // Only the task is forwarded; the exception is not passed on.
    obj.handleFail(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.handleRunning(task);
  }

  @Override
  public void onTaskStart(DownloadTask task) {
    obj.handleStart(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    obj.handleStop(task);
  }
}
