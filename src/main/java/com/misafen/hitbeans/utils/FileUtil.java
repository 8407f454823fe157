/*
 * Resolves and creates the app's storage folders under a Hitbeans directory: network cache, temp
 * and draft in the external cache directory, configuration in the internal files directory. It
 * also measures, empties and copies files. getCacheSize sums the network cache folder through the
 * recursive getTotalSizeOfFilesInDir. cleanCache instead clears the cache of the shared Volley
 * queue held by VolleyController. Each path getter creates its folder on the first call, so
 * callers can write into the returned path at once.
 */
package com.misafen.hitbeans.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.ClearCacheRequest;
import com.misafen.hitbeans.controller.VolleyController;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtil {

	/**
	 * Top folder joined with each sub-path below, e.g. Hitbeans + /Cache gives Hitbeans/Cache
	 * under the chosen base directory.
	 */
	private static final String ROOT_PATH = "Hitbeans";

	private static final String NET_CACHE_PATH = "/Cache";
	private static final String TEMP_PATH = "/Temp";
	private static final String CONFIG_PATH = "/Configuration";

	private static final String DRAFT_PATH = "/Draft";

	private static final String TAG = "FileUtil";

	/** 外存储路径 */
	public static final int TYPE_EXTERN = 0;
	/** 内存储路径 */
	public static final int TYPE_INNER = 1;

	/**
	 * Maps a storage type to a base directory; any value other than TYPE_EXTERN falls to the
	 * internal files directory, so an unknown type still yields a location.
	 */
	private static final File getBaseFileDirectory(final Context context, final int type) {
		File baseDir;
		switch (type) {
		case TYPE_EXTERN:
			baseDir = context.getExternalCacheDir();
			break;

		case TYPE_INNER:
		default:
			baseDir = context.getFilesDir();
			break;
		}
		return baseDir;
	}

	public final static String getNetCachePath(Context context) {
		File base = new File(getBaseFileDirectory(context, TYPE_EXTERN), ROOT_PATH + NET_CACHE_PATH);
		// mkdirs also creates the Hitbeans parent, so the whole chain exists after the first call;
		// its boolean result is not checked.
		if (!base.exists())
			base.mkdirs();
		Log.e(TAG, "NetCache Path: " + base.getAbsolutePath());
		return base.getAbsolutePath();
	}

	public final static String getTempPath(Context context) {
		File base = new File(getBaseFileDirectory(context, TYPE_EXTERN), ROOT_PATH + TEMP_PATH);
		if (!base.exists())
			base.mkdirs();
		Log.e(TAG, "Temp Path: " + base.getAbsolutePath());
		return base.getAbsolutePath();
	}

	public final static String getDraftPath(Context context) {
		File base = new File(getBaseFileDirectory(context, TYPE_EXTERN), ROOT_PATH + DRAFT_PATH);
		if (!base.exists())
			base.mkdirs();
		Log.e(TAG, "Temp Path: " + base.getAbsolutePath());
		return base.getAbsolutePath();
	}

	public final static String getConfigPath(Context context) {
		File base = new File(getBaseFileDirectory(context, TYPE_INNER), ROOT_PATH + CONFIG_PATH);
		if (!base.exists())
			base.mkdirs();
		Log.e(TAG, "ConfigPath Path: " + base.getAbsolutePath());
		return base.getAbsolutePath();
	}

	// 缓存大小上限
	public static final int DISK_CACHE_MAX_SIZE = 1024 * 1024 * 200;

	/**
	 * desc:清理缓存
	 */
	public static void cleanCache(Runnable callBack) {
		// ClearCacheRequest clears the queue's cache when the queue processes it and then posts
		// callBack, so anything shown after clearing, such as the cache size, should be refreshed
		// from callBack rather than right after this returns.
		ClearCacheRequest mClearCacheRequest = new ClearCacheRequest(VolleyController.mQueue.getCache(), callBack);
		VolleyController.mQueue.add(mClearCacheRequest);
	}

	/**
	 * desc:获取缓存大小
	 */
	public static long getCacheSize(Context context) {
		// getNetCachePath creates the folder when it is absent, so the 0 branch is reached only if
		// that creation failed.
		File mFile = new File(FileUtil.getNetCachePath(context));
		if (mFile.exists()) {
			return getTotalSizeOfFilesInDir(mFile);
		} else {
			return 0l;
		}
	}

	/**
	 * A plain file returns its own length and a folder the sum of its children, e.g. a folder with
	 * a 3 KB file and a subfolder holding a 5 KB file gives 8 KB; folders themselves add nothing,
	 * and listFiles returning null for an unreadable or missing path counts as 0.
	 */
	public static long getTotalSizeOfFilesInDir(final File file) {
		if (file.isFile()) {
			return file.length();
		}
		final File[] children = file.listFiles();
		long total = 0;
		if (children != null) {
			for (final File child : children) {
				total += getTotalSizeOfFilesInDir(child);
			}
		}

		return total;
	}

	/** Copies s to t; false when the copy failed. */
	public static boolean fileChannelCopy(File s, File t) {

		FileInputStream fi = null;
		FileChannel ifc = null;
		FileOutputStream fo = null;
		FileChannel ofc = null;
		try {
			fi = new FileInputStream(s);
			fo = new FileOutputStream(t);
			ifc = fi.getChannel();// 得到对应的文件通道
			ofc = fo.getChannel();// 得到对应的文件通道
			// One transfer from position 0 through the source's size; FileOutputStream has already
			// created or truncated t before this point.
			ifc.transferTo(0, ifc.size(), ofc);// 连接两个通道，并且从in通道读取，然后写入out通道
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fi != null)
					fi.close();
				if (ifc != null)
					ifc.close();
				if (fo != null)
					fo.close();
				if (ofc != null)
					ofc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes only the direct children and keeps dir itself; File.delete does not remove a
	 * non-empty subfolder, and every failed delete is ignored.
	 */
	public static void cleanFilesInDirectory(File dir) {
		if (dir != null && dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	/** 关闭流，忽略异常 */
	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// do nothing
		}
	}
}
