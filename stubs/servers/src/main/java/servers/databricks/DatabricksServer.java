// Stand-in Databricks workspace server (no registry serves Databricks, and it commands clusters of other machines), written from the REST calls of the plug-in's DatabricksClient.
package servers.databricks;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * REST API 2.0 (clusters, libraries, instance pools, jobs and runs, DBFS, workspace) and 1.2 (execution contexts and
 * commands) on one loopback port. Every call needs "Authorization: Bearer TOKEN"; another token gets 403.
 * Clusters are PENDING (or RESTARTING) for {@link #STATE_DELAY_MS} before they are RUNNING, TERMINATING before
 * TERMINATED. DBFS and the workspace live in {@link Storage} (a folder on disk), commands and job runs in {@link Runs}
 * (local interpreters). Arguments: [port (default 8443)] [folder (default: temporary)] [token (default "dapi-token")].
 */
public final class DatabricksServer extends NanoHTTPD {
  static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
  /**
   * Clusters here reach RUNNING or TERMINATED after this fixed 1.5 seconds, while a real
   * Databricks cluster takes minutes to start or terminate.
   */
  static final long STATE_DELAY_MS = 1500;
  private final String token;
  final Storage storage;
  final Runs runs;
  final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "databricks-state");
    thread.setDaemon(true);
    return thread;
  });
  private final AtomicLong ids = new AtomicLong(1000);
  final Map<String, JsonObject> clusters = new LinkedHashMap<>();
  final Map<String, List<JsonObject>> libraries = new LinkedHashMap<>();
  private final Map<String, JsonObject> pools = new LinkedHashMap<>();
  final Map<String, JsonObject> jobs = new LinkedHashMap<>();

  public DatabricksServer(int port, File dir, String token) throws IOException {
    super("127.0.0.1", port);
    this.token = token;
    this.storage = new Storage(dir);
    this.runs = new Runs(this);
  }

  public static DatabricksServer start(int port, File dir, String token) throws IOException {
    DatabricksServer server = new DatabricksServer(port, dir, token);
    server.start(SOCKET_READ_TIMEOUT, true);
    return server;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
    File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("databricks").toFile();
    String token = args.length > 2 ? args[2] : "dapi-token";
    start(port, dir, token);
    System.out.println("Databricks stand-in ready at http://127.0.0.1:" + port + " (token " + token + ", files in " + dir + ")");
    Thread.currentThread().join();
  }

  String newId() {
    return String.valueOf(ids.incrementAndGet());
  }

  @Override
  public Response serve(IHTTPSession s) {
    if (!("Bearer " + token).equals(s.getHeaders().get("authorization"))) {
      return error(Response.Status.FORBIDDEN, "403", "Invalid access token.");
    }
    try {
      String body = readBody(s);
      JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
      s.getParms().forEach(in::addProperty);
      String uri = s.getUri().replaceAll("/+$", "");
      Object result;
      synchronized (this) {
        if (uri.startsWith("/api/2.0/dbfs/") || uri.startsWith("/api/2.0/workspace/")) result = storage.route(uri.substring(9), in);
        else if (uri.startsWith("/api/1.2/")) result = runs.command(uri.substring(9), in);
        else if (uri.startsWith("/api/2.0/jobs/")) result = runs.job(uri.substring(14), in);
        else result = route(uri.substring(Math.min(uri.length(), 9)), in);
      }
      return result == null ? error(Response.Status.NOT_FOUND, "ENDPOINT_NOT_FOUND", "No API found for " + uri)
                            : newFixedLengthResponse(Response.Status.OK, "application/json", GSON.toJson(result));
    }
    catch (ApiException e) {
      if (s.getUri().startsWith("/api/1.2/")) {
        return newFixedLengthResponse(e.status, "application/json", GSON.toJson(obj("error", e.code + ": " + e.getMessage())));
      }
      return error(e.status, e.code, e.getMessage());
    }
    catch (Exception e) {
      return error(Response.Status.BAD_REQUEST, "INVALID_PARAMETER_VALUE", String.valueOf(e));
    }
  }

  private Object route(String call, JsonObject in) {
    switch (call) {
      case "clusters/list": {
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        clusters.values().forEach(list::add);
        result.add("clusters", list);
        return result;
      }
      case "clusters/get":
        return cluster(in);
      case "clusters/create": {
        JsonObject cluster = in.deepCopy();
        String id = newId() + "-stand-in";
        cluster.addProperty("cluster_id", id);
        cluster.addProperty("creator_user_name", "stand-in@localhost");
        if (!cluster.has("cluster_source")) cluster.addProperty("cluster_source", "API");
        clusters.put(id, cluster);
        libraries.put(id, new java.util.ArrayList<>());
        setState(cluster, "PENDING", "RUNNING");
        return obj("cluster_id", id);
      }
      case "clusters/edit": {
        JsonObject cluster = cluster(in);
        in.entrySet().forEach(e -> cluster.add(e.getKey(), e.getValue()));
        if ("RUNNING".equals(str(cluster, "state"))) setState(cluster, "RESTARTING", "RUNNING");
        return new JsonObject();
      }
      case "clusters/start":
        setState(cluster(in), "PENDING", "RUNNING");
        return new JsonObject();
      case "clusters/restart": {
        JsonObject cluster = cluster(in);
        if (!"RUNNING".equals(str(cluster, "state"))) throw new ApiException("INVALID_STATE", "Cluster is not running");
        runs.dropContexts(str(cluster, "cluster_id"));
        setState(cluster, "RESTARTING", "RUNNING");
        return new JsonObject();
      }
      case "clusters/resize": {
        JsonObject cluster = cluster(in);
        if (in.has("num_workers")) cluster.add("num_workers", in.get("num_workers"));
        if (in.has("autoscale")) cluster.add("autoscale", in.get("autoscale"));
        setState(cluster, "RESIZING", "RUNNING");
        return new JsonObject();
      }
      case "clusters/delete": {
        JsonObject cluster = cluster(in);
        runs.dropContexts(str(cluster, "cluster_id"));
        setState(cluster, "TERMINATING", "TERMINATED");
        return new JsonObject();
      }
      case "clusters/permanent-delete":
        clusters.remove(str(cluster(in), "cluster_id"));
        return new JsonObject();
      case "clusters/spark-versions": {
        JsonArray versions = new JsonArray();
        // The runtime list is always these two fixed entries, whereas a real workspace returns
        // every runtime version it offers.
        versions.add(obj("key", "13.3.x-scala2.12", "name", "13.3 LTS (includes Apache Spark 3.4.1, Scala 2.12)"));
        versions.add(obj("key", "14.3.x-scala2.12", "name", "14.3 LTS (includes Apache Spark 3.5.0, Scala 2.12)"));
        JsonObject result = new JsonObject();
        result.add("versions", versions);
        return result;
      }
      case "clusters/list-node-types": {
        JsonArray types = new JsonArray();
        // Node types are two fixed entries named after local core counts, not the cloud instance
        // types a real workspace lists.
        for (int cores : new int[]{4, 8}) {
          JsonObject type = obj("node_type_id", "local-" + cores, "description", cores + " cores of this machine",
                                "instance_type_id", "local-" + cores);
          type.addProperty("memory_mb", cores * 4096);
          type.addProperty("num_cores", cores);
          type.addProperty("is_deprecated", false);
          type.add("node_info", new JsonObject());
          types.add(type);
        }
        JsonObject result = new JsonObject();
        result.add("node_types", types);
        return result;
      }
      case "libraries/cluster-status": {
        String id = str(cluster(in), "cluster_id");
        JsonObject result = obj("cluster_id", id);
        JsonArray statuses = new JsonArray();
        libraries.getOrDefault(id, List.of()).forEach(statuses::add);
        result.add("library_statuses", statuses);
        return result;
      }
      case "libraries/install":
      case "libraries/uninstall": {
        String id = str(cluster(in), "cluster_id");
        List<JsonObject> installed = libraries.computeIfAbsent(id, k -> new java.util.ArrayList<>());
        for (JsonElement library : in.getAsJsonArray("libraries")) {
          installed.removeIf(status -> status.get("library").equals(library));
          if (call.endsWith("install") && !call.endsWith("uninstall")) {
            JsonObject status = new JsonObject();
            status.add("library", library);
            // A library is marked INSTALLED at once, without the PENDING and INSTALLING states a
            // real cluster reports while it installs the library.
            status.addProperty("status", "INSTALLED");
            status.addProperty("is_library_for_all_clusters", false);
            installed.add(status);
          }
        }
        return new JsonObject();
      }
      case "instance-pools/list": {
        JsonArray list = new JsonArray();
        pools.values().forEach(list::add);
        JsonObject result = new JsonObject();
        result.add("instance_pools", list);
        return result;
      }
      case "instance-pools/get":
        return pool(in);
      case "instance-pools/create": {
        JsonObject pool = in.deepCopy();
        String id = "pool-" + newId();
        pool.addProperty("instance_pool_id", id);
        pool.addProperty("state", "ACTIVE");
        JsonObject stats = new JsonObject();
        stats.addProperty("used_count", 0);
        stats.addProperty("idle_count", pool.has("min_idle_instances") ? pool.get("min_idle_instances").getAsInt() : 0);
        stats.addProperty("pending_used_count", 0);
        stats.addProperty("pending_idle_count", 0);
        pool.add("stats", stats);
        pools.put(id, pool);
        return obj("instance_pool_id", id);
      }
      case "instance-pools/edit": {
        JsonObject pool = pool(in);
        in.entrySet().forEach(e -> pool.add(e.getKey(), e.getValue()));
        return new JsonObject();
      }
      case "instance-pools/delete":
        pools.remove(str(pool(in), "instance_pool_id"));
        return new JsonObject();
      default:
        return null;
    }
  }

  JsonObject cluster(JsonObject in) {
    JsonObject cluster = clusters.get(str(in, in.has("cluster_id") ? "cluster_id" : "clusterId"));
    if (cluster == null) throw new ApiException("RESOURCE_DOES_NOT_EXIST", "Cluster " + str(in, "cluster_id") + " does not exist");
    return cluster;
  }

  private JsonObject pool(JsonObject in) {
    JsonObject pool = pools.get(str(in, "instance_pool_id"));
    if (pool == null) throw new ApiException("RESOURCE_DOES_NOT_EXIST", "Instance pool " + str(in, "instance_pool_id") + " does not exist");
    return pool;
  }

  /** Puts the cluster in the passing state now and in the final one after a while (unless it changed meanwhile). */
  private void setState(JsonObject cluster, String passing, String then) {
    cluster.addProperty("state", passing);
    cluster.addProperty("state_message", passing.equals("PENDING") ? "Starting the cluster" : "");
    String token = UUID.randomUUID().toString();
    cluster.addProperty("state_token", token);
    timer.schedule(() -> {
      synchronized (this) {
        if (!token.equals(str(cluster, "state_token"))) return;
        cluster.addProperty("state", then);
        cluster.addProperty("state_message", "");
        if (then.equals("RUNNING")) cluster.addProperty("start_time", System.currentTimeMillis());
        else cluster.addProperty("terminated_time", System.currentTimeMillis());
      }
    }, STATE_DELAY_MS, TimeUnit.MILLISECONDS);
  }

  static String str(JsonObject object, String key) {
    JsonElement value = object.get(key);
    if (value == null || value.isJsonNull()) return null;
    if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() && value.getAsDouble() == Math.rint(value.getAsDouble())) {
      return String.valueOf(value.getAsLong());
    }
    return value.getAsString();
  }

  static JsonObject obj(String... pairs) {
    JsonObject result = new JsonObject();
    for (int i = 0; i < pairs.length; i += 2) result.addProperty(pairs[i], pairs[i + 1]);
    return result;
  }

  private static String readBody(IHTTPSession s) throws IOException {
    String length = s.getHeaders().get("content-length");
    if (length == null) return "";
    return new String(s.getInputStream().readNBytes(Integer.parseInt(length)), StandardCharsets.UTF_8);
  }

  private static Response error(Response.Status status, String code, String message) {
    return newFixedLengthResponse(status, "application/json", GSON.toJson(obj("error_code", code, "message", message)));
  }

  /** An API error: 400 (or the given status) with the code and message in the body. */
  static final class ApiException extends RuntimeException {
    final Response.Status status;
    final String code;

    ApiException(String code, String message) {
      this(code.equals("RESOURCE_DOES_NOT_EXIST") ? Response.Status.NOT_FOUND : Response.Status.BAD_REQUEST, code, message);
    }

    ApiException(Response.Status status, String code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }
}
