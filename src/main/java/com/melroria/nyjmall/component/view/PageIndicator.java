/*
 * Contract for an indicator driven by a ViewPager: it hears page changes itself and exposes pager
 * binding, item selection and refresh.
 */
package com.melroria.nyjmall.component.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator
extends ViewPager.OnPageChangeListener
{
	public void setViewPager(ViewPager viewPager);

	public void setViewPager(ViewPager viewPager, int initialPosition);

	public void notifyDataSetChanged();

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);
}
