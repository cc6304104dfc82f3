/*
 * Copies a video file into the shared DCIM/<package name> album and returns the saved location, or
 * null on failure. From Android Q on, it inserts a MediaStore row built by buildVideoValues,
 * streams the file into it and deletes the source. On older versions it copies the file into the
 * public DCIM directory itself and asks the media scanner to index it.
 */
package com.example.threelibrary.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.example.threelibrary.AppApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class VideoSaver {
    /**
     * Acts only from Android Q on and does nothing below that; the source file is deleted after
     * the copy, so the caller's path no longer exists on success.
     */
    private static void copyToMediaStore(final Context context, final ContentResolver resolver, final File source, final Uri target) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            OutputStream out = resolver.openOutputStream(target);
            Files.copy(source.toPath(), out);
            out.close();
            source.delete();
        }
    }

    /**
     * now (milliseconds) is the date taken; the added and modified columns take it in seconds.
     */
    public static ContentValues buildVideoValues(Context context, File videoFile, long now) {
        ContentValues values = new ContentValues();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The column exists only from Android Q, hence the version check.
            values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        }

        values.put(MediaStore.Video.VideoColumns.TITLE, videoFile.getName());
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, videoFile.getName());
        // The MIME type is fixed to video/mp4 whatever the file holds.
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, now);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, now / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, now / 1000);
        // Read from the file before it is copied; a missing file gives 0.
        values.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length());

        return values;
    }

    private static void logScanResult(String path, Uri uri) {
        Log.d("SaveUtils", "saveVideoToAlbum: " + path + " " + uri);
    }

    /**
     * 保存视频到相册 DCIM
     *
     * @param videoFile
     */
    public static String saveVideoToAlbum2(Context context, String videoFile) {
        Log.d("SaveUtils", "saveVideoToAlbum() videoFile = [" + videoFile + "]");

        // Scoped storage from Q on means going through MediaStore, while older versions write into
        // the public directory directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return saveVideoLegacy(context, videoFile);
        } else {
            return saveVideoQ(context, videoFile);
        }
    }

    private static String saveVideoQ(Context context,  String videoFile) {
        try {
            final ContentResolver contentResolver = context.getContentResolver();

            File inputFile = new File(videoFile);
            long now = System.currentTimeMillis();
            ContentValues values = buildVideoValues(context, inputFile, now);

            // The insert creates the row and returns the content URI that the bytes are written
            // to.
            Uri dest = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            // Resolved before the copy; this is the value the method returns.
            String path2 = UriUtils.getPath(AppApplication.instance, dest);

            copyToMediaStore(context, contentResolver, inputFile, dest);


            // Reuses the values object so the update sends only IS_PENDING = 0.
            values.clear();
            values.put(MediaStore.Audio.Media.IS_PENDING, 0);

            context.getContentResolver().update(dest, values, null, null);
            // Asks the media scanner to pick up the new entry by its content URI.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest));
            return path2;


        } catch (Exception e) {
            // Any exception along the way makes the method return null.
            e.printStackTrace();
            return null;
        }


    }

    private static String saveVideoLegacy(Context context,  String videoFile) {
        File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File oldfile=new File(videoFile);
        // Keeps the original file name under DCIM/<package name>, overwriting any file of that
        // name; unlike the Q path, the source file is not deleted.
        File newFile = new File(fileDir, context.getPackageName() + File.separator + oldfile.getName());
        newFile.getParentFile().mkdirs();
        FileInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new FileInputStream(oldfile);
            out = new BufferedOutputStream(new FileOutputStream(newFile));

            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read reports the end of the file.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // The scan callback only logs the scanned path and URI.
            MediaScannerConnection.scanFile(context, new String[]{newFile.getAbsolutePath()},
                    new String[]{"video/*"}, (path, uri) -> logScanResult(path, uri));
            return newFile.getPath();
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            // Also runs after the return value is chosen, so both streams are closed on success
            // and on failure.
            try {
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
