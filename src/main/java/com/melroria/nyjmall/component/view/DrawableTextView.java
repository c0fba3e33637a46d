/*
 * TextView that scales each compound drawable to the text's line height, keeping its
 * width-to-height ratio, and redoes this after every setText and setTextSize. The four fields hold
 * the last drawable given for each side, and setCompoundDrawables reapplies all of them.
 */
package com.melroria.nyjmall.component.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableTextView extends TextView {
	/** 上下文 */
	private Context mContext;

	/**
	 * Last non-null drawable passed for each side; a side once set cannot be cleared through
	 * setCompoundDrawables.
	 */
	private Drawable mLeft;
	private Drawable mTop;
	private Drawable mRight;
	private Drawable mBottom;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public DrawableTextView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public DrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * setCompoundDrawables
	 * 
	 * @param left
	 *            左
	 * @param top
	 *            上
	 * @param right
	 *            右
	 * @param bottom
	 *            下
	 */
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// A null argument keeps the earlier drawable for that side instead of removing it.
		if (left != null) {
			mLeft = left;
		}
		if (right != null) {
			mRight = right;
		}
		if (top != null) {
			mTop = top;
		}
		if (bottom != null) {
			mBottom = bottom;
		}

		super.setCompoundDrawables(mLeft, mTop, mRight, mBottom);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		resetCompoundDrawablesSize();
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		resetCompoundDrawablesSize();
	}

	/**
	 * 重新设置上下左右图片高度（图片宽度按比例进行缩放）
	 */
	public void resetCompoundDrawablesSize() {
		// Each drawable's current bounds supply the ratio, so a drawable needs bounds with
		// non-zero height before it is passed in.
		int textHeight = getTextHeight();
		if (mLeft != null) {
			mLeft.setBounds(0, 0, getScaleWidthByHeight(mLeft.getBounds(), textHeight), textHeight);
		}
		if (mRight != null) {
			mRight.setBounds(0, 0, getScaleWidthByHeight(mRight.getBounds(), textHeight), textHeight);
		}
		if (mTop != null) {
			mTop.setBounds(0, 0, getScaleWidthByHeight(mTop.getBounds(), textHeight), textHeight);
		}
		if (mBottom != null) {
			mBottom.setBounds(0, 0, getScaleWidthByHeight(mBottom.getBounds(), textHeight), textHeight);
		}
		// Goes through the override above, which keeps these same drawables and passes them on to
		// TextView.
		setCompoundDrawables(mLeft, mTop, mRight, mBottom);
	}

	/**
	 * getTextHeight
	 * 
	 * @return int
	 */
	public int getTextHeight() {
		TextPaint tp = getPaint();
		Paint.FontMetrics fm = tp.getFontMetrics();
		// Line height rounded up plus 2 px: ascent -29.7 and descent 7.8 give ceil(37.5) + 2 = 40.
		return (int) (Math.ceil(fm.descent - fm.ascent) + 2);
	}

	/**
	 * 计算缩放后的宽度
	 * 
	 * @param rect
	 * @param dstHeight
	 * @return int
	 */
	private int getScaleWidthByHeight(Rect rect, int dstHeight) {
		int srcWidth = rect.width();
		int srcHeight = rect.height();
		// Bounds 100 by 50 and dstHeight 40 give 2.0 × 40 = 80.
		return (int) (((float) srcWidth / srcHeight) * dstHeight);
	}
}
