package com.melroria.nyjmall.entity;

import java.util.List;

public class OrderList {

	/**
	  [count] => 1  总记录数量
	  [orders] => Array 订单列表
		  (
		  key:0  Order 请看 Order实体类
		  )
	 */
	
	public int count;
	
	/**
	 * count is read separately from orders, so use orders.size() for what this object actually
	 * holds.
	 */
	public List<Order> orders;
	
}
