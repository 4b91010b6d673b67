// Stand-in notebook server for the Zeppelin jobs (no registry serves Zeppelin), written from the calls the plug-in's own API layer makes.
package servers.zeppelin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * REST under /api and a WebSocket at /ws on one loopback port. Notes live in {@link Notes} (a folder on disk),
 * paragraphs run in {@link Runner}. Arguments: [port (default 8080)] [notes folder (default: temporary)]
 * [user:password ...]; with no users the server is anonymous, else every call needs a login.
 */
public final class ZeppelinServer extends NanoWSD {
  static final Gson GSON = new Gson();
  final Notes notes;
  final Runner runner;
  final Dependencies dependencies;
  private final Map<String, String> users;
  /** session cookie -> principal */
  private final Map<String, String> sessions = new ConcurrentHashMap<>();
  /** principal -> ticket */
  private final Map<String, String> tickets = new ConcurrentHashMap<>();
  final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

  public ZeppelinServer(int port, File dir, Map<String, String> users) throws IOException {
    // The server listens only on the loopback address, whereas the real Zeppelin server takes its
    // listen address from its configuration (the zeppelin.server.addr setting).
    super("127.0.0.1", port);
    this.users = users;
    this.notes = new Notes(dir);
    this.runner = new Runner(this);
    this.dependencies = new Dependencies(runner);
  }

  public static ZeppelinServer start(int port, File dir, Map<String, String> users) throws IOException {
    ZeppelinServer server = new ZeppelinServer(port, dir, users);
    server.start(0, true);
    return server;
  }

  boolean anonymous() {
    return users.isEmpty();
  }

  boolean validTicket(String principal, String ticket) {
    return anonymous() || (ticket != null && ticket.equals(tickets.get(principal)));
  }

  @Override
  protected WebSocket openWebSocket(IHTTPSession handshake) {
    return new Socket(this, handshake);
  }

  @Override
  protected Response serveHttp(IHTTPSession session) {
    try {
      return route(session);
    }
    catch (Exception e) {
      return json(Response.Status.INTERNAL_ERROR, "INTERNAL_SERVER_ERROR", String.valueOf(e.getMessage()), null);
    }
  }

  private Response route(IHTTPSession s) throws IOException {
    String uri = s.getUri().replaceAll("/+$", "");
    Method method = s.getMethod();
    String body = readBody(s);
    if (uri.equals("/api/version")) {
      JsonObject version = new JsonObject();
      // The version and build fields are fixed here, whereas the real server reports the version
      // and build it is actually running.
      version.addProperty("version", "0.10.1");
      version.addProperty("git-commit-id", "stand-in");
      version.addProperty("git-timestamp", "");
      return ok(version);
    }
    if (uri.equals("/api/login") && method == Method.POST) return login(body);
    String cookie = s.getCookies().read("JSESSIONID");
    String principal = anonymous() ? "anonymous" : cookie == null ? null : sessions.get(cookie);
    if (principal == null) return json(Response.Status.FORBIDDEN, "FORBIDDEN", "Authentication required", null);
    if (uri.equals("/api/login/logout")) {
      if (cookie != null) sessions.remove(cookie);
      return ok(null);
    }
    if (uri.equals("/api/security/ticket")) {
      JsonObject ticket = new JsonObject();
      ticket.addProperty("principal", principal);
      ticket.addProperty("ticket", anonymous() ? "anonymous" : tickets.get(principal));
      ticket.addProperty("roles", "[]");
      return ok(ticket);
    }
    if (uri.startsWith("/api/interpreter")) return interpreter(uri.substring("/api/interpreter".length()), method, body);
    // Notes are changed by the socket and the runner under this lock; a note is written out under it too.
    if (uri.startsWith("/api/notebook")) synchronized (notes) { return notebook(uri.substring("/api/notebook".length()), method, body, s); }
    return json(Response.Status.NOT_FOUND, "NOT_FOUND", "No such resource: " + uri, null);
  }

  private Response login(String body) {
    Map<String, String> form = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                 URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    String user = form.getOrDefault("userName", "");
    String password = users.get(user);
    if (anonymous() || password == null || !password.equals(form.get("password"))) {
      return json(Response.Status.FORBIDDEN, "FORBIDDEN", "Wrong user name or password", null);
    }
    String cookie = UUID.randomUUID().toString();
    sessions.put(cookie, user);
    String ticket = tickets.computeIfAbsent(user, u -> UUID.randomUUID().toString());
    JsonObject result = new JsonObject();
    result.addProperty("principal", user);
    result.addProperty("ticket", ticket);
    result.addProperty("roles", "[]");
    Response response = ok(result);
    response.addHeader("Set-Cookie", "JSESSIONID=" + cookie + "; Path=/");
    return response;
  }

  private Response interpreter(String rest, Method method, String body) {
    Response dependencyAnswer = dependencies.route(rest, method, body);
    if (dependencyAnswer != null) return dependencyAnswer;
    if (rest.equals("/setting") && method == Method.GET) return ok(runner.settings());
    if (rest.startsWith("/setting/restart/") && method == Method.PUT) {
      String id = rest.substring("/setting/restart/".length());
      JsonObject setting = runner.restart(id);
      return setting == null ? json(Response.Status.NOT_FOUND, "NOT_FOUND", "No interpreter setting " + id, null) : ok(setting);
    }
    if (rest.equals("/repository") && method == Method.GET) return ok(runner.repositories());
    return json(Response.Status.NOT_FOUND, "NOT_FOUND", "No such resource: /api/interpreter" + rest, null);
  }

  private Response notebook(String rest, Method method, String body, IHTTPSession s) throws IOException {
    String[] part = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
    if (part.length == 0 && method == Method.GET) return ok(notes.list());
    if (part.length == 0 && method == Method.POST) {
      JsonObject request = JsonParser.parseString(body.isBlank() ? "{}" : body).getAsJsonObject();
      JsonObject note = notes.create(str(request, "name"), request.getAsJsonArray("paragraphs"));
      notesChanged();
      return ok(note.get("id"));
    }
    if (part.length == 1 && part[0].equals("search")) {
      String query = s.getParameters().getOrDefault("q", java.util.List.of("")).get(0);
      return ok(notes.search(query));
    }
    if (part.length == 1 && part[0].equals("import") && method == Method.POST) {
      JsonObject note = notes.importNote(JsonParser.parseString(body).getAsJsonObject());
      notesChanged();
      return ok(note.get("id"));
    }
    if (part.length == 3 && part[0].equals("interpreter") && part[1].equals("bind") && method == Method.GET) {
      JsonObject note = notes.get(part[2]);
      if (note == null) return noNote(part[2]);
      // A note is bound to the settings its "bindings" name, to all of them while it names none.
      JsonArray bound = note.getAsJsonArray("bindings");
      JsonArray result = new JsonArray();
      for (JsonElement element : runner.settings()) {
        JsonObject setting = element.getAsJsonObject();
        JsonObject binding = new JsonObject();
        binding.add("id", setting.get("id"));
        binding.add("name", setting.get("name"));
        binding.addProperty("selected", bound == null || bound.contains(setting.get("id")));
        result.add(binding);
      }
      return ok(result);
    }
    if (part.length == 2 && part[0].equals("export")) {
      JsonObject note = notes.get(part[1]);
      return note == null ? noNote(part[1]) : ok(GSON.toJson(note));
    }
    if (part.length >= 2 && part[0].equals("job")) {
      JsonObject note = notes.get(part[1]);
      if (note == null) return noNote(part[1]);
      if (part.length == 3) {
        if (method == Method.POST) runner.run(note, part[2]);
        else if (method == Method.DELETE) runner.cancel(part[2]);
        else return ok(notes.paragraph(note, part[2]));
        return ok(null);
      }
      if (method == Method.POST) runner.runAll(note);
      else if (method == Method.DELETE) note.getAsJsonArray("paragraphs").forEach(p -> runner.cancel(str(p.getAsJsonObject(), "id")));
      else return ok(jobStatus(note));
      return ok(null);
    }
    JsonObject note = notes.get(part[0]);
    if (note == null) return noNote(part[0]);
    if (part.length == 1 && method == Method.GET) return ok(note);
    if (part.length == 1 && method == Method.DELETE) {
      notes.delete(part[0]);
      notesChanged();
      return ok(null);
    }
    if (part.length == 2 && part[1].equals("rename") && method == Method.PUT) {
      notes.rename(note, str(JsonParser.parseString(body).getAsJsonObject(), "name"));
      notesChanged();
      return ok(null);
    }
    return json(Response.Status.NOT_FOUND, "NOT_FOUND", "No such resource: /api/notebook" + rest, null);
  }

  private static JsonObject jobStatus(JsonObject note) {
    JsonArray paragraphs = new JsonArray();
    for (JsonElement p : note.getAsJsonArray("paragraphs")) {
      JsonObject status = new JsonObject();
      status.add("id", p.getAsJsonObject().get("id"));
      status.add("status", p.getAsJsonObject().get("status"));
      status.add("progress", p.getAsJsonObject().get("progress"));
      paragraphs.add(status);
    }
    JsonObject result = new JsonObject();
    result.addProperty("isRunning", note.getAsJsonArray("paragraphs").asList().stream()
      .anyMatch(p -> Runner.isRunning(p.getAsJsonObject())));
    result.add("paragraphs", paragraphs);
    return result;
  }

  /** Every socket gets the new list, as the real server does after a change to the notes. */
  void notesChanged() {
    for (Socket socket : sockets) socket.send("NOTES_INFO", notes.notesInfo());
  }

  /** Sends a message to the sockets that have the note open. */
  void broadcast(String noteId, String op, JsonObject data) {
    for (Socket socket : sockets) {
      if (noteId.equals(socket.noteId)) socket.send(op, data);
    }
  }

  static String str(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static String readBody(IHTTPSession s) throws IOException {
    String length = s.getHeaders().get("content-length");
    if (length == null) return "";
    return new String(s.getInputStream().readNBytes(Integer.parseInt(length)), StandardCharsets.UTF_8);
  }

  private static Response noNote(String id) {
    return json(Response.Status.NOT_FOUND, "NOT_FOUND", "No note " + id, null);
  }

  private static Response ok(Object body) {
    return json(Response.Status.OK, "OK", "", body);
  }

  private static Response json(Response.Status status, String name, String message, Object body) {
    JsonObject result = new JsonObject();
    result.addProperty("status", name);
    result.addProperty("message", message);
    if (body != null) result.add("body", body instanceof JsonElement ? (JsonElement)body : GSON.toJsonTree(body));
    return NanoHTTPD.newFixedLengthResponse(status, "application/json", GSON.toJson(result));
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    File dir = args.length > 1 ? new File(args[1]) : java.nio.file.Files.createTempDirectory("zeppelin-notes").toFile();
    Map<String, String> users = new HashMap<>();
    for (int i = 2; i < args.length; i++) {
      String[] userPassword = args[i].split(":", 2);
      users.put(userPassword[0], userPassword.length > 1 ? userPassword[1] : "");
    }
    ZeppelinServer server = new ZeppelinServer(port, dir, users);
    server.start(0, false);
    System.out.println("Zeppelin stand-in ready at http://localhost:" + port + " (notes in " + dir + ")");
  }
}
