/*
 * Walks from a fresh Harness state to Home and waits until the first category row has text. It
 * then prints Home's visible texts depth first and draws the whole decor view into an ARGB_8888
 * bitmap. The NATIVE graphics mode makes drawing produce real pixels, and the qualifiers fix a 411
 * by 891 dp screen, which gives the decor view the size the bitmap takes.
 */
package com.calmeza.whatsad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Runs the app as its host would (not a test): the backend, then the launcher, up to Home; prints
 * Home's visible texts and saves target/home.png.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void run() throws Exception {
        Harness.freshStart();
        Home home = Harness.startToHome();
        // Without this wait the picture could show Home before its rows are filled.
        Harness.waitFor(() -> ((TextView) home.findViewById(R.id.text1)).getText().length() > 0);
        View screen = home.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if target/ does
        // not exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/home.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so its children are never
        // printed even when they are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("| " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
