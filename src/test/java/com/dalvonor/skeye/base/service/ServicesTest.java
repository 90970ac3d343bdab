/*
 * Checks the org, user and privilege services on the rows of data.sql, using beans from
 * applicationContext.xml. setUp builds the context once, loads the data and keeps the three
 * services in static fields. The tests share one database and one privilege cache, and JUnit fixes
 * no order, so each test that adds rows deletes them again. loadData is public so that
 * WebRequestTest can fill its own context the same way.
 */
package com.dalvonor.skeye.base.service;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.dalvonor.inf.ibatis.PageInfo;
import com.dalvonor.rm.skeye.enumdata.SystemEnum;
import com.dalvonor.skeye.base.dao.UserDao;
import com.dalvonor.skeye.base.model.Org;
import com.dalvonor.skeye.base.model.User;
import com.ibatis.sqlmap.client.SqlMapClient;

/**
 * The org, user and privilege services through applicationContext.xml, on data.sql.
 */
public class ServicesTest {
	static ClassPathXmlApplicationContext ctx;
	static OrgService orgService;
	static UserService userService;
	static UserPrivilegeService privilegeService;

	@BeforeClass
	public static void setUp() throws Exception {
		ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		loadData(ctx);
		orgService = ctx.getBean("orgService", OrgService.class);
		userService = ctx.getBean("userService", UserService.class);
		privilegeService = ctx.getBean("userPrivilegeService", UserPrivilegeService.class);
	}

	/**
	 * Puts the rows of data.sql into the database and drops the cached privileges.
	 */
	public static void loadData(BeanFactory ctx) throws Exception {
		Connection conn = ctx.getBean("sqlMapClient", SqlMapClient.class).getDataSource().getConnection();
		try {
			// RUNSCRIPT is an H2 command, so the data source behind sqlMapClient must be H2.
			conn.createStatement().execute("RUNSCRIPT FROM 'classpath:data.sql'");
		} finally {
			conn.close();
		}
		// Reloaded after the script so the cached privileges match the new rows.
		ctx.getBean("userPrivilegeService", UserPrivilegeService.class).loadAllPrivilege(false);
	}

	static List<Long> ids(List<?> list) {
		List<Long> ids = new ArrayList<Long>();
		for (Object o : list)
			ids.add(o instanceof Org ? ((Org) o).getId() : ((User) o).getId());
		return ids;
	}

	static Map<String, Object> map(String key, Object value) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	@Test
	public void orgRecords() {
		Org a = new Org();
		a.setOrgCode("A");
		a.setOrgName("Org A");
		a.setParentId(4L);
		a.setInnerCode("010201");
		a = orgService.createOrg(a);
		Org b = new Org();
		b.setOrgCode("B");
		b = orgService.createOrg(b);
		// Ids come from a sequence: the first new org gets an id of at least 100, and the next
		// create gets the following number.
		assertTrue(a.getId() >= 100);
		assertEquals(a.getId() + 1, b.getId().longValue());

		a.setOrgName("Org A2");
		orgService.updateOrg(a);
		assertEquals("Org A2", orgService.findOrgById(a.getId()).getOrgName());
		Org q = new Org();
		q.setOrgCode("A");
		assertEquals(a.getId(), orgService.findOrgByModel(q).getId());
		assertEquals(Arrays.asList(a.getId()), ids(orgService.queryOrgByModel(q)));
		assertEquals("B", orgService.findOrgByMap(map("id", b.getId())).getOrgCode());
		assertEquals(Arrays.asList(a.getId()), ids(orgService.queryOrgByMap(map("parentId", 4L))));
		// PageInfo(2, 2) skips (2-1)*2 = 2 rows and takes 2, so of orgs 1 to 4 in id order it
		// returns 3 and 4.
		assertEquals(Arrays.asList(3L, 4L), ids(orgService.queryOrgByModelPage(new Org(), new PageInfo(2, 2))));
		// PageInfo(2, 1) skips one row and takes one, which is org 2 among the orgs matching 01.
		assertEquals(Arrays.asList(2L), ids(orgService.queryOrgByMapPage(map("innerCodeQ", "01"), new PageInfo(2, 1))));

		orgService.deleteOrg(a.getId());
		assertNull(orgService.findOrgById(a.getId()));
		orgService.deleteOrgByIds(Arrays.asList(b.getId()));
		orgService.deleteOrgByIds(null);
		assertNull(orgService.findOrgById(b.getId()));
		// Back to the four data.sql orgs, so orgTree sees the same rows whichever test runs first.
		assertEquals(4, orgService.queryOrgByModel(new Org()).size());
	}

	@Test
	public void orgTree() {
		// Parents come nearest first: org 3 has parent 2, whose parent is 1. A root gives an empty
		// list, and an unknown id gives null.
		assertEquals(Arrays.asList(2L, 1L), ids(orgService.getParentOrgList(3L)));
		assertEquals(0, orgService.getParentOrgList(1L).size());
		assertNull(orgService.getParentOrgList(999L));
		// Only direct children of org 1; org 3 sits under org 2 and is left out.
		assertEquals(Arrays.asList(2L, 4L), ids(orgService.getSubOrgList(1L)));
		assertNull(orgService.getSubOrgList(null));
		assertEquals(Arrays.asList(2L, 3L), ids(orgService.getChildrenOrgList("0101")));
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(orgService.getChildrenOrgList("01")));
		// A blank code gives null rather than an empty list.
		assertNull(orgService.getChildrenOrgList(" "));
	}

	@Test
	public void userRecords() {
		User u = new User();
		u.setUserCode("carol");
		u.setUserName("Carol");
		u.setOrgId(3L);
		u = userService.createUser(u);
		User found = userService.findUserById(u.getId());
		assertEquals("SALES-N", found.getOrgCode());
		assertEquals("Sales north", found.getOrgName());

		u.setUserName("Carol B");
		u.setIntraUserId("u-carol");
		userService.updateUser(u);
		assertEquals("Carol B", userService.findUserByUserCode("carol").getUserName());
		assertEquals(u.getId(), userService.findUserByMap(map("intraUserId", "u-carol")).getId());
		User q = new User();
		q.setOrgId(3L);
		assertEquals(u.getId(), userService.findUserByModel(q).getId());
		assertEquals(Arrays.asList(u.getId()), ids(userService.queryUserByModel(q)));
		// With users 11, 12 and carol present, PageInfo(2, 1) skips one row, which leaves 12.
		assertEquals(Arrays.asList(12L), ids(userService.queryUserByModelPage(new User(), new PageInfo(2, 1))));
		assertEquals(Arrays.asList(11L), ids(userService.queryUserByMap(map("orgId", 2L))));
		// An empty orgId does not filter: skipping 2 of the three users leaves only carol.
		assertEquals(Arrays.asList(u.getId()), ids(userService.queryUserByMapPage(map("orgId", ""), new PageInfo(2, 2))));
		assertEquals("Carol B", userService.initUserMap().get(u.getId().toString()));
		// The map holds the two data.sql users plus carol, keyed by id as a string, with the user
		// name as value.
		assertEquals(3, userService.initUserMap().size());

		userService.deleteUserByIds(Arrays.asList(u.getId()));
		userService.deleteUserByIds(null);
		assertNull(userService.findUserById(u.getId()));
	}

	@Test
	public void userRolesAndSystems() {
		assertEquals(Arrays.asList(11L), ids(userService.queryUserRoleByMap(map("roleId", 21L))));
		// Role 21 has one user, so page 2 of size 1 is empty.
		assertEquals(0, userService.queryUserRoleByMapPage(map("roleId", 21L), new PageInfo(2, 1)).size());
		List<?> roles = userService.queryMapBaseroleUserNoPage(map("userId", 11L), new PageInfo(1, 10));
		assertEquals(1, roles.size());
		// Map rows carry column names as the database returns them, here in upper case.
		assertEquals("viewer", ((Map) roles.get(0)).get("ROLENAME"));
		assertEquals(2, userService.queryMapBaseroleUserNoPage(map("userId", 12L), new PageInfo(1, 10)).size());

		// an unknown system code gives null
		assertEquals(Arrays.asList(null, SystemEnum.SKEYE), userService.getUserSystem(11L));
		assertEquals(0, userService.getUserSystem(12L).size());
		assertEquals(1, ctx.getBean("userDao", UserDao.class).queryUserMenuList("11").size());
	}

	@Test
	public void privilegeChecks() {
		privilegeService.loadUserPrivilegeData("11");
		// Privileges for user 11 are loaded first and then read back: five entries.
		assertEquals(5, privilegeService.getUserPrivilegeData("11").size());
		// Surrounding spaces in a code are ignored, but case counts, and a blank code gives false.
		assertTrue(privilegeService.hasPrivilege("11", " USER_ADD "));
		assertTrue(privilegeService.hasPrivilege("11", 34L));
		assertFalse(privilegeService.hasPrivilege("11", "user_add"));
		assertFalse(privilegeService.hasPrivilege("11", " "));
		assertFalse(privilegeService.hasPrivilege("11", 99L));

		// User 12 holds no privileges, so the list is empty and both checks give false.
		assertEquals(0, privilegeService.getUserPrivilegeData("12").size());
		assertFalse(privilegeService.hasPrivilege("12", "USER_ADD"));
		assertFalse(privilegeService.hasPrivilege("12", 32L));
	}
}
