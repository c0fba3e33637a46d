/*
 * Static helpers for showing, hiding and toggling the soft keyboard, building sized image URLs,
 * formatting numeric strings to a fixed number of decimals, and picking a coupon color resource by
 * amount.
 */
package com.melroria.nyjmall.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.melroria.nyjmall.R;

import java.text.DecimalFormat;

/**
 * 小功能辅助类
 */
public class Utility {
	private Utility() {
	}

	/**
	 * 强制打开输入法
	 * 
	 * @param activity 已启动的Activity
	 * @param view 拥有输入焦点的View
	 */
	public static void inputSoftShow(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 强制关闭输入法
	 * 
	 * @param activity 已启动的Activity
	 */
	public static void inputSoftHide(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = activity.getCurrentFocus();
		// Does nothing when no view in the activity has focus, since there is no window token to
		// hide the keyboard from.
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 自动切换输入法（关到开，或者开到关）
	 * 
	 * @param activity 已启动的Activity
	 */
	public static void inputSoftAuto(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static String getImagePathBySize(String name, int width, int height) {
		String url = "http://img.shop.example/" + name;
		// Only positive sizes count: 200 by 0 gives w_200_0_name, 0 by 150 gives h_0_150_name, 200
		// by 150 gives wh_200_150_name, and two non-positive sizes leave the bare name.
		if (width > 0 && height <= 0) {
			url = "http://img.shop.example/w_" + width + "_" + height + "_" + name;
		} else if (width <= 0 && height > 0) {
			url = "http://img.shop.example/h_" + width + "_" + height + "_" + name;
		} else if (width > 0 && height > 0) {
			url = "http://img.shop.example/wh_" + width + "_" + height + "_" + name;
		}
		return url;
	}

	public static String getImagePathByImageView(String name, ImageView imageView) {
		// MATCH_PARENT and WRAP_CONTENT are negative layout values and so count as unset; the view
		// must already have layout params or this throws.
		return getImagePathBySize(name, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
	}

	public static String getDigitValue(String value, int digit) {
		String s = "";
		if (StringUtils.isBlank(value)) {
			s = "0";
		} else {
			// Text that is not a number throws NumberFormatException.
			double valueDouble = Double.parseDouble(value) ;
			StringBuffer digitSb = new StringBuffer("0.");
			for (int i = 0; i < digit; ++i) {
				digitSb.append("0");
			}
			// With digit 0 the value is cut toward zero, so 3.7 gives 3 and -3.7 gives -3; with
			// digit 2 the pattern 0.00 turns 3.7 into 3.70.
			if (digitSb.toString().equals("0.")) {
				s = "" + (int)valueDouble;
			} else {
				DecimalFormat digits = new DecimalFormat(digitSb.toString());
				s = digits.format(valueDouble);
			}
		}
		return s;
	}

	public static int getCouponColorSource(int money) {
		// Returns a color resource id, not a color value: up to 20 gives turquoise, 21 to 50
		// tomato, above 50 orchid.
		int colorsource = R.color.turquoise;
		if (money <= 20) {
			colorsource = R.color.turquoise;
		} else if (money <= 50) {
			colorsource = R.color.tomato;
		} else {
			colorsource = R.color.orchid;
		}
		return colorsource;
	}

}
