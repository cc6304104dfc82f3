/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: screen height, and saving a
 * picture to the device album. saveBmpToAlbum fetches the image as a file through the
 * XPopupImageLoader on a background thread, copies it into Pictures (MediaStore on Android 10+,
 * the public Pictures folder before), and hands the saved location (content Uri or file path) to
 * the callback on the main thread. On failure it logs and does not call back.
 */
package com.lxj.xpopup.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XPopupUtils {
    private static final String TAG = "XPopupUtils";

    private XPopupUtils() {
    }

    /** Called with the saved picture's location (a String). */
    public interface SaveCallback {
        void callback(Object result);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void saveBmpToAlbum(Context context, final XPopupImageLoader imageLoader, final Object uri,
                                      final SaveCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String saved = null;
                try {
                    File source = imageLoader == null ? null : imageLoader.getImageFile(appContext, uri);
                    if (source != null && source.exists()) {
                        saved = copyToAlbum(appContext, source);
                    } else {
                        Log.w(TAG, "image could not be fetched: " + uri);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "saving image failed", e);
                }
                if (saved == null || callback == null) {
                    return;
                }
                final String result = saved;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result);
                    }
                });
            }
        }).start();
    }

    private static String copyToAlbum(Context context, File source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        String mimeType = options.outMimeType != null ? options.outMimeType : "image/jpeg";
        String extension = mimeType.substring(mimeType.indexOf('/') + 1);
        String name = "img_" + System.currentTimeMillis() + "." + extension;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (item == null) {
                throw new IOException("MediaStore refused the picture");
            }
            OutputStream out = resolver.openOutputStream(item);
            if (out == null) {
                throw new IOException("cannot write " + item);
            }
            copy(source, out);
            return item.toString();
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(dir, name);
        copy(source, new FileOutputStream(target));
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{mimeType}, null);
        return target.getAbsolutePath();
    }

    private static void copy(File source, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
