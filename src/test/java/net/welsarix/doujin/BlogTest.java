/*
 * Drives the blog feed end to end against a local BlogHost on port 8765, which is started before
 * and stopped after each test, so every test sees a fresh host and an empty query record. visit
 * opens the blog folder through ContentActivity and waits for both the list count and the kept
 * blog file, which later visits read. The tests cover order and hero, list changes only on the
 * main thread, incremental queries, offline display, opening an entry, and the SHA-1-named web
 * file cache.
 */
package net.welsarix.doujin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;

import net.welsarix.doujin.content.ContentObject;
import net.welsarix.doujin.content.ContentObjectFactory;
import net.welsarix.doujin.content.blog.BlogEntryHeroView;
import net.welsarix.doujin.stubs.BlogHost;
import net.welsarix.doujin.util.HashedWebDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlogTest {
  /**
   * The port must match the one given to BlogHost.
   */
  private static final String IMAGE = "http://127.0.0.1:8765/images/chapter2.png";
  private BlogHost host;

  @Before
  public void startHost() throws Exception {
    host = new BlogHost(8765);
  }

  @After
  public void stopHost() {
    host.stop();
  }

  /** Opens the blog folder and waits until its list holds the given number of entries. */
  private static ListView visit(int entries) throws InterruptedException {
    Activity activity = Robolectric.buildActivity(ContentActivity.class,
        new Intent().putExtra("contentPath", "blog")).setup().get();
    ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content))
        .getChildAt(0);
    File kept = new File(activity.getFilesDir(), "blog");
    // Waiting for the kept file as well means the feed is on disk before a later visit reads it
    // offline or counts queries.
    assertTrue(Waits.until(() -> list.getAdapter().getCount() == entries && kept.exists(), 5000));
    return list;
  }

  private static String title(ListView list, int i) {
    // A hero row keeps its title TextView as its last child, after the image; other rows are plain
    // TextViews.
    Object view = list.getAdapter().getView(i, null, list);
    return view instanceof BlogEntryHeroView
        ? ((TextView) ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1))
            .getText().toString()
        : ((TextView) view).getText().toString();
  }

  @Test
  public void feedListsEntriesNewestFirstWithAHero() throws Exception {
    ListView list = visit(3);
    // A first visit sends no query at all, so there is no updated-min.
    assertNull(host.queries.get(0));
    BlogEntryHeroView hero = (BlogEntryHeroView) list.getAdapter().getView(0, null, list);
    assertEquals(400, ((BitmapDrawable) ((ImageView) hero.getChildAt(0)).getDrawable())
        .getBitmap().getWidth());
    assertEquals("Chapter two is out", title(list, 0));
    assertEquals("Behind the scenes", title(list, 1));
    assertEquals("First steps", title(list, 2));
  }

  @Test
  public void feedEntriesChangeTheListOnlyOnTheUiThread() throws Exception {
    ListView list;
    // The host answers the feed only once the list is shown.
    synchronized (host) {
      Activity activity = Robolectric.buildActivity(ContentActivity.class,
          new Intent().putExtra("contentPath", "blog")).setup().get();
      list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
    long end = System.currentTimeMillis() + 5000;
    // Spins until the main looper has queued work, which the feed's answer posts. The count must
    // still be 0 then, because the post has not run yet; it reaches 3 only once the looper runs
    // it.
    while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    assertEquals(0, list.getAdapter().getCount());
    assertTrue(Waits.until(() -> list.getAdapter().getCount() == 3, 5000));
  }

  @Test
  public void feedShownAgainAsksOnceSinceItsLastUpdate() throws Exception {
    visit(3);
    ContentObject feed = new ContentObjectFactory(RuntimeEnvironment.getApplication())
        .newContentObjectFromAsset("blog");
    // The visit above was request 1. Each further getView of the feed asks once more, so
    // host.queries grows to 2 and then to 3.
    for (int shown = 2; shown <= 3; shown++) {
      ListView list = (ListView) feed.getView();
      int requests = shown;
      assertTrue(Waits.until(() -> host.queries.size() == requests, 5000));
      assertTrue(Waits.until(() -> list.getAdapter().getCount() == 3, 5000));
    }
    // The repeated query carries updated-min and no '?', so the parameter is not put into the URL
    // twice.
    assertTrue(host.queries.get(2).startsWith("updated-min="));
    assertFalse(host.queries.get(2).contains("?"));
  }

  @Test
  public void keptBlogIsUpdatedSinceItsLastUpdateAndShownOffline() throws Exception {
    visit(3);
    BlogHost.Entry edited = entry("tag:blog,post-3", "Behind the scenes, revised",
        "2026-01-20T12:00:00.000+0000");
    BlogHost.Entry added = entry("tag:blog,post-4", "Volume one in print",
        "2026-03-05T09:00:00.000+0000");
    host.put(edited);
    host.put(added);

    ListView list = visit(4);
    // The second visit asks only for entries updated since the kept copy's last update, not for
    // the whole feed.
    assertTrue(host.queries.get(1).startsWith("updated-min=2026-02-11T08:00:01.000"));
    BlogEntryHeroView hero = (BlogEntryHeroView) list.getAdapter().getView(0, null, list);
    // The new newest entry has no image, so its hero row holds only the title.
    assertEquals(1, hero.getChildCount());
    assertEquals("Volume one in print", title(list, 0));
    assertEquals("Chapter two is out", title(list, 1));
    // The edited entry has the same id as an earlier one, so it replaces that row instead of
    // adding one: four rows, with the revised title in its place.
    assertEquals("Behind the scenes, revised", title(list, 2));

    // With no active network, the visit shows the kept copy and toasts the offline text. It sends
    // no request, so the query count stays at 2.
    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertEquals("First steps", title(visit(4), 3));
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.blog_offline),
        ShadowToast.getTextOfLatestToast());
    assertEquals(2, host.queries.size());
  }

  private static BlogHost.Entry entry(String id, String title, String published) {
    BlogHost.Entry entry = new BlogHost.Entry();
    entry.id = id;
    entry.title = title;
    entry.content = "<p>" + title + "</p>";
    entry.published = published;
    // Every test entry shares this updated value, so list order comes from published alone.
    entry.updated = "2026-03-10T10:00:00.000+0000";
    return entry;
  }

  @Test
  public void tappingAnEntryOpensItWithTheUpArrow() throws Exception {
    ListView list = visit(3);
    list.performItemClick(list.getChildAt(1), 1, 1);
    Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(BlogEntryActivity.class.getName(), open.getComponent().getClassName());
    Activity entry = Robolectric.buildActivity(BlogEntryActivity.class, open).setup().get();
    WebView view = (WebView) ((ViewGroup) entry.findViewById(android.R.id.content)).getChildAt(0);
    String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
    assertTrue(html.contains("Behind the scenes") && html.contains("<p>Sketches and notes.</p>"));
    assertTrue((entry.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
  }

  @Test
  public void webFileCacheKeepsDownloadsUnderTheirSha1() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    File kept = kept(IMAGE);
    long size = new File("stubs/blog/images/chapter2.png").length();
    assertEquals(IMAGE, HashedWebDownloader.getHashedFileUrl(IMAGE, context));
    assertTrue(Waits.until(() -> kept.length() == size, 5000));
    assertEquals("file://" + kept.getPath(), HashedWebDownloader.getHashedFileUrl(IMAGE, context));
    // With the host stopped, the stream can only come from the kept file. It must have the
    // source's size and leave the file whole.
    host.stop();
    try (InputStream in = HashedWebDownloader.getHashedFileInputStream(IMAGE, context)) {
      assertNotNull(in);
      assertEquals(size, in.readAllBytes().length);
    }
    assertEquals(size, Files.size(kept.toPath()));
  }

  @Test
  public void webFileCacheKeepsNoFailedOrUnfinishedDownload() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    String missing = "http://127.0.0.1:8765/images/missing.png";
    File notFound = kept(missing);
    assertEquals(missing, HashedWebDownloader.getHashedFileUrl(missing, context));
    // A not-found answer must leave no file behind.
    assertFalse(Waits.until(() -> notFound.exists(), 1000));

    // This socket accepts with a backlog of 1 and never answers, which holds the first download
    // open. A second call during it must still return the web URL, so an unfinished file is never
    // taken as kept.
    try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      String image = "http://127.0.0.1:" + slow.getLocalPort() + "/images/chapter2.png";
      assertEquals(image, HashedWebDownloader.getHashedFileUrl(image, context));
      try (Socket first = slow.accept()) {
        // The first download has its connection and no answer yet.
        assertEquals(image, HashedWebDownloader.getHashedFileUrl(image, context));
      }
    }
  }

  /** The file the web file cache keeps a download of url in. */
  private static File kept(String url) throws Exception {
    // %040x pads the hex to 40 digits, keeping the leading zeros that BigInteger drops.
    return new File(RuntimeEnvironment.getApplication().getFilesDir(), String.format("%040x",
        new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8")))));
  }
}
