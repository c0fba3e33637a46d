package com.melroria.nyjmall.entity;

/**
 * City entry. The id is kept as a string, not a number.
 */
public class CityInfo {

	/**
	 * 城市编号	key:id	String

	 * 城市名称	key:name	String
	 */

	public String id;

	public String name;

}
