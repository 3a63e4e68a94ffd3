package com.prileto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not a test; run by the README's start command): starts the server stand-in,
 * launches the launcher activity, follows each activity the app starts, and for each screen prints
 * the activity and its visible texts and saves a PNG under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    private int screen;

    @Test
    public void start() throws Exception {
        Activity activity = launchApp(null);
        while (activity != null) {
            show(activity);
            Intent next = null;
            long end = System.currentTimeMillis() + 15000;
            while (next == null && System.currentTimeMillis() < end) {
                shadowIdle();
                next = nextStarted();
            }
            activity = next == null ? null : launch(next);
        }
    }

    private void shadowIdle() {
        waitUntil("a moment", () -> true);
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
    }

    /** Prints what the screen shows and saves it as a PNG. */
    protected void show(Activity activity) throws Exception {
        long settle = System.currentTimeMillis() + 3000;
        waitUntil("the screen to settle", () -> System.currentTimeMillis() > settle);
        View decor = activity.getWindow().getDecorView();
        System.out.println("== screen " + (++screen) + ": " + activity.getClass().getSimpleName());
        for (String text : texts(decor)) System.out.println("   " + text.replace('\n', ' '));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file + ")");
    }
}
