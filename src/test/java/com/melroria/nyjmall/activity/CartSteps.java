/*
 * Static view-tree lookups shared by the cart, checkout, order and coupon tests, plus a raw touch
 * tap. all walks depth first and returns matches in pre-order. texts builds on all, and rowTexts
 * builds every adapter row and calls texts on each.
 */
package com.melroria.nyjmall.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;

import java.util.ArrayList;
import java.util.List;

/**
 * What the cart, checkout, order and coupon tests share: lookups in the screens' lists.
 */
public abstract class CartSteps extends AppTest {

    /** Every view under root with that id, in layout order. */
    protected static List<View> all(View root, int id) {
        List<View> found = new ArrayList<View>();
        if (root.getId() == id) {
            // The root counts as well, so a match inside another match is returned too.
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The texts of every view under root with that id. */
    protected static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<String>();
        for (View view : all(root, id)) {
            // Every match must be a TextView, or the cast fails.
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The texts of the views with that id in every row of the list, shown or scrolled off. */
    protected static List<String> rowTexts(View list, int id) {
        List<String> texts = new ArrayList<String>();
        ListView listView = (ListView) list;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A null convert view makes each row fresh, built from the adapter alone.
            texts.addAll(texts(listView.getAdapter().getView(i, null, listView), id));
        }
        return texts;
    }

    /** A tap as the order list takes it: a press and a release, without a move. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and the point 1,1 inside the view. With no move between
        // them, touch slop is never passed.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }
}
