/*
 * One smoke run of the launch. MainActivity is set up, and the main looper runs until the server
 * has recorded a home request. Then the looper is drained so later requests finish too. After that
 * the shown view tree is walked for its texts and drawn into a bitmap with native graphics, so the
 * PNG shows real rendering.
 */
package com.melroria.nyjmall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melroria.nyjmall.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The app's start (README): opens MainActivity against the replacement server, waits until the home
 * page has loaded, prints the texts it shows and saves a screenshot as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // lastForm gives null until a form has arrived for that path.
                return server.lastForm("/Home/Index") != null;
            }
        });
        // The request alone is not enough: its response and any requests that follow it must be
        // handled before the screen is read.
        settle();
        View root = activity.getWindow().getDecorView();
        print(root);
        // The configured w360dp-h640dp-xhdpi screen, at 2x density, makes this bitmap 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the test run. The target
        // directory must already exist.
        File file = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // A TextView with text is printed and not descended into. An empty TextView is not a
        // ViewGroup, so it prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
