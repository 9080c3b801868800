/*
 * Stores download records in one SQLite table, where a record is identified by the same vid,
 * quality and save path. saveInfo checks for such a row, then updates it or inserts a new one. The
 * two list readers split the rows by progress: below 100 for downloads in progress, and exactly
 * 100 for finished ones. Each public method opens a writable database and closes it before
 * returning.
 */
package com.aliyun.vodplayer.core.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.ArrayList;
import java.util.List;

public class DownloadSqlHelper extends SQLiteOpenHelper {

    private static final String TAG = DownloadSqlHelper.class.getSimpleName();

    /**
     * The database name is an absolute path, so the file lives under external storage in demo_save
     * rather than in the app's database folder.
     */
    private static final String DB_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/demo_save/AliyunDownloadSql.db";
    private static final String TABLE_NAME = "download_media_info";
    /**
     * onUpgrade does nothing, so raising this version would leave the table as it is.
     */
    private static final int DB_VERSION = 1;

    private static final String KEY_VID = "vid";
    private static final String KEY_QUALITY = "quality";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_SAVE_PATH = "savePath";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DURATION = "duration";
    /**
     * These column names are shared by table creation, createContentValues and generateMediaInfo,
     * so a new column has to be added in all three places.
     */
    private static final String KEY_COVER_URL = "coverUrl";

    /**
     * Placeholders are bound in the order vid, quality, save path, which must match
     * getWhereArgs.
     */
    private static final String SAME_INFO_WHERE_SQL = KEY_VID+" = ? AND " + KEY_QUALITY + " = ? AND " + KEY_SAVE_PATH + " = ? ";

    public DownloadSqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDownloadInfoTable(db);
    }

    private void createDownloadInfoTable(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so keeping one row per vid, quality
        // and save path depends entirely on saveInfo checking before it writes.
        String saveInfoTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
                KEY_VID + " TEXT , " +
                KEY_QUALITY + " TEXT , " +
                KEY_PROGRESS + " INT , " +
                KEY_SAVE_PATH +" TEXT , " +
                KEY_TITLE + " TEXT , " +
                KEY_COVER_URL + " TEXT , " +
                KEY_DURATION + " INT " +
                " )";
        db.execSQL(saveInfoTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A null info is ignored. For example, saving vid A with quality HD and path P twice updates
     * the first row, for instance its progress, while saving it with a different path adds a
     * second row.
     */
    public void saveInfo(AliyunDownloadMediaInfo info) {
        if (info == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (isMediaInfoExits(db, info)) {
            updateDbInfo(db, info);
        } else {
            insertDbInfo(db, info);
        }
        db.close();
    }

    public List<AliyunDownloadMediaInfo> getDownloadingMedias() {
        SQLiteDatabase db = getWritableDatabase();
        // Rows whose progress is above 100 match neither this query nor the "= 100" query.
        Cursor cursor = db.query(TABLE_NAME, null, KEY_PROGRESS + " < 100 ", null, null, null, null);
        List<AliyunDownloadMediaInfo> downloadingMedias = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The do-while runs only after getCount() > 0, so an empty result never reads from
                // a cursor with no row.
                cursor.moveToFirst();
                do {
                    AliyunDownloadMediaInfo mediaInfo = generateMediaInfo(cursor);
                    downloadingMedias.add(mediaInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return downloadingMedias;
    }

    public List<AliyunDownloadMediaInfo> getDownloadedMedias() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, KEY_PROGRESS + " = 100 ", null, null, null, null);
        List<AliyunDownloadMediaInfo> downloadedMedias = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    AliyunDownloadMediaInfo mediaInfo = generateMediaInfo(cursor);
                    downloadedMedias.add(mediaInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return downloadedMedias;
    }

    /**
     * Only the seven stored columns are filled, and any other field stays as it is on a new
     * AliyunDownloadMediaInfo.
     */
    private AliyunDownloadMediaInfo generateMediaInfo(Cursor cursor) {
        AliyunDownloadMediaInfo mediaInfo = new AliyunDownloadMediaInfo();
        mediaInfo.setVid(cursor.getString(cursor.getColumnIndex(KEY_VID)));
        mediaInfo.setQuality(cursor.getString(cursor.getColumnIndex(KEY_QUALITY)));
        mediaInfo.setSavePath(cursor.getString(cursor.getColumnIndex(KEY_SAVE_PATH)));
        mediaInfo.setProgress(cursor.getInt(cursor.getColumnIndex(KEY_PROGRESS)));
        mediaInfo.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
        mediaInfo.setDuration(cursor.getInt(cursor.getColumnIndex(KEY_DURATION)));

        mediaInfo.setCoverUrl(cursor.getString(cursor.getColumnIndex(KEY_COVER_URL)));
        return mediaInfo;
    }

    private void insertDbInfo(SQLiteDatabase db, AliyunDownloadMediaInfo info) {
        ContentValues values = createContentValues(info);
        // Logs the new row id, or an error when the id is -1.
        long rowId = db.insertOrThrow(TABLE_NAME, null, values);
        if (rowId == -1) {
            VcPlayerLog.e(TAG, "insertDbInfo 失败！！ ");
        } else {
            VcPlayerLog.d(TAG, "insertDbInfo rowId = " + rowId);
        }
    }

    private void updateDbInfo(SQLiteDatabase db, AliyunDownloadMediaInfo info) {
        ContentValues values = createContentValues(info);
        // Uses the same where clause as the existence check and rewrites all seven columns,
        // including the three key columns with their unchanged values.
        int rowUpdates = db.update(TABLE_NAME, values, SAME_INFO_WHERE_SQL, getWhereArgs(info));
        VcPlayerLog.d(TAG, "updateDbInfo rowUpdates = " + rowUpdates);
    }

    private boolean isMediaInfoExits(SQLiteDatabase db, AliyunDownloadMediaInfo info){
        // Counts the rows matching vid, quality and save path, and returns true when there is at
        // least one.
        Cursor cursor = db.query(TABLE_NAME, null, SAME_INFO_WHERE_SQL, getWhereArgs(info), null, null, null);
        boolean isExit = false;
        if (cursor != null) {
            isExit = cursor.getCount() > 0;
            cursor.close();
        }
        return isExit;
    }

    private String[] getWhereArgs(AliyunDownloadMediaInfo info) {
        String[] whereArgs = new String[] { info.getVid(), info.getQuality(), info.getSavePath() };
        return whereArgs;
    }

    private ContentValues createContentValues(AliyunDownloadMediaInfo info) {
        // One set of values serves both insert and update, so both always write every column.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_VID, info.getVid());
        contentValues.put(KEY_QUALITY, info.getQuality());
        contentValues.put(KEY_PROGRESS, info.getProgress());
        contentValues.put(KEY_SAVE_PATH, info.getSavePath());
        contentValues.put(KEY_TITLE, info.getTitle());
        contentValues.put(KEY_DURATION, info.getDuration());
        contentValues.put(KEY_COVER_URL, info.getCoverUrl());
        return contentValues;
    }
}
