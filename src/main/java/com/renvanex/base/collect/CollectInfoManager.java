package com.renvanex.base.collect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.base.runtime.AppContext;
import com.renvanex.base.runtime.LogConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CollectInfoManager
{
  /**
   * A synchronized list, shared by the executor threads and the timer thread.
   */
  private static List<Packable> packableCache;
  private static Timer timer;
  private static boolean localScheduled;
  private static boolean remoteScheduled;
  private static TimerTask localTask;
  private static TimerTask remoteTask;
  private static boolean initialized;
  private static CollectDatabase database;
  private static ExecutorService executor;
  // moves cached packables into the database one at a time
  private static Runnable localWriter = new Runnable()
  {
    @Override
    public void run()
    {
      if ((CollectInfoManager.database != null) && (CollectInfoManager.packableCache != null) && (!CollectInfoManager.packableCache.isEmpty()))
      {
        // Only the head is tried per tick; on a failed insert it stays first and is retried next
        // tick.
        Packable packable = CollectInfoManager.packableCache.get(0);
        if (CollectInfoManager.database.insertRecord(packable) != -1L)
        {
          if (CollectInfoManager.debug)
            Log.d("CollectInfoManager", "add packable info to db success " + packable);
          CollectInfoManager.packableCache.remove(0);
          // Every successful write ensures an upload is scheduled.
          CollectInfoManager.scheduleRemoteTask();
        }
        else
        {
          Log.w("CollectInfoManager", "add packable info to db fail " + CollectInfoManager.database.tableNameOf(packable));
        }
        // Under the class lock, so an enqueue either lands before this check or reschedules after
        // the cancel.
        synchronized (CollectInfoManager.class)
        {
          if (CollectInfoManager.packableCache.isEmpty())
          {
            Log.d("CollectInfoManager", "packable cache is empty, cancel local task");
            CollectInfoManager.cancelLocalTask();
          }
        }
      }
    }
  };
  private static boolean debug;
  private static Runnable remoteCallback;

  public static void deleteRows(int table, String ids)
  {
    if ((database != null) && (!TextUtils.isEmpty(ids)))
      database.deleteRows(table, ids);
  }

  public static Packet packExceptions(AppContext appContext, DeviceInfo deviceInfo)
  {
    List<Packable> exceptions = database.queryRows(3, "");
    if ((exceptions == null) || (exceptions.size() == 0))
      return null;
    Packet packet = new Packet(appContext, deviceInfo);
    // The 3 extra bytes are counted on top of the empty packet size before records are added.
    int packSize = packet.getSize() + 3;
    boolean nothingPacked = true;
    for (Packable packable : exceptions)
    {
      ExceptionInfo exceptionInfo = (ExceptionInfo)packable;
      int size = exceptionInfo.getSize();
      // stop at the size limit unless the packet is still empty
      if ((packSize + size > 18432) && (!packet.isEmpty()))
        break;
      nothingPacked = false;
      packSize += size;
      packet.add(3, exceptionInfo);
    }
    if (nothingPacked)
      return null;
    if (debug)
      Log.d("CollectInfoManager", "exception packSet size is " + packSize / 1024.0F);
    return packet;
  }

  public static void cancelRemoteTask()
  {
    if (remoteTask != null)
      remoteTask.cancel();
    remoteScheduled = false;
  }

  // records still waiting in the cache are written with their final values later
  public static void updateRecord(Packable packable)
  {
    // Cached records are inserted later with their current field values, so updating them in the
    // database would find no row. The local writer's lock keeps a record from being inserted with
    // its old values meanwhile.
    synchronized (localWriter)
    {
      if (!packableCache.contains(packable))
      {
        if ((packable instanceof SessionInfo))
          database.updateSessionDuration((SessionInfo)packable);
        else if ((packable instanceof ActivityInfo))
          database.updateActivityDuration((ActivityInfo)packable);
      }
    }
  }

  private static synchronized void scheduleLocalTask()
  {
    if ((!localScheduled) && (localWriter != null))
    {
      cancelLocalTask();
      localTask = new TimerTask()
      {
        @Override
        public void run()
        {
          synchronized (CollectInfoManager.localWriter)
          {
            CollectInfoManager.localWriter.run();
          }
        }
      };
      // Runs every 10 ms after 500 ms until the cache empties, writing one record per tick.
      timer.schedule(localTask, 500L, 10L);
      localScheduled = true;
      if (debug)
        Log.d("CollectInfoManager", "schedule local task");
    }
  }

  public static void enqueue(Packable packable)
  {
    if (executor != null)
    {
      executor.submit(new Runnable()
      {
        @Override
        public void run()
        {
          if (CollectInfoManager.packableCache != null)
          {
            // Adding on the executor keeps callers off the database thread; if init has not run,
            // the record is dropped.
            CollectInfoManager.packableCache.add(packable);
            CollectInfoManager.scheduleLocalTask();
          }
        }
      });
    }
  }

  private static synchronized void cancelLocalTask()
  {
    if (localTask != null)
      localTask.cancel();
    localScheduled = false;
  }

  public static void scheduleRemoteTask()
  {
    if ((!remoteScheduled) && (remoteCallback != null))
    {
      cancelRemoteTask();
      remoteTask = new TimerTask()
      {
        @Override
        public void run()
        {
          synchronized (CollectInfoManager.remoteCallback)
          {
            CollectInfoManager.remoteCallback.run();
          }
        }
      };
      // Uploads run every minute after a 500 ms delay until cancelled.
      timer.schedule(remoteTask, 500L, 60000L);
      remoteScheduled = true;
      if (debug)
        Log.d("CollectInfoManager", "schedule remote task");
    }
  }

  public static Packet packSessions(AppContext appContext, DeviceInfo deviceInfo)
  {
    // At most 50 sessions are read per packet, before the size limit is applied.
    List<Packable> sessions = database.queryRows(0, "LIMIT 50");
    if ((sessions == null) || (sessions.size() == 0))
      return null;
    Packet packet = new Packet(appContext, deviceInfo);
    int packSize = packet.getSize() + 3;
    boolean nothingPacked = true;
    for (Packable packable : sessions)
    {
      SessionInfo sessionInfo = (SessionInfo)packable;
      sessionInfo.activities = database.queryRows(1, database.whereIdClause(sessionInfo.sessionId));
      sessionInfo.events = database.queryRows(2, database.whereIdClause(sessionInfo.sessionId));
      if (sessionInfo.shouldSkip())
        continue;
      int size = sessionInfo.getSize();
      // stop at the size limit unless the packet is still empty
      if ((packSize + size > 18432) && (!packet.isEmpty()))
        break;
      if ((debug) && (sessionInfo.activities != null))
        Log.i("CollectInfoManager", "session activitys size is " + sessionInfo.activities.size());
      if ((debug) && (sessionInfo.events != null))
        Log.i("CollectInfoManager", "session events size is " + sessionInfo.events.size());
      packSize += size;
      // preparePack and finishPack run only for sessions that are actually added.
      sessionInfo.preparePack();
      sessionInfo.finishPack();
      packet.add(2, sessionInfo);
      nothingPacked = false;
    }
    if (nothingPacked)
      return null;
    if (debug)
      Log.d("CollectInfoManager", "session packSet size is " + packSize / 1024.0F);
    return packet;
  }

  public static void init(Context context, Runnable callback)
  {
    if (initialized)
    {
      // Only reopens when the current database has no context and a context is now given.
      if ((database == null) || (database.getContext() != null) || (context == null))
        return;
      // reopen the database with the given context, then run the setup again
      database.close();
      database = new CollectDatabase(context);
    }
    debug = LogConfig.isDebugEnabled();
    remoteCallback = callback;
    if (database == null)
    {
      database = new CollectDatabase(context);
      // Runs only when the database is first created in this process.
      database.deleteOrphanSessions();
    }
    if (packableCache == null)
      packableCache = Collections.synchronizedList(new ArrayList<>());
    if (timer == null)
      timer = new Timer();
    if (executor == null)
      executor = Executors.newFixedThreadPool(5);
    scheduleRemoteTask();
    scheduleLocalTask();
    initialized = true;
  }
}
