package com.melroria.nyjmall.component.view;

import android.support.v4.view.ViewPager;

/**
 * This indicator is bound to a ViewPager and also receives its page-change callbacks.
 */
public interface PageIndicator
extends ViewPager.OnPageChangeListener
{
	public void setViewPager(ViewPager paramViewPager);

	public void setViewPager(ViewPager paramViewPager, int paramInt);

	public void notifyDataSetChanged();

	public void setCurrentItem(int paramInt);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);
}
