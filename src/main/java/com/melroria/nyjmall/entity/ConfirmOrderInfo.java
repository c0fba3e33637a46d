package com.melroria.nyjmall.entity;

import java.io.Serializable;
import java.util.List;

public class ConfirmOrderInfo implements Serializable {

	public String alltotalcount; // 商品总数量

	public String allproductamount; // 商品总金额

	public String allfullcut; // 满减总金额

	/**
	 * allorderamount is a double while every other amount here is a string, so the others need
	 * parsing before arithmetic.
	 */
	public double allorderamount; // 总计应付

	public String allshipfee; // 邮费合计

	public String alltotalweight; // 总重量

	public String payfee; // 支付费用

	public String selected; // 选择优惠券时检验所用的优惠券编号

	public AddressInfo defaultfullshipaddressinfo; // 默认的地址信息

	public PayPluginInfo defaultpayplugininfo; // 默认的支付插件信息

	public int userpaycredits; // 当前用户拥有的积分

	public int maxusepaycredits; // 当前用户最大抵现积分数量

	public String paycreditname; // 积分名称

	public boolean isverifycode; // 是否需要验证码

	public List<StoreOrder> storeorderlist;

	public List<CouponInfo.Coupon> couponlist; // 优惠券列表

	public List<PayPluginInfo> paypluginlist; // 支付插件列表

	/**
	 * Per-store subtotal; it reuses StoreCartInfo.Product and StoreCartInfo.Store.
	 */
	public class StoreOrder implements Serializable {

		public String totalcount; // 商品总数量

		public String productamount; // 商品总金额

		public String fullcut; // 满减总金额

		public String shipfee; // 邮费合计

		public String totalweight; // 总重量

		public List<StoreCartInfo.Product> products; // 店铺商品列表

		public StoreCartInfo.Store storeinfo; // 店铺信息

	}

}
