package com.misafen.hitbeans.utils;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * 滤镜类型 -> GPUImage 滤镜。EMPTY 由调用方换成原图 (new GPUImageFilter())。
 */
public class GPUImageFilterTools {

	public enum FilterType {
		EMPTY, LOMO, GAMMA, CONTRAST, GRAYSCALE, HAZE, LIME, BLUE, BRIGHTNESS
	}

	public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
		switch (type) {
		case LOMO: // 暗角
			return new GPUImageVignetteFilter();
		case GAMMA: // 淡雅
			return new GPUImageGammaFilter(0.7f);
		case CONTRAST: // 哥特
			return new GPUImageContrastFilter(1.6f);
		case GRAYSCALE:
			return new GPUImageGrayscaleFilter();
		case HAZE: // 浪漫
			return new GPUImageHazeFilter();
		case LIME: // 偏绿
			return new GPUImageRGBFilter(0.9f, 1.15f, 0.85f);
		case BLUE: // 偏蓝
			return new GPUImageRGBFilter(0.85f, 0.95f, 1.2f);
		case BRIGHTNESS: // 梦幻
			return new GPUImageBrightnessFilter(0.15f);
		default:
			return new GPUImageFilter();
		}
	}
}
