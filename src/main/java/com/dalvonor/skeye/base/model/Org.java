/*
 * Plain bean for one organisation row; parentId links it to its parent org, and the org services
 * also search by innerCode.
 */
package com.dalvonor.skeye.base.model;

public class Org {
	private Long id;
	private String orgCode;
	private String orgName;
	private Long parentId;
	/**
	 * getChildrenOrgList takes this code: with data.sql, 0101 gives orgs 2 and 3, and 01 gives all
	 * four.
	 */
	private String innerCode;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getInnerCode() {
		return innerCode;
	}

	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
	}
}
