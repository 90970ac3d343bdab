/*
 * Stub: plain stand-in for the unified sign-in (SSO) client. Called with the signed-in user
 * before it is stored in the session.
 */
package com.dalvonor.golden.inf.sso.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dalvonor.golden.inf.sso.mdp.dto.ValidateTokenResponseDto;

public interface IVisitFilter {
	void onVisitProcess(ValidateTokenResponseDto info, HttpServletRequest req,
			HttpServletResponse resp);
}
