// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter (GPUImage for Android):
// keeps its value only, applies no effect.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {

	private float mGamma;

	public GPUImageGammaFilter(final float gamma) {
		mGamma = gamma;
	}
}
