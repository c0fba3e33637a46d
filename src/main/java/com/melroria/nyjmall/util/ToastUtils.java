/*
 * Short toasts from a string or a string resource, plus one with a custom view that puts an icon
 * above the text. Every method returns quietly when the context is null.
 */
package com.melroria.nyjmall.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows nothing for a null context: a pending request may outlive its screen.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            // The check comes first because the context is needed to resolve the resource. The
            // string overload then checks it again.
            show(context, context.getString(resId));
        }
    }

    /**
     * A toast with an icon above its text.
     */
    public static void showDefault(Context context, String text, int drawableId) {
        if (context == null) {
            return;
        }
        // makeText only supplies a toast with short duration. Its own view is replaced below, so
        // the added TextView shows the text.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Centres the icon and the text in the vertical stack.
        layout.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawableId);
        TextView textView = new TextView(context);
        textView.setText(text);
        layout.addView(icon);
        layout.addView(textView);
        toast.setView(layout);
        toast.show();
    }
}
