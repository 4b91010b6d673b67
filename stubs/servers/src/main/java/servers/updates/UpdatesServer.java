// Stand-in for two outside services the plug-in calls: the plug-in repository (its update check asks for the versions
// of a plug-in) and the news subscription service (its sign-up form and the consents it records). Written from the
// plug-in's calls; state is kept in memory.
package servers.updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import servers.SelfSignedTls;

import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain http on the given port serves the plug-in repository: {@code GET /plugins/list?pluginId=<id>} lists the versions
 * it offers of that plug-in as {@code <plugin-repository>} XML, {@code POST /plugins/offer?pluginId=<id>&version=<v>}
 * adds one. With an https port it also serves the subscription service under the host names the plug-in names
 * ({@link #SUBSCRIPTION_HOSTS}, sent to this machine by a hosts file): {@code POST /marketo} takes the sign-up form (JSON
 * with an e-mail address), {@code POST /services/acceptAgreement?email=..&type=..} the consents; both refuse an address
 * without an "@". Its self-signed certificate's trust store is written to {@code <data folder>/tls-trust.p12}.
 * <p>
 * Arguments: http port, data folder, https port (0: none), then {@code id:version} of the plug-ins offered.
 */
public final class UpdatesServer {
  public static final String SUBSCRIPTION_HOSTS = "forms-service.example,account.example";
  public static final String TLS_PASSWORD = "updates";

  private final Map<String, List<String>> offered = new ConcurrentHashMap<>();
  /** The sign-up forms received, as JSON texts. */
  public final List<String> forms = new CopyOnWriteArrayList<>();
  /** The consents received: the e-mail address, then the types. */
  public final List<List<String>> consents = new CopyOnWriteArrayList<>();
  private HttpServer http;
  private HttpsServer https;

  public static void main(String[] args) throws Exception {
    UpdatesServer server = new UpdatesServer();
    for (int i = 3; i < args.length; i++) {
      String[] plugin = args[i].split(":", 2);
      server.offer(plugin[0], plugin[1]);
    }
    server.start(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
    System.out.println("Updates stand-in ready at http://127.0.0.1:" + server.port() +
                       (server.https == null ? "" : "; subscriptions over https on port " + server.https.getAddress().getPort() +
                                                    ", trust store " + Path.of(args[1]).resolve("tls-trust.p12") + " (password " + TLS_PASSWORD + ")"));
  }

  public void offer(String pluginId, String version) {
    offered.computeIfAbsent(pluginId, id -> new CopyOnWriteArrayList<>()).add(version);
  }

  /** Offers only this version of the plug-in. */
  public void offerOnly(String pluginId, String version) {
    offered.remove(pluginId);
    offer(pluginId, version);
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public UpdatesServer start(int port, Path dataDir, int httpsPort) throws Exception {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/plugins/", this::repository);
    http.start();
    if (httpsPort > 0) {
      https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
      https.setHttpsConfigurator(new HttpsConfigurator(sslContext(dataDir)));
      https.createContext("/", this::subscription);
      https.start();
    }
    return this;
  }

  public void stop() {
    http.stop(0);
    if (https != null) https.stop(0);
  }

  private void repository(HttpExchange exchange) throws IOException {
    Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
    String id = first(query, "pluginId");
    String path = exchange.getRequestURI().getPath();
    if (id == null) {
      respond(exchange, 400, "pluginId missing");
    }
    else if (path.equals("/plugins/offer") && exchange.getRequestMethod().equals("POST") && first(query, "version") != null) {
      offer(id, first(query, "version"));
      respond(exchange, 200, "offered");
    }
    else if (path.equals("/plugins/list") || path.equals("/plugins/list/")) {
      StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plugin-repository>\n  <category name=\"plugins\">\n");
      for (String version : offered.getOrDefault(id, List.of())) {
        xml.append("    <idea-plugin>\n      <id>").append(escape(id)).append("</id>\n      <version>").append(escape(version))
          .append("</version>\n    </idea-plugin>\n");
      }
      respond(exchange, 200, xml.append("  </category>\n</plugin-repository>\n").toString());
    }
    else {
      respond(exchange, 404, "not found");
    }
  }

  private void subscription(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String path = exchange.getRequestURI().getPath();
    if (!exchange.getRequestMethod().equals("POST")) {
      respond(exchange, 405, "POST only");
    }
    else if (path.equals("/marketo")) {
      Matcher email = Pattern.compile("\"email\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
      if (!email.find() || !email.group(1).contains("@")) {
        respond(exchange, 400, "invalid e-mail address");
        return;
      }
      forms.add(body);
      respond(exchange, 200, "{\"success\":true}");
    }
    else if (path.equals("/services/acceptAgreement")) {
      Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
      String email = first(query, "email");
      if (email == null || !email.contains("@")) {
        respond(exchange, 400, "invalid e-mail address");
        return;
      }
      List<String> consent = new ArrayList<>();
      consent.add(email);
      consent.addAll(query.getOrDefault("type", List.of()));
      consents.add(consent);
      respond(exchange, 200, "accepted");
    }
    else {
      respond(exchange, 404, "not found");
    }
  }

  private static Map<String, List<String>> query(String raw) {
    Map<String, List<String>> result = new ConcurrentHashMap<>();
    if (raw == null) return result;
    for (String pair : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      result.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return result;
  }

  private static String first(Map<String, List<String>> query, String name) {
    List<String> values = query.get(name);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static void respond(HttpExchange exchange, int status, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  /** A self-signed certificate for the subscription host names, its trust store written to the data folder. */
  private static SSLContext sslContext(Path dataDir) throws Exception {
    Files.createDirectories(dataDir);
    return SelfSignedTls.sslContext(dataDir.resolve("tls.p12"), dataDir.resolve("tls.cer"), dataDir.resolve("tls-trust.p12"), "updates",
                                    "SAN=dns:" + SUBSCRIPTION_HOSTS.replace(",", ",dns:") + ",ip:127.0.0.1", TLS_PASSWORD);
  }
}
