package com.misafen.hitbeans.datamodel;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.utils.GPUImageFilterTools.FilterType;

public class ImageFilter {

	/**
	 * resIds, filterTypes and strResIds are parallel arrays: entry i of each describes the same
	 * filter. All three must keep the same order and length (9).
	 */
	public final int[] resIds = { R.drawable.filter_origin,
			R.drawable.filter_lomo, R.drawable.filter_danya,
			R.drawable.filter_gothic, R.drawable.filter_gray,
			R.drawable.filter_romantic, R.drawable.filter_lime,
			R.drawable.filter_blue, R.drawable.filter_dream };

	public final FilterType[] filterTypes = { FilterType.EMPTY,
			FilterType.LOMO, FilterType.GAMMA, FilterType.CONTRAST,
			FilterType.GRAYSCALE, FilterType.HAZE, FilterType.LIME,
			FilterType.BLUE, FilterType.BRIGHTNESS };

	public final int[] strResIds = { R.string.filter_origin,
			R.string.filter_lomo, R.string.filter_danya,
			R.string.filter_gothic, R.string.filter_gray,
			R.string.filter_romantic, R.string.filter_lime,
			R.string.filter_blue, R.string.filter_dream };
}
