/*
 * Search results: brands, category attributes for filtering, and wares.
 */
package com.melroria.nyjmall.entity;

import java.util.List;

/**
 * 搜索条件列表
 */
public class GoodsSearchList {

	public List<Brand> brands;

	public List<CategoryAttribute> cateattributes;

	public List<Index.ThemeStreet.Ware> wares;

}
