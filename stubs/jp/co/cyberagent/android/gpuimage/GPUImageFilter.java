// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter (GPUImage for Android):
// a plain filter object that applies no effect (no OpenGL here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

	public GPUImageFilter() {
	}
}
