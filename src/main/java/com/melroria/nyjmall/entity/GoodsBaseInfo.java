/*
 * Product detail data: the product summary, images, attributes, SKU options, reviews with their
 * counts by rating, the store, and related wares. It reuses ProductReview from GoodsEvaluationInfo
 * and Ware from Index.ThemeStreet rather than defining its own.
 */
package com.melroria.nyjmall.entity;

import java.util.List;

public class GoodsBaseInfo {

	public ProductInfo productinfo;

	public List<Imgs> imgs;

	public List<ProductAttrs> productattrs;

	public List<GoodsEvaluationInfo.ProductReview> productreviews;

	public List<SkupProducts> skuproducts;

	public StoreInfo storeinfo;

	public List<Index.ThemeStreet.Ware> wares;

	/**
	 * Review tallies as ints; picreviewcount from GoodsEvaluationInfo has no counterpart here.
	 */
	public int allreviewcount, goodreviewcount, inthecommentcount,
			negcommentcount;

	public class ProductInfo {

		public String count;

		public String id;

		public String imgurl;

		public String marketprice;

		public String name;

		public String price;

		public String salecount;

		public String showimg;

	}

	public class Imgs {

		public String displayorder;

		public String id;

		public String imgurl;

		public String ismain;

		public String pid;

		public String showimg;

		public String storeid;

	}

	public class ProductAttrs {

		public String attrgroupid;

		public String attrgroupnme;

		public String attrid;

		public String attrname;

		public String attrvalue;

		public String attrvalueid;

		public String inputvalue;

		public String isinput;

		public String pid;

		public String recordid;

	}

	/**
	 * Each entry pairs an attribute value with a product id, a skugid and an image to show.
	 */
	public class SkupProducts {

		public String attrid;

		public String attrname;

		public String attrshowtype;

		public String attrvalue;

		public String attrvalueid;

		public String inputvalue;

		public String isinput;

		public String pid;

		public String recordid;

		public String showimg;

		public String skugid;

	}

}
