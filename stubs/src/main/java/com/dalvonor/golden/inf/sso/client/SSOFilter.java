/*
 * Stub: plain stand-in for the unified sign-in (SSO) client's sign-in filter. It checks no
 * password: a request with the parameter ssoUserId signs that unified user in (ssoOtherInfo2
 * gives its otherInfo2), after the IVisitFilter bean named by the init-param visitFilter has
 * seen it. The SSOInfo goes into the session, where SSOUtil finds it.
 */
package com.dalvonor.golden.inf.sso.client;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.support.WebApplicationContextUtils;

import com.dalvonor.golden.inf.sso.filter.IVisitFilter;
import com.dalvonor.golden.inf.sso.mdp.dto.ValidateTokenResponseDto;
import com.dalvonor.golden.inf.sso.util.CM;
import com.dalvonor.golden.inf.sso.util.SSOUtil;

public class SSOFilter implements Filter {
	private IVisitFilter visitFilter;

	public void init(FilterConfig fc) throws ServletException {
		visitFilter = (IVisitFilter) WebApplicationContextUtils.getRequiredWebApplicationContext(
				fc.getServletContext()).getBean(fc.getInitParameter("visitFilter"));
	}

	public void doFilter(ServletRequest rq, ServletResponse rs, FilterChain fc) throws IOException,
			ServletException {
		HttpServletRequest request = (HttpServletRequest) rq;
		String userId = request.getParameter("ssoUserId");
		if (SSOUtil.getSSOInfo(request) == null && !CM.stringIsEmpty(userId)) {
			ValidateTokenResponseDto dto = new ValidateTokenResponseDto();
			dto.setUserId(userId);
			dto.setOtherInfo2(request.getParameter("ssoOtherInfo2"));
			visitFilter.onVisitProcess(dto, request, (HttpServletResponse) rs);
			request.getSession().setAttribute(SSOUtil.SSO_INFO_KEY,
					new SSOInfo(UUID.randomUUID().toString(), dto.getUserId()));
		}
		fc.doFilter(rq, rs);
	}

	public void destroy() {
	}
}
