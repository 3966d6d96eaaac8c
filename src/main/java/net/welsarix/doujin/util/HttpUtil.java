/*
 * Two network helpers. One reports whether the device's active network is connected. The other
 * fetches a URL's body as UTF-8 text with Apache HttpClient, turning every failure into null.
 */
package net.welsarix.doujin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
  /**
   * True when the active network is connected.
   */
  public static boolean isOnline(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // No active network gives null here, which counts as offline.
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  /**
   * GETs the url and returns the response body, or null on any failure.
   */
  public static String getStringFromHttp(String url) {
    try {
      HttpClient httpClient = new DefaultHttpClient();
      HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
      // Any status but 200 returns null. A 200 with an empty body gives an empty string, so null
      // and "" mean different things to callers.
      if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        return null;
      }
      return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
    } catch (Exception e) {
      return null;
    }
  }
}
