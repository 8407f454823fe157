/*
 * Draws a Drawable watermark onto a picture file and writes the result back to the same path as
 * JPEG at quality 90, off the UI thread, while a non-cancellable progress dialog is shown. The
 * constructor takes the path, the drawable and the scale factors, and the finish listener is
 * optional. onPostExecute closes the dialog and calls onFinish whether or not the write succeeded,
 * because the boolean result is not passed on. A null watermark counts as success and leaves the
 * file untouched.
 */
package com.misafen.hitbeans.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WatermarkAddToPicTask extends AsyncTask<Void, Void, Boolean> {

    Context context;
    String path;
    Drawable watermark;
    float scaleX;
    float scaleY;
    OnAddFinishListener mAddFinish;
    ProgressDialog mProgressDialog;

    public WatermarkAddToPicTask(Context context, String path, Drawable watermark, float scaleX, float scaleY) {
        this.context = context;
        this.path = path;
        this.watermark = watermark;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (watermark == null) {
            return true;
        }

        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        // The bitmap must be mutable, because a Canvas cannot be built on an immutable bitmap.
        mOptions.inMutable = true;
        Bitmap mBitmap = BitmapFactory.decodeFile(path, mOptions);
        if (mBitmap == null) {
            // Missing or not a picture: nothing to draw on.
            return false;
        }

        Canvas mCanvas = new Canvas(mBitmap);
        // save and restore limit the scale to the watermark drawing.
        mCanvas.save();
        // The scale multiplies the drawable's own bounds. With scaleX = 2, a watermark 100 pixels wide
        // covers 200, so the caller must set bounds beforehand.
        mCanvas.scale(scaleX, scaleY);
        watermark.draw(mCanvas);
        mCanvas.restore();

        try {
            FileOutputStream mFileOutputStream = new FileOutputStream(path);
            // Always writes JPEG under the original name, so a PNG source at this path ends up
            // holding JPEG data.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, mFileOutputStream);
            mFileOutputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.cancel();

        // Called on both success and failure; the listener cannot tell which happened.
        if (mAddFinish != null) {
            mAddFinish.onFinish();
        }
    }

    public void setOnAddFinishListener(OnAddFinishListener listener) {
        mAddFinish = listener;
    }

    public static interface OnAddFinishListener {
        public void onFinish();
    }
}
