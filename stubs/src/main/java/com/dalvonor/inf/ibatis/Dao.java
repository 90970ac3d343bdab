/*
 * Stub: a small replacement for the maker's iBatis helper library. Hands every call on to
 * iBatis 2's SqlMapClient and rethrows a SQLException unchecked.
 */
package com.dalvonor.inf.ibatis;

import java.sql.SQLException;
import java.util.List;

import com.ibatis.sqlmap.client.SqlMapClient;

/**
 * Paged queries turn a page number that starts at 1 into an offset: page 3 of size 20 skips (3 −
 * 1) × 20 = 40 rows and returns at most 20.
 */
public class Dao {
	private SqlMapClient sqlMapClient;

	public Object insert(String id, Object param) {
		try {
			return sqlMapClient.insert(id, param);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public int update(String id, Object param) {
		try {
			return sqlMapClient.update(id, param);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public int delete(String id, Object param) {
		try {
			return sqlMapClient.delete(id, param);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public List queryForList(String id) {
		return queryForList(id, null);
	}

	public List queryForList(String id, Object param) {
		try {
			return sqlMapClient.queryForList(id, param);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only the rows of the given page.
	 */
	public List queryForList(String id, Object param, PageInfo page) {
		try {
			return sqlMapClient.queryForList(id, param, (page.getPageNo() - 1) * page.getPageSize(),
					page.getPageSize());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Object queryForObject(String id, Object param) {
		try {
			return sqlMapClient.queryForObject(id, param);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void setSqlMapClient(SqlMapClient sqlMapClient) {
		this.sqlMapClient = sqlMapClient;
	}
}
