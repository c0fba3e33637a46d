/*
 * Filter data for one category: the category record, its attributes each paired with the values it
 * can take, and the price ranges offered for filtering. Every nested type is a plain holder of
 * string fields.
 */
package com.melroria.nyjmall.entity;

import java.util.List;

public class CategoryAttribute {

	public Category category;

	public List<Attributes> attributes;
	
	public List<FilterPrices> filterprices;

	/**
	 * One attribute together with the list of its selectable values.
	 */
	public class Attributes {

		public Attribute attribute;

		public List<AttributeValue> attributevalues;

		public class Attribute {

			public String attrgroupid;

			public String attrid;

			public String cateid;

			public String displayorder;

			public String isfilter;

			public String name;

			public String showtype;

		}

		/**
		 * A value row also repeats its attribute and group names and display orders, so it can be
		 * shown without looking up the Attribute.
		 */
		public class AttributeValue {

			public String attrdisplayorder;

			public String attrgroupdisplayorder;

			public String attrgroupid;

			public String attrgroupname;

			public String attrid;

			public String attrname;

			public String attrshowtype;

			public String attrvalue;

			public String attrvaluedisplayorder;

			public String attrvalueid;

			public String isinput;

		}

	}

	public class Category {

		public String cateid;

		public String displayorder;

		public String haschild;

		public String layer;

		public String name;

		public String parentid;

		public String path;

		public String pricerange;

	}
	
	/**
	 * One price-range filter choice, kept as a string range.
	 */
	public class FilterPrices{
		
		public String filterid;
		
		public String range;
	}

}
