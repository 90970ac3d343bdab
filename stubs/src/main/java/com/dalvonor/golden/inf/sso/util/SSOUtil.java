/*
 * Stub: plain stand-in for the unified sign-in (SSO) client. Reads the SSOInfo that the
 * stand-in's sign-in filter stored in the session.
 */
package com.dalvonor.golden.inf.sso.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.dalvonor.golden.inf.sso.client.SSOInfo;

public class SSOUtil {
	public static final String SSO_INFO_KEY = "SSOInfo";

	/**
	 * @return the signed-in user, or null
	 */
	public static SSOInfo getSSOInfo(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null)
			return null;
		return (SSOInfo) session.getAttribute(SSO_INFO_KEY);
	}
}
