package com.renvanex.platform.executor;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载执行器补丁包：补丁包中的类优先，补丁包中没有的类从应用自身加载
 */
public class ExecutorLoader {

	private static final String TAG = "ExecutorLoader";

	private static final List<PatchLoader> patches = new ArrayList<PatchLoader>();

	/**
	 * Each new patch is put at the front, so when several patches define the same class the most
	 * recently loaded one wins. A load failure is only logged and adds no patch.
	 */
	public static synchronized void hotFix(Context context, ExecutorInfo info) {
		try {
			String dexPath = new File(info.savePath, info.fileName).getAbsolutePath();
			// Optimized dex output goes to the app-private ymn_dex directory.
			String optDir = context.getDir("ymn_dex", Context.MODE_PRIVATE).getAbsolutePath();
			patches.add(0, new PatchLoader(dexPath, optDir, ExecutorLoader.class.getClassLoader()));
			Log.i(TAG, "load executor patch " + info);
		} catch (Exception e) {
			Log.w(TAG, "can't load executor patch " + info, e);
		}
	}

	/**
	 * Searches patches newest first, then falls back to Class.forName with this class's own
	 * loader.
	 */
	public static synchronized Class<?> findClass(String className) throws ClassNotFoundException {
		for (PatchLoader patch : patches) {
			Class<?> cls = patch.findPatchClass(className);
			if (cls != null) {
				return cls;
			}
		}
		return Class.forName(className);
	}

	private static class PatchLoader extends DexClassLoader {

		PatchLoader(String dexPath, String optimizedDirectory, ClassLoader parent) {
			super(dexPath, optimizedDirectory, null, parent);
		}

		/**
		 * Looks only in this patch's dex, never in the parent, so a class missing from the patch
		 * gives null and the search moves to the next patch. findLoadedClass comes first so a
		 * class is not defined twice by the same loader.
		 */
		Class<?> findPatchClass(String className) {
			Class<?> cls = findLoadedClass(className);
			if (cls == null) {
				try {
					cls = findClass(className);
				} catch (ClassNotFoundException e) {
					return null;
				}
			}
			return cls;
		}
	}
}
