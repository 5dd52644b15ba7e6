/*
 * Stores collected events in a local SQLite table until they are reported. Callers insert
 * EventInfo rows, read a batch with selectEvents, remove the sent rows by their cid values with
 * deleteEvents, and trim old rows with clearOverdueData. Each operation opens the database, works
 * inside the shared lock (most writes also use a transaction), and closes it again.
 */
package com.renvanex.datafun.entry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvanex.datafun.protocol.base.DataPackable;
import com.renvanex.datafun.protocol.entity.EventInfo;

import java.util.ArrayList;
import java.util.List;

public class CollectDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "datafun.db";
    private Context context;
    private static final Object lock = new Object();

    public static final int TYPE_EVENT = 0;

    private static final String[] TABLE_NAMES = new String[]{"events"};

    /**
     * Indexed as [table][column][name, type]. select reads cursor columns by position 0 to 4, and
     * insert uses indexes 1 to 4, so this order must not change.
     */
    private static final String[][][] COLUMNS = {{{"cid", "INTEGER PRIMARY KEY autoincrement"},
            {"eid", "TEXT NOT NULL"},
            {"ext", "TEXT"},
            {"map", "BLOB"},
            {"time", "LONG"}
    }};


    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < COLUMNS.length; i++) {
            String columnDefs = "";
            for (int k = 0; k < COLUMNS[i].length; k++) {
                // Each definition gets a leading comma, and substring(1) drops the first one,
                // giving "cid INTEGER PRIMARY KEY autoincrement,eid TEXT NOT NULL,...".
                columnDefs += String.format(",%s %s", COLUMNS[i][k][0], COLUMNS[i][k][1]);
            }
            String create = String.format("CREATE TABLE IF NOT EXISTS %s (%s)", TABLE_NAMES[i], columnDefs.substring(1));
            db.execSQL(create);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates the tables, so stored events are discarded on
        // upgrade.
        for (int i = 0; i < TABLE_NAMES.length; i++) {
            String drop = String.format("DROP TABLE IF EXISTS %s", TABLE_NAMES[i]);
            db.execSQL(drop);
        }
        onCreate(db);
    }

    private List<DataPackable> select(int type, int count) {
        List<DataPackable> ret = new ArrayList<DataPackable>();
        String table = TABLE_NAMES[type];
        // Rows come back in SQLite's default order, at most count of them.
        String select = String.format("SELECT * FROM %s limit %d", table, count);
        synchronized (lock) {
            SQLiteDatabase db = getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery(select, null);
                while (cursor.moveToNext()) {
                    // Only TYPE_EVENT builds objects, so any other type yields an empty list.
                    switch (type) {
                        case TYPE_EVENT:
                            EventInfo eventInfo = new EventInfo();
                            eventInfo.cid = cursor.getInt(0);
                            eventInfo.eid = cursor.getString(1);
                            eventInfo.ext = cursor.getString(2);
                            eventInfo.map = EventInfo.bytesToMap(cursor.getBlob(3));
                            eventInfo.time = cursor.getLong(4);
                            ret.add(eventInfo);
                            break;
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        return ret;
    }

    private void delete(int type, String cids) {
        // cids must be a comma-separated list of cid values such as "3,4,7". It is placed inside
        // IN (...) as given.
        String delete = String.format("DELETE FROM %s WHERE %s IN (%s)", TABLE_NAMES[type], COLUMNS[type][0][0], cids);
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.beginTransaction();
                db.execSQL(delete);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void clearOverdueData(long second) {
        // time is stored in milliseconds, so it is divided by 1000 to compare with strftime's
        // seconds. With the default of 604800 seconds, a row from 8 days ago is 691200 seconds old
        // and is deleted.
        String where = "(strftime('%s','now')-time/1000) > " + second;
        String delete = String.format("DELETE FROM %s WHERE %s", TABLE_NAMES[TYPE_EVENT], where);
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.beginTransaction();
                db.execSQL(delete);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void clearOverdueData() {
        // Seven days in seconds: 7*24*60*60 = 604800.
        clearOverdueData(7 * 24 * 60 * 60);
    }

    public CollectDatabase(Context context) {
        // Version 2000 is compared with the stored version. A change triggers onUpgrade, which
        // wipes and recreates the tables.
        super(context, DATABASE_NAME, null, 2000);
        this.context = context;
    }

    @Override
    public synchronized void close() {
        try {
            super.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Gives -1 for anything that is not an EventInfo, so getTableName must only be given an
     * EventInfo.
     */
    public int getType(final DataPackable dataPackable) {
        int type = -1;
        if (dataPackable instanceof EventInfo)
            type = TYPE_EVENT;
        return type;
    }

    public String getTableName(final DataPackable dataPackable) {
        return TABLE_NAMES[getType(dataPackable)];
    }

    public long insert(ContentValues cv, String table) {
        long ret = -1;
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.beginTransaction();
                // Returns the new row id, or -1 when the insert fails or throws.
                ret = db.insert(table, null, cv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }

    public long insert(EventInfo eventInfo) {
        long cid = -1;
        ContentValues cv = new ContentValues();
        String[][] column = COLUMNS[TYPE_EVENT];
        cv.put(column[1][0], eventInfo.eid);
        cv.put(column[2][0], eventInfo.ext);
        cv.put(column[3][0], eventInfo.mapToBytes());
        cv.put(column[4][0], eventInfo.time);
        cid = insert(cv, TABLE_NAMES[TYPE_EVENT]);
        // Writes the new row id, or -1 on failure, back to the event so it can later be deleted by
        // cid.
        eventInfo.cid = cid;
        return cid;
    }

    public List<EventInfo> selectEvents(int count) {
        List<EventInfo> list = new ArrayList<EventInfo>();
        List<DataPackable> ret = select(TYPE_EVENT, count);
        for (DataPackable dataPackable : ret) {
            list.add((EventInfo) dataPackable);
        }
        return list;
    }

    public void deleteEvents(String cids) {
        delete(TYPE_EVENT, cids);
    }

}
