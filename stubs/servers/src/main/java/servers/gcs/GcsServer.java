// Stand-in Cloud Storage server for the GCS jobs (no registry serves a Cloud Storage emulator), written from the calls the google-cloud-storage client makes for the plug-in's driver.
package servers.gcs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import servers.SelfSignedTls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.CRC32C;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.SSLContext;

/**
 * The Cloud Storage JSON API on one loopback port, buckets and objects kept in memory: buckets list/get/insert/
 * patch/delete; objects list (prefix, delimiter, versions, pages), get (metadata or media, with ranges), upload
 * (media, multipart and resumable), rewrite and copy, patch and delete; object generations, kept as noncurrent
 * versions in buckets with versioning on. It also answers the Cloud Resource Manager projects list (the projects
 * given on the command line) and the OAuth token exchange of a service-account credential file; that sign-in is a
 * plain stand-in: it issues a token for any assertion, and the storage calls take any token or none.
 * Arguments: [port (default 9200)] [project ids ... (default bdt-project)]. With the system property
 * {@code gcs.https.port} it also serves https there, with a certificate for the Google host names the code fixes
 * (its trust store is written to the working folder as gcs-tls-trust.p12, password gcsserver).
 */
public final class GcsServer {
  private static final Gson GSON = new Gson();
  private static final String FIXED_HOSTS =
    "dns:cloudresourcemanager.googleapis.com,dns:storage.googleapis.com,dns:oauth2.googleapis.com";
  private static final String TLS_PASSWORD = "gcsserver";
  /**
   * The stub only checks this pattern and "..", so names are capped at 63 characters and names
   * starting with "goog" pass; Cloud Storage accepts dotted names up to 222 characters and rejects
   * names that start with "goog".
   */
  private static final Pattern BUCKET_NAME = Pattern.compile("[a-z0-9][a-z0-9._-]{1,61}[a-z0-9]");

  private final List<String> projects;
  private final Map<String, Bucket> buckets = new TreeMap<>();
  private final Map<String, Upload> uploads = new HashMap<>();
  private final AtomicLong generations = new AtomicLong(System.currentTimeMillis() * 1000);

  private static final class Bucket {
    String name, project;
    long created = System.currentTimeMillis(), updated = created, metageneration = 1;
    boolean versioning;
    Map<String, String> labels = new TreeMap<>();
    final TreeMap<String, Obj> live = new TreeMap<>();
    final List<Obj> noncurrent = new ArrayList<>();
  }

  private static final class Obj {
    String bucket, name, contentType = "application/octet-stream";
    long generation, metageneration = 1, created = System.currentTimeMillis(), updated = created, deleted;
    byte[] data;
    Map<String, String> metadata = new TreeMap<>();
  }

  private static final class Upload {
    String bucket;
    JsonObject resource;
    final ByteArrayOutputStream data = new ByteArrayOutputStream();
  }

  private static final class Failure extends RuntimeException {
    final int code;

    Failure(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  private GcsServer(List<String> projects) {
    this.projects = projects;
  }

  public static HttpServer start(int port, List<String> projects) throws IOException {
    return new GcsServer(projects).serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
  }

  private <S extends HttpServer> S serve(S server) {
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", this::handle);
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
    List<String> projects = args.length > 1 ? Arrays.asList(args).subList(1, args.length) : List.of("bdt-project");
    GcsServer gcs = new GcsServer(projects);
    gcs.serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    String httpsPort = System.getProperty("gcs.https.port");
    if (httpsPort != null) {
      HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(httpsPort)), 0);
      https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
      gcs.serve(https);
      System.out.println("GCS over https on port " + httpsPort + " for " + FIXED_HOSTS.replace("dns:", ""));
    }
    System.out.println("GCS ready at http://127.0.0.1:" + port + " (projects " + String.join(", ", projects) + ")");
  }

  /** A self-signed certificate for the Google host names, made once in the working folder. */
  private static SSLContext sslContext() throws Exception {
    return SelfSignedTls.sslContext(Path.of("gcs-tls.p12"), Path.of("gcs-tls.cer"), Path.of("gcs-tls-trust.p12"), "gcs", "SAN=" + FIXED_HOSTS,
                                    TLS_PASSWORD);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      try {
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (method == null) method = exchange.getRequestMethod();
        byte[] body = body(exchange);
        synchronized (this) {
          route(exchange, method, body);
        }
      }
      catch (Failure f) {
        JsonObject error = new JsonObject();
        error.addProperty("code", f.code);
        error.addProperty("message", f.getMessage());
        JsonObject wrapped = new JsonObject();
        wrapped.add("error", error);
        // The stub's error body holds only code and message; the Cloud Storage JSON API also sends
        // an "errors" array inside "error".
        send(exchange, f.code, wrapped);
      }
      catch (RuntimeException e) {
        send(exchange, 400, errorOf(e));
      }
    }
  }

  private static JsonObject errorOf(Exception e) {
    JsonObject error = new JsonObject();
    error.addProperty("code", 400);
    error.addProperty("message", String.valueOf(e));
    JsonObject wrapped = new JsonObject();
    wrapped.add("error", error);
    return wrapped;
  }

  private static byte[] body(HttpExchange exchange) throws IOException {
    InputStream in = exchange.getRequestBody();
    if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
    return in.readAllBytes();
  }

  private void route(HttpExchange exchange, String method, byte[] body) throws IOException {
    String rawPath = exchange.getRequestURI().getRawPath();
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    if (rawPath.equals("/token") && method.equals("POST")) {
      token(exchange);
      return;
    }
    if (rawPath.equals("/v1/projects") && method.equals("GET")) {
      listProjects(exchange);
      return;
    }
    boolean upload = rawPath.startsWith("/upload/");
    String path = rawPath.replaceFirst("^/(upload|download)/", "/");
    if (!path.startsWith("/storage/v1/b")) throw new Failure(404, "Not Found: " + rawPath);
    List<String> segments = new ArrayList<>();
    for (String segment : path.substring("/storage/v1/".length()).split("/")) {
      segments.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
    }
    // b | b/{bucket} | b/{bucket}/o | b/{bucket}/o/{object} | b/{b}/o/{o}/(rewriteTo|copyTo)/b/{b}/o/{o}
    if (segments.size() == 1) {
      if (method.equals("GET")) listBuckets(exchange, query);
      else if (method.equals("POST")) insertBucket(exchange, query, json(body));
      else throw new Failure(405, method);
      return;
    }
    Bucket bucket = bucket(segments.get(1));
    if (segments.size() == 2) {
      switch (method) {
        case "GET" -> send(exchange, 200, bucketJson(bucket, exchange));
        case "PATCH", "PUT" -> send(exchange, 200, patchBucket(bucket, json(body), exchange));
        case "DELETE" -> {
          if (!bucket.live.isEmpty() || !bucket.noncurrent.isEmpty()) throw new Failure(409, "The bucket you tried to delete is not empty.");
          buckets.remove(bucket.name);
          send(exchange, 204, null);
        }
        default -> throw new Failure(405, method);
      }
      return;
    }
    if (segments.size() == 3) {
      if (method.equals("GET")) listObjects(exchange, bucket, query);
      else if (upload && method.equals("POST")) startUpload(exchange, bucket, query, body);
      else if (upload && method.equals("PUT")) continueUpload(exchange, query, body);
      else throw new Failure(405, method);
      return;
    }
    String name = String.join("/", segments.subList(3, segments.size()));
    int copy = Math.max(segments.indexOf("rewriteTo"), segments.indexOf("copyTo"));
    if (copy > 0 && method.equals("POST")) {
      copy(exchange, bucket, String.join("/", segments.subList(3, copy)), segments.get(copy).equals("rewriteTo"),
           bucket(segments.get(copy + 2)), String.join("/", segments.subList(copy + 4, segments.size())), query, json(body));
      return;
    }
    Obj obj = object(bucket, name, query.get("generation"));
    switch (method) {
      case "GET" -> {
        if ("media".equals(query.get("alt"))) media(exchange, obj);
        else send(exchange, 200, objectJson(obj, exchange));
      }
      case "PATCH", "PUT" -> {
        JsonObject patch = json(body);
        if (patch.has("metadata")) {
          if (method.equals("PUT") || patch.get("metadata").isJsonNull()) obj.metadata.clear();
          if (patch.get("metadata").isJsonObject()) {
            patch.getAsJsonObject("metadata").entrySet().forEach(e -> {
              if (e.getValue().isJsonNull()) obj.metadata.remove(e.getKey());
              else obj.metadata.put(e.getKey(), e.getValue().getAsString());
            });
          }
        }
        if (patch.has("contentType") && !patch.get("contentType").isJsonNull()) obj.contentType = patch.get("contentType").getAsString();
        obj.metageneration++;
        obj.updated = System.currentTimeMillis();
        send(exchange, 200, objectJson(obj, exchange));
      }
      case "DELETE" -> {
        // The stub archives a live object even when the request names its generation, so with
        // versioning on it stays as a noncurrent version; Cloud Storage deletes a generation
        // permanently when the request names it.
        if (!bucket.noncurrent.remove(obj)) {
          bucket.live.remove(obj.name);
          archive(bucket, obj);
        }
        send(exchange, 204, null);
      }
      default -> throw new Failure(405, method);
    }
  }

  // ---- sign-in stand-in and projects

  private void token(HttpExchange exchange) throws IOException {
    JsonObject token = new JsonObject();
    token.addProperty("access_token", "stand-in-" + UUID.randomUUID());
    token.addProperty("token_type", "Bearer");
    token.addProperty("expires_in", 3600);
    send(exchange, 200, token);
  }

  private void listProjects(HttpExchange exchange) throws IOException {
    JsonArray items = new JsonArray();
    for (int i = 0; i < projects.size(); i++) {
      JsonObject project = new JsonObject();
      project.addProperty("projectId", projects.get(i));
      project.addProperty("name", projects.get(i));
      // Project numbers here come from the order of the arguments (first project 100000, second
      // 100001), unlike real projects, whose numbers do not depend on any list order.
      project.addProperty("projectNumber", String.valueOf(100000 + i));
      project.addProperty("lifecycleState", "ACTIVE");
      items.add(project);
    }
    JsonObject result = new JsonObject();
    result.add("projects", items);
    send(exchange, 200, result);
  }

  // ---- buckets

  private Bucket bucket(String name) {
    Bucket bucket = buckets.get(name);
    if (bucket == null) throw new Failure(404, "The specified bucket does not exist.");
    return bucket;
  }

  private void listBuckets(HttpExchange exchange, Map<String, String> query) throws IOException {
    String project = query.get("project");
    if (project == null) throw new Failure(400, "Required parameter: project");
    String prefix = query.getOrDefault("prefix", "");
    List<String> names = new ArrayList<>();
    for (Bucket bucket : buckets.values()) {
      if (bucket.project.equals(project) && bucket.name.startsWith(prefix)) names.add(bucket.name);
    }
    JsonObject result = new JsonObject();
    result.addProperty("kind", "storage#buckets");
    JsonArray items = new JsonArray();
    String next = page(names, query, name -> items.add(bucketJson(buckets.get(name), exchange)));
    result.add("items", items);
    if (next != null) result.addProperty("nextPageToken", next);
    send(exchange, 200, result);
  }

  private void insertBucket(HttpExchange exchange, Map<String, String> query, JsonObject resource) throws IOException {
    String project = query.get("project");
    if (project == null) throw new Failure(400, "Required parameter: project");
    String name = string(resource, "name");
    if (name == null || !BUCKET_NAME.matcher(name).matches() || name.contains("..")) throw new Failure(400, "Invalid bucket name: '" + name + "'");
    if (buckets.containsKey(name)) {
      throw new Failure(409, "Your previous request to create the named bucket succeeded and you already own it.");
    }
    Bucket bucket = new Bucket();
    bucket.name = name;
    bucket.project = project;
    patchBucket(bucket, resource, exchange);
    bucket.metageneration = 1;
    buckets.put(name, bucket);
    send(exchange, 200, bucketJson(bucket, exchange));
  }

  private JsonObject patchBucket(Bucket bucket, JsonObject patch, HttpExchange exchange) {
    if (patch.has("versioning") && patch.get("versioning").isJsonObject()) {
      JsonElement enabled = patch.getAsJsonObject("versioning").get("enabled");
      bucket.versioning = enabled != null && !enabled.isJsonNull() && enabled.getAsBoolean();
    }
    if (patch.has("labels")) {
      if (!patch.get("labels").isJsonObject()) bucket.labels.clear();
      else patch.getAsJsonObject("labels").entrySet().forEach(e -> {
        if (e.getValue().isJsonNull()) bucket.labels.remove(e.getKey());
        else bucket.labels.put(e.getKey(), e.getValue().getAsString());
      });
    }
    bucket.metageneration++;
    bucket.updated = System.currentTimeMillis();
    return bucketJson(bucket, exchange);
  }

  private JsonObject bucketJson(Bucket bucket, HttpExchange exchange) {
    JsonObject json = new JsonObject();
    json.addProperty("kind", "storage#bucket");
    json.addProperty("id", bucket.name);
    json.addProperty("name", bucket.name);
    json.addProperty("selfLink", host(exchange) + "/storage/v1/b/" + encode(bucket.name));
    json.addProperty("projectNumber", String.valueOf(100000 + Math.max(0, projects.indexOf(bucket.project))));
    json.addProperty("metageneration", String.valueOf(bucket.metageneration));
    // Every bucket reports US, multi-region and STANDARD, and insertBucket ignores any location or
    // storageClass in the request; Cloud Storage stores and returns the values it was asked for.
    json.addProperty("location", "US");
    json.addProperty("locationType", "multi-region");
    json.addProperty("storageClass", "STANDARD");
    json.addProperty("etag", "CA" + bucket.metageneration);
    json.addProperty("timeCreated", Instant.ofEpochMilli(bucket.created).toString());
    json.addProperty("updated", Instant.ofEpochMilli(bucket.updated).toString());
    JsonObject versioning = new JsonObject();
    versioning.addProperty("enabled", bucket.versioning);
    json.add("versioning", versioning);
    if (!bucket.labels.isEmpty()) json.add("labels", GSON.toJsonTree(bucket.labels));
    return json;
  }

  // ---- objects

  private Obj object(Bucket bucket, String name, String generation) {
    Obj obj = bucket.live.get(name);
    if (generation != null && (obj == null || obj.generation != Long.parseLong(generation))) {
      obj = bucket.noncurrent.stream().filter(o -> o.name.equals(name) && o.generation == Long.parseLong(generation)).findFirst().orElse(null);
    }
    if (obj == null) throw new Failure(404, "No such object: " + bucket.name + "/" + name);
    return obj;
  }

  private void listObjects(HttpExchange exchange, Bucket bucket, Map<String, String> query) throws IOException {
    String prefix = query.getOrDefault("prefix", "");
    String delimiter = query.get("delimiter");
    boolean versions = "true".equals(query.get("versions"));
    List<Obj> candidates = new ArrayList<>(bucket.live.values());
    if (versions) candidates.addAll(bucket.noncurrent);
    // the entries in name order: objects by "name#generation", prefixes by themselves
    TreeMap<String, Object> entries = new TreeMap<>();
    for (Obj obj : candidates) {
      if (!obj.name.startsWith(prefix)) continue;
      int cut = delimiter == null || delimiter.isEmpty() ? -1 : obj.name.indexOf(delimiter, prefix.length());
      if (cut >= 0) entries.put(obj.name.substring(0, cut + delimiter.length()), "prefix");
      else entries.put(obj.name + "#" + String.format("%020d", obj.generation), obj);
    }
    JsonArray items = new JsonArray();
    TreeSet<String> prefixes = new TreeSet<>();
    String next = page(new ArrayList<>(entries.keySet()), query, key -> {
      Object entry = entries.get(key);
      if (entry instanceof Obj obj) items.add(objectJson(obj, exchange));
      else prefixes.add(key);
    });
    JsonObject result = new JsonObject();
    result.addProperty("kind", "storage#objects");
    result.add("items", items);
    if (!prefixes.isEmpty()) result.add("prefixes", GSON.toJsonTree(prefixes));
    if (next != null) result.addProperty("nextPageToken", next);
    send(exchange, 200, result);
  }

  /** Hands the keys after the page token, up to maxResults of them, to the consumer; returns the next page token. */
  private static String page(List<String> keys, Map<String, String> query, java.util.function.Consumer<String> consumer) {
    String token = query.get("pageToken");
    int max = Integer.parseInt(query.getOrDefault("maxResults", "1000"));
    int count = 0;
    String last = null;
    for (String key : keys) {
      // The page token is the last key handed out, for example an object key ending in "#" and a
      // 20-digit generation, and is compared as a string; Cloud Storage's tokens are opaque.
      if (token != null && key.compareTo(token) <= 0) continue;
      if (count == max) return last;
      consumer.accept(key);
      last = key;
      count++;
    }
    return null;
  }

  private void media(HttpExchange exchange, Obj obj) throws IOException {
    byte[] data = obj.data;
    int from = 0, to = data.length - 1;
    String range = exchange.getRequestHeaders().getFirst("Range");
    if (range != null && range.startsWith("bytes=")) {
      String[] bounds = range.substring(6).split("-", -1);
      // A suffix range such as "bytes=-500" leaves bounds[0] empty, so parseInt throws and the
      // request gets a 400; Cloud Storage answers such a range with the last 500 bytes.
      from = Integer.parseInt(bounds[0]);
      if (!bounds[1].isEmpty()) to = Math.min(to, Integer.parseInt(bounds[1]));
      if (from >= data.length && data.length > 0) throw new Failure(416, "The requested range cannot be satisfied.");
    }
    int status = range != null && data.length > 0 ? 206 : 200;
    if (status == 206) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
    exchange.getResponseHeaders().set("Content-Type", obj.contentType);
    exchange.getResponseHeaders().set("ETag", etag(obj));
    exchange.getResponseHeaders().set("x-goog-generation", String.valueOf(obj.generation));
    exchange.getResponseHeaders().set("x-goog-metageneration", String.valueOf(obj.metageneration));
    exchange.getResponseHeaders().set("x-goog-stored-content-length", String.valueOf(data.length));
    exchange.getResponseHeaders().set("x-goog-stored-content-encoding", "identity");
    exchange.getResponseHeaders().set("x-goog-hash", "crc32c=" + crc32c(data) + ",md5=" + md5(data));
    int length = Math.max(0, to - from + 1);
    exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
    if (length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(data, from, length);
      }
    }
  }

  private void startUpload(HttpExchange exchange, Bucket bucket, Map<String, String> query, byte[] body) throws IOException {
    String type = query.getOrDefault("uploadType", "media");
    switch (type) {
      case "media" -> {
        JsonObject resource = new JsonObject();
        resource.addProperty("name", query.get("name"));
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null) resource.addProperty("contentType", contentType);
        send(exchange, 200, objectJson(store(bucket, resource, body, query), exchange));
      }
      case "multipart" -> {
        List<byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        JsonObject resource = json(parts.get(0));
        if (query.containsKey("name")) resource.addProperty("name", query.get("name"));
        send(exchange, 200, objectJson(store(bucket, resource, parts.size() > 1 ? parts.get(1) : new byte[0], query), exchange));
      }
      case "resumable" -> {
        Upload upload = new Upload();
        upload.bucket = bucket.name;
        upload.resource = json(body);
        if (query.containsKey("name")) upload.resource.addProperty("name", query.get("name"));
        String id = UUID.randomUUID().toString();
        uploads.put(id, upload);
        exchange.getResponseHeaders().set("Location", host(exchange) + "/upload/storage/v1/b/" + encode(bucket.name) +
                                                      "/o?uploadType=resumable&upload_id=" + id);
        exchange.getResponseHeaders().set("X-GUploader-UploadID", id);
        send(exchange, 200, null);
      }
      default -> throw new Failure(400, "Unknown uploadType " + type);
    }
  }

  private void continueUpload(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
    Upload upload = uploads.get(query.get("upload_id"));
    if (upload == null) throw new Failure(404, "No such upload session");
    // Content-Range: bytes first-last/total, bytes first-last/*, bytes */total or bytes */*
    String range = exchange.getRequestHeaders().getFirst("Content-Range");
    long total = -1;
    if (range != null) {
      String[] spec = range.replace("bytes ", "").trim().split("/");
      if (!spec[1].equals("*")) total = Long.parseLong(spec[1]);
      if (!spec[0].equals("*")) {
        long first = Long.parseLong(spec[0].split("-")[0]);
        long have = upload.data.size();
        if (first > have) throw new Failure(400, "Upload data starts at " + first + " but only " + have + " bytes were received");
        int skip = (int) (have - first);
        if (skip < body.length) upload.data.write(body, skip, body.length - skip);
      }
    }
    else {
      upload.data.write(body, 0, body.length);
      total = upload.data.size();
    }
    if (total >= 0 && upload.data.size() >= total) {
      uploads.remove(query.get("upload_id"));
      Obj obj = store(bucket(upload.bucket), upload.resource, upload.data.toByteArray(), query);
      send(exchange, 200, objectJson(obj, exchange));
      return;
    }
    if (upload.data.size() > 0) exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
    exchange.sendResponseHeaders(308, -1);
  }

  private Obj store(Bucket bucket, JsonObject resource, byte[] data, Map<String, String> query) {
    String name = string(resource, "name");
    if (name == null || name.isEmpty()) throw new Failure(400, "Required: object name");
    Obj old = bucket.live.get(name);
    // ifGenerationMatch is the only precondition the stub checks, and only on writes;
    // ifGenerationNotMatch and the metageneration preconditions are ignored, and so are
    // preconditions on get, patch and delete, where Cloud Storage answers 412 when one fails.
    String match = query.get("ifGenerationMatch");
    if (match != null && (old == null ? 0 : old.generation) != Long.parseLong(match)) {
      throw new Failure(412, "At least one of the pre-conditions you specified did not hold.");
    }
    Obj obj = new Obj();
    obj.bucket = bucket.name;
    obj.name = name;
    obj.data = data;
    obj.generation = generations.incrementAndGet();
    String contentType = string(resource, "contentType");
    if (contentType != null) obj.contentType = contentType;
    if (resource.has("metadata") && resource.get("metadata").isJsonObject()) {
      resource.getAsJsonObject("metadata").entrySet().forEach(e -> {
        if (!e.getValue().isJsonNull()) obj.metadata.put(e.getKey(), e.getValue().getAsString());
      });
    }
    if (old != null) archive(bucket, old);
    bucket.live.put(name, obj);
    return obj;
  }

  /** A replaced or deleted live object stays as a noncurrent version where the bucket keeps versions. */
  private static void archive(Bucket bucket, Obj obj) {
    if (bucket.versioning) {
      obj.deleted = System.currentTimeMillis();
      bucket.noncurrent.add(obj);
    }
  }

  private void copy(HttpExchange exchange, Bucket from, String fromName, boolean rewrite, Bucket to, String toName,
                    Map<String, String> query, JsonObject resource) throws IOException {
    Obj source = object(from, fromName, query.get("sourceGeneration"));
    JsonObject target = new JsonObject();
    target.addProperty("name", toName);
    target.addProperty("contentType", resource.has("contentType") ? resource.get("contentType").getAsString() : source.contentType);
    target.add("metadata", resource.has("metadata") ? resource.get("metadata") : GSON.toJsonTree(source.metadata));
    Obj copy = store(to, target, source.data, query);
    if (!rewrite) {
      send(exchange, 200, objectJson(copy, exchange));
      return;
    }
    JsonObject result = new JsonObject();
    result.addProperty("kind", "storage#rewriteResponse");
    result.addProperty("totalBytesRewritten", String.valueOf(copy.data.length));
    result.addProperty("objectSize", String.valueOf(copy.data.length));
    // The stub always finishes a rewrite in one call and sends no rewriteToken; Cloud Storage may
    // answer done false with a token for large objects, and the client then repeats the call.
    result.addProperty("done", true);
    result.add("resource", objectJson(copy, exchange));
    send(exchange, 200, result);
  }

  private JsonObject objectJson(Obj obj, HttpExchange exchange) {
    String link = host(exchange) + "/storage/v1/b/" + encode(obj.bucket) + "/o/" + encode(obj.name);
    JsonObject json = new JsonObject();
    json.addProperty("kind", "storage#object");
    json.addProperty("id", obj.bucket + "/" + obj.name + "/" + obj.generation);
    json.addProperty("selfLink", link);
    json.addProperty("mediaLink", host(exchange) + "/download/storage/v1/b/" + encode(obj.bucket) + "/o/" + encode(obj.name) +
                                  "?generation=" + obj.generation + "&alt=media");
    json.addProperty("name", obj.name);
    json.addProperty("bucket", obj.bucket);
    json.addProperty("generation", String.valueOf(obj.generation));
    json.addProperty("metageneration", String.valueOf(obj.metageneration));
    json.addProperty("contentType", obj.contentType);
    json.addProperty("storageClass", "STANDARD");
    json.addProperty("size", String.valueOf(obj.data.length));
    json.addProperty("md5Hash", md5(obj.data));
    json.addProperty("crc32c", crc32c(obj.data));
    json.addProperty("etag", etag(obj));
    json.addProperty("timeCreated", Instant.ofEpochMilli(obj.created).toString());
    json.addProperty("updated", Instant.ofEpochMilli(obj.updated).toString());
    json.addProperty("timeStorageClassUpdated", Instant.ofEpochMilli(obj.created).toString());
    if (obj.deleted != 0) json.addProperty("timeDeleted", Instant.ofEpochMilli(obj.deleted).toString());
    if (!obj.metadata.isEmpty()) json.add("metadata", GSON.toJsonTree(obj.metadata));
    return json;
  }

  // ---- helpers

  private static String etag(Obj obj) {
    return "\"" + obj.generation + "-" + obj.metageneration + "\"";
  }

  private static String md5(byte[] data) {
    try {
      return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String crc32c(byte[] data) {
    CRC32C crc = new CRC32C();
    crc.update(data);
    return Base64.getEncoder().encodeToString(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
  }

  /** The parts of a multipart/related body, their headers taken off. */
  private static List<byte[]> multipart(String contentType, byte[] body) {
    String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
    byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    List<byte[]> parts = new ArrayList<>();
    int at = indexOf(body, delimiter, 0);
    while (at >= 0) {
      int start = at + delimiter.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
      int next = indexOf(body, delimiter, start);
      if (next < 0) break;
      int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      int contentEnd = next - 2; // the CRLF before the delimiter
      parts.add(Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, contentEnd)));
      at = next;
    }
    return parts;
  }

  private static int indexOf(byte[] data, byte[] what, int from) {
    outer:
    for (int i = from; i <= data.length - what.length; i++) {
      for (int j = 0; j < what.length; j++) {
        if (data[i + j] != what[j]) continue outer;
      }
      return i;
    }
    return -1;
  }

  private static JsonObject json(byte[] body) {
    if (body.length == 0) return new JsonObject();
    JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
  }

  private static String string(JsonObject json, String key) {
    JsonElement value = json.get(key);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> query = new LinkedHashMap<>();
    if (raw == null) return query;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return query;
  }

  private static String encode(String name) {
    return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
  }

  private static String host(HttpExchange exchange) {
    // The scheme is always http, even for requests to the https server, so selfLink, mediaLink and
    // the resumable Location point at http; Cloud Storage returns https links.
    return "http://" + exchange.getRequestHeaders().getFirst("Host");
  }

  private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
    if (json == null) {
      exchange.sendResponseHeaders(status, -1);
      return;
    }
    byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
