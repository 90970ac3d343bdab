/*
 * Stub: a small replacement for the maker's iBatis helper library. Base of the DAOs: holds the
 * Dao and reads sequences.
 */
package com.dalvonor.inf.ibatis;

public class BaseDao {
	protected Dao dao;

	/**
	 * The next value of the named sequence.
	 */
	public Long getSequence(String name) {
		return (Long) dao.queryForObject("base.getSequence", name);
	}

	public void setDao(Dao dao) {
		this.dao = dao;
	}
}
