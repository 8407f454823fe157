/*
 * Lets the user choose a cover frame for a video whose path comes in the intent. A background task
 * first empties the tempVideoPic folder, then saves one JPEG per 250 ms of video into it. Once the
 * task ends, the frames fill a horizontal list and the first frame is shown as the large preview.
 * Tapping a frame sets the preview and cover_index. OK moves that frame to a new file and either
 * opens the send screen or stores the paths in JoinActivityActivity's static fields, then
 * finishes. video_path is only set by the task, so OK uses it after loading.
 */
package com.misafen.hitbeans;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misafen.hitbeans.utils.FileUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.view.RoundedLocalImageView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;

public class CaptureVideoSelectCoverActivity extends BaseActivity {

	public static final String KEY_IS_NORMAL = "KEY_IS_NORMAL";
	public static final String KEY_PATH = "KEY_PATH";
	String video_path;
	String cover_path;
	ImageView image;
	HListView mList;
	ImageAdapter mImageAdapter;
	/**
	 * Index into the adapter's file array, reset to 0 once frames load.
	 */
	int cover_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.activity_capture_video_select_cover);
		image = (ImageView) findViewById(R.id.image);
		mList = (HListView) findViewById(R.id.cover_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				image.setImageURI(Uri.fromFile(mImageAdapter.getFileByPosition(position)));

				cover_index = position;
			}
		});

		findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File file = mImageAdapter.getFileByPosition(cover_index);
				if (file == null) {
					return; // no frame to take as the cover
				}
				// The timestamp keeps each cover name distinct, and moving the file out of
				// tempVideoPic keeps the next run's clearing from deleting it.
				File fileTarget = new File(FileUtil.getTempPath(CaptureVideoSelectCoverActivity.this) + "/sendPic" + System.currentTimeMillis() + ".jpg");
				file.renameTo(fileTarget);
				cover_path = fileTarget.getAbsolutePath();
				// With the extra missing this defaults to true, the send path.
				if (getIntent().getBooleanExtra(KEY_IS_NORMAL, true)) {
					ForwardUtil.toSendVideo(CaptureVideoSelectCoverActivity.this,
							video_path, cover_path);
				}else {
					JoinActivityActivity.isVideo = true;
					JoinActivityActivity.pic_path = cover_path;
					JoinActivityActivity.pic_video_path = video_path;
				}
				finish();
			}
		});

		new LoadPicInVideo(this).execute();

	}

	class LoadPicInVideo extends AsyncTask<Void, Void, Void> {
		Context context;

		public LoadPicInVideo(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Set on the worker thread and read later by the OK handler.
			video_path = getIntent().getStringExtra(KEY_PATH);
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(video_path);
			// 得到视频的时长 单位是毫秒
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// For example, a duration of "1900" gives 1900 / 250 = 7 frames; anything under 250 ms
			// gives none.
			int count = Integer.valueOf(duration) / 250;
			File file = new File(FileUtil.getTempPath(context) + "/tempVideoPic/");
			if (!file.exists()) {
				file.mkdirs();
			}else {
				// 删除文件夹里的文件
				File[] files = file.listFiles();
				for (File mFile : files) {
					if (mFile.exists()) {
						mFile.delete();
					}
				}
			}
			// 分割视频为若干帧
			for (int i = 1; i <= count; i++) {
				// The time is in microseconds, so step i is i quarter-seconds. CLOSEST_SYNC
				// returns the nearest key frame, so neighbouring steps can give the same picture.
				Bitmap bitmap = retriever.getFrameAtTime(250 * 1000 * i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				String path = FileUtil.getTempPath(context) + "/tempVideoPic/" + i + ".jpg";
				// 存储截取的帧bitmap 至 tempVideoPic文件夹
				try (FileOutputStream fos = new FileOutputStream(path)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoading();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			cancelLoading();
			File file = new File(FileUtil.getTempPath(context) + "/tempVideoPic/");
			// File.listFiles makes no promise about order, so the list may not follow frame
			// numbers.
			File[] files = file.listFiles();
			mImageAdapter = new ImageAdapter(context, files);
			// A video shorter than one frame step gives no frames.
			if (files.length > 0) {
				image.setImageURI(Uri.fromFile(files[0]));
			}
			// Matches the preview set from files[0].
			cover_index = 0;
			mList.setAdapter(mImageAdapter);
		}
	}

	class ImageAdapter extends BaseAdapter {
		File[] files;
		Context context;
		public ImageAdapter(Context context, File[] files) {
			this.files = files;
			this.context = context;
		}

		public int getCount() {
			// A null array, which listFiles gives when the folder is missing, shows an empty list.
			return files!= null?files.length:0;
		}

		public File getFileByPosition(int position){
			// Returns null instead of throwing when position is past the end; the OK handler
			// checks for that.
			return files!= null && position < files.length?files[position]:null;
		}
		
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses convertView when there is one; corner styling is applied again on every
				// bind.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_cover, parent, false);
			}
			RoundedLocalImageView image = (RoundedLocalImageView)convertView.findViewById(R.id.image);
			image.setOval(false);
			image.setCornerRadius(5f);
			image.setImageURI(Uri.fromFile(files[position]));
			return convertView;
		}

	}

}
