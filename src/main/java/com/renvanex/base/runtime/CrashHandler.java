/*
 * Replaces the process-wide uncaught-exception handler with a singleton that saves crash records
 * before ending the process. On a crash it starts a thread that shows a toast, copies every static
 * Build field into extraInfo, and stores the stack trace with an MD5 hash through CollectDatabase.
 * It then sleeps 3 s and kills the process. setAppContext must have been called before a crash;
 * otherwise saving the record fails inside its catch and the record is lost.
 */
package com.renvanex.base.runtime;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.renvanex.base.collect.CollectDatabase;
import com.renvanex.base.collect.ExceptionInfo;
import com.renvanex.base.util.Md5Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler implements Runnable, UncaughtExceptionHandler
{

	private static CrashHandler instance;

	private Context context;

	private UncaughtExceptionHandler defaultHandler;

	private Map<String, String> extraInfo;

	private AppContext appContext;

	private CrashHandler(Context context)
	{
		this.context = context;

		extraInfo = new HashMap<String, String>();

		// The previous default handler is kept so a crash the code does not handle can be passed
		// on.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Later calls return the existing instance and ignore their context.
	 */
	public static CrashHandler getInstance(Context context)
	{
		if (instance == null)
			instance = new CrashHandler(context);
		return instance;
	}

	/**
	 * Any non-null throwable returns true, so the stored default handler is reached only for a
	 * null one.
	 */
	private boolean handleException(Throwable ex)
	{
		if (ex == null)
			return false;

		// 使用Toast提示程序即将退出
		new Thread(this).start();

		// 收集设备参数信息
		collectDeviceFields(context, extraInfo);

		// 保存异常信息
		saveCrashLog(ex);

		return true;
	}

	private void saveCrashLog(Throwable ex)
	{
		try
		{
			StringBuffer sb = new StringBuffer();

			for (Map.Entry<String, String> entry : extraInfo.entrySet())
			{
				sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
			}

			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);

			ex.printStackTrace(printWriter);

			Throwable cause = ex.getCause();

			while (cause != null)
			{
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}

			printWriter.close();
			String result = writer.toString();
			sb.append(result);

			ExceptionInfo info = new ExceptionInfo();
			info.versionCode = appContext.getVersionCode();
			info.errorTime = System.currentTimeMillis();
			info.message = sb.toString().getBytes("UTF-8");

			// The hash covers only the stack trace text, not the device fields, so the same crash
			// hashes alike on every device.
			info.stackHash = Md5Utils.md5(result);
			new CollectDatabase(context).insertException(info);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void collectDeviceFields(Context ctx, Map<String, String> infos)
	{
		try
		{
			for (Field field : Build.class.getDeclaredFields())
			{
				field.setAccessible(true);
				// get(null) works because Build's fields are static; a null value throws here, and
				// the catch ends the loop early.
				infos.put(field.getName(), field.get(null).toString());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setAppContext(AppContext appContext)
	{
		this.appContext = appContext;
	}

	@Override
	public void run()
	{
		try
		{
			if (context != null)
			{
				Looper.prepare();
				Toast.makeText(context, "出问题啦！程序即将退出。", Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		ex.printStackTrace();

		if (!handleException(ex) && defaultHandler != null)
		{
			// 系统默认异常处理
			defaultHandler.uncaughtException(thread, ex);
		} else
		{

			try
			{
				// Gives the toast time to show before the process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
