/*
 * Stub: plain stand-in for the unified sign-in (SSO) client. The signed-in user of a session.
 */
package com.dalvonor.golden.inf.sso.client;

import java.io.Serializable;

public class SSOInfo implements Serializable {
	private String token;
	private String userId;

	public SSOInfo(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
