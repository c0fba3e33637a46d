/*
 * Product reviews with totals for all, good, middling, negative and picture reviews.
 */
package com.melroria.nyjmall.entity;

import java.util.List;

public class GoodsEvaluationInfo {

	/**
		productreviews		商品评论列表

		allreviewcount		总的评论数

		goodreviewcount		好评数

		inthecommentcount	中评数

		negcommentcount		差评数

		picreviewcount		有图评论数
	 */

	public List<ProductReview> productreviews;

	public int allreviewcount, goodreviewcount, inthecommentcount, negcommentcount, picreviewcount;

	public class ProductReview {

		public String avatar;

		public String buytime;

		public String message;

		public String nickname;

		public String oid;

		public String oprid;

		public String parentid;

		public String pid;

		public String quality;

		public String reviewid;

		public String reviewtime;

		/**
		 * Parsed as a float, unlike the string fields around it.
		 */
		public float star;

		public String state;

		public String storeid;

		public String title;

		public String uid;

	}

}
