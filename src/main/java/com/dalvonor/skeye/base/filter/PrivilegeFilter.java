/*
 * A servlet filter that lets a request through only when the signed-in SSO user has a privilege
 * for its URL; otherwise it writes an HTML "Access Denied" page. init gets the privilege service
 * from the Spring context and reads a comma list of URL patterns to skip. doFilter passes the
 * request on when the service is missing, the URL matches a skip pattern, or there is no SSO info.
 * For a token with no entry in the static map, it reloads all privileges and the user's own, then
 * stamps the token with the current time.
 */
package com.dalvonor.skeye.base.filter;

import com.dalvonor.golden.inf.sso.client.SSOInfo;
import com.dalvonor.golden.inf.sso.util.SSOUtil;
import com.dalvonor.skeye.base.service.UserPrivilegeService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 判断当前用户是否有权限访问url
 */
@SuppressWarnings("unchecked")
public class PrivilegeFilter implements Filter {
	private static Log log = LogFactory.getLog(PrivilegeFilter.class);

	/**
	 * 需要忽略的过滤配置
	 */
	private String[] notFilterUrls;

	/**
	 * 相关服务接口
	 */
	private UserPrivilegeService userPrivilegeService;

	/**
	 * 已经登录标志,key - token,value -time
	 */
	private static Map<String, Long> loginedFlagMap = new ConcurrentHashMap<String, Long>();

	@Override
	public void destroy() {

	}

	public void doFilter(ServletRequest rq, ServletResponse rs, FilterChain fc) throws IOException,
			ServletException {
		HttpServletRequest request = (HttpServletRequest) rq;
		HttpServletResponse response = (HttpServletResponse) rs;

		if (userPrivilegeService == null) {
			fc.doFilter(rq, rs);
			return;
		}

		// check if need skip filter
		if (checkSkipFilter(request)) {
			fc.doFilter(rq, rs);
			return;
		}
		SSOInfo info = SSOUtil.getSSOInfo(request);
		if (info == null) {
			fc.doFilter(rq, rs);
			return;
		}

		// A token's entry is removed only when some other token misses the map. Until then its
		// privileges are not reloaded. Example: token A is loaded at 0 s and token B arrives at 90
		// s; A's entry is purged, so A's next visit reloads.
		Long tm = loginedFlagMap.get(info.getToken());
		if (tm == null) {
			// 清除超过一分钟的登录标志
			Iterator<Entry<String, Long>> it = loginedFlagMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, Long> m = it.next();
				// The limit is 1*60*1000 = 60000 ms.
				if (System.currentTimeMillis() - m.getValue() > 1 * 60 * 1000L) {
					// Removing through the map during iteration is allowed here, because
					// ConcurrentHashMap iterators are weakly consistent and do not throw
					// ConcurrentModificationException.
					loginedFlagMap.remove(m.getKey());
				}

			}
			
			// 重新加载各个权限
			userPrivilegeService.loadAllPrivilege(false);

			// 加载用户权限
			userPrivilegeService.loadUserPrivilegeData(info.getUserId());

			// The stamp is written only after both loads return. If a load throws, no stamp is
			// written and the next visit retries.
			loginedFlagMap.put(info.getToken(), new Long(System.currentTimeMillis()));

		}

		// 判断用户是否有权访问该url
		if (userPrivilegeService.hasVisitPrivilege(request, info.getUserId())) {
			log.debug("has the privilege to visit this url:" + request.getRequestURI());
			fc.doFilter(rq, rs);
			return;
		}

		// 没有权限
		log.info("not permitted to visit this url:" + request.getRequestURI());
		StringBuffer sb = new StringBuffer();
		// The encoding must be set before getWriter, because it has no effect on a writer that has
		// already been obtained.
		response.setCharacterEncoding("UTF-8");
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<meta name=\"page-type\" content=\"ctmp-access-denied-page\">");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		sb.append("</head>");
		sb.append("<h1>Access Denied</h1><br/>");
		sb.append("<h1>您没有该权限</h1>");
		sb.append("</html>");
		PrintWriter pw = response.getWriter();
		pw.println(sb.toString());
		pw.close();

	}

	/**
	 * The bean name comes from the init parameter "UserPrivilegeServiceName" and defaults to
	 * "userPrivilegeService". getRequiredWebApplicationContext throws if no root Spring context is
	 * registered.
	 */
	public void init(FilterConfig fc) throws ServletException {
		WebApplicationContext requiredWebApplicationContext = WebApplicationContextUtils
				.getRequiredWebApplicationContext(fc.getServletContext());

		String sName = fc.getInitParameter("UserPrivilegeServiceName");
		if (StringUtils.isBlank(sName))
			sName = "userPrivilegeService";

		userPrivilegeService = (UserPrivilegeService) requiredWebApplicationContext
				.getBean(sName);

		// filter初始化参数中配置的不过滤的文件

		String notFilterFiles = fc.getInitParameter("notFilterFiles");
		if (notFilterFiles == null || notFilterFiles.trim().equals("")) {
			notFilterUrls = new String[0];
		} else {
			// Each entry is trimmed after the split, so "a.js, /login*" gives "a.js" and
			// "/login*".
			notFilterUrls = notFilterFiles.split(",");
		}

		for (int i = 0; i < notFilterUrls.length; i++) {
			notFilterUrls[i] = notFilterUrls[i].trim();
		}

	}

	/**
	 * Appends the query string only when it is non-blank, for example "/user/list.do?page=2".
	 */
	private String getVisitUrl(HttpServletRequest req) {
		String sURI = getVisitPath(req);
		String qstr = req.getQueryString();
		if (qstr != null && qstr.trim().length() > 0) {
			sURI = sURI + "?" + qstr;
		}
		return sURI;
	}

	/**
	 * Builds the context path, servlet path and path info, then strips the context. Example:
	 * context "/skeye", servlet "/user" and info "/list" give "/skeye/user/list", then
	 * "/user/list".
	 */
	private String getVisitPath(HttpServletRequest req) {
		// the decoded, normalised path, without path parameters
		String sURI = req.getContextPath() + req.getServletPath()
				+ StringUtils.defaultString(req.getPathInfo());
		String ctxpath = req.getContextPath();

		// A trailing slash is dropped from the context so the prefix strip still matches.
		if (ctxpath.length() > 0 && ctxpath.charAt(ctxpath.length() - 1) == '/') {
			ctxpath = ctxpath.substring(0, ctxpath.length() - 1);
		}
		if (ctxpath.length() > 0 && sURI.indexOf(ctxpath) == 0) {
			sURI = sURI.substring(ctxpath.length());
		}
		return sURI;
	}

	/**
	 * 判断是否需要忽略的配置文件
	 * 
	 * @param req
	 * @return true:该文件应该忽略
	 */
	private boolean checkSkipFilter(HttpServletRequest req) {
		// 根据当前uri和不过滤uri进行比较，判断是否过滤
		if (notFilterUrls == null || notFilterUrls.length <= 0)
			return false;
		String sURI = getVisitUrl(req);
		String sPath = getVisitPath(req);
		for (int i = 0; i < notFilterUrls.length; i++) {
			String urlStr = notFilterUrls[i];
			// Empty entries, such as from "a,,b", are skipped.
			if (urlStr == null || urlStr.length() < 1)
				continue;
			// Pattern rules: "*x*" matches x anywhere in the path; "*x" matches a path suffix;
			// "x*" matches a prefix of the URL including the query; anything else must equal the
			// full URL, so "/a.do" does not match "/a.do?id=1". A lone "*" reaches the suffix
			// branch with an empty string and matches every path.
			if (urlStr.length() > 1 && urlStr.startsWith("*") && urlStr.endsWith("*")) {
				String str = urlStr.substring(1, urlStr.length() - 1);
				if (sPath.indexOf(str) >= 0)
					return true;
			} else if (urlStr.startsWith("*")) {
				String str = urlStr.substring(1, urlStr.length());
				if (sPath.endsWith(str))
					return true;
			} else if (urlStr.endsWith("*")) {
				String str = urlStr.substring(0, urlStr.length() - 1);
				if (sURI.startsWith(str))
					return true;
			} else {
				if (sURI.equals(urlStr)) {
					return true;
				}
			}
		}
		return false;
	}

}
