package servers.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import org.gaul.s3proxy.S3Proxy;
import org.gaul.s3proxy.auth.AuthenticationType;
import org.gaul.s3proxy.nio2blob.AbstractNio2BlobStore;

/**
 * A real S3-compatible server on loopback: S3Proxy (Maven Central) with its filesystem store under [data]/buckets.
 * Arguments: [port] [data folder] [access key] [secret key] [https port]; defaults 9100, /tmp/s3-data, s3-access,
 * s3-secret, no https. With an https port it also serves https, with a certificate for the fixed endpoints of the
 * S3-compatible storages (see FIXED_HOSTS) whose trust store it writes to [data]/tls-trust.p12.
 * S3Proxy's libraries clash with the plug-in's, so tests start this class as a separate JVM.
 * <p>
 * Extended here only for the calls S3Proxy does not serve and the plug-in makes: object versions (S3Proxy keeps them
 * in its filesystem store but reports that store as unversioned), and object/bucket tagging and bucket CORS, which
 * S3Proxy answers with 501 after checking the request's signature: a front server passes every request on to S3Proxy
 * and serves those 501s itself from the documents kept under [data]/subresources.
 */
public final class S3Server {
  // Each region's name is listed: the SDK's HTTP client refuses a wildcard (*.linodeobjects.com) for these names.
  private static final String FIXED_HOSTS = "dns:storage.yandexcloud.net,dns:us-east-1.linodeobjects.com,"
    + "dns:us-southeast-1.linodeobjects.com,dns:eu-central-1.linodeobjects.com,dns:ap-south-1.linodeobjects.com,"
    + "dns:nyc3.digitaloceanspaces.com,dns:ams3.digitaloceanspaces.com,dns:sfo2.digitaloceanspaces.com,"
    + "dns:sfo3.digitaloceanspaces.com,dns:sgp1.digitaloceanspaces.com,dns:fra1.digitaloceanspaces.com";
  private static final String TLS_PASSWORD = "s3server";
  private static final Set<String> SUBRESOURCES = Set.of("tagging", "cors");
  private static final Set<String> HOP_HEADERS = Set.of("connection", "content-length", "expect", "host", "upgrade",
                                                        "transfer-encoding", "keep-alive", "date");

  private final HttpClient client = HttpClient.newBuilder().build();
  private final URI backend;
  private final Path subresources;

  private S3Server(URI backend, Path subresources) {
    this.backend = backend;
    this.subresources = subresources;
  }

  public static void main(String[] args) throws Exception {
    // The front server passes the client's Host header on: the request signatures cover it.
    System.setProperty("jdk.httpclient.allowRestrictedHeaders", "host");
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
    Path dataDir = Path.of(args.length > 1 ? args[1] : "/tmp/s3-data").toAbsolutePath();
    String accessKey = args.length > 2 ? args[2] : "s3-access";
    String secretKey = args.length > 3 ? args[3] : "s3-secret";
    Path buckets = Files.createDirectories(dataDir.resolve("buckets"));
    Path subresources = Files.createDirectories(dataDir.resolve("subresources"));

    int backendPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      backendPort = socket.getLocalPort();
    }
    URI backend = URI.create("http://127.0.0.1:" + backendPort);
    S3Proxy proxy = S3Proxy.builder()
      .blobStore(new AbstractNio2BlobStore(buckets) {
        // the filesystem store as S3Proxy writes it, with its object versions (kept in extended attributes) switched on
        @Override
        public boolean supportsVersioning() {
          return true;
        }
      })
      .endpoint(backend)
      .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, accessKey, secretKey)
      .build();
    proxy.start();

    S3Server front = new S3Server(backend, subresources);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    HttpHandler handler = exchange -> {
      try (exchange) {
        front.handle(exchange);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    };
    server.createContext("/", handler);
    server.start();
    if (args.length > 4) {
      HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[4])), 0);
      https.setHttpsConfigurator(new HttpsConfigurator(sslContext(dataDir)));
      https.setExecutor(Executors.newCachedThreadPool());
      https.createContext("/", handler);
      https.start();
      System.out.println("S3 over https on port " + args[4] + " for " + FIXED_HOSTS.replace("dns:", "") +
                         "; trust store " + dataDir.resolve("tls-trust.p12") + " (password " + TLS_PASSWORD + ")");
    }
    System.out.println("S3 ready at http://127.0.0.1:" + port + " (access key " + accessKey + ", secret key " + secretKey + ")");
  }

  /** A self-signed certificate for the fixed endpoints. */
  private static SSLContext sslContext(Path dataDir) throws Exception {
    return selfSignedContext(dataDir, "s3server", "SAN=" + FIXED_HOSTS + ",ip:127.0.0.1", TLS_PASSWORD);
  }

  /**
   * A self-signed certificate for the subject alternative names {@code san}, made once with the JDK's keytool into
   * {@code <dataDir>/tls.p12}, with its trust store {@code <dataDir>/tls-trust.p12} for clients.
   */
  static SSLContext selfSignedContext(Path dataDir, String alias, String san, String password) throws Exception {
    Path keyStore = dataDir.resolve("tls.p12");
    if (!Files.exists(keyStore)) {
      Path certificate = dataDir.resolve("tls.cer");
      keytool("-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
              "-dname", "CN=" + alias, "-ext", san, "-storetype", "PKCS12",
              "-keystore", keyStore.toString(), "-storepass", password, "-keypass", password);
      keytool("-exportcert", "-alias", alias, "-keystore", keyStore.toString(), "-storepass", password,
              "-file", certificate.toString());
      keytool("-importcert", "-noprompt", "-alias", alias, "-file", certificate.toString(), "-storetype", "PKCS12",
              "-keystore", dataDir.resolve("tls-trust.p12").toString(), "-storepass", password);
    }
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keyStore)) {
      store.load(in, password.toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, password.toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keys.getKeyManagers(), null, null);
    return context;
  }

  private static void keytool(String... args) throws Exception {
    String[] command = new String[args.length + 1];
    command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
    System.arraycopy(args, 0, command, 1, args.length);
    Process process = new ProcessBuilder(command).inheritIO().start();
    if (process.waitFor() != 0) throw new IllegalStateException("keytool failed: " + String.join(" ", command));
  }

  private void handle(HttpExchange exchange) throws IOException, InterruptedException {
    String method = exchange.getRequestMethod();
    URI uri = exchange.getRequestURI();
    byte[] body = exchange.getRequestBody().readAllBytes();
    HttpRequest.Builder request = HttpRequest.newBuilder(backend.resolve(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())))
      .method(method, body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
    for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
      String name = header.getKey().toLowerCase();
      if (name.equals("host") || !HOP_HEADERS.contains(name)) {
        for (String value : header.getValue()) request.header(name, value);
      }
    }
    HttpResponse<InputStream> response = client.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
    String subresource = subresource(uri.getRawQuery());
    if (response.statusCode() == 501 && subresource != null) {
      response.body().close();
      serveSubresource(exchange, method, uri.getRawPath(), subresource, body);
      return;
    }
    if (method.equals("DELETE") && response.statusCode() == 204 && uri.getRawQuery() == null) {
      Files.deleteIfExists(documentPath(uri.getRawPath(), "tagging"));
    }
    response.headers().map().forEach((name, values) -> {
      if (!HOP_HEADERS.contains(name.toLowerCase())) exchange.getResponseHeaders().put(name, values);
    });
    long length = response.headers().firstValueAsLong("content-length").orElse(-1);
    if (method.equals("HEAD")) {
      if (length >= 0) exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
      exchange.sendResponseHeaders(response.statusCode(), -1);
      response.body().close();
      return;
    }
    exchange.sendResponseHeaders(response.statusCode(), length == 0 ? -1 : length < 0 ? 0 : length);
    try (InputStream in = response.body(); OutputStream out = exchange.getResponseBody()) {
      in.transferTo(out);
    }
  }

  private static String subresource(String rawQuery) {
    if (rawQuery == null) return null;
    for (String parameter : rawQuery.split("&")) {
      String name = parameter.split("=", 2)[0];
      if (SUBRESOURCES.contains(name)) return name;
    }
    return null;
  }

  /** Tagging of an object or a bucket and CORS of a bucket: the document the client put, kept as is. */
  private void serveSubresource(HttpExchange exchange, String method, String rawPath, String subresource, byte[] body)
    throws IOException {
    Path document = documentPath(rawPath, subresource);
    switch (method) {
      case "PUT" -> {
        Files.createDirectories(document.getParent());
        Files.write(document, body);
        exchange.sendResponseHeaders(200, -1);
      }
      case "DELETE" -> {
        Files.deleteIfExists(document);
        exchange.sendResponseHeaders(204, -1);
      }
      case "GET" -> {
        byte[] answer;
        int status = 200;
        if (Files.exists(document)) {
          answer = Files.readAllBytes(document);
        }
        else if (subresource.equals("tagging")) {
          answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Tagging><TagSet></TagSet></Tagging>".getBytes(StandardCharsets.UTF_8);
          if (rawPath.indexOf('/', 1) < 0) {
            status = 404;
            answer = error("NoSuchTagSet", "The TagSet does not exist");
          }
        }
        else {
          status = 404;
          answer = error("NoSuchCORSConfiguration", "The CORS configuration does not exist");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
      }
      default -> exchange.sendResponseHeaders(405, -1);
    }
  }

  private Path documentPath(String rawPath, String subresource) {
    String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
    return subresources.resolve(subresource).resolve(URLEncoder.encode(path.isEmpty() ? "/" : path, StandardCharsets.UTF_8));
  }

  private static byte[] error(String code, String message) {
    return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message +
            "</Message></Error>").getBytes(StandardCharsets.UTF_8);
  }
}
