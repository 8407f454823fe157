// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageView (GPUImage for Android, as the app
// calls it): a FrameLayout with an ImageView showing the picture as is. Filters apply no effect.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends FrameLayout {

	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri, String path);
	}

	private ImageView mImageView;
	private Bitmap mBitmap;
	private GPUImageFilter mFilter;

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// CENTER_INSIDE: 整图缩放居中
	public void setScaleType(GPUImage.ScaleType scaleType) {
		// The passed ScaleType is ignored here; the library uses it to size the rendered picture.
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public void setImage(File file) {
		mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		mImageView.setImageBitmap(mBitmap);
	}

	public void setFilter(GPUImageFilter filter) {
		mFilter = filter;
	}

	/**
	 * Saves the shown picture as JPEG at folderName/fileName under the device's Pictures folder,
	 * as the library does, scaled to width x height, then calls the listener on the main thread.
	 * On an error nothing is called.
	 */
	public void saveToPictures(String folderName, String fileName, int width, int height,
			final OnPictureSavedListener listener) {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		final File file = new File(pictures, folderName + "/" + fileName);
		try {
			file.getParentFile().mkdirs();
			Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPictureSaved(Uri.fromFile(file), file.getAbsolutePath());
			}
		});
	}
}
