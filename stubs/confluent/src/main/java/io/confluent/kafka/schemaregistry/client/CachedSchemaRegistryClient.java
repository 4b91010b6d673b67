// Replacement of the schema registry REST client, written from this plug-in's calls (not served by the registries here).
package io.confluent.kafka.schemaregistry.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.avro.AvroSchema;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Talks to a schema registry over its REST API; schemas by id are cached, as ids never change. */
public class CachedSchemaRegistryClient {
  private static final ObjectMapper mapper = new ObjectMapper();
  private final String baseUrl;
  private final Map<Integer, ParsedSchema> byId = new ConcurrentHashMap<>();

  public CachedSchemaRegistryClient(String baseUrl, int cacheCapacity) {
    // The Confluent client spreads requests over each comma-separated URL and bounds its caches by
    // the capacity argument. This stub uses only the first URL, without trailing slashes, and
    // ignores cacheCapacity, so byId grows without bound.
    this.baseUrl = baseUrl.split(",")[0].trim().replaceAll("/+$", "");
  }

  public List<String> getAllSubjects() throws IOException {
    List<String> subjects = new ArrayList<>();
    request("GET", "/subjects", null).forEach(node -> subjects.add(node.asText()));
    return subjects;
  }

  public SchemaMetadata getLatestSchemaMetadata(String subject) throws IOException {
    JsonNode node = request("GET", "/subjects/" + encode(subject) + "/versions/latest", null);
    return new SchemaMetadata(node.path("id").asInt(), node.path("version").asInt(), node.path("schemaType").asText(AvroSchema.TYPE),
                              node.path("schema").asText());
  }

  public ParsedSchema getSchemaById(int id) throws IOException {
    ParsedSchema cached = byId.get(id);
    if (cached != null) return cached;
    JsonNode node = request("GET", "/schemas/ids/" + id, null);
    ParsedSchema schema = parse(node.path("schemaType").asText(AvroSchema.TYPE), node.path("schema").asText());
    byId.put(id, schema);
    return schema;
  }

  public int register(String subject, ParsedSchema schema) throws IOException {
    int id = request("POST", "/subjects/" + encode(subject) + "/versions", body(schema)).path("id").asInt();
    byId.putIfAbsent(id, schema);
    return id;
  }

  /** The id of a schema already registered under the subject; fails when it is not registered there. */
  public int getId(String subject, ParsedSchema schema) throws IOException {
    int id = request("POST", "/subjects/" + encode(subject), body(schema)).path("id").asInt();
    byId.putIfAbsent(id, schema);
    return id;
  }

  public static ParsedSchema parse(String schemaType, String schema) {
    if (!AvroSchema.TYPE.equals(schemaType)) throw new IllegalArgumentException("Unsupported schema type " + schemaType);
    return new AvroSchema(schema);
  }

  private static String body(ParsedSchema schema) throws IOException {
    return mapper.writeValueAsString(Map.of("schema", schema.canonicalString(), "schemaType", schema.schemaType()));
  }

  private static String encode(String subject) {
    return URLEncoder.encode(subject, StandardCharsets.UTF_8).replace("+", "%20");
  }

  private JsonNode request(String method, String path, String body) throws IOException {
    HttpURLConnection connection = (HttpURLConnection)new URL(baseUrl + path).openConnection();
    connection.setRequestMethod(method);
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(30000);
    connection.setRequestProperty("Accept", "application/vnd.schemaregistry.v1+json");
    if (body != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/vnd.schemaregistry.v1+json");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    int status = connection.getResponseCode();
    try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
      JsonNode node = in == null ? mapper.createObjectNode() : mapper.readTree(in);
      if (status >= 400) {
        throw new RestClientException(node.path("message").asText("HTTP " + status), status, node.path("error_code").asInt(status));
      }
      return node;
    }
  }
}
