/*
 * Renders ShapeImageView into real bitmaps under Robolectric's native graphics mode and checks
 * pixel colours. A rectangle must show its solid red image at the corner. A custom shape masked by
 * ic_default_show must show red where that mask is opaque, including when the image has half the
 * display density and the view is larger. Each view is measured and laid out at an exact square
 * size before it is drawn.
 */
package com.melroria.nyjmall.component.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.melroria.nyjmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Draws the view with real pixels; it needs no server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeImageViewTest {

    /**
     * Builds the view from an attribute set, as a layout would, so shape and mask go through
     * attribute parsing and not through setters.
     */
    private static ShapeImageView custom() {
        return new ShapeImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shape, "custom").addAttribute(R.attr.shapeMask, "@drawable/ic_default_show").build());
    }

    /**
     * Makes a square, solid red ARGB bitmap. DENSITY_NONE means it is drawn without density
     * scaling.
     */
    private static Bitmap red(int size, int density) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.setDensity(density);
        return bitmap;
    }

    /** What the view shows at the given size; the first draw of a shape only puts in the shaped bitmap. */
    private static Bitmap shown(ShapeImageView view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap shown = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        view.draw(new Canvas(shown));
        return shown;
    }

    @Test
    public void aRectangleShowsTheWholeImage() {
        ShapeImageView view = new ShapeImageView(RuntimeEnvironment.getApplication());
        view.setShape(ShapeImageView.RECTANGLE);
        view.setImageBitmap(red(100, Bitmap.DENSITY_NONE));
        assertEquals(Color.RED, shown(view, 100).getPixel(0, 0));
    }

    /** The first point (x, x) where the custom shape's mask is opaque. */
    private static int opaque() {
        Bitmap mask = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.ic_default_show);
        int x = 0;
        // Walks down the diagonal. If no pixel on it is opaque, getPixel throws once x reaches the
        // mask's width.
        while (Color.alpha(mask.getPixel(x, x)) < 255) {
            x++;
        }
        return x;
    }

    @Test
    public void aPlainBitmapMaskShowsTheImageWhereTheMaskIs() {
        ShapeImageView view = custom();
        view.setImageBitmap(red(100, Bitmap.DENSITY_NONE));
        assertEquals(Color.RED, shown(view, 100).getPixel(opaque(), opaque()));
    }

    @Test
    public void anImageOfALowerDensityIsDrawnWhole() {
        ShapeImageView view = custom();
        // At half the display density a 50 px bitmap counts as 100 px on screen. In a 150 px view
        // the mask's opaque point must still be red, so the image must not be cut off at its own
        // pixel size.
        view.setImageBitmap(red(50, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().densityDpi / 2));
        assertEquals(Color.RED, shown(view, 150).getPixel(opaque(), opaque()));
    }
}
