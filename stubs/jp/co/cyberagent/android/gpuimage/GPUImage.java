// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage (GPUImage for Android):
// only the ScaleType the app uses; OpenGL is not used.
package jp.co.cyberagent.android.gpuimage;

public class GPUImage {

	public enum ScaleType {
		CENTER_INSIDE
	}
}
