/*
 * Stand-in for the Facebook Android SDK's error from its sign-in dialog (a sign-in service, not
 * rebuilt here).
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public FacebookError(String message) {
    super(message);
  }
}
