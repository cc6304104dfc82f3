package com.example.threelibrary.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads a file (an app package) with the system download manager, which shows the title and
 * message in its notification while it runs and when it is done.
 */
public class DownloadTask2 {
    private final Context context;
    private final String url;
    private String title;
    private String message;

    public DownloadTask2(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public DownloadTask2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadTask2 setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Queues the download into the app's external Downloads folder.
     */
    public long start() {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(message);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String fileName = uri.getLastPathSegment();
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                fileName == null ? String.valueOf(System.currentTimeMillis()) : fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
