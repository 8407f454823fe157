// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter (GPUImage for Android):
// keeps its value only, applies no effect.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

	private float mContrast;

	public GPUImageContrastFilter(final float contrast) {
		mContrast = contrast;
	}
}
