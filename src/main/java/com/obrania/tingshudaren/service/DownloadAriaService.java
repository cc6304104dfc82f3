package com.obrania.tingshudaren.service;

import com.arialyy.aria.core.Aria;
import com.example.threelibrary.service_download.BaseDownloadAriaService;

/**
 * Ties Aria download callbacks to this service's lifetime.
 */
public class DownloadAriaService extends BaseDownloadAriaService {
    @Override
    public void onCreate() {
        // Registered before the base setup runs, and unregistered in onDestroy.
        Aria.download(this).register();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Aria.download(this).unRegister();
        super.onDestroy();
    }
}
