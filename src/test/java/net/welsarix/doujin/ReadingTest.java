/*
 * Covers the reading path: the splash's timeout and touch, and the content grid opening the pager
 * at the tapped page. It also covers the pager's page bars, which a tap shows and which hide
 * again, and the page kept on rotation with the back animation. Sample-size rounding, the zoomable
 * image page and which asset paths the factory accepts are checked as well. startedBy polls in
 * real time for an activity start, and touch sends single events at a view's centre.
 */
package net.welsarix.doujin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import net.welsarix.doujin.content.ContentAssetImage;
import net.welsarix.doujin.content.ContentObjectFactory;
import net.welsarix.doujin.contentgroup.GridContentGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

  private static Intent startedBy(Activity activity, long ms) throws InterruptedException {
    Intent[] next = new Intent[1];
    // The one-element array lets the lambda keep the intent it polled. If time runs out, null is
    // returned.
    Waits.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, ms);
    return next[0];
  }

  private static void touch(View view, int action, long downTime, long time) {
    // Events sharing a downTime read as one gesture, so callers pass the same downTime for a down
    // and its up.
    MotionEvent event = MotionEvent.obtain(downTime, time, action, view.getWidth() / 2f,
        view.getHeight() / 2f, 0);
    view.dispatchTouchEvent(event);
  }

  @Test
  public void splashOpensContentWhenItsTimeRunsOut() throws Exception {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Nothing starts within four seconds, but something does within the next three, so the splash
    // waits between four and seven seconds.
    assertNull(startedBy(splash, 4000));
    Intent next = startedBy(splash, 3000);
    assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("content", next.getStringExtra("contentPath"));
    assertTrue(splash.isFinishing());
  }

  @Test
  public void splashTouchEndsTheWaitAndStopOpensNothing() throws Exception {
    SplashActivity touched = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // A touch starts the content activity without waiting out the splash.
    touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    assertEquals(ContentActivity.class.getName(),
        startedBy(touched, 1000).getComponent().getClassName());

    ActivityController<SplashActivity> stopped = Robolectric.buildActivity(SplashActivity.class)
        .setup().pause().stop();
    stopped.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    assertNull(startedBy(stopped.get(), 1000));
    assertTrue(stopped.get().isFinishing());
  }

  @Test
  public void contentGridShowsThumbnailsAndOpensThePager() throws Exception {
    Activity activity = Robolectric.buildActivity(ContentActivity.class,
        new Intent().putExtra("contentPath", "content")).setup().get();
    GridView grid = (GridView) activity.findViewById(R.id.gridview);
    assertEquals(4, grid.getAdapter().getCount());
    // 600x800 pages sampled down towards 250 px: a sample size of 2.
    assertEquals(300, Waits.thumb(grid, 0).getWidth());

    // Clicking position 2 passes that index and the content path to PagerActivity, which opens on
    // that page.
    grid.performItemClick(grid.getChildAt(2), 2, 2);
    Intent pager = shadowOf(activity).getNextStartedActivity();
    assertEquals(PagerActivity.class.getName(), pager.getComponent().getClassName());
    assertEquals(2, pager.getIntExtra("pos", -1));
    assertEquals("content", pager.getStringExtra("contentPath"));
  }

  /** Pixels of the view that its white text lights, with the whole screen drawn twice. */
  private static int whitePixelsOnScreen(Activity activity, View view) {
    // Draws twice with 500 ms of looper time between, so fade-ins started by the first draw have
    // ended. It then counts the pixels whose red channel exceeds 200 inside the view's rectangle
    // on screen.
    View decor = activity.getWindow().getDecorView();
    Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
        Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(screen));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    decor.draw(new Canvas(screen));
    int[] at = new int[2];
    view.getLocationInWindow(at);
    int white = 0;
    for (int x = 0; x < view.getWidth(); x++) {
      for (int y = 0; y < view.getHeight(); y++) {
        white += Color.red(screen.getPixel(at[0] + x, at[1] + y)) > 200 ? 1 : 0;
      }
    }
    return white;
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void pagerTurnsPagesWithItsBarsAndKeepsThePageOnRotation() throws Exception {
    ActivityController<PagerActivity> controller = Robolectric.buildActivity(PagerActivity.class,
        new Intent().putExtra("pos", 2).putExtra("contentPath", "content")).setup();
    PagerActivity activity = controller.get();
    ContentPager pager = (ContentPager) activity.findViewById(R.id.contentPager);
    ViewPager viewPager = (ViewPager) pager.getChildAt(0);
    SeekBar seekBar = (SeekBar) activity.findViewById(R.id.imageViewSeekBar);
    TextView topBar = (TextView) activity.findViewById(R.id.imageViewTopBar);
    ContentPagerAdapter adapter = (ContentPagerAdapter) viewPager.getAdapter();
    // Four pages plus the share page at the end make five items. The top bar counts from 1, so
    // item 2 reads Page 3/5.
    assertEquals(5, adapter.getCount());
    assertTrue(adapter.getItem(4) instanceof SharePageFragment);
    assertEquals(2, pager.getCurrentItem());
    assertEquals("Page 3/5", topBar.getText().toString());

    viewPager.setCurrentItem(3);
    assertEquals(3, seekBar.getProgress());
    assertEquals("Page 4/5", topBar.getText().toString());
    // A user's move of the seek bar turns the pager to that index.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1, true);
    assertEquals(1, pager.getCurrentItem());

    assertEquals(View.GONE, seekBar.getVisibility());
    assertEquals(View.GONE, topBar.getVisibility());
    // A short tap, down and then up 50 ms later, shows both bars. They hide again by themselves
    // within seven seconds.
    long now = SystemClock.uptimeMillis();
    touch(pager, MotionEvent.ACTION_DOWN, now, now);
    touch(pager, MotionEvent.ACTION_UP, now, now + 50);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(View.VISIBLE, seekBar.getVisibility());
    assertEquals(View.VISIBLE, topBar.getVisibility());
    assertTrue(whitePixelsOnScreen(activity, topBar) > 0);
    assertTrue(Waits.until(() -> seekBar.getVisibility() == View.GONE, 7000));
    assertEquals(View.GONE, topBar.getVisibility());

    controller.recreate();
    // After recreate the pager keeps item 1, chosen by the seek bar, and not the intent's pos of
    // 2.
    assertEquals(1, ((ContentPager) controller.get().findViewById(R.id.contentPager))
        .getCurrentItem());
    controller.get().onBackPressed();
    // Back leaves with the zoom-fade-out exit animation.
    assertEquals(R.animator.zoom_fade_out,
        shadowOf(controller.get()).getPendingTransitionExitAnimationResourceId());
  }

  @Test
  public void sampleSizesRoundToPowersOfTwoThenMultiplesOfEight() {
    // Each case is width, height, target size and expected sample size; for example, 4000x3000 at
    // 100 gives 32, while 50x50 is already small and stays at 1.
    int[][] cases = {{1000, 600, 100, 8}, {4000, 3000, 100, 32}, {300, 900, 100, 4},
        {50, 50, 100, 1}};
    for (int[] c : cases) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.outWidth = c[0];
      options.outHeight = c[1];
      assertEquals(c[3], ImageViewSwitcher.computeSampleSize(options, c[2]));
    }
  }

  @Test
  public void imagePageIsDecodedSmallerAndZooms() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    EnchancedImageView view = (EnchancedImageView) new ContentObjectFactory(activity)
        .newContentObjectFromAsset("big/page.png").getView();
    assertEquals(1300, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    activity.setContentView(view);
    shadowOf(Looper.getMainLooper()).idle();
    // fitted is the scale the view chose to fit itself after layout; the zoom checks compare
    // against it.
    float fitted = scale(view);

    long now = SystemClock.uptimeMillis();
    // Each round is a double tap, two down-up pairs 150 ms apart, and rounds are 1 s apart. The
    // first doubles the fitted scale, and the second returns to it.
    for (int tap = 1; tap <= 2; tap++, now += 1000) {
      touch(view, MotionEvent.ACTION_DOWN, now, now);
      touch(view, MotionEvent.ACTION_UP, now, now + 50);
      touch(view, MotionEvent.ACTION_DOWN, now + 150, now + 150);
      touch(view, MotionEvent.ACTION_UP, now + 150, now + 200);
      assertEquals(tap == 1 ? 2 * fitted : fitted, scale(view), 0.01f);
    }

    // A scale far above the limit is brought back to 4 times fitted on the next touch. One far
    // below is brought back to fitted on the next move.
    view.scale(10f);
    touch(view, MotionEvent.ACTION_DOWN, now, now);
    assertEquals(4 * fitted, scale(view), 0.01f);
    view.scale(0.1f);
    touch(view, MotionEvent.ACTION_MOVE, now, now + 50);
    assertEquals(fitted, scale(view), 0.01f);
  }

  private static float scale(EnchancedImageView view) {
    float[] values = new float[9];
    view.getImageMatrix().getValues(values);
    // Only the horizontal scale of the image matrix is compared.
    return values[Matrix.MSCALE_X];
  }

  @Test
  public void factoryRules() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ContentObjectFactory factory = new ContentObjectFactory(activity);
    // A dotted folder with content* and thumb* files: the content file, with the thumb file.
    ContentAssetImage cover = (ContentAssetImage) factory.newContentObjectFromAsset("vol.1/cover");
    // The cover's thumbnail comes from the thumb file, which is 50 px wide.
    assertEquals(50, cover.getThumb().getWidth());
    assertTrue(factory.newContentObjectFromAsset("vol.1/pages") instanceof GridContentGroup);
    // A path the factory cannot turn into content, such as a .gif page, gives null.
    assertNull(factory.newContentObjectFromAsset("group/prop"));
    assertNull(factory.newContentObjectFromAsset("content/page01.gif"));
  }
}
