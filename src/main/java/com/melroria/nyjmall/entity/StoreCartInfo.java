/*
 * Shopping cart contents grouped by store, plus totals for the whole cart. The store list and
 * totals are created eagerly, and each StoreCart starts with an empty product list and an empty
 * Store, so a fresh instance has no null members. Amounts and counts are strings and must be
 * parsed before any arithmetic. Product and Store are reused by ConfirmOrderInfo.StoreOrder.
 */
package com.melroria.nyjmall.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreCartInfo {

	/**
	 * Private and reached only through getStorecarts, which returns this same list, so changes
	 * made by a caller change the cart.
	 */
	private List<StoreCart> storecarts = new ArrayList<StoreCartInfo.StoreCart>();

	private Cart cart = new Cart();

	/**
	 * @return the storecarts
	 */
	public List<StoreCart> getStorecarts() {
		return storecarts;
	}

	/**
	 * @return the cart
	 */
	public Cart getCart() {
		return cart;
	}

	/**
	 * Totals for the whole cart, across every store.
	 */
	public class Cart {
		public String fullcut; // 满减金额

		public String orderamount; // 实付款金额

		public String productamount; // 总计

		public String totalcount; // 商品总数量

	}

	public class Product implements Serializable {

		public String addtime; // 保存到购物车时的时间

		public String brandid; // 商品的品牌id

		public String buycount; // 商品购买数量

		public String cateid; // 商品的分类id

		public String costprice; // 成本价

		public String coupontypeid; // 优惠券编号

		public String discountprice; // 优惠金额

		public String extcode1; // 扩展编号1

		public String extcode2; // 扩展编号2

		public String extcode3; // 扩展编号3

		public String extcode4; // 扩展编号4

		public String extcode5; // 扩展编号5

		public String isreview; // 1 表示已评论

		public String marketprice; // 市场价

		public String name; // 商品名称

		public String oid; // 订单编号

		public String paycredits; // 可以获得的积分

		public String pid; // 商品的编号

		public String psn; // 商品的编号

		public String realcount; // 购物车中真实的数量

		public String recordid; // 商品在购物车中的记录的编号

		/**
		 * A string flag rather than a boolean.
		 */
		public String selected; // 是否选择状态

		public String sendcount; // 商品已发货数量

		public String shopprice; // 本店价

		public String showimg; // 展示图片

		public String sid; // SKU规格表编号

		public String storecid; // 表示商品所在店铺的分类编号

		public String storeid; // 表示商品所在店编号

		public String storestid; // 表示商品在店中的分类编号

		public String type; // 0 正常商品 1,搭配商品 2,促销商品

		public String uid; // 用户编号

		public String weight; // 重量

	}

	public class Store implements Serializable {

		public String announcement;

		public String banner;

		public String createtime;

		public String depoint;

		public String description;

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

	/**
	 * One store's share of the cart: its products, its store info and totals for that store alone.
	 */
	public class StoreCart {

		public String fullcut; // 满减金额

		public String productamount; // 总计

		public String shipfee; // 邮费合计

		public String totalcount; // 商品总数量

		public String totalweight; // 总重量

		public List<Product> products;

		public Store storeinfo;

		/**
		 * Creates members up front so a StoreCart built without data still has a non-null product
		 * list and store.
		 */
		public StoreCart(){

			products = new ArrayList<StoreCartInfo.Product>();

			storeinfo = new Store();

		}

	}

}
