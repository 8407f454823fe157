// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter (GPUImage for Android):
// keeps its channel values only, applies no effect.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBFilter extends GPUImageFilter {

	private float mRed;
	private float mGreen;
	private float mBlue;

	public GPUImageRGBFilter(final float red, final float green, final float blue) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
	}
}
