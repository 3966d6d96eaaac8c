/*
 * Hashes text to the 40-character lowercase hex form of its SHA-1 digest.
 */
package net.welsarix.doujin.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Helper {
  /**
   * @return the lowercase hex SHA-1 of the text's UTF-8 bytes
   */
  public static String SHA1(String text) throws NoSuchAlgorithmException,
      UnsupportedEncodingException {
    byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
    StringBuilder sb = new StringBuilder();
    for (byte b : hash) {
      // %02x prints a signed byte as two digits, -1 as ff and 10 as 0a, which keeps the result at
      // 40 characters.
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
