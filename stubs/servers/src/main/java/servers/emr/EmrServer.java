// Stand-in for the AWS EMR service (AWS JSON 1.1 over HTTP, Signature V4), written from the calls the plug-in's BdtEmrClient makes.
package servers.emr;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EMR is a service that starts and manages machines, so it is not rebuilt: this server keeps clusters in memory with
 * the state, instances, applications, configurations and steps given when they were created (RunJobFlow), and answers
 * ListClusters, DescribeCluster, ListInstances, ListSteps and TerminateJobFlows for them. A cluster goes from STARTING
 * through BOOTSTRAPPING to RUNNING while it has steps to run and WAITING after them; steps run one after the other.
 * Its machines are this machine: the master's private address is 127.0.0.1, the others 127.0.0.2 and up, and no
 * cluster has a public DNS name; the cluster's configurations name the ports of its web interfaces.
 * Every request must be signed (Signature V4) with the access key and secret key the server was started with.
 */
public final class EmrServer implements AutoCloseable {
  /**
   * Each lifecycle phase lasts half a second here, and each step one second. Real EMR clusters
   * take minutes to start, and real steps run as long as their jar does; here no step is executed
   * at all.
   */
  private static final long PHASE_MILLIS = 500;
  private static final long STEP_MILLIS = 1000;
  private static final Pattern AUTHORIZATION = Pattern.compile(
    "AWS4-HMAC-SHA256 Credential=([^/]+)/([^,]+), ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");

  private final HttpServer http;
  private final String accessKey;
  private final String secretKey;
  private final Map<String, Cluster> clusters = new LinkedHashMap<>();
  private int lastId = 0;

  private EmrServer(int port, String accessKey, String secretKey) throws IOException {
    this.accessKey = accessKey;
    this.secretKey = secretKey;
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  public static EmrServer start(int port, String accessKey, String secretKey) throws IOException {
    return new EmrServer(port, accessKey, secretKey);
  }

  public int port() {
    return http.getAddress().getPort();
  }

  @Override
  public void close() {
    http.stop(0);
  }

  /** Creates a cluster from a RunJobFlow request and returns its id. */
  public synchronized String runJobFlow(JsonObject request) {
    // Ids count up from j-0000000000001 in creation order, unlike the random letters and digits of
    // real EMR ids. The same number orders ListClusters and builds the instance, group and step
    // ids.
    String id = String.format("j-%013d", ++lastId);
    clusters.put(id, new Cluster(id, request, lastId));
    return id;
  }

  private void handle(HttpExchange exchange) throws IOException {
    byte[] body = exchange.getRequestBody().readAllBytes();
    JsonObject result;
    int status = 200;
    try {
      checkSignature(exchange, body);
      String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
      JsonObject request = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
      result = call(target.substring(target.indexOf('.') + 1), request);
    }
    catch (ServiceError e) {
      // Every service error answers 400 here, authentication failures included. AWS answers 403
      // for missing or invalid credentials and signatures.
      status = 400;
      result = new JsonObject();
      result.addProperty("__type", e.type);
      result.addProperty("message", e.getMessage());
    }
    byte[] answer = new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/x-amz-json-1.1");
    if (status != 200) exchange.getResponseHeaders().add("x-amzn-ErrorType", result.get("__type").getAsString());
    exchange.sendResponseHeaders(status, answer.length);
    exchange.getResponseBody().write(answer);
    exchange.close();
  }

  private synchronized JsonObject call(String operation, JsonObject request) {
    JsonObject result = new JsonObject();
    switch (operation) {
      case "RunJobFlow" -> result.addProperty("JobFlowId", runJobFlow(request));
      case "ListClusters" -> {
        List<String> states = strings(request.get("ClusterStates"));
        JsonArray list = new JsonArray();
        clusters.values().stream().filter(c -> states.isEmpty() || states.contains(c.state()))
          .sorted((a, b) -> b.number - a.number).forEach(c -> list.add(c.summary()));
        // All matching clusters come back in one answer with no Marker. Real ListClusters returns
        // them in pages, with a Marker for the next page.
        result.add("Clusters", list);
      }
      case "DescribeCluster" -> result.add("Cluster", cluster(request.get("ClusterId")).describe());
      case "ListInstances" -> {
        List<String> types = strings(request.get("InstanceGroupTypes"));
        JsonArray list = new JsonArray();
        cluster(request.get("ClusterId")).instances().forEach(i -> {
          if (types.isEmpty() || types.contains(i.get("InstanceGroupType").getAsString())) {
            JsonObject instance = i.deepCopy();
            instance.remove("InstanceGroupType");
            list.add(instance);
          }
        });
        result.add("Instances", list);
      }
      case "ListSteps" -> result.add("Steps", cluster(request.get("ClusterId")).steps());
      case "TerminateJobFlows" -> {
        List<Cluster> toStop = new ArrayList<>();
        for (String id : strings(request.get("JobFlowIds"))) toStop.add(cluster(new Gson().toJsonTree(id)));
        if (toStop.stream().anyMatch(c -> c.protectedFromTermination))
          throw new ServiceError("ValidationException",
                                 "Could not shut down one or more job flows since they are termination protected.");
        toStop.forEach(Cluster::terminate);
      }
      default -> throw new ServiceError("UnknownOperationException", "Operation " + operation + " is not supported.");
    }
    return result;
  }

  private Cluster cluster(JsonElement id) {
    Cluster cluster = id == null ? null : clusters.get(id.getAsString());
    if (cluster == null) throw new ServiceError("InvalidRequestException", "Cluster id '" + id + "' is not valid.");
    return cluster;
  }

  private static List<String> strings(JsonElement array) {
    List<String> list = new ArrayList<>();
    if (array != null) array.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
    return list;
  }

  private void checkSignature(HttpExchange exchange, byte[] body) {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    Matcher m = authorization == null ? null : AUTHORIZATION.matcher(authorization);
    if (m == null || !m.matches()) throw new ServiceError("MissingAuthenticationTokenException", "Missing Authentication Token");
    if (!m.group(1).equals(accessKey))
      throw new ServiceError("UnrecognizedClientException", "The security token included in the request is invalid.");
    String scope = m.group(2);
    StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n')
      .append(exchange.getRequestURI().getRawPath()).append('\n')
      .append(canonicalQuery(exchange.getRequestURI().getRawQuery())).append('\n');
    for (String name : m.group(3).split(";")) {
      List<String> values = exchange.getRequestHeaders().get(name);
      String value = values == null ? "" : String.join(",", values);
      canonical.append(name).append(':').append(value.trim().replaceAll("\\s+", " ")).append('\n');
    }
    canonical.append('\n').append(m.group(3)).append('\n').append(hex(sha256(body)));
    // X-Amz-Date is used only in the string to sign. Unlike AWS, it is not compared with the
    // clock, and the date, region and service of the credential scope are not checked against it
    // or against the endpoint.
    String amzDate = exchange.getRequestHeaders().getFirst("X-Amz-Date");
    String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n" + hex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
    byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
    for (String part : scope.split("/")) key = hmac(key, part);
    if (!hex(hmac(key, toSign)).equals(m.group(4)))
      throw new ServiceError("InvalidSignatureException",
                             "The request signature we calculated does not match the signature you provided. " +
                             "Check your AWS Secret Access Key and signing method.");
  }

  private static String canonicalQuery(String rawQuery) {
    if (rawQuery == null || rawQuery.isEmpty()) return "";
    TreeMap<String, String> sorted = new TreeMap<>();
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      sorted.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
    }
    StringBuilder query = new StringBuilder();
    sorted.forEach((k, v) -> query.append(query.length() == 0 ? "" : "&").append(k).append('=').append(v));
    return query.toString();
  }

  private static byte[] sha256(byte[] data) {
    try {
      return MessageDigest.getInstance("SHA-256").digest(data);
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] hmac(byte[] key, String data) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hex(byte[] bytes) {
    return HexFormat.of().formatHex(bytes);
  }

  private static final class ServiceError extends RuntimeException {
    final String type;

    ServiceError(String type, String message) {
      super(message);
      this.type = type;
    }
  }

  private static final class Cluster {
    final String id;
    final int number;
    final JsonObject request;
    final long createdAt = System.currentTimeMillis();
    final boolean protectedFromTermination;
    Long terminatedAt;

    Cluster(String id, JsonObject request, int number) {
      this.id = id;
      this.number = number;
      this.request = request;
      JsonObject instances = object(request, "Instances");
      protectedFromTermination = instances.has("TerminationProtected") && instances.get("TerminationProtected").getAsBoolean();
    }

    private static JsonObject object(JsonObject parent, String name) {
      return parent.has(name) ? parent.getAsJsonObject(name) : new JsonObject();
    }

    private static JsonArray array(JsonObject parent, String name) {
      return parent.has(name) ? parent.getAsJsonArray(name) : new JsonArray();
    }

    long readyAt() {
      return createdAt + 2 * PHASE_MILLIS;
    }

    long stepsEndAt() {
      return readyAt() + array(request, "Steps").size() * STEP_MILLIS;
    }

    void terminate() {
      if (terminatedAt == null) terminatedAt = System.currentTimeMillis();
    }

    String state() {
      long now = System.currentTimeMillis();
      if (terminatedAt != null) return now < terminatedAt + PHASE_MILLIS ? "TERMINATING" : "TERMINATED";
      if (now < createdAt + PHASE_MILLIS) return "STARTING";
      if (now < readyAt()) return "BOOTSTRAPPING";
      // With no steps left, a cluster stays WAITING even when KeepJobFlowAliveWhenNoSteps is false
      // and describe reports AutoTerminate true; a real cluster would then shut down by itself.
      // Only TerminateJobFlows ends a cluster here.
      return now < stepsEndAt() ? "RUNNING" : "WAITING";
    }

    JsonObject status() {
      String state = state();
      JsonObject timeline = new JsonObject();
      timeline.addProperty("CreationDateTime", createdAt / 1000.0);
      if (System.currentTimeMillis() >= readyAt()) timeline.addProperty("ReadyDateTime", readyAt() / 1000.0);
      if (state.equals("TERMINATED")) timeline.addProperty("EndDateTime", (terminatedAt + PHASE_MILLIS) / 1000.0);
      JsonObject reason = new JsonObject();
      if (terminatedAt != null) {
        reason.addProperty("Code", "USER_REQUEST");
        reason.addProperty("Message", "Terminated by user request");
      }
      else if (state.equals("WAITING")) reason.addProperty("Message", "Cluster ready to run steps.");
      JsonObject status = new JsonObject();
      status.addProperty("State", state);
      status.add("StateChangeReason", reason);
      status.add("Timeline", timeline);
      return status;
    }

    JsonObject summary() {
      JsonObject summary = new JsonObject();
      summary.addProperty("Id", id);
      summary.addProperty("Name", request.has("Name") ? request.get("Name").getAsString() : id);
      summary.add("Status", status());
      // These are fixed values: no instance hours are ever counted, and the ARN always uses the
      // region local and one fixed account number.
      summary.addProperty("NormalizedInstanceHours", 0);
      summary.addProperty("ClusterArn", "arn:aws:elasticmapreduce:local:000000000000:cluster/" + id);
      return summary;
    }

    JsonObject describe() {
      JsonObject instances = object(request, "Instances");
      JsonObject cluster = summary();
      JsonObject ec2 = new JsonObject();
      if (instances.has("Ec2KeyName")) ec2.add("Ec2KeyName", instances.get("Ec2KeyName"));
      if (instances.has("Ec2SubnetId")) ec2.add("Ec2SubnetId", instances.get("Ec2SubnetId"));
      JsonObject placement = object(instances, "Placement");
      if (placement.has("AvailabilityZone")) ec2.add("Ec2AvailabilityZone", placement.get("AvailabilityZone"));
      cluster.add("Ec2InstanceAttributes", ec2);
      for (String name : List.of("LogUri", "ReleaseLabel", "AutoScalingRole", "CustomAmiId", "Tags", "Configurations"))
        if (request.has(name)) cluster.add(name, request.get(name));
      JsonArray applications = new JsonArray();
      for (JsonElement app : array(request, "Applications")) {
        JsonObject application = app.getAsJsonObject().deepCopy();
        // A missing version becomes an empty string, whereas real EMR reports the version that the
        // release label installs.
        if (!application.has("Version")) application.addProperty("Version", "");
        applications.add(application);
      }
      cluster.add("Applications", applications);
      cluster.addProperty("AutoTerminate", !(instances.has("KeepJobFlowAliveWhenNoSteps") &&
                                             instances.get("KeepJobFlowAliveWhenNoSteps").getAsBoolean()));
      cluster.addProperty("TerminationProtected", protectedFromTermination);
      cluster.addProperty("VisibleToAllUsers", true);
      return cluster;
    }

    List<JsonObject> instances() {
      JsonObject instances = object(request, "Instances");
      int count = instances.has("InstanceCount") ? instances.get("InstanceCount").getAsInt() : 1;
      String clusterState = state();
      String state = switch (clusterState) {
        case "STARTING" -> "PROVISIONING";
        case "BOOTSTRAPPING" -> "BOOTSTRAPPING";
        case "TERMINATING", "TERMINATED" -> "TERMINATED";
        default -> "RUNNING";
      };
      List<JsonObject> list = new ArrayList<>();
      for (int i = 0; i < count; i++) {
        boolean master = i == 0;
        JsonObject instance = new JsonObject();
        instance.addProperty("Id", String.format("ci-%06d%07d", number, i));
        instance.addProperty("Ec2InstanceId", String.format("i-%06d%07d", number, i));
        instance.addProperty("PrivateIpAddress", "127.0.0." + (i + 1));
        instance.addProperty("PrivateDnsName", master ? "localhost" : "127.0.0." + (i + 1));
        instance.addProperty("InstanceGroupId", String.format("ig-%06d%s", number, master ? "MASTER" : "CORE"));
        instance.addProperty("InstanceType", instances.has(master ? "MasterInstanceType" : "SlaveInstanceType")
                                             ? instances.get(master ? "MasterInstanceType" : "SlaveInstanceType").getAsString() : "m5.xlarge");
        instance.addProperty("Market", "ON_DEMAND");
        JsonObject status = new JsonObject();
        status.addProperty("State", state);
        instance.add("Status", status);
        instance.addProperty("InstanceGroupType", master ? "MASTER" : "CORE");
        list.add(instance);
      }
      return list;
    }

    JsonArray steps() {
      long now = System.currentTimeMillis();
      JsonArray list = new JsonArray();
      JsonArray steps = array(request, "Steps");
      for (int i = steps.size() - 1; i >= 0; i--) {
        JsonObject given = steps.get(i).getAsJsonObject();
        long start = readyAt() + i * STEP_MILLIS;
        long end = start + STEP_MILLIS;
        boolean cancelled = terminatedAt != null && terminatedAt < end;
        String state = cancelled ? (terminatedAt < start ? "CANCELLED" : "INTERRUPTED")
                                 : now < start ? "PENDING" : now < end ? "RUNNING" : "COMPLETED";
        JsonObject timeline = new JsonObject();
        timeline.addProperty("CreationDateTime", createdAt / 1000.0);
        if (now >= start && !state.equals("CANCELLED")) timeline.addProperty("StartDateTime", start / 1000.0);
        if (state.equals("COMPLETED")) timeline.addProperty("EndDateTime", end / 1000.0);
        JsonObject status = new JsonObject();
        status.addProperty("State", state);
        status.add("Timeline", timeline);
        JsonObject step = new JsonObject();
        step.addProperty("Id", String.format("s-%06d%07d", number, i));
        step.add("Name", given.get("Name"));
        step.add("Config", object(given, "HadoopJarStep"));
        step.addProperty("ActionOnFailure", given.has("ActionOnFailure") ? given.get("ActionOnFailure").getAsString() : "CONTINUE");
        step.add("Status", status);
        list.add(step);
      }
      return list;
    }
  }

  /**
   * Arguments: port, access key, secret key, then the configurations of a first cluster as
   * classification:property=value (e.g. spark-defaults:spark.history.ui.port=18080); the cluster runs Hadoop, Spark,
   * Hive and Zeppelin on three machines.
   */
  public static void main(String[] args) throws IOException {
    EmrServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
    Map<String, JsonObject> classifications = new LinkedHashMap<>();
    for (int i = 3; i < args.length; i++) {
      String[] parts = args[i].split("[:=]", 3);
      JsonObject properties = classifications.computeIfAbsent(parts[0], c -> new JsonObject());
      properties.addProperty(parts[1], parts[2]);
    }
    JsonObject request = JsonParser.parseString(
      "{Name:'demo',ReleaseLabel:'emr-6.15.0',LogUri:'s3://emr-logs/demo/'," +
      "Applications:[{Name:'Hadoop',Version:'3.3.6'},{Name:'Spark',Version:'3.4.1'},{Name:'Hive',Version:'3.1.3'}," +
      "{Name:'Zeppelin',Version:'0.10.1'}],Instances:{InstanceCount:3,Ec2KeyName:'demo-key',Ec2SubnetId:'subnet-local'," +
      "Placement:{AvailabilityZone:'us-east-1a'},KeepJobFlowAliveWhenNoSteps:true},Steps:[{Name:'Setup hadoop debugging'," +
      "HadoopJarStep:{Jar:'command-runner.jar',Args:['state-pusher-script']}}],Tags:[{Key:'env',Value:'dev'}]}").getAsJsonObject();
    JsonArray configurations = new JsonArray();
    classifications.forEach((classification, properties) -> {
      JsonObject configuration = new JsonObject();
      configuration.addProperty("Classification", classification);
      configuration.add("Properties", properties);
      configurations.add(configuration);
    });
    request.add("Configurations", configurations);
    String id = server.runJobFlow(request);
    System.out.println("EMR stand-in ready at http://127.0.0.1:" + server.port() + " (cluster " + id + ")");
  }
}
