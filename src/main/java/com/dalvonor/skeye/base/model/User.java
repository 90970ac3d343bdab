/*
 * Plain bean for one user row, plus the code and name of its org.
 */
package com.dalvonor.skeye.base.model;

public class User {
	private Long id;
	private String userCode;
	private String userName;
	private Long orgId;
	/**
	 * createUser needs only orgId: findUserById fills orgCode and orgName from that org, so orgId
	 * 3 gives SALES-N and Sales north.
	 */
	private String orgCode;
	private String orgName;
	/**
	 * The unified sign-in user id; IntraUserConvertor finds the local user by it, so u-admin finds
	 * user 11.
	 */
	private String intraUserId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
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

	public String getIntraUserId() {
		return intraUserId;
	}

	public void setIntraUserId(String intraUserId) {
		this.intraUserId = intraUserId;
	}
}
