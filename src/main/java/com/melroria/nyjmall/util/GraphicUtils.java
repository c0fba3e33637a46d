/*
 * Darkens colors by scaling the brightness of their HSV form, applies that to plain color
 * drawables, and recycles bitmap lists; the drawable version builds on the int version.
 */
package com.melroria.nyjmall.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;

public class GraphicUtils {

	public static int darken(int rgb, float value) {
		float[] hsv = new float[]{0.0F, 0.0F, 0.0F};
		Color.colorToHSV(rgb, hsv);
		// Scaling V by 0.8 turns brightness 0.5 into 0.4; hue and saturation stay, and HSVToColor
		// with no alpha argument returns a fully opaque color.
		hsv[2] *= value;
		return Color.HSVToColor(hsv);
	}

	public static Drawable darken(Drawable drawable, float value) {
		Drawable dkDrawable = null;

		if (drawable instanceof ColorDrawable) {
			ColorDrawable clrDrawable = (ColorDrawable) drawable;
			int rgb = clrDrawable.getColor();
			int dkRGB = darken(rgb, value);
			dkDrawable = new ColorDrawable(dkRGB);
		}
		// Null for null input or any drawable that is not a ColorDrawable.
		return dkDrawable;
	}

	public static void recycleBitmaps(List<Bitmap> bmps) {
		for (Bitmap bmp: bmps) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

}
