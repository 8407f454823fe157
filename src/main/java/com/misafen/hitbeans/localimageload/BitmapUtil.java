package com.misafen.hitbeans.localimageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

/**
 * 本地图片的解码工具：按需要的大小缩小，并按照片的 EXIF 方向转正
 */
public class BitmapUtil {

    /**
     * The same prefix is added and stripped here, so a round trip returns the original path.
     */
    private static final String FILE_SCHEME = "file://";

    /**
     * 本地路径转成图片地址（加载和缓存都用这个地址），路径为空时返回 null
     */
    public static String getUrlByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return FILE_SCHEME + path;
    }

    /**
     * 图片地址转回本地路径；不带 file:// 的当作路径原样返回
     */
    private static String getPathByUrl(String url) {
        // Anything without the prefix, including null, is returned untouched, so callers may pass
        // plain paths.
        if (url != null && url.startsWith(FILE_SCHEME)) {
            return url.substring(FILE_SCHEME.length());
        }
        return url;
    }

    /**
     * 解码本地图片（地址或路径都可以），转正后缩小到 maxWidth x maxHeight 以内，不放大。
     * 例如 getBitmapByUrl(1280, 720, path) 得到宽不超过 720、高不超过 1280 的图。
     * 文件不存在或不能解码时返回 null。
     */
    public static Bitmap getBitmapByUrl(int maxHeight, int maxWidth, String url) {
        String path = getPathByUrl(url);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        // With this flag decodeFile returns no bitmap and only fills outWidth and outHeight, so
        // the size is known without using pixel memory.
        mOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, mOptions);
        // A missing or unreadable file leaves the bounds at zero or below, so this check covers
        // both cases.
        if (mOptions.outWidth <= 0 || mOptions.outHeight <= 0) {
            return null;
        }

        int degree = getExifDegree(path);
        // 转正后的宽高
        int width = mOptions.outWidth;
        int height = mOptions.outHeight;
        // A 90 or 270 degree photo is stored on its side; swapping makes the limits apply to the
        // picture as it will be shown.
        if (degree == 90 || degree == 270) {
            width = mOptions.outHeight;
            height = mOptions.outWidth;
        }

        // 先用 inSampleSize 按 2 的倍数缩小，省内存
        int sampleSize = 1;
        // Doubles while the next halving still keeps both sides at or above the limits. Example:
        // upright 4000x3000 with maxWidth 720 and maxHeight 1280: 2000>=720 and 1500>=1280 give 2;
        // then 750<1280 stops, so it decodes at 2000x1500.
        while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        // Must be reset, or the second decode would again return only the bounds.
        mOptions.inJustDecodeBounds = false;
        mOptions.inSampleSize = sampleSize;
        Bitmap mBitmap = BitmapFactory.decodeFile(path, mOptions);
        if (mBitmap == null) {
            return null;
        }

        // Sampling only reaches a power of two, so this final step gives the exact size; the
        // 2000x1500 example scales by 0.36 to 720x540.
        return rotateAndScale(mBitmap, degree, maxWidth, maxHeight);
    }

    /**
     * 旋转 degree 度，再等比缩小到 maxWidth x maxHeight 以内
     */
    private static Bitmap rotateAndScale(Bitmap mBitmap, int degree, int maxWidth, int maxHeight) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        if (degree == 90 || degree == 270) {
            width = mBitmap.getHeight();
            height = mBitmap.getWidth();
        }
        // The smaller ratio keeps the aspect ratio and both sides within the limits; capping at 1
        // means small images are never enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        // Nothing to do, so the decoded bitmap is returned without a copy.
        if (degree == 0 && scale == 1f) {
            return mBitmap;
        }

        // Rotation is applied before scaling; as the scale is uniform, the order does not change
        // the result size.
        Matrix mMatrix = new Matrix();
        mMatrix.postRotate(degree);
        mMatrix.postScale(scale, scale);
        // createBitmap with a matrix shifts the rotated result back into positive coordinates, so
        // the full picture is kept; filtering smooths the downscale.
        Bitmap result = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true);
        // The source is freed only when a new bitmap was made, because recycling the returned
        // object would break the caller.
        if (result != mBitmap) {
            mBitmap.recycle();
        }
        return result;
    }

    /**
     * 照片 EXIF 里记录的旋转角度（0、90、180、270）
     */
    private static int getExifDegree(String path) {
        try {
            ExifInterface mExifInterface = new ExifInterface(path);
            int orientation = mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped; mirrored and other orientation values fall
            // through to 0 and are shown as stored.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            // An unreadable EXIF block is not fatal; the image is then treated as upright.
            e.printStackTrace();
        }
        return 0;
    }
}
