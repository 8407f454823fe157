// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter (GPUImage for Android):
// applies no effect.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
