/*
 * Home page data: adverts, brand sections and theme streets, each section having a position and
 * nested content. All nested types are plain holders with no logic.
 */
package com.melroria.nyjmall.entity;

import java.util.List;

public class Index {

	public List<Adver> advers;

	/**
	 * Inside Index, Brand resolves to the nested Index.Brand, not com.melroria.nyjmall.entity.Brand.
	 */
	public List<Brand> brands;

	public List<ThemeStreet> themestreets;

	public class Adver {

		public List<Content> content;

		public String position;

		public class Content {

			public String activityid;

			public String activityimag;

			public String activityurl;

			public String sortno;

			public String title;

			/**
			 * An int here, while Brand.Content.ContentExtent keeps waredisplaytype as a String.
			 */
			public int waredisplaytype;

		}

	}

	public class Brand {

		public List<Content> content;

		public String position;

		public String showname;

		public class Content {

			public ContentExtent extend;

			public int postion;

			public int type;

			public class ContentExtent {

				/**
				 * Ids here are ints, while ThemeStreet.Ware keeps its ids as strings.
				 */
				public int activityid;

				public String activityimag;

				public String activityurl;

				public int brandid;

				public String brandlogo;

				public String brandurl;

				public String cateid;

				public String imageurl;

				public String marketprice;

				public String price;

				public String saleprice;

				public int sortno;

				public String title;

				public String totalcount;

				public String waredisplaytype;

				public int wareid;

				public String warename;

			}

		}

	}

	public class ThemeStreet {

		public String position;

		public String showname;

		public String shownum;

		public List<Ware> wares;

		/**
		 * Also used as the ware type by GoodsBaseInfo and GoodsSearchList.
		 */
		public class Ware {

			public String brandid;

			public String cateid;

			public String imageurl;

			public String marketprice;

			public String price;

			public String saleprice;

			public String sortno;

			public String totalcount;

			public String wareid;

			public String warename;

		}

	}

}
