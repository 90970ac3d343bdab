/*
 * Stub: plain stand-in for the unified sign-in (SSO) client. The signed-in user as the sign-in
 * service describes it.
 */
package com.dalvonor.golden.inf.sso.mdp.dto;

/**
 * Holds eleven string fields that stay null until set; only userId, userCode, otherInfo2 and
 * orgName can be read back, as the rest have setters alone.
 */
public class ValidateTokenResponseDto {
	private String userId;
	private String userCode;
	private String userName;
	private String departmentId;
	private String departmentCode;
	private String memo;
	private String otherInfo1;
	private String otherInfo2;
	private String orgId;
	private String orgCode;
	private String orgName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setOtherInfo1(String otherInfo1) {
		this.otherInfo1 = otherInfo1;
	}

	public String getOtherInfo2() {
		return otherInfo2;
	}

	public void setOtherInfo2(String otherInfo2) {
		this.otherInfo2 = otherInfo2;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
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
}
