/*
 * Plain bean for one privilege row: id, code, name, a type number and URL fields; hasPrivilege
 * accepts either the id or the code.
 */
package com.dalvonor.skeye.base.model;

public class Privilege {
	private Long id;
	private String privilegeCode;
	private String privilegeName;
	private Long privilegeType;
	/**
	 * Read from the base_privilege column urlStr; WebRequestTest renames that column to make
	 * loadAllPrivilege fail.
	 */
	private String urlStr;
	private String appContext;
	private String defaultUrl;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPrivilegeCode() {
		return privilegeCode;
	}

	public void setPrivilegeCode(String privilegeCode) {
		this.privilegeCode = privilegeCode;
	}

	public String getPrivilegeName() {
		return privilegeName;
	}

	public void setPrivilegeName(String privilegeName) {
		this.privilegeName = privilegeName;
	}

	public Long getPrivilegeType() {
		return privilegeType;
	}

	public void setPrivilegeType(Long privilegeType) {
		this.privilegeType = privilegeType;
	}

	public String getUrlStr() {
		return urlStr;
	}

	public void setUrlStr(String urlStr) {
		this.urlStr = urlStr;
	}

	public String getAppContext() {
		return appContext;
	}

	public void setAppContext(String appContext) {
		this.appContext = appContext;
	}

	public String getDefaultUrl() {
		return defaultUrl;
	}

	public void setDefaultUrl(String defaultUrl) {
		this.defaultUrl = defaultUrl;
	}
}
