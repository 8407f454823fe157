// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter (GPUImage for Android):
// applies no effect.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {
}
