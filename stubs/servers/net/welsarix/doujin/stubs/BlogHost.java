/*
 * Stand-in for a blog host, a server that can't be had here. It serves an Atom feed at
 * /feeds/posts/default built from the entries in stubs/blog/entries.json (each with id, title,
 * HTML content, published and updated), giving only the entries updated at or after updated-min
 * when that parameter is given, and serves the images in stubs/blog/images that the entries'
 * content names. Plain http on 127.0.0.1 at the given port. Dates are written as
 * yyyy-MM-dd'T'HH:mm:ss.SSSZ (UTC); updated-min is read as yyyy-MM-dd'T'HH:mm:ss.SSS (UTC).
 */
package net.welsarix.doujin.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BlogHost {
  private static final File DATA = new File("stubs/blog");

  /** One blog entry as the data file keeps it. */
  public static class Entry {
    public String id;
    public String title;
    public String content;
    public String published;
    public String updated;
  }

  private final HttpServer server;
  private final List<Entry> entries;
  /** Each feed request's query, null when it had none. */
  public final List<String> queries = new ArrayList<String>();

  public BlogHost(int port) throws IOException {
    entries = new ArrayList<Entry>(Arrays.asList(new Gson().fromJson(new String(
        Files.readAllBytes(new File(DATA, "entries.json").toPath()), StandardCharsets.UTF_8),
        Entry[].class)));
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/feeds/posts/default", this::feed);
    server.createContext("/images/", this::image);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  /** Adds an entry, or replaces the one with the same id, as a post or an edit on the blog. */
  public synchronized void put(Entry entry) {
    entries.removeIf(e -> e.id.equals(entry.id));
    entries.add(entry);
  }

  private synchronized void feed(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getRawQuery();
    queries.add(query);
    try {
      Date min = null;
      // Only updated-min is read; other feed parameters such as max-results, start-index and
      // orderby are ignored, so every matching entry comes back in one response, in stored order.
      for (String param : query == null ? new String[0] : query.split("&")) {
        if (param.startsWith("updated-min=")) {
          min = format("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(
              URLDecoder.decode(param.substring(12), "UTF-8"));
        }
      }
      SimpleDateFormat atom = format("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
      Date lastUpdate = new Date(0);
      StringBuilder body = new StringBuilder();
      for (Entry entry : entries) {
        Date updated = atom.parse(entry.updated);
        lastUpdate = updated.after(lastUpdate) ? updated : lastUpdate;
        if (min == null || !updated.before(min)) {
          // Entries carry no author or link elements, which a blog host's feed entries include, so
          // a client can read only the id, dates, title and content.
          body.append("<entry><id>").append(escape(entry.id)).append("</id><published>")
              .append(entry.published).append("</published><updated>").append(entry.updated)
              .append("</updated><title type=\"text\">").append(escape(entry.title))
              .append("</title><content type=\"html\">").append(escape(entry.content))
              .append("</content></entry>");
        }
      }
      String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
          + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><id>blog</id><updated>"
          + atom.format(lastUpdate) + "</updated><title type=\"text\">Blog</title>" + body
          + "</feed>";
      ComicsPortal.send(exchange, 200, "application/atom+xml; charset=UTF-8",
          feed.getBytes(StandardCharsets.UTF_8));
    } catch (ParseException e) {
      ComicsPortal.send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  private void image(HttpExchange exchange) throws IOException {
    ComicsPortal.sendFile(exchange, new File(DATA, "images"), "application/octet-stream");
  }

  private static SimpleDateFormat format(String pattern) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
