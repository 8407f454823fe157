/*
 * Pairs a watermark's name with the address of its image.
 */
package com.misafen.hitbeans.datamodel;

/**
 * 水印信息
 */
public class WatermarkModel {
	private String name;
	private String pic; // 水印图片地址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
