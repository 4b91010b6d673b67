// Stand-in notebook server for the Zeppelin jobs: runs paragraphs with local interpreters (%sh bash, %md, %python python3).
package servers.zeppelin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static servers.zeppelin.ZeppelinServer.str;

/**
 * Paragraphs run one after another on one thread, each in its own process. The interpreter is named by the first
 * word ("%sh", "%md", "%python"); without one it is python. While a paragraph runs its status (PENDING, RUNNING,
 * then FINISHED, ERROR or ABORT), progress and output lines are pushed to the sockets that have the note open.
 * Output lines starting with %table, %html or %text start a result of that type (TABLE is tab separated).
 * A "%spark" paragraph ends in ERROR: there is no Spark on this machine.
 */
final class Runner {
  static final List<String> INTERPRETERS = List.of("sh", "md", "python", "spark");
  private static final Pattern MARKER = Pattern.compile("^%(\\S+?)(\\(.*?\\))?(\\s|$)");
  private final ZeppelinServer server;
  private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "paragraph-runner");
    thread.setDaemon(true);
    return thread;
  });
  /** paragraph id -> its running process */
  private final Map<String, Process> running = new ConcurrentHashMap<>();
  /** paragraph id -> interpreter name, while queued or running */
  private final Map<String, String> owners = new ConcurrentHashMap<>();

  Runner(ZeppelinServer server) {
    this.server = server;
  }

  static boolean isRunning(JsonObject paragraph) {
    String status = str(paragraph, "status");
    return "PENDING".equals(status) || "RUNNING".equals(status);
  }

  JsonArray settings() {
    JsonArray result = new JsonArray();
    for (String name : INTERPRETERS) result.add(setting(name));
    return result;
  }

  private static JsonObject setting(String name) {
    JsonObject setting = new JsonObject();
    setting.addProperty("id", name);
    setting.addProperty("name", name);
    setting.addProperty("group", name);
    setting.add("properties", new JsonObject());
    setting.addProperty("status", "READY");
    JsonObject interpreter = new JsonObject();
    interpreter.addProperty("name", name);
    interpreter.addProperty("class", "servers.zeppelin.Runner");
    interpreter.addProperty("defaultInterpreter", name.equals("python"));
    JsonArray group = new JsonArray();
    group.add(interpreter);
    setting.add("interpreterGroup", group);
    setting.add("dependencies", new JsonArray());
    JsonObject option = new JsonObject();
    option.addProperty("remote", true);
    option.addProperty("perNote", "shared");
    option.addProperty("perUser", "shared");
    setting.add("option", option);
    return setting;
  }

  /** Stops what the interpreter runs; later paragraphs start fresh processes anyway. */
  JsonObject restart(String id) {
    if (!INTERPRETERS.contains(id)) return null;
    owners.forEach((paragraphId, name) -> {
      if (name.equals(id)) cancel(paragraphId);
    });
    return setting(id);
  }

  /** The repositories dependencies are resolved from: the user's local Maven repository. */
  JsonArray repositories() {
    // This stub lists only the local Maven repository, whereas Zeppelin's default list also holds
    // Maven Central.
    JsonObject local = new JsonObject();
    local.addProperty("id", "local");
    local.addProperty("url", new File(System.getProperty("user.home"), ".m2/repository").toURI().toString());
    local.addProperty("snapshot", false);
    JsonArray result = new JsonArray();
    result.add(local);
    return result;
  }

  void runAll(JsonObject note) {
    for (JsonElement p : note.getAsJsonArray("paragraphs")) run(note, str(p.getAsJsonObject(), "id"));
  }

  void run(JsonObject note, String paragraphId) {
    JsonObject paragraph = server.notes.paragraph(note, paragraphId);
    if (paragraph == null) throw new IllegalArgumentException("No paragraph " + paragraphId);
    String text = str(paragraph, "text");
    if (text == null || text.isBlank()) return;
    Matcher marker = MARKER.matcher(text);
    boolean named = marker.find();
    // With no marker this stub picks python, unlike Zeppelin, which uses the configured default
    // interpreter group (spark unless changed).
    String interpreter = named ? marker.group(1) : "python";
    String code = named ? text.substring(marker.end()) : text;
    owners.put(paragraphId, interpreter);
    paragraph.remove("results");
    update(note, paragraph, "PENDING");
    queue.submit(() -> execute(note, paragraph, interpreter, code));
  }

  void cancel(String paragraphId) {
    owners.remove(paragraphId);
    Process process = running.get(paragraphId);
    if (process != null) process.descendants().forEach(ProcessHandle::destroy);
    if (process != null) process.destroy();
  }

  private void execute(JsonObject note, JsonObject paragraph, String interpreter, String code) {
    String id = str(paragraph, "id");
    if (!owners.containsKey(id)) {
      finish(note, paragraph, "ABORT", new JsonArray());
      return;
    }
    paragraph.addProperty("dateStarted", now());
    JsonArray results = new JsonArray();
    try {
      if (!INTERPRETERS.contains(interpreter)) {
        results.add(message("TEXT", "Interpreter " + interpreter + " not found"));
        finish(note, paragraph, "ERROR", results);
        return;
      }
      if (interpreter.equals("spark")) {
        results.add(message("TEXT", "Spark is not available on the Zeppelin stand-in"));
        finish(note, paragraph, "ERROR", results);
        return;
      }
      if (interpreter.equals("md")) {
        String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(code));
        results.add(message("HTML", "<div class=\"markdown-body\">\n" + html + "</div>"));
        finish(note, paragraph, "FINISHED", results);
        return;
      }
      // Each paragraph gets a fresh script and process here, so Python variables from one
      // paragraph are not seen by the next, unlike Zeppelin's python interpreter, which keeps one
      // session alive across paragraphs.
      File script = File.createTempFile("paragraph", interpreter.equals("sh") ? ".sh" : ".py");
      Files.writeString(script.toPath(), code, StandardCharsets.UTF_8);
      ProcessBuilder builder = interpreter.equals("sh") ? new ProcessBuilder("bash", script.getPath())
                                                        : new ProcessBuilder("python3", "-u", script.getPath());
      Process process = builder.redirectErrorStream(true).start();
      running.put(id, process);
      // Registered before RUNNING is told, so a Stop or Restart from then on finds the process.
      if (!owners.containsKey(id)) cancel(id);
      update(note, paragraph, "RUNNING");
      StringBuilder output = new StringBuilder();
      long start = System.currentTimeMillis();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          output.append(line).append('\n');
          JsonObject append = new JsonObject();
          append.add("noteId", note.get("id"));
          append.addProperty("paragraphId", id);
          append.addProperty("index", 0);
          append.addProperty("data", line + "\n");
          server.broadcast(str(note, "id"), "PARAGRAPH_APPEND_OUTPUT", append);
          JsonObject progress = new JsonObject();
          progress.addProperty("id", id);
          progress.addProperty("progress", (int)Math.min(99, (System.currentTimeMillis() - start) / 100));
          server.broadcast(str(note, "id"), "PROGRESS", progress);
        }
      }
      int exit = process.waitFor();
      script.delete();
      boolean cancelled = !owners.containsKey(id);
      results.addAll(typed(output.toString()));
      if (exit != 0 && !cancelled && interpreter.equals("sh")) results.add(message("TEXT", "ExitValue: " + exit));
      finish(note, paragraph, cancelled ? "ABORT" : exit == 0 ? "FINISHED" : "ERROR", results);
    }
    catch (Exception e) {
      // A stopped process's output is closed under its reader.
      results.add(message("TEXT", String.valueOf(e.getMessage())));
      finish(note, paragraph, owners.containsKey(id) ? "ERROR" : "ABORT", results);
    }
    finally {
      running.remove(id);
      owners.remove(id);
    }
  }

  /** Splits output at lines starting with a display marker; text before any marker is TEXT. */
  static JsonArray typed(String output) {
    JsonArray results = new JsonArray();
    String type = "TEXT";
    StringBuilder data = new StringBuilder();
    for (String line : output.split("\n", -1)) {
      Matcher m = Pattern.compile("^%(table|html|text)\\b ?(.*)$").matcher(line);
      if (m.matches()) {
        if (data.length() > 0) results.add(message(type, data.toString()));
        type = m.group(1).toUpperCase();
        data.setLength(0);
        if (!m.group(2).isEmpty()) data.append(m.group(2)).append('\n');
      }
      else if (!line.isEmpty() || data.length() > 0) data.append(line).append('\n');
    }
    String last = data.toString().replaceAll("\n+$", "\n");
    if (!last.isBlank()) results.add(message(type, last));
    return results;
  }

  private static JsonObject message(String type, String data) {
    JsonObject message = new JsonObject();
    message.addProperty("type", type);
    message.addProperty("data", data);
    return message;
  }

  private void finish(JsonObject note, JsonObject paragraph, String status, JsonArray messages) {
    JsonObject results = new JsonObject();
    results.addProperty("code", status.equals("FINISHED") ? "SUCCESS" : status.equals("ABORT") ? "INCOMPLETE" : "ERROR");
    results.add("msg", messages);
    synchronized (server.notes) {
      paragraph.add("results", results);
      paragraph.addProperty("dateFinished", now());
      paragraph.addProperty("progress", 100);
    }
    update(note, paragraph, status);
  }

  private void update(JsonObject note, JsonObject paragraph, String status) {
    synchronized (server.notes) {
      paragraph.addProperty("status", status);
      server.notes.save(note);
    }
    JsonObject data = new JsonObject();
    data.add("paragraph", paragraph);
    server.broadcast(str(note, "id"), "PARAGRAPH", data);
  }

  private static String now() {
    return new SimpleDateFormat("MMM d, yyyy h:mm:ss a").format(new Date());
  }
}
