package com.renvanex.base.collect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CollectDatabase extends SQLiteOpenHelper
{
  private static final String[] TABLE_NAMES = { "sessions", "activitys", "events", "exceptions" };
  /**
   * Column order here fixes both the CREATE statement and the cursor indexes used in queryRows, so
   * new columns must go at the end.
   */
  private static final String[][][] COLUMNS = { { { "_id", "INTEGER PRIMARY KEY autoincrement" }, { "session_id", "TEXT NOT NULL" }, { "start_time", "LONG" }, { "duration", "INTEGER" }, { "is_launch", "INTEGER" }, { "interval", "LONG" }, { "is_connected", "INTEGER" } }, { { "_id", "INTEGER PRIMARY KEY autoincrement" }, { "name", "TEXT NOT NULL" }, { "start_time", "LONG" }, { "duration", "INTEGER" }, { "session_id", "TEXT NOT NULL" }, { "refer", "TEXT NOT NULL" }, { "realtime", "LONG" } }, { { "_id", "INTEGER PRIMARY KEY autoincrement" }, { "event_id", "TEXT NOT NULL" }, { "event_ext", "TEXT" }, { "event_map", "BLOB" }, { "event_time", "LONG" }, { "session_id", "TEXT NOT NULL" } }, { { "_id", "INTEGER PRIMARY KEY autoincrement" }, { "error_time", "LONG" }, { "message", "BLOB" }, { "repeat", "INTEGER" }, { "shashcode", "TEXT" } } };
  private static final Object LOCK = new Object();
  private Context context;

  public CollectDatabase(Context context)
  {
    // Raising this version drops every table in onUpgrade, losing all unsent records.
    super(context, "collect_data.db", null, 2000);
    this.context = context;
  }

  /**
   * Returns an index into TABLE_NAMES and COLUMNS; -1 for other types makes tableNameOf throw.
   */
  public int tableIndexOf(Packable packable)
  {
    if ((packable instanceof EventInfo))
      return 2;
    if ((packable instanceof ActivityInfo))
      return 1;
    if ((packable instanceof SessionInfo))
      return 0;
    if ((packable instanceof ExceptionInfo))
      return 3;
    return -1;
  }

  public long insertActivity(ActivityInfo activityInfo)
  {
    ContentValues values = new ContentValues();
    String[][] columns = COLUMNS[1];
    values.put(columns[1][0], activityInfo.name);
    values.put(columns[2][0], Long.valueOf(activityInfo.startTime));
    values.put(columns[3][0], Integer.valueOf(activityInfo.duration));
    values.put(columns[4][0], activityInfo.sessionId);
    values.put(columns[5][0], activityInfo.refer);
    values.put(columns[6][0], Long.valueOf(activityInfo.realtime));
    // The row id is kept on the object so updateActivityDuration can target this row; -1 marks a
    // failed insert.
    activityInfo.rowId = insertRow(values, TABLE_NAMES[1]);
    return activityInfo.rowId;
  }

  public long insertEvent(EventInfo eventInfo)
  {
    ContentValues values = new ContentValues();
    String[][] columns = COLUMNS[2];
    values.put(columns[1][0], eventInfo.eventId);
    values.put(columns[2][0], eventInfo.eventExt);
    values.put(columns[3][0], eventInfo.getEventMapBytes());
    values.put(columns[4][0], Long.valueOf(eventInfo.eventTime));
    values.put(columns[5][0], eventInfo.sessionId);
    eventInfo.rowId = insertRow(values, TABLE_NAMES[2]);
    return eventInfo.rowId;
  }

  public long insertException(ExceptionInfo exceptionInfo)
  {
    ContentValues values = new ContentValues();
    String[][] columns = COLUMNS[3];
    values.put(columns[1][0], Long.valueOf(exceptionInfo.errorTime));
    values.put(columns[2][0], exceptionInfo.message);
    values.put(columns[3][0], Integer.valueOf(exceptionInfo.repeat));
    values.put(columns[4][0], exceptionInfo.stackHash);
    exceptionInfo.rowId = insertRow(values, TABLE_NAMES[3]);
    return exceptionInfo.rowId;
  }

  public long insertSession(SessionInfo sessionInfo)
  {
    ContentValues values = new ContentValues();
    String[][] columns = COLUMNS[0];
    values.put(columns[1][0], sessionInfo.sessionId);
    values.put(columns[2][0], Long.valueOf(sessionInfo.startTime));
    // Duration is stored as LONG though the column is declared INTEGER; SQLite accepts either.
    values.put(columns[3][0], Long.valueOf(sessionInfo.duration));
    values.put(columns[4][0], Integer.valueOf(sessionInfo.launchType));
    values.put(columns[5][0], Long.valueOf(sessionInfo.interval));
    values.put(columns[6][0], Integer.valueOf(sessionInfo.isConnected));
    sessionInfo.rowId = insertRow(values, TABLE_NAMES[0]);
    return sessionInfo.rowId;
  }

  public long insertRow(ContentValues values, String table)
  {
    // Every method opens and closes the database inside this lock, so calls must not overlap.
    synchronized (LOCK)
    {
      SQLiteDatabase db = getWritableDatabase();
      long rowId;
      try
      {
        db.beginTransaction();
        rowId = db.insert(table, null, values);
        db.setTransactionSuccessful();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // The finally block still ends the transaction and closes the database before this return.
        return -1L;
      }
      finally
      {
        db.endTransaction();
        db.close();
      }
      return rowId;
    }
  }

  public Context getContext()
  {
    return this.context;
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    for (int i = 0; ; i++)
    {
      if (i >= COLUMNS.length)
        return;
      String columnDefs = "";
      for (int j = 0; j < COLUMNS[i].length; j++)
        columnDefs = columnDefs + String.format(",%s %s", new Object[] { COLUMNS[i][j][0], COLUMNS[i][j][1] });
      db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", new Object[] { TABLE_NAMES[i], columnDefs.substring(1) }));
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    for (int i = 0; ; i++)
    {
      if (i >= TABLE_NAMES.length)
      {
        onCreate(db);
        return;
      }
      db.execSQL(String.format("DROP TABLE IF EXISTS %s", new Object[] { TABLE_NAMES[i] }));
    }
  }

  public List<Packable> queryRows(int table, String clause)
  {
    synchronized (LOCK)
    {
      SQLiteDatabase db = getReadableDatabase();
      List<Packable> rows;
      Cursor cursor = null;
      try
      {
        rows = new ArrayList<>();
        // clause is pasted into the SQL as is, so callers must pass a complete trailing fragment
        // or an empty string.
        cursor = db.rawQuery(String.format("SELECT * FROM %s %s", new Object[] { TABLE_NAMES[table], clause }), null);
        while (cursor.moveToNext())
        {
          switch (table)
          {
          case 0:
            {
              SessionInfo sessionInfo = new SessionInfo();
              sessionInfo.rowId = cursor.getInt(0);
              sessionInfo.sessionId = cursor.getString(1);
              sessionInfo.startTime = cursor.getLong(2);
              sessionInfo.duration = cursor.getInt(3);
              // A stored 0 reads back as type 1; otherwise a nonzero duration gives 3 and zero
              // gives 2.
              if (cursor.getInt(4) == 0)
                sessionInfo.launchType = 1;
              else if (0L != sessionInfo.duration)
                sessionInfo.launchType = 3;
              else
                sessionInfo.launchType = 2;
              sessionInfo.interval = cursor.getLong(5);
              sessionInfo.isConnected = cursor.getInt(6);
              rows.add(sessionInfo);
              continue;
            }
          case 1:
            {
              ActivityInfo activityInfo = new ActivityInfo();
              activityInfo.rowId = cursor.getInt(0);
              activityInfo.name = cursor.getString(1);
              activityInfo.startTime = cursor.getLong(2);
              activityInfo.duration = cursor.getInt(3);
              activityInfo.sessionId = cursor.getString(4);
              activityInfo.refer = cursor.getString(5);
              activityInfo.realtime = cursor.getLong(6);
              rows.add(activityInfo);
              continue;
            }
          case 2:
            {
              EventInfo eventInfo = new EventInfo();
              eventInfo.rowId = cursor.getInt(0);
              eventInfo.eventId = cursor.getString(1);
              eventInfo.eventExt = cursor.getString(2);
              eventInfo.eventMap = EventInfo.parseEventMap(cursor.getBlob(3));
              eventInfo.eventTime = cursor.getLong(4);
              eventInfo.sessionId = cursor.getString(5);
              rows.add(eventInfo);
              continue;
            }
          case 3:
            {
              ExceptionInfo exceptionInfo = new ExceptionInfo();
              exceptionInfo.rowId = cursor.getInt(0);
              exceptionInfo.errorTime = cursor.getLong(1);
              exceptionInfo.message = cursor.getBlob(2);
              exceptionInfo.repeat = cursor.getInt(3);
              exceptionInfo.stackHash = cursor.getString(4);
              rows.add(exceptionInfo);
              continue;
            }
          default:
            continue;
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // Callers must treat null as a failed read, distinct from an empty list.
        return null;
      }
      finally
      {
        if (cursor != null)
          cursor.close();
        db.close();
      }
      return rows;
    }
  }

  public long insertRecord(Packable packable)
  {
    if ((packable instanceof SessionInfo))
      return insertSession((SessionInfo)packable);
    if ((packable instanceof ActivityInfo))
      return insertActivity((ActivityInfo)packable);
    if ((packable instanceof EventInfo))
      return insertEvent((EventInfo)packable);
    if ((packable instanceof ExceptionInfo))
      return insertException((ExceptionInfo)packable);
    return -1L;
  }

  // removes sessions that have neither activities nor events
  public void deleteOrphanSessions()
  {
    // A session survives if its id appears in either activitys or events.
    String sql = String.format("DELETE FROM %s WHERE %s NOT IN ( SELECT %s FROM %s GROUP BY 1 UNION SELECT %s FROM %s GROUP BY 1) ", new Object[] { TABLE_NAMES[0], COLUMNS[0][1][0], COLUMNS[0][1][0], TABLE_NAMES[1], COLUMNS[0][1][0], TABLE_NAMES[2] });
    synchronized (LOCK)
    {
      SQLiteDatabase db = getWritableDatabase();
      try
      {
        db.beginTransaction();
        db.execSQL(sql);
        db.setTransactionSuccessful();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        db.endTransaction();
        db.close();
      }
    }
  }

  @Override
  public synchronized void close()
  {
    try
    {
      super.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void updateActivityDuration(ActivityInfo activityInfo)
  {
    synchronized (LOCK)
    {
      // A freshly constructed ActivityInfo has rowId -1, not 0, so only a row read back or set to
      // 0 stops here.
      if (activityInfo.rowId == 0L)
      {
        Log.e("CollectDatabase", "activity info id is 0, it was added?");
      }
      else
      {
        SQLiteDatabase db = getWritableDatabase();
        try
        {
          String[][] columns = COLUMNS[1];
          ContentValues values = new ContentValues();
          values.put(columns[3][0], Integer.valueOf(activityInfo.duration));
          db.beginTransaction();
          db.update(TABLE_NAMES[1], values, columns[0][0] + "=?", new String[] { String.valueOf(activityInfo.rowId) });
          db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          db.endTransaction();
          db.close();
        }
      }
    }
  }

  public void updateSessionDuration(SessionInfo sessionInfo)
  {
    synchronized (LOCK)
    {
      SQLiteDatabase db = getWritableDatabase();
      try
      {
        String[][] columns = COLUMNS[0];
        ContentValues values = new ContentValues();
        values.put(columns[3][0], Long.valueOf(sessionInfo.duration));
        db.beginTransaction();
        // Matches by session id, so every row with that id is updated.
        db.update(TABLE_NAMES[0], values, columns[1][0] + "=?", new String[] { sessionInfo.sessionId });
        db.setTransactionSuccessful();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        db.endTransaction();
        db.close();
      }
    }
  }

  public String tableNameOf(Packable packable)
  {
    return TABLE_NAMES[tableIndexOf(packable)];
  }

  // ids is a comma separated list of row ids
  public void deleteRows(int table, String ids)
  {
    synchronized (LOCK)
    {
      SQLiteDatabase db = getWritableDatabase();
      try
      {
        // ids is inserted unquoted, so it must hold only numeric ids separated by commas.
        String sql = String.format("DELETE FROM %s WHERE %s IN (%s)", new Object[] { TABLE_NAMES[table], COLUMNS[table][0][0], ids });
        db.beginTransaction();
        db.execSQL(sql);
        db.setTransactionSuccessful();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        db.endTransaction();
        db.close();
      }
    }
  }

  public String whereIdClause(String sessionId)
  {
    // quotes are doubled so the id stays a single SQL string literal
    String escaped = (sessionId == null) ? null : sessionId.replace("'", "''");
    // A null id produces the literal 'null', which matches no real session.
    return String.format("WHERE %s = '%s'", new Object[] { COLUMNS[0][1][0], escaped });
  }
}
