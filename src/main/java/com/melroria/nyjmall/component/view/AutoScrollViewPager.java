/*
 * Turns pages on a timer by posting one runnable to a handler bound to the thread that built the
 * view; the runnable reposts itself after each turn.
 */
package com.melroria.nyjmall.component.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that turns to its next page every interval ms, from startAutoScroll until
 * stopAutoScroll, going round to the first page after the last.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 5000;
	private final Handler handler = new Handler();

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// With 3 pages at page 2, (2+1)%3 gives 0, the first page; with one page or none
				// it skips the turn but keeps polling.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Removing first keeps repeated starts from running two loops at once.
		handler.removeCallbacks(scrollRunnable);
		handler.postDelayed(scrollRunnable, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollRunnable);
	}
}
