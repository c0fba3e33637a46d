package com.melroria.nyjmall.entity;

/**
 * displayorder and brandid are strings; parse them before numeric comparison.
 */
public class Brand {

	/**
	 	品牌编号	key:brandid	String

		品牌名称	key:name		String
	 */
	
	/**品牌编号*/
	public String brandid; 
	
	/**显示排序*/
	public String displayorder;
	
	/**品牌logo*/
	public String logo;
	
	/**品牌名称*/
	public String name;

}
