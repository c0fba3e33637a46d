/*
 * A compound title bar that inflates a layout with a back image, a custom image and a title text
 * into itself, then sets them up from XML attributes. Only the two-argument constructor, the one
 * layout inflation calls, inflates and wires the children. With the other two constructors the
 * child fields stay null and getChild returns null. getChild hands out the children by the VIEW_
 * keys so callers can add listeners or change them after inflation.
 */
package com.melroria.nyjmall.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroria.nyjmall.R;

public class TitleView extends RelativeLayout {

	/**
	 * Keys accepted by getChild; any other value makes it return null.
	 */
	public static final int VIEW_BACK = 1;
	public static final int VIEW_CUSTOM = 2;
	public static final int VIEW_TITLE = 3;

	/**
	 * @using VISIBLITY[0(VISIBLE)/1(GONE)/2(INVISIBLE)]
	 */
	public static final int[] VISIBLITY = new int[] { View.VISIBLE,
			View.GONE, View.INVISIBLE };

	private ImageView mIvBack, mIvCustom;
	private TextView mTvTitle;
	private View mRoot;

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, inflate adds the layout under this view and returns this view,
		// so mRoot is the TitleView itself and findViewById searches the new children.
		mRoot = LayoutInflater.from(context).inflate(R.layout.common_title,
				this, true);
		// Must run after mRoot is set, because initChildren looks the children up through it.
		initChildren(context, attrs);
	}

	public TitleView(Context context) {
		super(context);
	}

	/**
	 * @function 初始化子控件并读取自定义属性
	 */
	private void initChildren(Context context, AttributeSet attrs) {
		mIvBack = (ImageView) mRoot.findViewById(R.id.common_back_iv);
		mIvCustom = (ImageView) mRoot.findViewById(R.id.common_custom_iv);
		mTvTitle = (TextView) mRoot.findViewById(R.id.common_title_tv);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TitleView);
		// 属性下标: 0 返回键可见性, 1 返回键图片, 2 自定义键可见性, 3 自定义键图片, 4 标题文字
		int visibility_back = VISIBLITY[typedArray.getInteger(R.styleable.TitleView_tvBackShow, 0)];
		// Each visibility attribute indexes VISIBLITY: unset gives 0 (VISIBLE), 1 gives GONE, 2
		// gives INVISIBLE, and any value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		int visibility_custom = VISIBLITY[typedArray.getInteger(R.styleable.TitleView_tvCustomShow, 0)];
		mIvBack.setVisibility(visibility_back);
		mIvCustom.setVisibility(visibility_custom);

		// -1 marks an unset src, which keeps whatever image the layout already gives that
		// ImageView.
		int drawable_back = typedArray.getResourceId(R.styleable.TitleView_tvBackSrc, -1);
		int drawable_custom = typedArray.getResourceId(R.styleable.TitleView_tvCustomSrc, -1);
		if (drawable_back != -1) {
			mIvBack.setImageResource(drawable_back);
		}
		if (drawable_custom != -1) {
			mIvCustom.setImageResource(drawable_custom);
		}

		mTvTitle.setText(typedArray.getString(R.styleable.TitleView_tvTitle));
		// Recycled only after the last read, since a recycled TypedArray may not be read again.
		typedArray.recycle();
	}

	public View getChild(int child) {
		View view = null;
		switch (child) {
		case VIEW_BACK:
			view = mIvBack;
			break;
		case VIEW_CUSTOM:
			view = mIvCustom;
			break;
		case VIEW_TITLE:
			view = mTvTitle;
			break;
		}
		return view;
	}
}
