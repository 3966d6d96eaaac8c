/*
 * Caches web files in the app's internal files directory, each named by the SHA-1 of its URL. Both
 * public methods go through cacheFileIfNotCached, which reports true and starts a background
 * download thread when no file by that name exists yet. On that first call the caller gets the
 * remote URL or a network stream; once the finished file is in place, it gets the local copy. Each
 * call made before the download's rename completes starts its own download thread.
 */
package net.welsarix.doujin.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HashedWebDownloader {
  /**
   * @param url
   * @return hashed url points to local file if the file already downloaded,
   *  otherwise return the url itself
   */
  public static String getHashedFileUrl(String url, Context context) {
    String fileName;
    try {
      // If hashing fails, the URL comes back unchanged and nothing is cached.
      fileName = SHA1Helper.SHA1(url);
    } catch (Exception e) {
      return url;
    }
    boolean isFileDownloading = cacheFileIfNotCached(url, context, fileName);
    if (!isFileDownloading) {
      url = "file://" + context.getFilesDir().getPath() + "/" + fileName;
    }
    return url;
  }
  
  /**
   * Returns the cached file's stream when available, otherwise a network stream; it can be null if
   * both fail.
   */
  public static InputStream getHashedFileInputStream(String url, Context context) {
    InputStream ips = null;
    boolean isFileDownloading = false;
    try {
      String fileName = SHA1Helper.SHA1(url);
      isFileDownloading = cacheFileIfNotCached(url, context, fileName);
      if (isFileDownloading) {
        ips = inputStreamFromUrl(url);
      } else {
        try {
          // openFileInput resolves the name inside getFilesDir(), the same place
          // cacheFileIfNotCached checks.
          ips = context.openFileInput(fileName);
        } catch (FileNotFoundException fe) {
          // The file may vanish between the existence check and opening it, so this falls back to
          // the network.
          ips = inputStreamFromUrl(url);
        }
      }
    } catch (Exception e) {
      ips = inputStreamFromUrl(url);
    }
    
    return ips;
  }
  
  private static InputStream inputStreamFromUrl(String url) {
    InputStream output = null;
    try {
      URL aURL = new URL(url);
      // Any failure, including getContent yielding a non-stream object, ends with null being
      // returned.
      output = (InputStream)aURL.getContent();
    } catch (Exception e) {}
    return output;
  }
  
  /**
   * 
   * @param url
   * @param context
   * @param fileName
   * @return file caching started
   */
  private static boolean cacheFileIfNotCached(final String url, final Context context, final String fileName) {
    boolean isFileDownloading = false;
    final File checkExist = new File(context.getFilesDir().getPath()+"/"+fileName);
    // Mere existence counts as cached; partial data never sits under this name because the
    // download writes elsewhere first.
    if (!checkExist.exists()) {
      Thread t = new Thread(new Runnable(){
        public void run(){
          FileOutputStream fos = null;
          InputStream ips = null;
          File partFile = null;
          try {
            // Written under a name of its own and renamed once whole, so no caller takes a
            // download in progress for the cached file.
            partFile = File.createTempFile(fileName, null, context.getFilesDir());
            fos = new FileOutputStream(partFile);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();
            httpGet.setURI(new URI(url));
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // An error page is not the file, and is not cached.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
              throw new IOException(httpResponse.getStatusLine().toString());
            }
            ips = httpResponse.getEntity().getContent();

            // Copies in 1024-byte chunks; read returns -1 at end of stream, and the break stops
            // before -1 could be passed to write.
            byte[] buf = new byte[1024];
                    
            for(int br=0;br>=0;){
             br = ips.read(buf, 0, buf.length);
             if (br < 0) {
               break;
             }
             fos.write(buf, 0, br);
            }

            fos.close();
            ips.close();
            // Both streams are closed before the rename, so the cache name appears only with the
            // full content.
            partFile.renameTo(checkExist);
          } catch (Exception e) {
            e.printStackTrace();
            // delete uncompleted cache
            try {
              if (fos != null) fos.close();
              if (ips != null) ips.close();
            } catch (IOException ce) {}
            // Removing the partial file leaves the cache name absent, so a later call retries the
            // download.
            if (partFile != null) partFile.delete();
          }
        }
      });
      t.start();
      // True means a download started on this call and the file is not yet usable.
      isFileDownloading = true;
    }
    return isFileDownloading;
  }
}
