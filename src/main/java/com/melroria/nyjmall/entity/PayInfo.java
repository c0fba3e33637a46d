package com.melroria.nyjmall.entity;

/**
 * oids is a single string that may join several order ids.
 */
public class PayInfo {

	/**
	 	支付拼接的订单编号 key:oids

		订单总金额  	 key:money

		支付商户自己编号key:payid

		支付回传url key:noticeurl
	 */

	public String oids;

	public String money;

	public String payid;

	public String noticeurl;

}
