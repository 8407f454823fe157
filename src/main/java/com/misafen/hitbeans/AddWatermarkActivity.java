/*
 * Lets the user pick an optional watermark for the image file at path and then passes the file on.
 * onCreate reads the type and path from the intent, takes the list from
 * SystemController.getWaterMarks with a blank entry put first, decodes a downsampled copy of the
 * file into the view, and wires the list and the buttons. Choosing an entry fetches its image
 * through Volley's ImageLoader into one shared Watermark overlay. The next button runs
 * WatermarkAddToPicTask with a scale from view pixels to file pixels, and toNext then routes the
 * path by type. Backing out sets a cancelled result and deletes the file at path.
 */
package com.misafen.hitbeans;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.misafen.hitbeans.controller.SystemController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.WatermarkModel;
import com.misafen.hitbeans.task.WatermarkAddToPicTask;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.view.RoundedImageView;
import com.misafen.hitbeans.view.Watermark;
import com.misafen.hitbeans.view.WatermarkImageView;
import com.misafen.hitbeans.utils.FileUtil;
import com.soundcloud.android.crop.util.Log;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AddWatermarkActivity extends BaseActivity {

	/**
	 * Values of KEY_TYPE that toNext uses to choose where the path goes; any value other than 0 or
	 * 2 is handled like TYPE_ADD_PIC.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ADD_PIC = 1;
	public static final int TYPE_JOIN_ACTIVITY = 2;
	public static final String KEY_PATH = "KEY_PATH";
	public static final String KEY_TYPE = "KEY_TYPE";

	/**
	 * Largest decoded side in pixels: SIZE_DEFAULT when the GL texture limit reads 0, otherwise
	 * that limit capped at SIZE_LIMIT.
	 */
	private static final int SIZE_DEFAULT = 2048;
	private static final int SIZE_LIMIT = 4096;

	int type = TYPE_NORMAL;
	String path;
	HListView mWatermarkListView;
	WatermarkImageView mCropImageView;
	ArrayList<WatermarkModel> mWatermarkModels = null;
	Watermark mWatermark;

	/**
	 * Downsampled decode shown in the view; sampleSize is its power-of-two factor, which
	 * addWatermarkToPic needs to map the watermark back to the full file.
	 */
	private Bitmap sampledBitmap;
	private Uri sourceUri;
	private int sampleSize;

	protected void getData() {
		type = getIntent().getIntExtra(KEY_TYPE, TYPE_NORMAL);
		path = getIntent().getStringExtra(KEY_PATH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		getData();
		SystemController mSystemController = new SystemController(this);
		mWatermarkModels = mSystemController.getWaterMarks();
		// With no watermarks there is nothing to choose, so the file goes straight on without a
		// layout being set.
		if (mWatermarkModels.size() == 0) {
			toNext();
		} else {
			// The first entry stands for "no watermark"
			ArrayList<WatermarkModel> models = new ArrayList<WatermarkModel>();
			models.add(new WatermarkModel());
			models.addAll(mWatermarkModels);
			mWatermarkModels = models;
			if (TextUtils.isEmpty(path)) {
				onBackPressed();
			} else {
				setContentView(R.layout.activity_select_add_watermark);
				mWatermarkListView = (HListView) findViewById(R.id.watermark_list);
				mWatermarkListView.setAdapter(new WatermarkAdapter());
				mWatermarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						loadWatermark(position);
					}
				});
				mCropImageView = (WatermarkImageView) findViewById(R.id.crop_image);
				findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addWatermarkToPic();
					}
				});
				// Decoding must come before the view gets the bitmap and before the Watermark is
				// built over that view.
				loadBitmap();
				if (sampledBitmap == null) {
					onBackPressed();
				}
				mCropImageView.setImageBitmap(sampledBitmap);
				mWatermark = new Watermark(mCropImageView);
				// The overlay starts hidden, which matches the blank entry at position 0.
				mWatermark.setShow(false);
				mCropImageView.setWatermark(mWatermark);
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		if (!TextUtils.isEmpty(path)) {
			// The file at path is removed whenever the screen is left through back, and this
			// includes the cancel button.
			this.deleteFilePath(path);
		}
		super.onBackPressed();
	}

	protected void deleteFilePath(String path) {
		File newFile = new File(path);
		if (newFile.exists()) {
			newFile.delete();
		}
	}

	protected void loadWatermark(int position) {
		// Position 0 is the blank entry added in onCreate, so it hides and clears the overlay; any
		// other position loads that model's pic URL at the list icon size.
		if (position != 0) {
			int size = getResources().getDimensionPixelSize(R.dimen.item_watermark_icon_size);
			WatermarkModel mWatermarkModel = this.mWatermarkModels.get(position);
			VolleyController.getImageLoader().get(mWatermarkModel.getPic(), new ImageLoader.ImageListener() {
				
				@Override
			    public void onErrorResponse(VolleyError error) {
			    }
				
				@SuppressWarnings("deprecation")
				@Override
			    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// The response can arrive after the activity has begun finishing, so the
					// overlay is only changed while it is still live; a null bitmap leaves the
					// overlay as it was.
					if (!isFinishing()) {
						Bitmap mBitmap = response.getBitmap();
						if (mBitmap != null) {
							BitmapDrawable mBitmapDrawable = new BitmapDrawable(getResources(), mBitmap);
							mWatermark.setWatermarkDrawable(mBitmapDrawable);
							mWatermark.setShow(true);
						}
					}
			    }
			}, size, size);
		} else {
			mWatermark.setShow(false);
			mWatermark.setWatermarkDrawable(null);
			mCropImageView.postInvalidate();
		}
	}

	/**
	 * Returns the fit-inside factor for a drawable in an mWidth by mHeight box, where the tighter
	 * axis wins. Example: a 1000x500 drawable in a 500x500 view gives 1000*500 > 500*500, so scale
	 * = 500/1000 = 0.5.
	 */
	public float getRealScaleFromDrawable(Drawable image, int mHeight,
			int mWidth) {
		int dwidth = image.getIntrinsicWidth();
		int dheight = image.getIntrinsicHeight();

		float scale;
		if (dwidth * mHeight > mWidth * dheight) {
			scale = (float) mWidth / (float) dwidth;
		} else {
			scale = (float) mHeight / (float) dheight;
		}
		return scale;
	}

	private int getMaxImageSize() {
		int textureLimit = getMaxTextureSize();
		if (textureLimit == 0) {
			return SIZE_DEFAULT;
		} else {
			return Math.min(textureLimit, SIZE_LIMIT);
		}
	}

	private int calculateBitmapSampleSize(Uri bitmapUri) throws IOException {
		InputStream is = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the real
		// decode can be sized first.
		options.inJustDecodeBounds = true;
		try {
			is = getContentResolver().openInputStream(bitmapUri);
			BitmapFactory.decodeStream(is, null, options); // Just get image size
		} finally {
			FileUtil.closeSilently(is);
		}

		int maxSize = getMaxImageSize();
		int sampleSize = 1;
		// Doubles the factor until both sides fit under maxSize. Example: a 6000x4000 image with
		// maxSize 2048 tries 1 (6000), then 2 (3000), then 4, which gives 1500x1000, so 4 is
		// returned.
		while (options.outHeight / sampleSize > maxSize 
				|| options.outWidth / sampleSize > maxSize) {
			sampleSize = sampleSize << 1;
		}
		return sampleSize;
	}

	private int getMaxTextureSize() {
		// The OpenGL texture size is the maximum size that can be drawn in an ImageView
		int[] maxSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
		return maxSize[0];
	}

	protected void loadBitmap() {
		sourceUri = Uri.fromFile(new File(path));
		InputStream is = null;
		try {
			// sampleSize is stored before decoding because addWatermarkToPic reads it later; with
			// inSampleSize set, BitmapFactory shrinks each side by that factor.
			sampleSize = calculateBitmapSampleSize(sourceUri);
			is = getContentResolver().openInputStream(sourceUri);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = sampleSize;
			sampledBitmap = BitmapFactory.decodeStream(is, null, option);
		} catch (IOException e) {
			Log.e("Error reading image: " + e.getMessage(), e);
			setResultException(e);
		} catch (OutOfMemoryError e) {
			Log.e("OOM reading image: " + e.getMessage(), e);
			setResultException(e);
		} finally {
			FileUtil.closeSilently(is);
		}
	}

	protected void addWatermarkToPic() {
		// The watermark stands in view pixels: to the file's pixels is the sample size over the fit
		// scale, the same on both axes.
		float scale = sampleSize / getRealScaleFromDrawable(mCropImageView.getDrawable(), mCropImageView.getHeight(), mCropImageView.getWidth());
		// Example: a sampleSize of 2 and a fit scale of 0.5 give 2 / 0.5 = 4, so one view pixel
		// spans four file pixels on each axis.
		WatermarkAddToPicTask mAddToPicTask = new WatermarkAddToPicTask(this, path, mWatermark.getWatermardDrawable(), scale, scale);
		mAddToPicTask.setOnAddFinishListener(new WatermarkAddToPicTask.OnAddFinishListener() {
			
			@Override
			public void onFinish() {
				// toNext waits for the task's finish callback, so the path is only handed on once
				// the task reports it is done.
				toNext();
			}
		});
		mAddToPicTask.execute();
	}

	protected void toNext() {
		// TYPE_NORMAL forwards to sending the picture, TYPE_JOIN_ACTIVITY passes the path through
		// static fields of JoinActivityActivity, and other types return it as the result_path
		// extra; every branch then finishes.
		if (type == TYPE_NORMAL) {
			ForwardUtil.toSendPic(this, path);
			setResult(RESULT_OK);
		} else if(type == TYPE_JOIN_ACTIVITY) {
			JoinActivityActivity.isVideo = false;
			JoinActivityActivity.pic_path = path;
			setResult(RESULT_OK);
		} else {
			Intent mIntent = new Intent();
			mIntent.putExtra("result_path", path);
			setResult(RESULT_OK,mIntent);
		}
		finish();
	}

	private void setResultException(Throwable throwable) {
		setResult(RESULT_CANCELED);
	}

	class WatermarkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count includes the blank first entry, so it is one more than the list that was
			// fetched.
			return mWatermarkModels != null ? mWatermarkModels.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			// Rows are recycled, and both branches below reset the visibility of the tip and of
			// the image, so no state carries over between rows.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_select_watermark, null);
			}
			WatermarkModel mWatermarkModel = mWatermarkModels.get(position);
			RoundedImageView mNetworkImageView = (RoundedImageView) convertView.findViewById(R.id.image);
			TextView textName = (TextView) convertView.findViewById(R.id.text_name);
			TextView textTip = (TextView) convertView.findViewById(R.id.text_title);
			// An empty pic marks the blank entry at position 0.
			if (TextUtils.isEmpty(mWatermarkModel.getPic())) {
				textTip.setVisibility(View.VISIBLE);
				mNetworkImageView.setVisibility(View.INVISIBLE);
				textName.setText(R.string.empty_watermark);
			} else  {
				String url = mWatermarkModel.getPic();
				textTip.setVisibility(View.INVISIBLE);
				mNetworkImageView.setVisibility(View.VISIBLE);
				mNetworkImageView.setImageUrl(url, VolleyController.getImageLoader());
				textName.setText(mWatermarkModel.getName());
			}
			return convertView;
		}

	}


}
