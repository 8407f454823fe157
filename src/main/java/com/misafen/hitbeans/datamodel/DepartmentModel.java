/*
 * An id and name pair for a department, Serializable with a fixed version id.
 */
package com.misafen.hitbeans.datamodel;

import java.io.Serializable;

/**
 * 部门信息
 */
public class DepartmentModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
