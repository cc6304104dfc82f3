/*
 * Reads download records from the mp3down table. The constructor opens the database through
 * Mp3DownloadOpenHelper, which creates or upgrades the table first. queryAll then turns every row
 * into a DownloadItem and returns them in the reverse of the order the query yields.
 */
package app.download.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Mp3DownloadDao {

    private final SQLiteDatabase db;

    public Mp3DownloadDao(Context context) {
        Mp3DownloadOpenHelper helper = new Mp3DownloadOpenHelper(context);//为了创建datebase。
        // getWritableDatabase is what runs the helper's onCreate or onUpgrade, so the table exists
        // before any query; the handle stays open for the object's lifetime.
        db = helper.getWritableDatabase();
    }




    //查询所有下载记录，从最后一行往前读
    public List<DownloadItem> queryAll() {
        Cursor cursor = db.rawQuery("SELECT * FROM mp3down", null);
        List<DownloadItem> messages = new ArrayList<>();
        try {
            // On an empty table moveToLast is false and an empty list comes back; otherwise rows
            // are walked backwards, so rows A, B, C yield [C, B, A]. There is no ORDER BY, so A,
            // B, C is whatever order SQLite returns.
            if (cursor.moveToLast()) {
                do {
                    // 把游标位置的信息解析出来

                    int cols_len = cursor.getColumnCount();
                    DownloadItem download = new DownloadItem();
                    download.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    download.setName(cursor.getString(cursor.getColumnIndex("name")));
                    download.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    download.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    download.setFromsource(cursor.getString(cursor.getColumnIndex("fromsource")));
                    download.setXiquId(cursor.getString(cursor.getColumnIndex("xiquId")));
                    download.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                    download.setCoverLarge(cursor.getString(cursor.getColumnIndex("coverLarge")));
                    download.setCoverMiddle(cursor.getString(cursor.getColumnIndex("coverMiddle")));
                    messages.add(download);


                } while (cursor.moveToPrevious());

            }

        } finally {
            // Closing in finally releases the cursor even when a column read throws.
            if (cursor != null) {
                cursor.close();
            }

        }
        return messages;
    }

}
