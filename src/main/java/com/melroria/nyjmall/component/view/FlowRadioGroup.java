/*
 * Places its visible children in rows: each goes right of the one before until it would pass the
 * inner width, then a new row starts below the tallest child of the previous row. onMeasure and
 * onLayout apply the same wrapping rule, so the rows laid out fill exactly the height that was
 * measured. The two spacing setters request a new layout so both passes run again with the new
 * gaps.
 */
package com.melroria.nyjmall.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup that lays its buttons out left to right, wrapping into rows, with the spacing set.
 */
public class FlowRadioGroup extends RadioGroup {

	/**
	 * Gap in pixels between rows, and below it the gap between children in one row; both start at
	 * 0.
	 */
	private int verticalSpacing;
	private int horizontalSpacing;

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
		requestLayout();
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit nothing wraps, and every child stays in a single row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test places a child wider than the row alone at a row start rather than
			// leaving an empty row. With maxWidth 300, children 100 wide and spacing 10, x goes
			// 110, then 220, and then 220 + 100 > 300 wraps the third child.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + horizontalSpacing;
			// Taking away the spacing keeps the gap after the last child out of the width.
			width = Math.max(width, x - horizontalSpacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// y holds only the rows already finished, so rowHeight adds the last row.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The wrap width comes from the bounds actually assigned here, not from the measure spec.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y,
					getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + horizontalSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
