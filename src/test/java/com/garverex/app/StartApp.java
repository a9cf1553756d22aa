/*
 * Serves a feed, builds MainActivity and polls with AppTest.waitFor until loading ends, then idles
 * the main looper a second so the screen is laid out, renders the decor view into a bitmap written
 * as PNG, and prints the visible texts. The server is stopped in finally, so the fixed port is
 * freed even when a step throws.
 */
package com.garverex.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.TipsServer;

/**
 * Starts the app with Robolectric as its host (README, "Start"): the stubs/ tips server serves the
 * feed file named by -Dfeed, MainActivity loads it, the screen is drawn into target/screen.png and
 * the texts that it shows are printed. The test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dfeed it serves the same default feed as AppTest, resolved from the working
        // directory.
        HttpServer server = TipsServer.start(System.getProperty("feed", "stubs/feed.json"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTest.waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View screen = activity.getWindow().getDecorView();
            // Sized by the decor view, whose size the w400dp-h800dp qualifier sets; ARGB_8888
            // keeps alpha.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The target directory must already exist, or FileOutputStream throws
            // FileNotFoundException.
            try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            printTexts(screen);
        } finally {
            server.stop(0);
        }
    }

    static void printTexts(View view) {
        // Depth-first in child order; isShown also needs every ancestor visible, so texts under
        // hidden or GONE views are skipped.
        if (view instanceof TextView && view.isShown())
            System.out.println(((TextView) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
