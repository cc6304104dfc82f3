package com.obrania.tingshudaren.service;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * What Aria's annotation processor generates for DownloadAriaService's @Download methods (no processor
 * is served): forwards each task callback to the matching method.
 */
public final class DownloadAriaService$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownloadAriaService obj;

  @Override
  public void setListener(Object obj) {
    this.obj = (DownloadAriaService) obj;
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
    obj.handleFail(task);
  }
}
