/*
 * Holds a cover image string, a list of layout strings and a list of watermark models.
 */
package com.misafen.hitbeans.datamodel;

import java.util.ArrayList;

public class SettingPicsModel {
	private String frontCover;
	private ArrayList<String> layouts;
	private ArrayList<WatermarkModel> watermarks;

	public String getFrontCover() {
		return frontCover;
	}

	public void setFrontCover(String frontCover) {
		this.frontCover = frontCover;
	}

	/**
	 * Creates an empty list on first read, unlike getLayouts, which returns null until setLayouts
	 * is called.
	 */
	public ArrayList<WatermarkModel> getWatermarks() {
		if (watermarks == null) {
			watermarks = new ArrayList<WatermarkModel>();
		}
		return watermarks;
	}

	public ArrayList<String> getLayouts() {
		return layouts;
	}

	public void setLayouts(ArrayList<String> layouts) {
		this.layouts = layouts;
	}

	public void setWatermarks(ArrayList<WatermarkModel> watermarks) {
		this.watermarks = watermarks;
	}

}
