/*
 * Stand-in for the comics portal, www.comics-portal.example, a server that can't be had here.
 * It answers GET /json/latest.php?platform=P with the JSON array of the published projects in
 * stubs/portal/projects.json that have a link for platform P (android: androidLink, ios:
 * iosLink), and serves their thumbnails from stubs/portal/thumbs. It serves https on
 * 127.0.0.1:443 with the self-signed certificate in stubs/portal/server.p12; the test run's hosts
 * file (stubs/hosts) and trust store (stubs/portal/trust.p12) point the portal's name at it.
 */
package net.welsarix.doujin.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ComicsPortal {
  private static final char[] PASSWORD = "changeit".toCharArray();
  private static final File DATA = new File("stubs/portal");

  private final HttpsServer server;
  /** When set, latest.php answers with this body in place of the projects. */
  public String latestAnswer;

  public ComicsPortal() throws Exception {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(new File(DATA, "server.p12"))) {
      keyStore.load(in, PASSWORD);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, PASSWORD);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/json/latest.php", this::latest);
    server.createContext("/thumbs/", this::thumb);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void latest(HttpExchange exchange) throws IOException {
    if (latestAnswer != null) {
      send(exchange, 200, "text/html", latestAnswer.getBytes(StandardCharsets.UTF_8));
      return;
    }
    String query = exchange.getRequestURI().getQuery();
    String platform = query != null && query.startsWith("platform=") ? query.substring(9) : "";
    String linkField = platform.equals("android") ? "androidLink"
        : platform.equals("ios") ? "iosLink" : null;
    JsonArray all = JsonParser.parseString(new String(
        Files.readAllBytes(new File(DATA, "projects.json").toPath()), StandardCharsets.UTF_8))
        .getAsJsonArray();
    JsonArray latest = new JsonArray();
    for (JsonElement element : all) {
      JsonObject project = element.getAsJsonObject();
      if (linkField != null && project.has(linkField)
          && !project.get(linkField).getAsString().isEmpty()) {
        latest.add(project);
      }
    }
    send(exchange, 200, "application/json", latest.toString().getBytes(StandardCharsets.UTF_8));
  }

  private void thumb(HttpExchange exchange) throws IOException {
    sendFile(exchange, new File(DATA, "thumbs"), "image/png");
  }

  /** Sends the file in folder named by the request path's last part, or 404 without one. */
  static void sendFile(HttpExchange exchange, File folder, String type) throws IOException {
    File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
    if (file.isFile()) {
      send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    } else {
      send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
  }

  static void send(HttpExchange exchange, int status, String type, byte[] body)
      throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
