// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter (GPUImage for Android):
// keeps its value only, applies no effect.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

	private float mBrightness;

	public GPUImageBrightnessFilter(final float brightness) {
		mBrightness = brightness;
	}
}
