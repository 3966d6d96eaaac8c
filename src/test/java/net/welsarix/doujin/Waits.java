/*
 * Test helpers that drain the paused Robolectric main looper while real time passes for background
 * threads, and read a grid cell's loaded thumbnail bitmap.
 */
package net.welsarix.doujin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

/** Lets real time pass for the app's threads while the paused main looper runs what they post. */
final class Waits {
  /**
   * Each round idles the looper, checks done, then sleeps 50 ms; with ms 5000 that is about a
   * hundred rounds before it returns false.
   */
  static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) {
        return true;
      }
      if (System.currentTimeMillis() > end) {
        return false;
      }
      Thread.sleep(50);
    }
  }

  /** The thumbnail that grid cell i switched to, once its load has finished. */
  static Bitmap thumb(GridView grid, int i) throws InterruptedException {
    until(() -> grid.getChildAt(i) != null
        && ((ImageViewSwitcher) grid.getChildAt(i)).getDisplayedChild() == 1, 5000);
    ImageViewSwitcher cell = (ImageViewSwitcher) grid.getChildAt(i);
    ImageView image = (ImageView) ((ViewGroup) cell.getChildAt(1)).getChildAt(0);
    // Layer 1 of the TransitionDrawable is the one it fades to, which is the loaded bitmap.
    return ((BitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
  }
}
