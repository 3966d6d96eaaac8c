/*
 * Checks the share page, the pager's last item. Against a local ComicsPortal stub it lists the
 * latest projects, and taps on them open market links. With the stub down or giving no list, the
 * grid hides; offline, only the connect text shows. The Facebook button posts through
 * ShareOnFacebook, signing in once and then reusing the saved token. Tests that start the stub
 * stop it in finally, so later tests find it down.
 */
package net.welsarix.doujin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import net.welsarix.doujin.stubs.ComicsPortal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

  /** The page viewer opened at its last page, the share page. */
  private static PagerActivity sharePage() {
    // pos 4 is the fifth item, the share page after the four content pages.
    return Robolectric.buildActivity(PagerActivity.class,
        new Intent().putExtra("pos", 4).putExtra("contentPath", "content")).setup().get();
  }

  private static int shown(PagerActivity activity, int id) {
    return activity.findViewById(id).getVisibility();
  }

  @Test
  public void latestProjectsComeFromThePortalAndOpenTheMarket() throws Exception {
    ComicsPortal portal = new ComicsPortal();
    try {
      PagerActivity activity = sharePage();
      GridView grid = (GridView) activity.findViewById(R.id.Othergrid);
      // The adapter is set only after the portal's answer arrives in the background, so the test
      // waits for it before counting.
      assertTrue(Waits.until(() -> grid.getAdapter() != null, 5000));
      assertEquals(2, grid.getAdapter().getCount());
      assertEquals(200, Waits.thumb(grid, 1).getWidth());
      assertEquals(View.GONE, shown(activity, R.id.ConnectWebText));
      assertEquals(View.VISIBLE, shown(activity, R.id.LatestText));

      // Each tap opens a view intent on the project's market URI, with exactly the no-history and
      // clear-when-task-reset flags.
      String[] links = {"market://details?id=example.moonlit", "market://details?id=example.harbor"};
      for (int i = 0; i < 2; i++) {
        grid.performItemClick(grid.getChildAt(i), i, i);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(links[i], market.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET,
            market.getFlags());
      }
    } finally {
      portal.stop();
    }
  }

  @Test
  public void portalDownHidesTheLatestProjects() throws Exception {
    // No stub runs here, so the request fails: the grid and its label hide, while the share button
    // stays.
    PagerActivity activity = sharePage();
    assertTrue(Waits.until(() -> shown(activity, R.id.Othergrid) == View.GONE, 5000));
    assertEquals(View.GONE, shown(activity, R.id.LatestText));
    assertEquals(View.VISIBLE, shown(activity, R.id.FacebookShareButton));
  }

  @Test
  public void portalAnswerWithNoProjectListHidesTheLatestProjects() throws Exception {
    ComicsPortal portal = new ComicsPortal();
    try {
      // An empty body and an HTML error page are both not a project list; each gets a fresh share
      // page whose grid must hide.
      for (String answer : new String[] {"", "<html>Server error</html>"}) {
        portal.latestAnswer = answer;
        PagerActivity activity = sharePage();
        assertTrue(Waits.until(() -> shown(activity, R.id.Othergrid) == View.GONE, 5000));
      }
    } finally {
      portal.stop();
    }
  }

  @Test
  public void latestProjectWhoseThumbIsNotFoundShowsAnEmptyCell() throws Exception {
    ComicsPortal portal = new ComicsPortal();
    // A project whose thumbnail URL is not found still gets a cell, with no image in it.
    portal.latestAnswer = "[{\"splash_thumb\": \"https://www.comics-portal.example/thumbs/gone.png\","
        + " \"androidLink\": \"https://play.google.com/store/apps/details?id=example.gone\"}]";
    try {
      GridView grid = (GridView) sharePage().findViewById(R.id.Othergrid);
      assertTrue(Waits.until(() -> grid.getAdapter() != null, 5000));
      assertNull(Waits.thumb(grid, 0));
    } finally {
      portal.stop();
    }
  }

  @Test
  public void offlineShowsOnlyTheConnectText() {
    // With no active network, only the connect text shows; the like text, share button, latest
    // label and grid are gone.
    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    PagerActivity activity = sharePage();
    assertEquals(View.VISIBLE, shown(activity, R.id.ConnectWebText));
    for (int id : new int[] {R.id.LikeText, R.id.FacebookShareButton, R.id.LatestText,
        R.id.Othergrid}) {
      assertEquals(View.GONE, shown(activity, id));
    }
  }

  @Test
  public void facebookButtonSharesWithOneSignIn() {
    PagerActivity pager = sharePage();
    pager.findViewById(R.id.FacebookShareButton).performClick();
    Intent share = shadowOf(pager).getNextStartedActivity();
    assertEquals(ShareOnFacebook.class.getName(), share.getComponent().getClassName());

    // POSTS is static, so it is cleared before this test counts its posts.
    Facebook.POSTS.clear();
    ShareOnFacebook first = Robolectric.buildActivity(ShareOnFacebook.class, share).setup().get();
    SharedPreferences saved = first.getSharedPreferences("facebook-credentials",
        Context.MODE_PRIVATE);
    String token = saved.getString("access_token", null);
    assertNotNull(token);
    // expires_in is kept as an absolute time in milliseconds, so it must lie in the future.
    assertTrue(saved.getLong("expires_in", 0) > System.currentTimeMillis());
    Bundle post = Facebook.POSTS.get(0);
    assertEquals(first.getString(R.string.read_comic), post.getString("message"));
    // The posted link is the publication page URL with a share marker appended.
    assertEquals(first.getString(R.string.publication_page_url) + "&share=androidFbShare",
        post.getString("link"));
    assertEquals(first.getString(R.string.shared_to_fb), ShadowToast.getTextOfLatestToast());
    assertTrue(first.isFinishing());

    // A second run of the same intent posts again without a new sign-in: two posts, and the same
    // token.
    ShareOnFacebook second = Robolectric.buildActivity(ShareOnFacebook.class, share).setup().get();
    assertEquals(2, Facebook.POSTS.size());
    assertEquals(token, saved.getString("access_token", null));
    assertTrue(second.isFinishing());
  }

  @Test
  public void signInFailuresToastTheirOwnText() {
    ShareOnFacebook activity = Robolectric.buildActivity(ShareOnFacebook.class).setup().get();
    // The listener is an inner class, so it is built on the activity. Each failure kind toasts its
    // own string, and the activity ends finishing.
    ShareOnFacebook.LoginDialogListener listener = activity.new LoginDialogListener();
    listener.onFacebookError(new FacebookError("denied"));
    assertEquals(activity.getString(R.string.fb_auth_fail), ShadowToast.getTextOfLatestToast());
    listener.onError(new DialogError("no connection"));
    assertEquals(activity.getString(R.string.fb_connect_fail), ShadowToast.getTextOfLatestToast());
    listener.onCancel();
    assertEquals(activity.getString(R.string.fb_auth_cancel), ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }
}
