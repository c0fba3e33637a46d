/*
 * Three named category sections, each with a position and a list of content tiles carrying
 * headings, an image URL and an action parameter.
 */
package com.melroria.nyjmall.entity;

import java.util.List;

public class CategoryList {

	public Category brand;

	public Category hotcategory;

	public Category trend;

	public class Content {

		public String actionparam;

		public String heading;

		public String imgurl;

		public String subheading;

	}

	public class Category {

		public List<Content> contents;

		public String name;

		public String position;

	}

}
