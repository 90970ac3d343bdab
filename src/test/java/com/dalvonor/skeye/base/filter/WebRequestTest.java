/*
 * Assembles the web application as web.xml declares it and sends GET requests through it. The
 * context params go into a mock servlet context, ContextLoaderListener builds the root Spring
 * context and data.sql is loaded; each filter is then built in declaration order, and a
 * DispatcherServlet ends the chain. Every helper reads the static fields that setUp sets, so setUp
 * must run first. A MockHttpSession carries the sign-in from signIn to later requests, and each
 * page is judged by the text Access Denied and by the pri_ flags it holds.
 */
package com.dalvonor.skeye.base.filter;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;

import javax.servlet.Filter;
import javax.servlet.ServletContextEvent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.DispatcherServlet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.dalvonor.golden.inf.sso.mdp.dto.ValidateTokenResponseDto;
import com.dalvonor.golden.inf.sso.util.SSOUtil;
import com.dalvonor.skeye.base.service.ServicesTest;
import com.dalvonor.skeye.base.service.UserPrivilegeService;
import com.ibatis.sqlmap.client.SqlMapClient;

/**
 * Sign-in, URL guard, page flags and user conversion, joined as web.xml joins them, on data.sql.
 */
public class WebRequestTest {
	/**
	 * Shared by every test in the class; filters keeps web.xml order, which MockFilterChain
	 * follows.
	 */
	static MockServletContext sc;
	static Filter[] filters;
	static DispatcherServlet servlet;

	@BeforeClass
	public static void setUp() throws Exception {
		sc = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml"));
		NodeList nl = doc.getElementsByTagName("context-param");
		for (int i = 0; i < nl.getLength(); i++)
			sc.addInitParameter(text(nl.item(i), "param-name"), text(nl.item(i), "param-value"));
		// The root context is built before any filter is created, so a filter whose init looks up
		// beans through the servlet context finds them.
		new ContextLoaderListener().contextInitialized(new ServletContextEvent(sc));
		// Fills the database and reloads the privileges before the first request, so the guard
		// sees the data.sql rows.
		ServicesTest.loadData(WebApplicationContextUtils.getRequiredWebApplicationContext(sc));

		nl = doc.getElementsByTagName("filter");
		filters = new Filter[nl.getLength()];
		for (int i = 0; i < nl.getLength(); i++) {
			MockFilterConfig fc = new MockFilterConfig(sc, text(nl.item(i), "filter-name"));
			NodeList ps = ((Element) nl.item(i)).getElementsByTagName("init-param");
			for (int j = 0; j < ps.getLength(); j++)
				fc.addInitParameter(text(ps.item(j), "param-name"), text(ps.item(j), "param-value"));
			// Each filter class needs a public no-argument constructor; a class that cannot be
			// loaded makes setUp throw, and then every test fails.
			filters[i] = (Filter) Class.forName(text(nl.item(i), "filter-class")).newInstance();
			filters[i].init(fc);
		}
		servlet = new DispatcherServlet();
		// text searches the whole document, so the first servlet-name in web.xml names the
		// servlet; DispatcherServlet uses that name to find its <name>-servlet.xml configuration.
		servlet.init(new MockServletConfig(sc, text(doc.getDocumentElement(), "servlet-name")));
	}

	static String text(Object node, String tag) {
		// Takes the trimmed text of the first element with that tag at any depth below node; a
		// missing tag makes item(0) null and throws NullPointerException.
		return ((Element) node).getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/**
	 * Sends a GET through the filters and the DispatcherServlet; params are name, value pairs.
	 */
	static String get(MockHttpSession session, String uri, String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(sc, "GET", uri);
		req.setSession(session);
		// as the container sets it, without path parameters
		req.setServletPath(uri.replaceAll(";[^/]*", ""));
		for (int i = 0; i < params.length; i += 2)
			req.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new MockFilterChain(servlet, filters).doFilter(req, resp);
		return resp.getContentAsString();
	}

	static MockHttpSession signIn(String ssoUserId, String otherInfo2) throws Exception {
		MockHttpSession session = new MockHttpSession(sc);
		get(session, "/public/index.do", "ssoUserId", ssoUserId, "ssoOtherInfo2", otherInfo2);
		return session;
	}

	static boolean denied(String page) {
		return page.contains("Access Denied");
	}

	@Test
	public void allowedWithPageFlags() throws Exception {
		String page = get(signIn("u-admin", null), "/user/list.do");
		assertTrue(page.contains("\"pri_USER_ADD\":\"true\""));
		assertTrue(page.contains("\"pri_X_ALL\":\"true\""));
		assertFalse(page.contains("pri_USER_LIST"));
	}

	@Test
	public void deniedWithoutPrivilege() throws Exception {
		MockHttpSession guest = signIn("u-guest", null);
		String page = get(guest, "/user/list.do");
		assertTrue(denied(page));
		assertFalse(page.contains("pri_"));
		// get strips a path parameter from the servlet path, so ;.css does not pass as a
		// stylesheet and ;x=1 does not change the match.
		assertTrue(denied(get(guest, "/user/list.do;.css")));
		assertTrue(denied(get(guest, "/user/list.do;x=1")));
	}

	@Test
	public void parameterPrefixAndListMatching() throws Exception {
		MockHttpSession guest = signIn("u-guest", null);
		// The same URL is guarded per parameter value: type=1 is denied to the guest but allowed
		// to the admin, while type=2 is open to the guest.
		assertTrue(denied(get(guest, "/user/edit.do", "type", "1")));
		assertFalse(denied(get(guest, "/user/edit.do", "type", "2")));
		assertFalse(denied(get(signIn("u-admin", null), "/user/edit.do", "type", "1")));
		assertTrue(denied(get(guest, "/x/anything")));
		assertTrue(denied(get(guest, "/report/b.do")));
	}

	@Test
	public void failedLoadKeepsGuard() throws Exception {
		MockHttpSession guest = signIn("u-guest", null);
		get(guest, "/free.do");
		WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(sc);
		Connection conn = ctx.getBean("sqlMapClient", SqlMapClient.class).getDataSource().getConnection();
		try {
			conn.createStatement().execute("ALTER TABLE base_privilege ALTER COLUMN urlStr RENAME TO urlStrOff");
			ctx.getBean("userPrivilegeService", UserPrivilegeService.class).loadAllPrivilege(false);
			// fail() throws AssertionError, which is not a RuntimeException, so the catch below
			// does not hide a load that succeeded.
			fail();
		} catch (RuntimeException e) {
			// the query fails
		} finally {
			// The column is restored in finally because the other tests share this database and
			// JUnit fixes no order.
			conn.createStatement().execute("ALTER TABLE base_privilege ALTER COLUMN urlStrOff RENAME TO urlStr");
			conn.close();
		}
		assertTrue(denied(get(guest, "/user/list.do")));
	}

	@Test
	public void unguardedSkippedAndAnonymousPass() throws Exception {
		MockHttpSession guest = signIn("u-guest", null);
		// /free.do and a .css path pass, and a session that never signed in also passes
		// /user/list.do, so denial needs a signed-in user.
		assertFalse(denied(get(guest, "/free.do")));
		assertFalse(denied(get(guest, "/x/site.css")));
		assertFalse(denied(get(new MockHttpSession(sc), "/user/list.do")));
	}

	@Test
	public void signInConversion() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(sc);
		req.setSession(signIn("u-admin", null));
		// With no otherInfo2, the sign-in converter swaps the unified id for the local user id 11
		// before the session stores it; with skeye-only, the id is kept.
		assertEquals("11", SSOUtil.getSSOInfo(req).getUserId());
		req.setSession(signIn("u-admin", "skeye-only"));
		assertEquals("u-admin", SSOUtil.getSSOInfo(req).getUserId());

		ValidateTokenResponseDto dto = new ValidateTokenResponseDto();
		dto.setUserId("u-admin");
		WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(sc);
		ctx.getBean("intraUserConvertor", IntraUserConvertor.class).onVisitProcess(dto, req, null);
		assertEquals("admin", dto.getUserCode());
		assertEquals("Sales", dto.getOrgName());
	}
}
