/*
 * Stub: a small replacement for the maker's iBatis helper library. One page of a query: the
 * page number (from 1) and the page size.
 */
package com.dalvonor.inf.ibatis;

public class PageInfo {
	private int pageNo;
	private int pageSize;

	public PageInfo(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}
}
