/*
 * Walks the app's screens one at a time: run builds each activity, waits, draws its window to a
 * PNG, then builds whatever activity it started, while runFor advances the main looper in 100 ms
 * steps.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.dravito.fsrhilmkapp.view.Splach;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launches Splach, lets its timer run, and follows each screen that the app starts by itself,
 * printing its name and writing a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
    @Test
    public void run() throws Exception {
        File screens = new File(System.getProperty("screens.dir", "target/screens"));
        screens.mkdirs();
        Activity activity = Robolectric.buildActivity(Splach.class).setup().get();
        while (activity != null) {
            runFor(Duration.ofSeconds(1));
            String name = activity.getClass().getSimpleName();
            System.out.println(name);
            View root = activity.getWindow().getDecorView();
            // The config qualifier sets 360x640 dp at xhdpi (2 px per dp), so a laid-out window
            // gives a 720x1280 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // The file is named by class, so a screen shown twice keeps only its last PNG.
            try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            runFor(Duration.ofSeconds(5));
            // Only one started intent is taken per screen; when none is queued the loop ends.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The intent goes to buildActivity so the next screen receives its extras.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Lets the main looper's clock and the server's replies run for the given time. */
    private static void runFor(Duration time) throws InterruptedException {
        // Five seconds is 50 steps of 100 ms looper time, each with 10 ms of real sleep so other
        // threads can post replies; 150 ms rounds up to 200.
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
