package com.melroria.nyjmall.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Product is a non-static inner class, so serializing a Product also serializes its enclosing
 * Order.
 */
public class Order implements Serializable {

	/**

	 订单信息

	 key:oid	String			订单编号

	 key:address	String			地址

	 key:addtime   String			创建时间

	 key:besttime 　String			用户希望的送货时间

	 key:buyerremark	String			购买备注

	 key:consignee		String			收货人姓名

	 key:couponmoney	String			优惠券金额

	 key:discount	String			商品折扣

	 key:email		String			邮箱

	 key:ip			String			客户主机

	 key:isreview	String			1 表示已评论

	 key:mobile		String			联系电话

	 key:orderamount	String			订单总金额

	 key:orderstate		int			订单状态, 名称见 getStatusName

	 key:osn				String			订单号

	 key:parentid		String			父订单编号

	 key:paycreditcount		String			使用的积分数量

	 key:paycreditmoney	String			使用积分折算的金额

	 key:payfee			String			支付费用

	 key:payfriendname	String			支付方式名称

	 key:paymode		String			支付方式

	 key:paysn			String			支付编号

	 key:paysystemname	String			支付插件系统名称

	 key:paytime	String			支付时间

	 key:phone		String			座机,家庭电话

	 key:productamount	String			商品总金额

	 key:regionid		String			地区编号

	 key:shipcoid		String			送货公司或者服务商编号

	 key:shipconame		String			送货公司或者服务商名称

	 key:shipfee		String			送货费用

	 key:shipsn			String			送货编号

	 key:shiptime		String			送货时间

	 key:storeid		String			店铺编号

	 key:surplusmoney	double			使用的余额

	 key:totalcount		String			商品总数量

	 key:totalweight	String			总重量

	 key:uid			String			订单会员用户编号

	 key:zipcode		String			邮编

	 key:products		List			订单商品信息

     */

	public String oid;

	public String address;

	public String addtime;

	public String besttime;

	public String buyerremark;

	public String consignee;

	public String couponmoney;

	public String discount;

	public String email;

	public String ip;

	public String isreview;

	public String mobile;

	public String orderamount;

	/**
	 * Numeric state code; getStatusName gives its display name.
	 */
	public int orderstate;

	public String osn;

	public String parentid;

	public String paycreditcount;

	public String paycreditmoney;

	public String payfee;

	public String payfriendname;

	public String paymode;

	public String paysn;

	public String paysystemname;

	public String paytime;

	public String phone;

	public String productamount;

	public String regionid;

	public String shipcoid;

	public String shipconame;

	public String shipfee;

	public String shipsn;

	public String shiptime;

	public String storeid;

	public String storename;
	
	public String weight;

	public String zipcode;

	/**
	 * Held as a double, while the other amounts are strings.
	 */
	public double surplusmoney;

	public String totalweight;

	public String totalcount;

	public String fullcut;

	public String uid;

	public List<Product> products;

	public class Product implements Serializable{

		public String name;

		public String addtime;

		public String brandid;

		public String buycount;

		public String cateid;

		public String costprice;

		public String coupontypeid;

		public String discountprice;

		public String extcode1;

		public String extcode2;

		public String extcode3;

		public String extcode4;

		public String extcode5;

		public String isreview;

		public String marketprice;

		public String oid;

		public String paycredits;

		public String pid;

		public String psn;

		public String recordid;

		public String realcount;

		public String sendcount;

		public String shopprice;

		public String showimg;

		public String sid;

		public String storecid;

		public String storeid;

		public String storestid;

		public String type;

		public String uid;

		public String weight;

	}

	/**
	 * Built on the first getStatusName call and shared by all orders afterwards.
	 */
	private static HashMap<Integer, String> statusMap;

	/**
	 * Returns the name for one status code. An unknown code such as 20 or 120 returns
	 * null.
	 */
	public static String getStatusName(int status){

		if(statusMap == null){
			statusMap = new HashMap<Integer, String>();
			// Codes rise by 20 up to 110, then jump to 140 and continue by 20 up to 200.
			statusMap.put(10, "已提交");
			statusMap.put(30, "等待付款");
			statusMap.put(50, "确认中");
			statusMap.put(70, "已确认");
			statusMap.put(90, "备货中");
			statusMap.put(110,"已发货");
			statusMap.put(140,"已完成");
			statusMap.put(160,"退货");
			statusMap.put(180,"锁定");
			statusMap.put(200,"取消");
		}

		// The int is autoboxed to Integer for the lookup.
		return statusMap.get(status);

	}

}
