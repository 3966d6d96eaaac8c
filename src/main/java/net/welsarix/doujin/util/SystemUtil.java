/*
 * Holds a flag, fixed at class load, true on Honeycomb or later.
 */
package net.welsarix.doujin.util;

import android.os.Build;

public class SystemUtil {
  public static boolean hasActionBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
}
