/*
 * Keeps unpublished posts on disk, one folder per draft under the draft path, named by the
 * TaskInfo time and holding the draft's media and a JSON info file. addDraft moves the media into
 * that folder and rewrites the paths. getAllDraft reads every folder back and prunes entries
 * without an info file, while removeDraft and cleanAll delete folders.
 */
package com.misafen.hitbeans.controller;

import android.content.Context;

import com.misafen.hitbeans.PublishContentActivity;
import com.misafen.hitbeans.task.TaskInfo;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

public class DraftController {
	/**
	 * Name of the JSON file inside each draft folder; getAllDraft deletes a folder that lacks it.
	 */
	private static String DRAFT_INFO = "draft_info";

	/**
	 * Removes every draft folder with its files; plain files directly in the draft path are left.
	 */
	public static void cleanAll(Context context) {
		String draftPath = FileUtil.getDraftPath(context);
		File mFile = new File(draftPath);

		File[] itemFiles = mFile.listFiles();
		if (itemFiles != null) {
			for (File itemFile : itemFiles) {
				if (itemFile.isDirectory()) {

					FileUtil.cleanFilesInDirectory(itemFile);
					itemFile.delete();
				}
			}
		}
	}

	/**
	 * time identifies the draft because it names its folder; a missing folder is ignored.
	 */
	public static void removeDraft(Context context, long time) {
		String draftPath = FileUtil.getDraftPath(context);
		File mDraftPath = new File(draftPath + "/" + time + "/");
		if (mDraftPath.exists()) {
			if (mDraftPath.isDirectory()) {
				FileUtil.cleanFilesInDirectory(mDraftPath);
				mDraftPath.delete();
			} else {
				mDraftPath.delete();
			}
		}
	}

	/**
	 * Moves the draft's media into its own folder and writes its info file there. Returns false
	 * when the info file could not be written: the draft is then not saved, and getAllDraft does
	 * not list it.
	 */
	public static boolean addDraft(Context context, TaskInfo mTaskInfo) {
		if (mTaskInfo != null) {

			String draftPath = FileUtil.getDraftPath(context);

			long time = mTaskInfo.time;

			// The same time always maps to the same folder, so saving a draft again reuses that
			// folder and overwrites its info file.
			File mDraftPath = new File(draftPath + "/" + time + "/");

			if (mDraftPath != null) {
				mDraftPath.mkdirs();
			}

			if (mTaskInfo.type == PublishContentActivity.TYPE_PIC) {
				if (mTaskInfo.picPaths != null && mTaskInfo.picPaths.size() > 0) {

					ArrayList<String> newPaths = new ArrayList<String>();
					for (String path : mTaskInfo.picPaths) {

						File mFile = new File(path);
						if (mFile.exists()) {

							String newPathStr = mDraftPath.getAbsolutePath()
									+ "/" + mFile.getName();
							File newPath = new File(newPathStr);

							// The source is deleted only after a successful copy, making this a
							// move; if a file of that name is already in the folder the source is
							// kept and the existing copy is used. Missing source files are dropped
							// from the list.
							if (!newPath.exists()) {
								if (FileUtil.fileChannelCopy(mFile, newPath))
									mFile.delete();
							}
							newPaths.add(newPathStr);
						}

					}

					mTaskInfo.picPaths = newPaths;
				}
			} else if (mTaskInfo.type == PublishContentActivity.TYPE_VIDEO) {
				// Cover and video are moved only when a cover path is set, and the video path is
				// then also read, so it must be set too.
				if (mTaskInfo.coverPath != null) {
					File coverPath = new File(mTaskInfo.coverPath);
					File videoPath = new File(mTaskInfo.videoPath);
					if (coverPath.exists()) {
						String newPathStr = mDraftPath.getAbsolutePath() + "/"
								+ coverPath.getName();
						File newPath = new File(newPathStr);

						if (!newPath.exists()) {
							if (FileUtil.fileChannelCopy(coverPath, newPath))
								coverPath.delete();
						}

						mTaskInfo.coverPath = newPathStr;
					}

					if (videoPath.exists()) {
						String newPathStr = mDraftPath.getAbsolutePath() + "/"
								+ videoPath.getName();
						File newPath = new File(newPathStr);

						if (!newPath.exists()) {
							if (FileUtil.fileChannelCopy(videoPath, newPath))
								videoPath.delete();
						}

						mTaskInfo.videoPath = newPathStr;
					}

				}

			}

			FileOutputStream mFileOutputStream = null;
			try {
				// Saved after the paths were rewritten, so the info points at the copies inside
				// the draft folder.
				String draftInfo = FastJsonUtil.toJSONString(mTaskInfo);

				String draftInfoPath = mDraftPath.getAbsolutePath() + "/"
						+ DRAFT_INFO;

				mFileOutputStream = new FileOutputStream(
						draftInfoPath);
				byte[] values = draftInfo.getBytes("utf-8");
				mFileOutputStream.write(values);
				mFileOutputStream.close();
				return true;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtil.closeSilently(mFileOutputStream);
			}

		}
		return false;
	}

	public static ArrayList<TaskInfo> getAllDraft(Context context) {

		ArrayList<TaskInfo> mTaskInfos = new ArrayList<TaskInfo>();

		String draftPath = FileUtil.getDraftPath(context);
		File mFile = new File(draftPath);

		File[] itemFiles = mFile.listFiles();
		if (itemFiles != null) {
			for (File itemFile : itemFiles) {
				if (itemFile.isDirectory()) {
					File info = new File(itemFile, DRAFT_INFO);
					if (info.exists()) {
						FileInputStream mFileInputStream = null;
						try {
							mFileInputStream = new FileInputStream(info);
							byte[] buffer = new byte[mFileInputStream
									.available()];
							mFileInputStream.read(buffer);

							String value = new String(buffer, "utf-8");

							TaskInfo mTaskInfo = FastJsonUtil.fromJson(value,
									TaskInfo.class);

							// Parse failures and read errors are only logged, so a damaged draft
							// is skipped but its folder is kept.
							if (mTaskInfo != null)
								mTaskInfos.add(mTaskInfo);
							mFileInputStream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (UnsupportedCharsetException e ){
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						} finally {
							FileUtil.closeSilently(mFileInputStream);
						}
					} else {
						// Folders without an info file, and stray files, are deleted during
						// listing.
						FileUtil.cleanFilesInDirectory(itemFile);
						itemFile.delete();
					}
				} else {
					itemFile.delete();
				}

			}
		}

		return mTaskInfos;
	}
}
