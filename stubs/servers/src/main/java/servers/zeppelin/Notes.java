// Stand-in notebook server for the Zeppelin jobs: the notes, kept as .zpln files in a folder on disk.
package servers.zeppelin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static servers.zeppelin.ZeppelinServer.str;

/**
 * A note is kept at {folder}/{its path}_{id}.zpln, so folders are real folders; the trash is the folder "~Trash".
 * Every change is written at once; the files found at the start are read back.
 */
final class Notes {
  static final String TRASH = "/~Trash";
  private final File dir;
  private final Map<String, JsonObject> notes = new ConcurrentHashMap<>();
  private final Map<String, File> files = new ConcurrentHashMap<>();

  Notes(File dir) throws IOException {
    this.dir = dir;
    Files.createDirectories(dir.toPath());
    try (var walk = Files.walk(dir.toPath())) {
      for (var file : walk.filter(p -> p.toString().endsWith(".zpln")).toList()) {
        JsonObject note = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        notes.put(str(note, "id"), note);
        files.put(str(note, "id"), file.toFile());
      }
    }
  }

  JsonObject get(String id) {
    return notes.get(id);
  }

  /** The REST list: id and path of every note. */
  JsonArray list() {
    JsonArray result = new JsonArray();
    for (JsonObject note : notes.values()) {
      JsonObject info = new JsonObject();
      info.add("id", note.get("id"));
      info.add("path", note.get("path"));
      result.add(info);
    }
    return result;
  }

  JsonObject notesInfo() {
    JsonObject result = new JsonObject();
    result.add("notes", list());
    return result;
  }

  synchronized JsonObject create(String name, JsonArray paragraphs) {
    JsonObject note = new JsonObject();
    note.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 9).toUpperCase(Locale.ROOT));
    setPath(note, name == null || name.isBlank() ? "Untitled Note " + (notes.size() + 1) : name);
    JsonArray cells = new JsonArray();
    if (paragraphs != null) {
      for (JsonElement p : paragraphs) cells.add(newParagraph(str(p.getAsJsonObject(), "text"), str(p.getAsJsonObject(), "title")));
    }
    if (cells.isEmpty()) cells.add(newParagraph("", null));
    note.add("paragraphs", cells);
    note.add("config", new JsonObject());
    note.add("info", new JsonObject());
    note.add("angularObjects", new JsonObject());
    notes.put(str(note, "id"), note);
    save(note);
    return note;
  }

  /** An imported note gets a new id and fresh paragraph ids, and keeps its name, texts and results. */
  synchronized JsonObject importNote(JsonObject source) {
    String name = str(source, "path") != null ? str(source, "path") : str(source, "name");
    JsonObject note = create(name, new JsonArray());
    JsonArray cells = new JsonArray();
    JsonArray paragraphs = source.getAsJsonArray("paragraphs");
    if (paragraphs != null) {
      for (JsonElement p : paragraphs) {
        JsonObject cell = p.getAsJsonObject().deepCopy();
        cell.addProperty("id", newParagraph("", null).get("id").getAsString());
        cells.add(cell);
      }
    }
    if (!cells.isEmpty()) note.add("paragraphs", cells);
    save(note);
    return note;
  }

  static JsonObject newParagraph(String text, String title) {
    JsonObject p = new JsonObject();
    p.addProperty("id", "paragraph_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8));
    p.addProperty("text", text == null ? "" : text);
    if (title != null) p.addProperty("title", title);
    p.add("config", new JsonObject());
    JsonObject settings = new JsonObject();
    settings.add("params", new JsonObject());
    settings.add("forms", new JsonObject());
    p.add("settings", settings);
    p.addProperty("status", "READY");
    p.addProperty("progress", 0);
    return p;
  }

  JsonObject paragraph(JsonObject note, String paragraphId) {
    for (JsonElement p : note.getAsJsonArray("paragraphs")) {
      if (paragraphId.equals(str(p.getAsJsonObject(), "id"))) return p.getAsJsonObject();
    }
    return null;
  }

  int indexOf(JsonObject note, String paragraphId) {
    JsonArray paragraphs = note.getAsJsonArray("paragraphs");
    for (int i = 0; i < paragraphs.size(); i++) {
      if (paragraphId.equals(str(paragraphs.get(i).getAsJsonObject(), "id"))) return i;
    }
    return -1;
  }

  synchronized void rename(JsonObject note, String newPath) {
    setPath(note, newPath);
    save(note);
  }

  /** Moves every note under the folder (or with the folder's path) to the new folder path. */
  synchronized void renameFolder(String folder, String newFolder) {
    String from = normalize(folder);
    String to = normalize(newFolder);
    for (JsonObject note : notes.values()) {
      String path = str(note, "path");
      if (path.startsWith(from + "/")) rename(note, to + path.substring(from.length()));
    }
  }

  synchronized void moveToTrash(JsonObject note) {
    rename(note, TRASH + str(note, "path"));
  }

  synchronized void restore(JsonObject note) {
    String path = str(note, "path");
    if (path.startsWith(TRASH + "/")) rename(note, path.substring(TRASH.length()));
  }

  synchronized void delete(String id) {
    notes.remove(id);
    File file = files.remove(id);
    if (file != null) file.delete();
  }

  synchronized void emptyTrash() {
    for (JsonObject note : notes.values()) {
      if (str(note, "path").startsWith(TRASH + "/")) delete(str(note, "id"));
    }
  }

  synchronized void restoreAll() {
    for (JsonObject note : notes.values()) restore(note);
  }

  /** Notes whose name or paragraph text holds the query, case ignored; a paragraph hit is named noteId/paragraph/id. */
  JsonArray search(String query) {
    // This stub does plain case-ignored substring matching, whereas Zeppelin answers a search from
    // a Lucene index.
    String q = query.toLowerCase(Locale.ROOT);
    JsonArray result = new JsonArray();
    for (JsonObject note : notes.values()) {
      if (str(note, "path").toLowerCase(Locale.ROOT).contains(q)) result.add(hit(str(note, "id"), note, "", str(note, "name")));
      for (JsonElement p : note.getAsJsonArray("paragraphs")) {
        String text = str(p.getAsJsonObject(), "text");
        if (text != null && text.toLowerCase(Locale.ROOT).contains(q)) {
          String line = text.lines().filter(l -> l.toLowerCase(Locale.ROOT).contains(q)).findFirst().orElse(text);
          result.add(hit(str(note, "id") + "/paragraph/" + str(p.getAsJsonObject(), "id"), note, line, text));
        }
      }
    }
    return result;
  }

  private static JsonObject hit(String id, JsonObject note, String snippet, String text) {
    JsonObject hit = new JsonObject();
    hit.addProperty("id", id);
    hit.addProperty("name", str(note, "path"));
    hit.addProperty("snippet", snippet);
    hit.addProperty("text", text);
    hit.addProperty("header", "");
    return hit;
  }

  synchronized void save(JsonObject note) {
    String id = str(note, "id");
    File file = new File(dir, str(note, "path").substring(1) + "_" + id + ".zpln");
    File old = files.put(id, file);
    if (old != null && !old.equals(file)) old.delete();
    try {
      Files.createDirectories(file.getParentFile().toPath());
      Files.writeString(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(note), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot write " + file + ": " + e.getMessage(), e);
    }
  }

  private static void setPath(JsonObject note, String name) {
    String path = normalize(name);
    note.addProperty("path", path);
    note.addProperty("name", path.substring(path.lastIndexOf('/') + 1));
  }

  private static String normalize(String path) {
    String p = path.trim().replaceAll("/+", "/");
    if (!p.startsWith("/")) p = "/" + p;
    return p.endsWith("/") && p.length() > 1 ? p.substring(0, p.length() - 1) : p;
  }
}
