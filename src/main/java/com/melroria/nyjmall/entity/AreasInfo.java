package com.melroria.nyjmall.entity;

/**
 * Region entry. Both id and name are strings, even though id is numeric.
 */
public class AreasInfo {

	/**
	 * 地区编号 key:id	String

	 * 地区名称 key:name	String
	 */

	public String id;

	public String name;

}
