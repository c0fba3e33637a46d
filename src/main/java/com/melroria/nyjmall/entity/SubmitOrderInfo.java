package com.melroria.nyjmall.entity;

import java.util.List;

/**
 * oids may join several order ids with commas; split it before use.
 */
public class SubmitOrderInfo {

	/**
	  [oids] => 订单编号，多个以逗号隔开
	  [paypluginlist] => Array 支付插件列表
		  (
		  key:0  PayPluginInfo 请看 PayPluginInfo 实体类
		  )
	 */

	public String oids;

	public List<PayPluginInfo> paypluginlist;

}
