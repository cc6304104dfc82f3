/*
 * Defines the mp3down.db schema at version 5. onCreate builds the mp3down table with ten columns;
 * onUpgrade, for databases below version 5, adds the fileSize column and then deletes every stored
 * record.
 */
package app.download.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Mp3DownloadOpenHelper extends SQLiteOpenHelper {


    public String tableName = "mp3down";

    public Mp3DownloadOpenHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade with the old number on
        // the next open.
        super(context, "mp3down.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建下载记录表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
                String.format("(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER )",
                        "id", "name", "url", "path",
                        "fromsource", "xiquId", "coverMiddle", "coverLarge", "fileSize", "duration"
                ));


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any older version takes this branch, e.g. 3 to 5; the table is emptied after the column
        // is added, so records from before the upgrade are lost.
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN fileSize VARCHAR  DEFAULT ''");
            db.execSQL("delete from " + tableName + " where 1=1");
        }


    }
}
