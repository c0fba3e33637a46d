/*
 * Coupon data in two shapes: coupons the user holds, and coupon types that can be received. The
 * held list is private, starts empty and is reached only through getCouponlist, while
 * coupontypelist is public and starts null.
 */
package com.melroria.nyjmall.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponInfo {
	
	private List<Coupon> couponlist = new ArrayList<CouponInfo.Coupon>();
	
	public List<CouponType> coupontypelist;

	/**
	 * @return the couponlist
	 */
	public List<Coupon> getCouponlist() {
		// Returns the list itself, so changes made by a caller change this object.
		return couponlist;
	}


	
	public class CouponType {

		public String couponname;

		public String coupontypeid;

		public String discountvalue;

		public String getmode;

		public String islimitproduct;

		/**
		 * A boolean, unlike the other flags in these classes, which are strings.
		 */
		public boolean isreceived;

		public String limitstorecid;

		public String orderamountlower;

		public String useendtime;

		public String usemode;

		public String userranklower;

		public String usestarttime;

	}

	/**
	 * A held coupon: it adds serial number, state and its own start and end times to the fields it
	 * shares with CouponType.
	 */
	public class Coupon implements Serializable {

		public String couponid;

		public String couponsn;

		public String coupontypeid;

		public String getmode; // 领取方式

		public String state; // 状态

		public String endtime; // 每张优惠券的使用结束时间

		public String starttime;

		public String couponname;

		public String discountvalue;

		public String islimitproduct;

		public String limitstorecid;

		public String orderamountlower;

		public String storeid;

		public String useendtime; // 所有优惠券使用结束时间

		public String usestarttime; // 所有优惠券使用开始时间

		public String usemode; // 使用方式

		public String userranklower; // 使用优惠券最低用户积分

		public String shopid; //店铺ID

		public double money; //优惠券面额
	}

}
