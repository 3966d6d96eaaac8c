/*
 * Stand-in for the Facebook Android SDK's sign-in and Graph API calls (a sign-in service, not
 * rebuilt here). It signs in at once with a new local token, answers requests with a small JSON
 * body made from what was asked, and keeps each post to me/feed in POSTS where a test can read it.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {
  public static final int FORCE_DIALOG_AUTH = -1;

  /** Lifetime of a token from authorize: 60 days, in ms. */
  private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

  /** Each post made to me/feed, with its message and link. */
  public static final List<Bundle> POSTS = new ArrayList<Bundle>();

  private String accessToken;
  private long accessExpires;

  public interface DialogListener {
    void onComplete(Bundle values);

    void onFacebookError(FacebookError e);

    void onError(DialogError e);

    void onCancel();
  }

  /**
   * The appId is ignored; the SDK's constructor throws IllegalArgumentException when it is null.
   */
  public Facebook(String appId) {
  }

  /** A session is valid while a token is set and, when an expiry is set, not past it. */
  public boolean isSessionValid() {
    return accessToken != null
        && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
  }

  /**
   * The activity, permissions and activityCode are unused, and onComplete runs on the calling
   * thread before authorize returns, where the SDK first starts a sign-in dialog or activity.
   */
  public void authorize(Activity activity, String[] permissions, int activityCode,
      DialogListener listener) {
    accessToken = UUID.randomUUID().toString();
    accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
    Bundle values = new Bundle();
    values.putString("access_token", accessToken);
    values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
    listener.onComplete(values);
  }

  public String request(String graphPath) throws IOException {
    return request(graphPath, new Bundle(), "GET");
  }

  public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
    if (!isSessionValid()) {
      throw new IOException("No valid session for " + graphPath);
    }
    if ("POST".equals(httpMethod) && "me/feed".equals(graphPath)) {
      synchronized (POSTS) {
        POSTS.add(new Bundle(params));
        return "{\"id\":\"me_" + POSTS.size() + "\"}";
      }
    }
    return "{\"id\":\"" + graphPath + "\",\"method\":\"" + httpMethod + "\"}";
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String token) {
    accessToken = token;
  }

  public long getAccessExpires() {
    return accessExpires;
  }

  public void setAccessExpires(long time) {
    accessExpires = time;
  }
}
