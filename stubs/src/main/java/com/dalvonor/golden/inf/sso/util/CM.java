/*
 * Stub: plain stand-in for the unified sign-in (SSO) client's string helper.
 */
package com.dalvonor.golden.inf.sso.util;

public class CM {
	/**
	 * @return true for null or blank
	 */
	public static boolean stringIsEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
