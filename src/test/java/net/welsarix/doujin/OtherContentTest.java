/*
 * Opens single content items through ContentActivity and checks the view each path becomes. A text
 * file becomes an escaped HTML page in a WebView, and a web folder becomes a zooming WebView on
 * its target. A group folder becomes a grid, and a folder on disk becomes a grid of its image
 * thumbnails.
 */
package net.welsarix.doujin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import net.welsarix.doujin.contentgroup.GridContentGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherContentTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Returns the first child of the activity's content frame, the view the activity set as its
   * content.
   */
  private static View show(String contentPath) {
    Activity activity = Robolectric.buildActivity(ContentActivity.class,
        new Intent().putExtra("contentPath", contentPath)).setup().get();
    return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Test
  public void textPageIsEscapedHtmlOneBreakALine() {
    // The expected fragment has <, > and & escaped, and each line ended by <br>, the last line
    // included.
    WebView view = (WebView) show("note.txt");
    // Given as a page, not as a data: URL that the style's '#' colours would end.
    assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data
        .contains(">Chapter &lt;1&gt; &amp; more<br>second line<br></body>"));
  }

  @Test
  public void webFolderLoadsItsTargetWithZoomControls() {
    WebView view = (WebView) show("web");
    assertEquals("https://www.comics-portal.example/about.php?lang=en",
        shadowOf(view).getLastLoadedUrl());
    assertTrue(view.getSettings().getBuiltInZoomControls());
  }

  @Test
  public void gridGroupFolderIsAGrid() {
    GridView grid = (GridView) show("group");
    assertEquals(1, grid.getAdapter().getCount());
  }

  @Test
  public void localFolderGridShowsItsImages() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Copies two asset pages into a temporary folder, so GridContentGroup reads them from a file
    // URI and not from assets.
    for (String page : new String[] {"page01.png", "page02.png"}) {
      try (InputStream in = activity.getAssets().open("content/" + page)) {
        Files.copy(in, new File(folder.getRoot(), page).toPath());
      }
    }
    GridView grid = (GridView) new GridContentGroup(activity, folder.getRoot().toURI()).getView();
    activity.setContentView(grid);
    assertEquals(2, grid.getAdapter().getCount());
    // Waits for the second cell's thumbnail to load off the main thread, then checks its width.
    assertEquals(300, Waits.thumb(grid, 1).getWidth());
  }
}
