/*
 * Picks which copy of a named executor file to use: the one bundled in the app's assets or one
 * stored in a per-executor folder under the app data directory. Each copy is identified by the
 * trailer that ExecutorVerifier reads from it. getLocalExecutorInfo starts from the file name that
 * setExecutorHistory saved in SharedPreferences. If that entry is missing, the file is unreadable,
 * or assets holds a newer version, it falls back to scanning the folder and copying out the assets
 * file. Stored files are named name_version plus suffix, and getVerFromFileName parses the version
 * back out.
 */
package com.renvanex.platform.executor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renvanex.ymnsdk.util.ResourceUtil;

import java.io.File;
import java.io.InputStream;

public class ExecutorInfoManager {
	
	private static final String TAG = "ExecutorInfoManager";
	/**
	 * Filled lazily by getPreferences; release sets it to null, so the next call reopens it with
	 * whatever context it is given.
	 */
	private static SharedPreferences preferences;
	private static final String PREFERENCES_NAME = "executor_launch";

	public static ExecutorInfo getAssetsExecutorInfo(Context context,
			String executorName, String executorSuffix) {
		ExecutorInfo result = null;
		String path = executorName + executorSuffix;
		
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(path);
		} catch (Exception e) {
			Log.w(TAG, "assets not exist Executor " + executorName);
			return result;
		}
		try {
			ExecutorInfo executorInfo = null;
			if (inputStream != null) {
				executorInfo = ExecutorVerifier.verify(inputStream);
			}
			// The assets copy counts only when the name in its trailer equals executorName; any
			// exception after the file opens also yields null.
			if (executorInfo == null || !executorName.equals(executorInfo.name)) {
				result = null;
			} else {
				executorInfo.suffix = executorSuffix;
				result = executorInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String getExecutorFolder(Context context, String executorName) {
		// The path ends in a slash, so callers such as retrieveAssetsExecutor can add a file name
		// by plain concatenation; the directory is made on every call.
		String executorPath = String.format("%s/ymn/%s/",
				ResourceUtil.getAppDataDir(context), executorName);

		ResourceUtil.mkFileDirs(executorPath);
		return executorPath;
	}

	public static String getExecutorFile(Context context, String executorName,
			String fileName) {
		return newExecutorFile(context, executorName, fileName).getAbsolutePath();
	}

	/**
	 * For example ("core", 12, ".jar") gives "core_12.jar", the same form that
	 * retrieveAssetsExecutor writes and getVerFromFileName reads back.
	 */
	public static String getExecutorFileName(String executorName,
			long executorVersion, String executorSuffix) {
		StringBuilder fileName = new StringBuilder();
		fileName.append(executorName).append("_").append(executorVersion)
				.append(executorSuffix);
		return fileName.toString();
	}
	
	public static String getExecutorHistory(Context context, String executorName) {
		SharedPreferences sp = getPreferences(context);
		// Returns the file name last stored by setExecutorHistory for this executor, or null if
		// none was stored.
		return sp.getString(executorName, null);
	}
	
	/**
	 * The remembered file is kept when it exists and verifies, unless assets holds a strictly
	 * higher version. A missing entry, missing file or failed verify falls through to
	 * getAhistoricalExecutorInfo.
	 */
	public static ExecutorInfo getLocalExecutorInfo(Context context, String executorName, String executorSuffix) {
		ExecutorInfo result = null;
		String localFile = getExecutorHistory(context, executorName);
		if (localFile == null) {
			result = getAhistoricalExecutorInfo(context, 
					executorName, 
					executorSuffix);
		} else {
			File file = newExecutorFile(context, executorName, localFile);
			if(!file.exists()) {
				result = getAhistoricalExecutorInfo(context, 
						executorName, 
						executorSuffix);
			} else {
				ExecutorInfo executorInfo = null;
				try {
					executorInfo = ExecutorVerifier.verify(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (executorInfo == null) {
					result = getAhistoricalExecutorInfo(context, 
							executorName, 
							executorSuffix);
				} else {
					ExecutorInfo assetsExecutor = getAssetsExecutorInfo(
							context,
							executorName,
							executorSuffix);
					// Equal versions keep the local file, so assets is copied only when it is
					// strictly newer.
					if (assetsExecutor != null && assetsExecutor.version > executorInfo.version) {
						result = retrieveAssetsExecutor(context,
								assetsExecutor,
								executorSuffix);
					} else {
						executorInfo.fileName = localFile;
						executorInfo.suffix = executorSuffix;
						executorInfo.savePath = getExecutorFolder(context, executorName);
						result = executorInfo;
					}
				}
			}
		}
		return result;
	}
	
	private static ExecutorInfo getAhistoricalExecutorInfo(Context context, String executorName, String executorSuffix) {
		ExecutorInfo result = null;
		ExecutorInfo assetsExecutor = getAssetsExecutorInfo(context, 
				executorName, 
				executorSuffix);
		String savePath = getExecutorFolder(context, executorName);
		ExecutorInfo localExecutor = searchMaxVerExecutorInfo(
				savePath,
				executorName, 
				executorSuffix);
		// Neither copy found gives null. No local copy, or an assets copy with a strictly higher
		// version, copies from assets. Otherwise the local copy wins, including equal versions or
		// no assets copy.
		if (localExecutor == null && assetsExecutor == null) {
			result = null;
		} else if (localExecutor == null || (localExecutor != null && 
				assetsExecutor != null && 
				assetsExecutor.version > localExecutor.version)) {
			result = retrieveAssetsExecutor(context,
					assetsExecutor,
					executorSuffix);
		} else {
			result = localExecutor;
		}
		return result;
	}
	
	/**
	 * Matches files by name prefix and suffix and compares versions as numbers, so core_10 beats
	 * core_3. Names whose version does not parse (-1) are skipped.
	 */
	private static ExecutorInfo searchMaxVerExecutorInfo(String savePath, String executorName, String executorSuffix) {
		ExecutorInfo executorInfo = null;
		if (savePath != null) {
			File folder = new File(savePath);
			File[] list = folder.listFiles();
			if (list != null && list.length != 0) {
				File maxVerFile = null;
				long maxVer = -1;
				for (int i = 0; i < list.length; i++) {
					String fileName = list[i].getName();
					if (fileName.startsWith(executorName) && fileName.endsWith(executorSuffix)) {
						if (maxVerFile == null) {
							long ver = getVerFromFileName(fileName);
							if (ver != -1) {
								maxVerFile = list[i];
								maxVer = ver;
							}
						} else {
							long ver = getVerFromFileName(fileName);
							if (ver != -1 && ver > maxVer) {
								maxVerFile = list[i];
								maxVer = ver;
							}
						}
					}
				}
				if (maxVerFile != null) {
					ExecutorInfo executor = null;
					try {
						executor = ExecutorVerifier.verify(maxVerFile);
					} catch (Exception e) {
						e.printStackTrace();
						executor = null;
					}
					// Each retry deletes one file first, so the recursion ends once the folder
					// runs out of candidates or a delete fails.
					if (executor == null || executor.version != maxVer || !executor.name.equals(executorName)) {
						// drop the invalid file and retry with the next highest version
						if (maxVerFile.delete()) {
							executorInfo = searchMaxVerExecutorInfo(savePath, executorName, executorSuffix);
						} else {
							executorInfo = null;
						}
					} else {
						executor.fileName = maxVerFile.getName();
						executor.savePath = savePath;
						executor.suffix = executorSuffix;
						executorInfo = executor;
					}
				}
			}
		}
		return executorInfo;
	}
	
	/**
	 * Takes the text between the last "_" and the last ".". "core_12.jar" gives 12. "core.jar" has
	 * no underscore, so the start is 0 and "core" fails to parse, giving -1. A name with no dot
	 * makes substring throw, which also gives -1.
	 */
	public static long getVerFromFileName(String fileName) {
		try {
			String ver = fileName.substring(fileName.lastIndexOf("_") + 1,
					fileName.lastIndexOf("."));
			return Long.parseLong(ver);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Writes to savePath + name_version + suffix. If a file already there verifies with the same
	 * name and version, it is reused without copying; otherwise it is deleted and the assets file
	 * is copied over it.
	 */
	private static ExecutorInfo retrieveAssetsExecutor(Context context,
			ExecutorInfo info, String executorSuffix) {
		String executorName = info.name;
		String savePath = getExecutorFolder(context, executorName);
		long version = info.version;
		String fileName = executorName + "_" + version + executorSuffix;
		String path = savePath + fileName;
		
		File executorFile = new File(path);
		if(executorFile.exists()) {
			ExecutorInfo executorInfo = null;
			try {
				executorInfo = ExecutorVerifier.verify(executorFile);
			} catch (Exception e) {
				e.printStackTrace();
				executorFile.delete();
				executorInfo = null;
			}
			if (executorInfo != null && executorInfo.name.equals(executorName) && executorInfo.version == version) {
				executorInfo.fileName = fileName;
				executorInfo.savePath = savePath;
				executorInfo.suffix = executorSuffix;
				Log.d(TAG, "retrieve Executor from assets but local exists " + 
						executorInfo.name);
				return executorInfo;
			} else {
				executorFile.delete();
			}
		}
		
		boolean result = ResourceUtil.retrieveFileFromAssets(context, 
				executorName + executorSuffix, path);
		// On success the passed-in info is filled in and returned; a failed copy returns null.
		if (result) {
			info.fileName = fileName;
			info.savePath = savePath;
			info.suffix = executorSuffix;
			Log.d(TAG, "retrieve Executor from assets success " + 
					info.name);
		} else {
			Log.d(TAG, "retrieve Executor from assets fail " + 
					info.name);
			info = null;
		}
		return info;
	}

	private static File newExecutorFile(Context context, String executorName,
			String fileName) {
		return new File(getExecutorFolder(context, executorName), fileName);
	}
	
	/**
	 * executorInfo.fileName must already be set, as it is on every non-null result from
	 * getLocalExecutorInfo. commit writes synchronously.
	 */
	public static void setExecutorHistory (Context context, ExecutorInfo executorInfo) {
		SharedPreferences sp = getPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(executorInfo.name, executorInfo.fileName);
		editor.commit();
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; the context of
	 * whichever call gets there first is the one kept.
	 */
	private static synchronized SharedPreferences getPreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public static void release() {
		preferences = null;
	}
}
