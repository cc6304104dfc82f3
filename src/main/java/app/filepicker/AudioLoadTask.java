/*
 * Loads audio entries from the device media store off the main thread and hands them to a callback
 * on the main thread. doInBackground queries the external audio table newest first, parseCursor
 * turns each row into a FileEntity, and onPostExecute passes the list to ResultCallback.
 * parseCursor reads the shared FilePickerConfig singleton twice per row: for the accepted file
 * types, and for the current selection so that entities already chosen come back marked selected.
 */
package app.filepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.example.threelibrary.filepicker.model.FileEntity;
import com.example.threelibrary.filepicker.model.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pickerutil.FileScanner;

public class AudioLoadTask extends AsyncTask<Void, Void, List<FileEntity>> {
    private Context context;
    private ResultCallback callback;

    /**
     * Projection for the query. parseCursor looks each column up by name, so every column it reads
     * must stay in this array or getColumnIndexOrThrow throws.
     */
    private final String[] columns = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.TITLE
    };

    public interface ResultCallback {
        public void onAudioLoaded(List<FileEntity> files);
    }

    public AudioLoadTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Consumes the cursor from its current position to the end; the caller keeps ownership and
     * closes it afterwards.
     */
    private List<FileEntity> parseCursor(Cursor cursor) {
        List<FileEntity> files = new ArrayList<>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            // A row is skipped when its path is null, when FileScanner.getFileType finds no
            // configured type for the path, or when the path is a directory.
            if (path == null) {
                continue;
            }
            FileType type = FileScanner.getFileType(FilePickerConfig.getInstance().getFileTypes(), path);
            if (type == null) {
                continue;
            }
            if (new File(path).isDirectory()) {
                continue;
            }
            FileEntity entity = new FileEntity(id, name, path);
            entity.setFileType(type);

            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
            // A missing or empty MIME type is stored as the empty string, so these entities never
            // carry a null MIME type.
            if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
                entity.setMimeType(mimeType);
            } else {
                entity.setMimeType("");
            }

            entity.setSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));

            if (FilePickerConfig.getInstance().selectedFiles.contains(entity)) {
                entity.setSelected(true);
            }
            // Duplicates, as judged by FileEntity equality, are dropped. The first row kept wins,
            // which under the DATE_ADDED DESC order is the newest.
            if (!files.contains(entity)) {
                files.add(entity);
            }
        }
        return files;
    }

    @Override
    protected List<FileEntity> doInBackground(Void... voids) {
        List<FileEntity> files = new ArrayList<>();

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getMimeTypeFromExtension("mp3");

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list rather than null, so onAudioLoaded can call size() on
        // the result.
        if (cursor != null) {
            files = parseCursor(cursor);
            cursor.close();
        }

        return files;
    }

    @Override
    protected void onPostExecute(List<FileEntity> files) {
        super.onPostExecute(files);
        // Runs on the main thread after doInBackground; with no callback the result is dropped.
        if (callback != null) {
            callback.onAudioLoaded(files);
        }
    }
}
