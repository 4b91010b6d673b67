// Stand-in notebook server for the Zeppelin jobs: interpreter dependencies and the repositories they resolve from.
package servers.zeppelin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static servers.zeppelin.ZeppelinServer.str;

/**
 * The dependencies and properties of each interpreter setting, as `PUT /api/interpreter/setting/{id}` last set them, and the
 * repositories of `/api/interpreter/repository`. Saving a setting resolves its dependencies: a Maven coordinate
 * (group:artifact:version) is looked up as a jar in the repositories with a `file:` URL, a path as a file; the first
 * one not found puts the setting in ERROR with that reason, as the real server reports a failed download.
 */
final class Dependencies {
  private final Runner runner;
  /** setting id -> {dependencies, properties, status, errorReason} */
  private final Map<String, JsonObject> saved = new ConcurrentHashMap<>();
  private final Map<String, JsonObject> repositories = new ConcurrentHashMap<>();

  Dependencies(Runner runner) {
    this.runner = runner;
    for (JsonElement repository : runner.repositories()) {
      repositories.put(str(repository.getAsJsonObject(), "id"), repository.getAsJsonObject());
    }
  }

  /** Answers the calls it knows; null for the others. */
  NanoHTTPD.Response route(String rest, NanoHTTPD.Method method, String body) {
    if (rest.equals("/setting") && method == NanoHTTPD.Method.GET) {
      JsonArray settings = runner.settings();
      for (JsonElement setting : settings) apply(setting.getAsJsonObject());
      return ok(settings);
    }
    if (rest.startsWith("/setting/") && !rest.startsWith("/setting/restart/") && method == NanoHTTPD.Method.PUT) {
      String id = rest.substring("/setting/".length());
      JsonObject setting = null;
      for (JsonElement s : runner.settings()) {
        if (id.equals(str(s.getAsJsonObject(), "id"))) setting = s.getAsJsonObject();
      }
      if (setting == null) return answer(NanoHTTPD.Response.Status.NOT_FOUND, "NOT_FOUND", "No interpreter setting " + id, null);
      JsonObject request = JsonParser.parseString(body.isBlank() ? "{}" : body).getAsJsonObject();
      JsonArray dependencies = request.has("dependencies") ? request.getAsJsonArray("dependencies") : new JsonArray();
      JsonObject state = new JsonObject();
      state.add("dependencies", dependencies);
      state.add("properties", request.has("properties") ? request.get("properties") : setting.get("properties"));
      state.addProperty("status", "READY");
      List<String> missing = new ArrayList<>();
      for (JsonElement dependency : dependencies) {
        String coordinates = str(dependency.getAsJsonObject(), "groupArtifactVersion");
        if (!resolves(coordinates)) missing.add(coordinates);
      }
      if (!missing.isEmpty()) {
        state.addProperty("status", "ERROR");
        state.addProperty("errorReason", "Cannot fetch dependencies " + missing + " from the repositories " + repositories.keySet());
      }
      saved.put(id, state);
      return ok(apply(setting));
    }
    if (rest.equals("/repository") && method == NanoHTTPD.Method.GET) {
      JsonArray result = new JsonArray();
      repositories.values().forEach(result::add);
      return ok(result);
    }
    if (rest.equals("/repository") && method == NanoHTTPD.Method.POST) {
      JsonObject repository = JsonParser.parseString(body).getAsJsonObject();
      if (str(repository, "id") == null || str(repository, "url") == null) {
        return answer(NanoHTTPD.Response.Status.BAD_REQUEST, "BAD_REQUEST", "A repository needs an id and a url", null);
      }
      repositories.put(str(repository, "id"), repository);
      return ok(null);
    }
    if (rest.startsWith("/repository/") && method == NanoHTTPD.Method.DELETE) {
      return repositories.remove(rest.substring("/repository/".length())) == null
             ? answer(NanoHTTPD.Response.Status.NOT_FOUND, "NOT_FOUND", "No repository " + rest.substring(12), null)
             : ok(null);
    }
    return null;
  }

  private JsonObject apply(JsonObject setting) {
    JsonObject state = saved.get(str(setting, "id"));
    if (state == null) return setting;
    setting.add("dependencies", state.get("dependencies").deepCopy());
    setting.add("properties", state.get("properties").deepCopy());
    setting.add("status", state.get("status"));
    if (state.has("errorReason")) setting.add("errorReason", state.get("errorReason"));
    return setting;
  }

  private boolean resolves(String coordinates) {
    if (coordinates == null || coordinates.isBlank()) return false;
    String[] gav = coordinates.split(":");
    if (gav.length < 3) return new File(coordinates).isFile();
    String version = gav[gav.length - 1];
    String jar = gav[0].replace('.', '/') + "/" + gav[1] + "/" + version + "/" + gav[1] + "-" + version + ".jar";
    List<File> roots = new ArrayList<>();
    for (JsonObject repository : repositories.values()) {
      String url = str(repository, "url");
      // Only repositories with a file: URL are searched in this stub, and remote ones such as http
      // or https URLs are skipped, whereas Zeppelin's resolver downloads artifacts from them.
      if (url != null && url.startsWith("file:")) roots.add(new File(URI.create(url)));
    }
    return roots.stream().anyMatch(root -> new File(root, jar).isFile());
  }

  private static NanoHTTPD.Response ok(JsonElement body) {
    return answer(NanoHTTPD.Response.Status.OK, "OK", "", body);
  }

  private static NanoHTTPD.Response answer(NanoHTTPD.Response.Status status, String name, String message, JsonElement body) {
    JsonObject result = new JsonObject();
    result.addProperty("status", name);
    result.addProperty("message", message);
    if (body != null) result.add("body", body);
    return NanoHTTPD.newFixedLengthResponse(status, "application/json", ZeppelinServer.GSON.toJson(result));
  }
}
