/*
 * Each request is checked by checkOss or checkCos, chosen by whether the Host ends in
 * .aliyuncs.com, and the bucket and region are read from the Host labels rather than the path. A
 * request that passes is answered here (bucket info, tagging and CORS documents, rename, an object
 * copied onto itself with a new storage class) or else forwarded through backend to the local
 * S3Proxy. Proxied replies then have their headers renamed and XML rewritten. The buckets
 * properties, written when a bucket is created and read by listings and bucket info, carry region
 * and storage class between requests.
 */
package servers.s3;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import org.gaul.s3proxy.S3Proxy;
import org.gaul.s3proxy.auth.AuthenticationType;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.gaul.s3proxy.nio2blob.AbstractNio2BlobStore;

/**
 * Stand-in for the Alibaba OSS and Tencent COS services, which have no emulator here: one https server on loopback
 * that speaks both dialects as their SDKs call them. Arguments: [https port] [data folder] [access key] [secret key]
 * [regions]; defaults 443, /tmp/osscos-data, oss-access, oss-secret, "oss-cn-hangzhou,ap-guangzhou".
 * <p>
 * The drivers build fixed host names (`bucket.oss-cn-hangzhou.aliyuncs.com`, `bucket-appid.cos.ap-guangzhou.myqcloud.com`,
 * `service.cos.myqcloud.com`): a hosts file sends them here and the trust store written to [data]/tls-trust.p12 makes
 * the JVM trust this server's certificate for the given regions. Every request's signature (OSS header or presigned
 * URL signature, COS q-sign) is checked against the key pair; then the request is passed on, path-style and with the
 * x-oss-/x-cos- headers as x-amz-, to S3Proxy with its filesystem store under [data]/buckets, which keeps the real
 * state. Served here: the calls S3Proxy lacks (OSS bucket info and rename, object/bucket tagging and bucket CORS kept
 * as documents under [data]/subresources) and the buckets' regions and storage classes, which S3 listings don't carry.
 */
public final class OssCosServer {
  private static final String TLS_PASSWORD = "osscos";
  /** The OSS query parameters that its signature covers, as the OSS SDK signs them. */
  private static final Set<String> OSS_SIGNED = Set.of(
    "acl", "uploads", "location", "cors", "logging", "website", "referer", "lifecycle", "delete", "append", "tagging",
    "objectMeta", "uploadId", "partNumber", "security-token", "position", "response-cache-control",
    "response-content-disposition", "response-content-encoding", "response-content-language", "response-content-type",
    "response-expires", "bucketInfo", "versions", "versioning", "versionId", "encryption", "policy", "symlink", "stat",
    "restore", "x-oss-process", "continuation-token", "x-oss-dir", "x-oss-rename", "x-oss-delete", "comp", "qos");
  private static final Set<String> SIGNATURE_PARAMETERS = Set.of("OSSAccessKeyId", "Expires", "Signature", "sign",
    "q-sign-algorithm", "q-ak", "q-sign-time", "q-key-time", "q-header-list", "q-url-param-list", "q-signature");
  private static final Set<String> HOP_HEADERS = Set.of("connection", "content-length", "expect", "host", "upgrade",
                                                        "transfer-encoding", "keep-alive", "date", "authorization");
  private static final Pattern S3_HEADERS =
    Pattern.compile("meta-.*|copy-source(-range|-if-.*)?|storage-class|metadata-directive|tagging(-directive)?|acl|version-id");
  private static final Pattern STORAGE_CLASS = Pattern.compile("<StorageClass>([^<]*)</StorageClass>");

  private final HttpClient client = HttpClient.newBuilder().build();
  private final URI backend;
  private final Path dataDir;
  private final String accessKey;
  private final String secretKey;
  /** Bucket name to "region storage-class", kept in [data]/buckets.properties. */
  private final Properties buckets = new Properties();

  private OssCosServer(URI backend, Path dataDir, String accessKey, String secretKey) throws IOException {
    this.backend = backend;
    this.dataDir = dataDir;
    this.accessKey = accessKey;
    this.secretKey = secretKey;
    Path file = dataDir.resolve("buckets.properties");
    if (Files.exists(file)) {
      try (InputStream in = Files.newInputStream(file)) {
        buckets.load(in);
      }
    }
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
    Path dataDir = Path.of(args.length > 1 ? args[1] : "/tmp/osscos-data").toAbsolutePath();
    String accessKey = args.length > 2 ? args[2] : "oss-access";
    String secretKey = args.length > 3 ? args[3] : "oss-secret";
    String regions = args.length > 4 ? args[4] : "oss-cn-hangzhou,ap-guangzhou";
    Path store = Files.createDirectories(dataDir.resolve("buckets"));
    Files.createDirectories(dataDir.resolve("subresources"));

    int backendPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      backendPort = socket.getLocalPort();
    }
    URI backend = URI.create("http://127.0.0.1:" + backendPort);
    S3Proxy proxy = S3Proxy.builder()
      .blobStore(new AbstractNio2BlobStore(store) {
        @Override
        public boolean supportsVersioning() {
          return true;
        }
      })
      .endpoint(backend)
      .awsAuthentication(AuthenticationType.NONE, null, null)
      .build();
    proxy.start();

    OssCosServer front = new OssCosServer(backend, dataDir, accessKey, secretKey);
    // Jetty (S3Proxy's own server) rather than the JDK's: the COS SDK reads response headers by their exact case
    SslContextFactory.Server ssl = new SslContextFactory.Server();
    ssl.setSslContext(sslContext(dataDir, regions));
    HttpConfiguration http = new HttpConfiguration();
    SecureRequestCustomizer secure = new SecureRequestCustomizer();
    secure.setSniHostCheck(false);
    http.addCustomizer(secure);
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(http));
    connector.setHost("127.0.0.1");
    connector.setPort(port);
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void service(HttpServletRequest request, HttpServletResponse response) {
        try {
          front.handle(request, response);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }), "/*");
    server.setHandler(context);
    server.start();
    System.out.println("OSS/COS ready on https port " + port + " for regions " + regions + " (access key " + accessKey +
                       ", secret key " + secretKey + "); trust store " + dataDir.resolve("tls-trust.p12") +
                       " (password " + TLS_PASSWORD + ")");
  }

  /** A self-signed certificate for the service host names of the given regions, made once. */
  private static SSLContext sslContext(Path dataDir, String regions) throws Exception {
    List<String> names = new ArrayList<>(List.of("dns:service.cos.myqcloud.com", "ip:127.0.0.1"));
    for (String region : regions.split(",")) {
      if (region.startsWith("oss-")) {
        names.add("dns:" + region + ".aliyuncs.com");
        names.add("dns:*." + region + ".aliyuncs.com");
      }
      else {
        names.add("dns:*.cos." + region + ".myqcloud.com");
      }
    }
    return S3Server.selfSignedContext(dataDir, "osscos", "SAN=" + String.join(",", names), TLS_PASSWORD);
  }

  private void handle(HttpServletRequest exchange, HttpServletResponse response) throws Exception {
    String host = exchange.getHeader("Host").replaceFirst(":\\d+$", "");
    String[] labels = host.split("\\.");
    boolean oss = host.endsWith(".aliyuncs.com");
    // OSS: [bucket.]oss-region.aliyuncs.com; COS: bucket-appid.cos.region.myqcloud.com or service.cos.myqcloud.com
    String bucket = oss ? (labels.length == 4 ? labels[0] : null) : (labels.length == 5 ? labels[0] : null);
    String region = oss ? labels[labels.length - 3] : labels.length == 5 ? labels[2] : null;
    String method = exchange.getMethod();
    URI uri = URI.create(exchange.getRequestURI() + (exchange.getQueryString() == null ? "" : "?" + exchange.getQueryString()));
    String key = URLDecoder.decode(uri.getRawPath().substring(1), StandardCharsets.UTF_8);
    Map<String, String> query = parseQuery(uri.getRawQuery());
    byte[] body = exchange.getInputStream().readAllBytes();

    String authError = oss ? checkOss(exchange, bucket, key, query) : checkCos(exchange, uri.getRawPath(), query);
    if (authError != null) {
      // Every failure except an unknown access key is sent as SignatureDoesNotMatch, including a
      // missing signature or an expired URL, where OSS reports those as AccessDenied.
      String code = authError.startsWith("InvalidAccessKeyId") ? "InvalidAccessKeyId" : "SignatureDoesNotMatch";
      send(response, 403, error(code, authError));
      return;
    }
    if (bucket != null && key.isEmpty() && query.containsKey("bucketInfo")) {
      sendBucketInfo(response, bucket);
      return;
    }
    if (bucket != null && (query.containsKey("tagging") || query.containsKey("cors"))) {
      serveSubresource(response, method, bucket + "/" + key, query.containsKey("tagging") ? "tagging" : "cors", body);
      return;
    }
    if (bucket != null && query.containsKey("x-oss-rename")) {
      String source = URLDecoder.decode(exchange.getHeader("x-oss-rename-source"), StandardCharsets.UTF_8);
      HttpResponse<byte[]> copied = backend("PUT", "/" + bucket + "/" + encodePath(key), null,
                                            Map.of("x-amz-copy-source", "/" + bucket + "/" + encodePath(source)), new byte[0]);
      if (copied.statusCode() == 200) backend("DELETE", "/" + bucket + "/" + encodePath(source), null, Map.of(), new byte[0]);
      send(response, copied.statusCode(), copied.statusCode() == 200 ? new byte[0] : copied.body());
      return;
    }

    Map<String, String> headers = new LinkedHashMap<>();
    Collections.list(exchange.getHeaderNames()).forEach(name -> {
      String lower = name.toLowerCase();
      if (HOP_HEADERS.contains(lower)) return;
      // of the services' own headers only those S3 has too: others (SDK traces, features S3 lacks) stay here
      if (lower.matches("x-(oss|cos)-.*") && !S3_HEADERS.matcher(lower.substring(6)).matches()) return;
      String value = exchange.getHeader(name);
      if (lower.equals("x-cos-copy-source")) value = "/" + value.replaceFirst("\\.cos\\.[^/]+\\.myqcloud\\.com", "");
      if (lower.endsWith("storage-class")) value = toS3StorageClass(value);
      if (lower.endsWith("metadata-directive")) value = value.toUpperCase().startsWith("REPLACE") ? "REPLACE" : "COPY";
      headers.put(lower.replaceFirst("^x-(oss|cos)-", "x-amz-"), value);
    });
    String path = "/" + (bucket == null ? "" : bucket + "/" + uri.getRawPath().substring(1));
    if (method.equals("PUT") && headers.containsKey("x-amz-storage-class") &&
        ("/" + bucket + "/" + key).equals(URLDecoder.decode(headers.getOrDefault("x-amz-copy-source", ""), StandardCharsets.UTF_8))) {
      // an object copied onto itself with a new storage class: S3Proxy can't, so its bytes are put again with that class
      HttpResponse<byte[]> current = backend("GET", path, null, Map.of(), new byte[0]);
      Map<String, String> put = new LinkedHashMap<>();
      current.headers().map().forEach((name, values) -> {
        if (name.startsWith("x-amz-meta-") || name.equals("content-type")) put.put(name, values.get(0));
      });
      put.put("x-amz-storage-class", headers.get("x-amz-storage-class"));
      HttpResponse<byte[]> stored = backend("PUT", path, null, put, current.body());
      send(response, stored.statusCode(), ("<CopyObjectResult><ETag>" + stored.headers().firstValue("etag").orElse("") +
                                            "</ETag><LastModified>" + java.time.Instant.now() + "</LastModified></CopyObjectResult>")
        .getBytes(StandardCharsets.UTF_8));
      return;
    }
    String rawQuery = uri.getRawQuery() == null ? null : String.join("&", List.of(uri.getRawQuery().split("&")).stream()
      .filter(parameter -> !SIGNATURE_PARAMETERS.contains(URLDecoder.decode(parameter.split("=", 2)[0], StandardCharsets.UTF_8)))
      .toList());
    boolean createBucket = bucket != null && key.isEmpty() && method.equals("PUT") && query.isEmpty();
    HttpResponse<byte[]> answered = backend(method, path, rawQuery, headers,
                                            createBucket ? new byte[0] : body);
    byte[] answer = answered.body();
    if (createBucket && answered.statusCode() == 200) {
      Matcher storageClass = STORAGE_CLASS.matcher(new String(body, StandardCharsets.UTF_8));
      buckets.setProperty(bucket, region + " " + (storageClass.find() ? storageClass.group(1) : "Standard"));
      saveBuckets();
    }
    if (bucket == null && method.equals("GET") && answered.statusCode() == 200) answer = withBucketRegions(answer, oss);
    // the SDKs' XML readers look for the plain element names, without S3's namespace
    String text = new String(answer, StandardCharsets.UTF_8).replace(" xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"", "");
    if (!oss) text = text.replace("<StorageClass>GLACIER<", "<StorageClass>ARCHIVE<");
    if (answered.headers().firstValue("content-type").orElse("").contains("xml")) answer = text.getBytes(StandardCharsets.UTF_8);
    String prefix = oss ? "x-oss-" : "x-cos-";
    response.setStatus(answered.statusCode());
    answered.headers().map().forEach((name, values) -> {
      String lower = name.toLowerCase();
      if (HOP_HEADERS.contains(lower) && !(lower.equals("content-length") && method.equals("HEAD"))) return;
      String value = lower.endsWith("storage-class") && !oss ? fromS3StorageClass(values.get(0)) : values.get(0);
      response.setHeader(lower.startsWith("x-amz-") ? prefix + lower.substring(6) : canonical(lower), value);
    });
    if (!method.equals("HEAD") && answer.length > 0) {
      response.setContentLength(answer.length);
      response.getOutputStream().write(answer);
    }
  }

  /** A header's usual spelling, as the COS SDK looks it up: Content-Length, ETag, Last-Modified. */
  private static String canonical(String lower) {
    if (lower.equals("etag")) return "ETag";
    StringBuilder name = new StringBuilder();
    for (String word : lower.split("-")) {
      if (!name.isEmpty()) name.append('-');
      name.append(word.isEmpty() ? "" : Character.toUpperCase(word.charAt(0)) + word.substring(1));
    }
    return name.toString();
  }

  private HttpResponse<byte[]> backend(String method, String path, String rawQuery, Map<String, String> headers, byte[] body)
    throws IOException, InterruptedException {
    HttpRequest.Builder request = HttpRequest.newBuilder(backend.resolve(path + (rawQuery == null || rawQuery.isEmpty() ? "" : "?" + rawQuery)))
      .method(method, body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
    headers.forEach(request::header);
    return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
  }

  /** OSS signature version 1: HMAC-SHA1 over verb, Content-MD5, Content-Type, Date (or Expires), x-oss- headers, resource. */
  private String checkOss(HttpServletRequest exchange, String bucket, String key, Map<String, String> query) throws Exception {
    String authorization = exchange.getHeader("Authorization");
    String givenKey;
    String signature;
    String date;
    // Only signature version 1 is accepted, as an "OSS " header or a Signature query parameter; a
    // request signed with OSS's version 4 scheme, which the service also accepts, finds neither
    // and is refused with 403.
    if (authorization != null && authorization.startsWith("OSS ")) {
      givenKey = authorization.substring(4, authorization.lastIndexOf(':'));
      signature = authorization.substring(authorization.lastIndexOf(':') + 1);
      date = header(exchange, "Date");
    }
    else if (query.containsKey("Signature")) {
      givenKey = query.get("OSSAccessKeyId");
      signature = query.get("Signature");
      date = query.get("Expires");
      if (Long.parseLong(date) * 1000 < System.currentTimeMillis()) return "Request has expired.";
    }
    else {
      return "AccessDenied: no signature";
    }
    if (!accessKey.equals(givenKey)) return "InvalidAccessKeyId: The OSS Access Key Id you provided does not exist in our records.";
    StringBuilder canonical = new StringBuilder(exchange.getMethod()).append('\n')
      .append(header(exchange, "Content-MD5")).append('\n').append(header(exchange, "Content-Type")).append('\n')
      .append(date).append('\n');
    TreeMap<String, String> ossHeaders = new TreeMap<>();
    Collections.list(exchange.getHeaderNames()).forEach(name -> {
      if (name.toLowerCase().startsWith("x-oss-")) ossHeaders.put(name.toLowerCase(), exchange.getHeader(name).trim());
    });
    ossHeaders.forEach((name, value) -> canonical.append(name).append(':').append(value).append('\n'));
    canonical.append('/').append(bucket == null ? "" : bucket + "/" + key);
    char separator = '?';
    for (Map.Entry<String, String> parameter : new TreeMap<>(query).entrySet()) {
      if (!OSS_SIGNED.contains(parameter.getKey())) continue;
      canonical.append(separator).append(parameter.getKey());
      if (parameter.getValue() != null) canonical.append('=').append(parameter.getValue());
      separator = '&';
    }
    String expected = java.util.Base64.getEncoder().encodeToString(hmac(secretKey.getBytes(StandardCharsets.UTF_8), canonical.toString()));
    return expected.equals(signature) ? null : "The request signature we calculated does not match the signature you provided.";
  }

  /** COS q-sign: the signed header and parameter lists are named in the authorization itself. */
  private String checkCos(HttpServletRequest exchange, String rawPath, Map<String, String> query) throws Exception {
    String authorization = exchange.getHeader("Authorization");
    if (authorization == null) authorization = query.get("sign");
    Map<String, String> auth = authorization != null ? parseQuery(authorization) : query;
    if (!auth.containsKey("q-signature")) return "AccessDenied: no signature";
    if (!accessKey.equals(auth.get("q-ak"))) return "InvalidAccessKeyId: The SecretId provided does not exist.";
    String keyTime = auth.get("q-key-time");
    if (Long.parseLong(keyTime.split(";")[1]) * 1000 < System.currentTimeMillis()) return "Request has expired.";
    TreeMap<String, String> headers = new TreeMap<>();
    Collections.list(exchange.getHeaderNames()).forEach(name -> headers.put(name.toLowerCase(), exchange.getHeader(name)));
    String formatHeaders = signedPairs(auth.get("q-header-list"), headers);
    TreeMap<String, String> parameters = new TreeMap<>();
    query.forEach((name, value) -> parameters.put(name.toLowerCase(), value == null ? "" : value));
    String formatParameters = signedPairs(auth.get("q-url-param-list"), parameters);
    String formatString = exchange.getMethod().toLowerCase() + "\n" + URLDecoder.decode(rawPath, StandardCharsets.UTF_8) +
                          "\n" + formatParameters + "\n" + formatHeaders + "\n";
    String stringToSign = "sha1\n" + auth.get("q-sign-time") + "\n" +
                          HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(formatString.getBytes(StandardCharsets.UTF_8))) + "\n";
    String signKey = HexFormat.of().formatHex(hmac(secretKey.getBytes(StandardCharsets.UTF_8), keyTime));
    String expected = HexFormat.of().formatHex(hmac(signKey.getBytes(StandardCharsets.UTF_8), stringToSign));
    return expected.equals(auth.get("q-signature")) ? null : "The Signature you specified is invalid.";
  }

  private static String signedPairs(String list, Map<String, String> values) {
    if (list == null || list.isEmpty()) return "";
    List<String> pairs = new ArrayList<>();
    for (String name : list.split(";")) pairs.add(name + "=" + cosEncode(values.getOrDefault(name, "")));
    return String.join("&", pairs);
  }

  private static String cosEncode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  private static String encodePath(String key) {
    return cosEncode(key).replace("%2F", "/");
  }

  private static byte[] hmac(byte[] key, String text) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(key, "HmacSHA1"));
    return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
  }

  private static String header(HttpServletRequest exchange, String name) {
    String value = exchange.getHeader(name);
    return value == null ? "" : value.trim();
  }

  /** Decoded query parameters in their order; a parameter without '=' maps to null. */
  private static Map<String, String> parseQuery(String rawQuery) {
    Map<String, String> parameters = new LinkedHashMap<>();
    if (rawQuery == null || rawQuery.isEmpty()) return parameters;
    for (String parameter : rawQuery.split("&")) {
      String[] pair = parameter.split("=", 2);
      parameters.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                     pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : null);
    }
    return parameters;
  }

  /** The service listing with each bucket's region and storage class, which the SDKs read from it. */
  private byte[] withBucketRegions(byte[] listing, boolean oss) {
    String xml = new String(listing, StandardCharsets.UTF_8);
    Matcher name = Pattern.compile("<Name>([^<]*)</Name>").matcher(xml);
    StringBuilder result = new StringBuilder();
    while (name.find()) {
      // A bucket with no entry in the properties, such as one whose store folder was made without
      // a create call here, is listed in the first default region with class Standard, not where
      // the client created it.
      String[] info = buckets.getProperty(name.group(1), (oss ? "oss-cn-hangzhou" : "ap-guangzhou") + " Standard").split(" ");
      String region = oss ? "<Location>" + info[0] + "</Location><Region>" + info[0].substring(4) + "</Region><StorageClass>" +
                            info[1] + "</StorageClass>" : "<Location>" + info[0] + "</Location>";
      name.appendReplacement(result, Matcher.quoteReplacement(name.group() + region));
    }
    name.appendTail(result);
    return result.toString().getBytes(StandardCharsets.UTF_8);
  }

  private void sendBucketInfo(HttpServletResponse exchange, String bucket) throws Exception {
    HttpResponse<byte[]> head = backend("HEAD", "/" + bucket, null, Map.of(), new byte[0]);
    if (head.statusCode() != 200) {
      send(exchange, 404, error("NoSuchBucket", "The specified bucket does not exist."));
      return;
    }
    // Unlike OSS, which reports the bucket's own creation time, ACL and owner, the reply below
    // gives the current time as CreationDate, always private as the grant and the access key id as
    // owner. A bucket with no recorded entry is placed in the default region.
    String[] info = buckets.getProperty(bucket, "oss-cn-hangzhou Standard").split(" ");
    send(exchange, 200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BucketInfo><Bucket><Name>" + bucket + "</Name><Location>" +
                         info[0] + "</Location><StorageClass>" + info[1] + "</StorageClass><CreationDate>" +
                         java.time.Instant.now() + "</CreationDate><Owner><ID>" + accessKey + "</ID><DisplayName>" +
                         accessKey + "</DisplayName></Owner><AccessControlList><Grant>private</Grant></AccessControlList></Bucket></BucketInfo>").getBytes(StandardCharsets.UTF_8));
  }

  /** Tagging of an object or a bucket and CORS of a bucket: the document the client put, kept as is. */
  private void serveSubresource(HttpServletResponse exchange, String method, String path, String subresource, byte[] body)
    throws IOException {
    Path document = dataDir.resolve("subresources").resolve(subresource).resolve(URLEncoder.encode(path, StandardCharsets.UTF_8));
    switch (method) {
      case "PUT" -> {
        Files.createDirectories(document.getParent());
        Files.write(document, body);
        exchange.setStatus(200);
      }
      case "DELETE" -> {
        Files.deleteIfExists(document);
        exchange.setStatus(204);
      }
      case "GET" -> {
        if (Files.exists(document)) send(exchange, 200, Files.readAllBytes(document));
        else if (subresource.equals("tagging") && !path.endsWith("/")) {
          send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Tagging><TagSet></TagSet></Tagging>".getBytes(StandardCharsets.UTF_8));
        }
        else if (subresource.equals("tagging")) send(exchange, 404, error("NoSuchTagSet", "The TagSet does not exist"));
        else send(exchange, 404, error("NoSuchCORSConfiguration", "The CORS configuration does not exist"));
      }
      default -> exchange.setStatus(405);
    }
  }

  private void saveBuckets() throws IOException {
    try (OutputStream out = Files.newOutputStream(dataDir.resolve("buckets.properties"))) {
      buckets.store(out, "bucket = region storage-class");
    }
  }

  /**
   * Classes with no case here are stored as STANDARD. Both ARCHIVE and COLDARCHIVE become GLACIER,
   * and fromS3StorageClass turns GLACIER into ARCHIVE for COS. So on COS a COLDARCHIVE object, or
   * one set to a class missing here, reads back with another class than the client set, unlike on
   * the service.
   */
  private static String toS3StorageClass(String value) {
    return switch (value.toUpperCase()) {
      case "ARCHIVE", "COLDARCHIVE" -> "GLACIER";
      case "DEEP_ARCHIVE" -> "DEEP_ARCHIVE";
      case "STANDARD_IA", "IA" -> "STANDARD_IA";
      default -> "STANDARD";
    };
  }

  private static String fromS3StorageClass(String value) {
    return value.equals("GLACIER") ? "ARCHIVE" : value;
  }

  private static void send(HttpServletResponse exchange, int status, byte[] answer) throws IOException {
    exchange.setStatus(status);
    exchange.setContentType("application/xml");
    if (answer.length > 0) exchange.getOutputStream().write(answer);
  }

  /**
   * The RequestId in every error is the same fixed text, while the services give each request its
   * own id.
   */
  private static byte[] error(String code, String message) {
    return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message +
            "</Message><RequestId>stand-in</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
  }
}
