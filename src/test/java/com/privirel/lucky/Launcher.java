/*
 * Walks the app's start sequence the way a user would. It starts the splash screen with a launcher
 * intent and follows each activity it starts until one is neither the splash nor the guide. The
 * loop in run takes a screenshot of every screen reached. The shot counter keeps numbering across
 * both launches, so files from the second launch never overwrite those of the first.
 */
package com.privirel.lucky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.privirel.lucky.v_activities.SplashActivity;
import com.privirel.lucky.v_activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): launches the app as the launcher does, twice, against the backend
 * replacement, answers the permission request as a user who allows it, follows each screen it
 * starts (on the guide it swipes to the last page and taps its button), prints the screens it
 * reached and writes a screenshot of each to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {

    /**
     * Counts the screenshots taken by this test instance. It is never reset, so the second launch
     * continues the numbering where the first stopped.
     */
    private int shot;

    @Test
    public void launch() throws IOException {
        System.out.println("First launch:");
        run();
        System.out.println("Second launch:");
        run();
    }

    private void run() throws IOException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        screenshot(screen);
        // The screenshot is taken first, so the first picture shows the splash before the
        // permission answer is given.
        grantPhoneState(screen);
        while (true) {
            if (screen instanceof WelcomeActivity) {
                ViewPager pager = screen.findViewById(R.id.guide_viewpager);
                // Pages 1 to 3 are set without smooth scrolling, and each one is shot. The button
                // tapped afterwards belongs to the last page.
                for (int page = 1; page <= 3; page++) {
                    pager.setCurrentItem(page, false);
                    waitFor(() -> true);
                    screenshot(screen);
                }
                screen.findViewById(R.id.guide_btn).performClick();
            }
            Activity current = screen;
            // The lambda needs an effectively final copy because screen is reassigned below. It
            // waits until the screen finishes, has queued a start, or is already a later screen.
            waitFor(() -> current.isFinishing() || shadowOf(current).peekNextStartedActivity() != null
                    || !(current instanceof SplashActivity || current instanceof WelcomeActivity));
            // Any other screen ends the run. It was already shot, either at the start or when the
            // loop followed into it.
            if (!(screen instanceof SplashActivity || screen instanceof WelcomeActivity)) {
                return;
            }
            screen = follow(screen);
            waitFor(() -> true);
            screenshot(screen);
        }
    }

    private void screenshot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter is incremented before use, so the first file is named like
        // 1-SplashActivity.png.
        File file = new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
