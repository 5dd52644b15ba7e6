/*
 * Stores chat entities in one SQLite table and reads them back. DBHelper runs the create and drop
 * statements built here, and callers pass an open database to save, load and deleteBefore. The
 * list save skips rows whose timestamp is already stored, while the single-item save inserts every
 * time.
 */
package com.renvanex.cs.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class ChatModel {

    public static final String TABLE_NAME = "chat_entity";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_CONTENT = "content";

    // 定义数据库
    private static String CREATE_SQL = "create table " + TABLE_NAME + "(" + KEY_TYPE + " int not null , " + " "
            + KEY_TIMESTAMP + " long not null , " + KEY_CONTENT + " varchar(1024))";

    private static String DROP_SQL = "drop table " + TABLE_NAME;

    /**
     * Matches on timestamp only, so type and content play no part in deciding whether a message is
     * already stored.
     */
    private static final String CHECK_EXIST_SQL = "select * from " + TABLE_NAME + " where " + KEY_TIMESTAMP + " = ?";

    public static void save(SQLiteDatabase db, ChatEntity item) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_TYPE, item.chatType);

        cv.put(KEY_TIMESTAMP, item.timestamp);

        cv.put(KEY_CONTENT, item.content);
        db.insert(TABLE_NAME, null, cv);
    }

    private static boolean isItemExisted(SQLiteDatabase db, ChatEntity item) {
        Cursor c = db.rawQuery(CHECK_EXIST_SQL, new String[] { String.valueOf(item.timestamp) });
        boolean isExisted = c.moveToFirst();
        c.close();
        return isExisted;
    }

    public static void save(SQLiteDatabase db, List<ChatEntity> items) {
        db.beginTransaction();
        for (ChatEntity item : items) {
            // Lookups and inserts share one transaction, so an item with the same timestamp as an
            // earlier item in this list is also skipped; of two different messages with equal
            // timestamps, only the first is kept.
            if (isItemExisted(db, item)) {
                continue;
            }
            ContentValues cv = new ContentValues();
            cv.put(KEY_TYPE, item.chatType);
            cv.put(KEY_TIMESTAMP, item.timestamp);
            cv.put(KEY_CONTENT, item.content);
            db.insert(TABLE_NAME, null, cv);
        }
        // Marking success before endTransaction commits the inserts; without it endTransaction
        // rolls them all back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private static final String QUERY_CHATLIST = "select * from " + TABLE_NAME;

    /**
     * @return 从数据库中读取所有聊天内容。
     */
    public static List<ChatEntity> load(SQLiteDatabase db) {
        List<ChatEntity> lists = new LinkedList<ChatEntity>();
        // There is no ORDER BY, so rows come back in SQLite's scan order; an empty table yields an
        // empty list.
        Cursor c = db.rawQuery(QUERY_CHATLIST, null);
        while (c.moveToNext()) {
            String content = c.getString(c.getColumnIndex(KEY_CONTENT));
            long timestamp = c.getLong(c.getColumnIndex(KEY_TIMESTAMP));
            int type = c.getInt(c.getColumnIndex(KEY_TYPE));
            ChatEntity item = new ChatEntity(type, timestamp, content);
            lists.add(item);
        }
        c.close();
        return lists;
    }

    public static void deleteBefore(SQLiteDatabase db, long timestamp) {
        // The comparison is strict: deleteBefore(db, 1000) removes a row at 999 and keeps a row at
        // 1000.
        db.delete(TABLE_NAME, KEY_TIMESTAMP + " < ?", new String[] { String.valueOf(timestamp) });
    }

    public static String getCreateSql() {
        return CREATE_SQL;
    }

    public static String getDropSql() {
        return DROP_SQL;
    }
}
