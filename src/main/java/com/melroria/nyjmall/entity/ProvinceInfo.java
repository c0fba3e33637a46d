package com.melroria.nyjmall.entity;

/**
 * Province entry. The id is kept as a string.
 */
public class ProvinceInfo {

	/**
	 * 省编号	 key:id		String

	 * 省名称	key:name	String
	 */

	public String id;

	public String name;

}
