package com.melroria.nyjmall.entity;

/**
 * Same fields as StoreCartInfo.Store, but a separate type, so editing one does not change the
 * other.
 */
public class StoreInfo {

	/**
	 	店铺公告或者宣传语	 key:announcement

		店铺广告图 			key:banner

		店铺创建时间 		key:createtime

		店铺描述 key:description

		诚信度/评分 	key:honesties

		店铺logo 			key:logo

		手机号码 	key:mobile

		店铺名称 			key:name

		联系电话 		key:phone

		QQ 			key:qq

		区域编号 			key:regionid

		店铺状态 			key:state

		状态截止时间 	key:stateendtime

		店铺编号 			key:storeid

		店铺主题 		　　key:theme

		旺旺 		　　key:ww
	 */

	public String announcement;

	public String banner;

	public String createtime;

	public String depoint;

	public String description;

	/**
	 * A string, so parse it before numeric use.
	 */
	public String honesties;

	public String logo;

	public String mobile;

	public String name;

	public String phone;

	public String qq;

	public String regionid;

	public String sepoint;

	public String shpoint;

	public String state;

	public String stateendtime;

	public String storeid;

	public String storeiid;

	public String storerid;

	public String theme;

	public String ww;

}
