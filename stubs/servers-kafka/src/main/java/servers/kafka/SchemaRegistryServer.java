package servers.kafka;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a schema registry server (none is served by the registries here): keeps subjects, their versions and
 * schemas in memory and answers the REST calls of the client replacement in stubs/confluent.
 * Usage: SchemaRegistryServer PORT. Prints "Schema registry ready at http://127.0.0.1:PORT".
 */
public final class SchemaRegistryServer {
  private record Stored(int id, String type, String schema) {}

  private static final ObjectMapper mapper = new ObjectMapper();
  private final List<Stored> schemas = new ArrayList<>();
  private final Map<String, List<Stored>> subjects = new LinkedHashMap<>();

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    SchemaRegistryServer registry = new SchemaRegistryServer();
    server.createContext("/", registry::handle);
    server.start();
    System.out.println("Schema registry ready at http://127.0.0.1:" + port);
    System.out.flush();
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      String[] path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
      for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
      // Any method but POST is read as a GET, so a DELETE reads instead of deleting, unlike the
      // Confluent registry.
      boolean post = exchange.getRequestMethod().equals("POST");
      JsonNode body = post ? mapper.readTree(exchange.getRequestBody()) : null;
      Object answer = answer(path, body);
      if (answer == null) {
        // Every miss gives 40401 here; the Confluent registry tells missing subjects (40401),
        // versions (40402) and schemas (40403) apart.
        reply(exchange, 404, Map.of("error_code", 40401, "message", "Not found: " + exchange.getRequestURI()));
      }
      else {
        reply(exchange, 200, answer);
      }
    }
    catch (RuntimeException e) {
      // A non-numeric version or id lands here as 42201, where the Confluent registry answers
      // 42202 for a bad version.
      reply(exchange, 422, Map.of("error_code", 42201, "message", String.valueOf(e.getMessage())));
    }
  }

  private Object answer(String[] path, JsonNode body) {
    if (path[0].equals("subjects")) {
      if (path.length == 1) return subjects.keySet();
      List<Stored> versions = subjects.get(path[1]);
      if (body != null) {
        String type = body.path("schemaType").asText("AVRO");
        String schema = body.path("schema").asText();
        if (path.length == 3 && path[2].equals("versions")) return Map.of("id", register(path[1], type, schema).id);
        if (path.length == 2 && versions != null) {
          for (int i = 0; i < versions.size(); i++) {
            if (versions.get(i).schema.equals(schema) && versions.get(i).type.equals(type)) return version(path[1], i + 1);
          }
        }
        return null;
      }
      if (versions == null) return null;
      if (path.length == 3 && path[2].equals("versions")) {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 1; i <= versions.size(); i++) numbers.add(i);
        return numbers;
      }
      if (path.length == 4 && path[2].equals("versions")) {
        int number = path[3].equals("latest") ? versions.size() : Integer.parseInt(path[3]);
        return number >= 1 && number <= versions.size() ? version(path[1], number) : null;
      }
    }
    if (path.length == 3 && path[0].equals("schemas") && path[1].equals("ids")) {
      int id = Integer.parseInt(path[2]);
      if (id < 1 || id > schemas.size()) return null;
      Stored stored = schemas.get(id - 1);
      return Map.of("schema", stored.schema, "schemaType", stored.type);
    }
    return null;
  }

  /**
   * Takes any text unparsed, matches by exact string and never checks compatibility, where the
   * Confluent registry validates and canonicalizes schemas and can refuse with 409.
   */
  private Stored register(String subject, String type, String schema) {
    List<Stored> versions = subjects.computeIfAbsent(subject, s -> new ArrayList<>());
    for (Stored stored : versions) {
      if (stored.schema.equals(schema) && stored.type.equals(type)) return stored;
    }
    Stored stored = schemas.stream().filter(s -> s.schema.equals(schema) && s.type.equals(type)).findFirst()
      .orElseGet(() -> {
        Stored created = new Stored(schemas.size() + 1, type, schema);
        schemas.add(created);
        return created;
      });
    versions.add(stored);
    return stored;
  }

  private ObjectNode version(String subject, int number) {
    Stored stored = subjects.get(subject).get(number - 1);
    ObjectNode node = mapper.createObjectNode();
    node.put("subject", subject).put("version", number).put("id", stored.id).put("schema", stored.schema)
      .put("schemaType", stored.type);
    return node;
  }

  private static void reply(HttpExchange exchange, int status, Object answer) throws IOException {
    byte[] bytes = mapper.writeValueAsBytes(answer);
    exchange.getResponseHeaders().set("Content-Type", "application/vnd.schemaregistry.v1+json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
