/*
 * Extends BasicResponse with a CenterModel as its data field, which only the two accessors set and
 * read.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.CenterModel;

/**
 * 获得创新中心信息响应对象
 */
public class CenterResponse extends BasicResponse {

	private CenterModel data;

	public CenterModel getData() {
		return data;
	}

	public void setData(CenterModel data) {
		this.data = data;
	}

}
