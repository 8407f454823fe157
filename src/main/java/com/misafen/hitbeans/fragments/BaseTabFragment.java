/*
 * Gives each main-screen tab its position, the currently shown position and the time of its last
 * load, plus a flag that its views exist. Subclasses read these package-visible fields to decide
 * whether to refresh when they become visible.
 */
package com.misafen.hitbeans.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the four tabs in MainActivity. Subclasses call super.onCreateView after their views are
 * ready, which sets isInit.
 */
public class BaseTabFragment extends BaseFragment {
	// 在 MainActivity 中的位置
	int index;
	// MainActivity 当前显示的位置
	int currentIndex;
	// 上次加载的时间
	long lastLoadTime = 0;
	/**
	 * Stays false until the first onCreateView, so code run before that must not touch the tab's
	 * views.
	 */
	boolean isInit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before delegating, so the flag is already true whatever the superclass's
		// onCreateView does.
		isInit = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/**
	 * Starts at 0, meaning never loaded; the unit is whatever callers store through
	 * setLastLoadTime.
	 */
	public long getLastLoadTime() {
		return lastLoadTime;
	}

	public void setLastLoadTime(long lastLoadTime) {
		this.lastLoadTime = lastLoadTime;
	}
}
