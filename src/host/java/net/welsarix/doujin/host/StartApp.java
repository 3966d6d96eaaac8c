/*
 * Launches the app as a user would, under Robolectric. It takes the launcher activity from the
 * package manager, builds it, and then pumps the main looper in real time until the splash starts
 * its successor, which it also builds. It saves a PNG of each screen. Both screens are built
 * reflectively from the class their intent names, so whatever the manifest and the splash choose
 * is what gets shown.
 */
package net.welsarix.doujin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host here: starts the manifest's launcher activity under Robolectric, lets the
 * splash time run out, opens the screen it starts, and writes a PNG of each screen under target/.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    // With no launcher entry for the package this is null, and the next statement throws.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("net.welsarix.doujin");
    Activity splash = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
        .setup().get();
    snapshot(splash, "1-splash", "the splash screen");

    Intent next = null;
    // Waits at most 100 rounds of 100 ms, about ten seconds of real time, and idles the looper
    // each round so the splash's timed start can run. If nothing starts, next stays null and
    // building the content activity throws.
    for (int i = 0; i < 100 && next == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(splash).getNextStartedActivity();
    }
    Activity content = Robolectric.buildActivity(
        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
        .setup().get();
    for (int i = 0; i < 20; i++) {
      // Real time for the thumbnail loads, and the main looper's clock for their fade-in.
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    snapshot(content, "2-content", "the screen the splash opened: the grid of the content pages");
  }

  private static void snapshot(Activity activity, String name, String what) throws Exception {
    // Idling first lets pending layout and posted work finish, so the decor has its real size. A
    // decor of zero width or height would make createBitmap throw.
    shadowOf(Looper.getMainLooper()).idle();
    View decor = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
        Bitmap.Config.ARGB_8888);
    // The first draw starts the thumbnails' fade-in; the second shows it finished.
    decor.draw(new Canvas(bitmap));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    decor.draw(new Canvas(bitmap));
    // The path is relative to the working directory, so target/ must already exist or the stream
    // cannot be opened.
    File file = new File("target", name + ".png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: " + file + " shows " + what + " ("
        + activity.getClass().getSimpleName() + ")");
  }
}
