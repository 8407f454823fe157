/*
 * Describes one picture or video: where the full and thumbnail images are, their pixel size, and
 * what tapping it opens.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;

/**
 * 图片/视频等媒体信息
 */
public class MediaModel implements Serializable {
	/**
	 * Fixed so serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String url; // 原图地址
	private String mUrl; // 缩略图地址, 可能为空
	private int w; // 宽 px
	private int h; // 高 px
	/**
	 * Kept as the raw server code string; nothing here maps it to behaviour.
	 */
	private String action; // "1" 外部浏览器, "2" 内部网页, "3" 视频
	/**
	 * Only meaningful together with action; may be unused when action is absent.
	 */
	private String target; // action 打开的地址

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
