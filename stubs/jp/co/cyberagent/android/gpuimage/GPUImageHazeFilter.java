// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter (GPUImage for Android):
// applies no effect.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHazeFilter extends GPUImageFilter {
}
