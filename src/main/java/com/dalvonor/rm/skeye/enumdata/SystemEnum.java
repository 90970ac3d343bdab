/*
 * Lists the known system codes and, when the class loads, maps each constant's name to that
 * constant.
 */
package com.dalvonor.rm.skeye.enumdata;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统编码
 */
public enum SystemEnum {
	SKEYE;

	/**
	 * key - 系统编码
	 */
	public static Map<String, SystemEnum> systemEnumMap = new HashMap<String, SystemEnum>();
	static {
		for (SystemEnum e : values()) {
			systemEnumMap.put(e.name(), e);
		}
	}
}
