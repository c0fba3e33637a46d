package com.melroria.nyjmall.entity;

/**
 * Field names repeat the data keys below, so they must keep that exact spelling.
 */
public class AccountInfo {

	/**
	 	key: paycredits        int        用户可用积分

		key: couponcount	   int    	  用户可用优惠券数量

		key: waitpaycount      int    	  待付款订单数量

		key: waitsendcount     int        待发货订单数量

		key: waitrecivedcount  int        待收货订单数量

		key: waitreviewcount   int   	  待评价订单数量
	 */

	public int paycredits, couponcount, waitpaycount, waitsendcount, waitrecivedcount, waitreviewcount;

}
