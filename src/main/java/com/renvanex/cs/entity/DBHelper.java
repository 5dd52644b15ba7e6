/*
 * Opens the chat database file and creates the ChatModel table on first open. When the version
 * constant rises, onUpgrade drops that table and recreates it, so stored chat history is
 * discarded.
 */
package com.renvanex.cs.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cs_chat_data.db";
    private static final int version = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ChatModel.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(ChatModel.getDropSql());
        onCreate(db);
    }

}
