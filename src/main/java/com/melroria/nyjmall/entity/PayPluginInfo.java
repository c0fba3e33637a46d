package com.melroria.nyjmall.entity;

import java.io.Serializable;

/**
 * Payment plugin description. Only isdefault is numeric.
 */
public class PayPluginInfo implements Serializable {

	/**
	 	插件创建者名称	 key:author

		插件简述	 	key:description

		插件文件夹 	 key:folder

		插件名称	  key:friendlyname

		插件排序	  key:displayorder

		插件状态	　key:isdefault 	0 没有使用, 1 使用

		支持版本	　key:supversion

		标识插件名称	key:systemname

		插件支付插件的类标识	 key:type

		插件版本	  key:version

		类库名称	  key:classfullname
	 */

	public String author;

	public String description;

	public String folder;

	public String friendlyname;

	public String displayorder;

	/**
	 * 0 means not in use and 1 means in use, stored as an int unlike the string fields.
	 */
	public int isdefault;

	public String supversion;

	public String systemname;

	public String type;

	public String version;

	public String classfullname;

}
