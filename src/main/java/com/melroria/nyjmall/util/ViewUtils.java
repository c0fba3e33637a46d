/*
 * Gives a view with a plain color background a pressed state drawn at 80 percent of that color's
 * brightness; any other background is left as it is.
 */
package com.melroria.nyjmall.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * 界面控件使用类
 */
public class ViewUtils {

	public static void setAutoStateBackground(View view) {
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable instanceof ColorDrawable) {
			ColorDrawable bgDrawableNormal = (ColorDrawable) bgDrawable;
			ColorDrawable bgDrawablePressed = (ColorDrawable) GraphicUtils.darken(bgDrawableNormal, 0.8F);
			StateListDrawable slDrawable = new StateListDrawable();
			// A negative state id matches when the view is not pressed, so the normal color shows
			// then and the darker one while pressed.
			slDrawable.addState(new int[] {-android.R.attr.state_pressed}, bgDrawableNormal);
			slDrawable.addState(new int[] {android.R.attr.state_pressed}, bgDrawablePressed);
			view.setBackgroundDrawable(slDrawable);
		}
	}

}
