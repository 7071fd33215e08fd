/*
 * Runs the app under Robolectric and only reports what it shows: nothing is asserted, so the test
 * passes whenever no exception escapes. The host is opened in try-with-resources, so it is closed
 * even when drawing or writing the image fails.
 */
package com.xyz.khalid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: launches MainActivity on the sample data with the gateway stand-in on the port that
 * the data names, prints the texts on the screen and writes target/screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (AndroidHost host = new AndroidHost(18443)) {
            MainActivity activity = host.launch();
            host.run(5000);
            View screen = activity.getWindow().getDecorView();
            print(screen);
            System.out.println("Servers: " + DataManager.Server_NameS);
            // The bitmap takes the decor view's laid-out size, and createBitmap throws if either
            // side is zero. Native graphics mode makes draw() paint real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Walks the tree depth-first. Hidden groups are still entered, but isShown() also checks
     * ancestors, so their texts are not printed. Button and EditText extend TextView, so they
     * print too.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Screen: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
