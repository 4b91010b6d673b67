// Stand-in Databricks server: DBFS and the workspace kept as files in a folder on disk.
package servers.databricks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static servers.databricks.DatabricksServer.ApiException;
import static servers.databricks.DatabricksServer.str;

/**
 * DBFS paths live under FOLDER/dbfs, workspace paths under FOLDER/workspace. A notebook is a source file whose
 * extension gives its language (.py, .scala, .sql, .r); its workspace path has no extension. Cells of a source
 * are separated by a "COMMAND ----------" comment line. DBC archives (a zip holding the note as JSON with its
 * commands) are imported as such a source and exported the same way.
 */
final class Storage {
  static final Map<String, String> EXTENSIONS = Map.of("PYTHON", ".py", "SCALA", ".scala", "SQL", ".sql", "R", ".r");
  private final Path dbfs;
  private final Path workspace;
  /** DBFS upload handle -> the file being written */
  private final Map<Long, Path> handles = new HashMap<>();
  private long nextHandle = 1;

  Storage(File dir) throws IOException {
    dbfs = Files.createDirectories(dir.toPath().resolve("dbfs"));
    workspace = Files.createDirectories(dir.toPath().resolve("workspace"));
    Files.createDirectories(workspace.resolve("Users"));
    Files.createDirectories(workspace.resolve("Shared"));
    Files.createDirectories(dbfs.resolve("FileStore"));
  }

  Object route(String call, JsonObject in) throws IOException {
    switch (call) {
      case "dbfs/list": {
        Path dir = existing(dbfs, str(in, "path"));
        JsonArray files = new JsonArray();
        if (Files.isDirectory(dir)) try (Stream<Path> list = Files.list(dir)) {
          list.sorted().forEach(p -> files.add(dbfsStatus(p)));
        }
        else files.add(dbfsStatus(dir));
        JsonObject result = new JsonObject();
        result.add("files", files);
        return result;
      }
      case "dbfs/get-status":
        return dbfsStatus(existing(dbfs, str(in, "path")));
      case "dbfs/mkdirs":
        Files.createDirectories(resolve(dbfs, str(in, "path")));
        return new JsonObject();
      case "dbfs/create": {
        Path file = newFile(resolve(dbfs, str(in, "path")), in.has("overwrite") && in.get("overwrite").getAsBoolean());
        Files.write(file, new byte[0]);
        JsonObject result = new JsonObject();
        result.addProperty("handle", nextHandle);
        handles.put(nextHandle++, file);
        return result;
      }
      case "dbfs/add-block":
        // Blocks are appended here with no size check, while the Databricks service refuses a
        // block over 1 MB with MAX_BLOCK_SIZE_EXCEEDED.
        Files.write(handle(in), Base64.getDecoder().decode(str(in, "data")), StandardOpenOption.APPEND);
        return new JsonObject();
      case "dbfs/close":
        handles.remove(in.get("handle").getAsLong(), handle(in));
        return new JsonObject();
      case "dbfs/put": {
        Path file = newFile(resolve(dbfs, str(in, "path")), in.has("overwrite") && in.get("overwrite").getAsBoolean());
        // Contents of any size are written here, while the service limits the inline contents of
        // dbfs/put to 1 MB.
        Files.write(file, Base64.getDecoder().decode(str(in, "contents")));
        return new JsonObject();
      }
      case "dbfs/read": {
        Path file = existing(dbfs, str(in, "path"));
        if (Files.isDirectory(file)) throw new ApiException("NOT_A_FILE", str(in, "path") + " is a directory");
        byte[] bytes = Files.readAllBytes(file);
        int offset = (int) Math.min(bytes.length, in.has("offset") ? in.get("offset").getAsLong() : 0);
        // A length above 1 MB is only cut down to the end of the file here, while the service
        // answers MAX_READ_SIZE_EXCEEDED for it.
        int length = (int) Math.min(bytes.length - offset, in.has("length") ? in.get("length").getAsLong() : 1 << 20);
        JsonObject result = new JsonObject();
        result.addProperty("bytes_read", length);
        result.addProperty("data", Base64.getEncoder().encodeToString(Arrays.copyOfRange(bytes, offset, offset + length)));
        return result;
      }
      case "dbfs/move": {
        Path source = existing(dbfs, str(in, "source_path"));
        Path target = resolve(dbfs, str(in, "destination_path"));
        if (Files.exists(target)) throw new ApiException("RESOURCE_ALREADY_EXISTS", str(in, "destination_path") + " already exists");
        Files.createDirectories(target.getParent());
        Files.move(source, target);
        return new JsonObject();
      }
      case "dbfs/delete":
      case "workspace/delete": {
        Path root = call.startsWith("dbfs") ? dbfs : workspace;
        Path path = root == workspace ? object(str(in, "path")) : resolve(root, str(in, "path"));
        if (!Files.exists(path)) return new JsonObject();
        boolean recursive = in.has("recursive") && in.get("recursive").getAsBoolean();
        if (Files.isDirectory(path) && !recursive) try (Stream<Path> inner = Files.list(path)) {
          // For dbfs/delete this reports DIRECTORY_NOT_EMPTY, while the DBFS service reports
          // IO_ERROR for a non-empty directory deleted without recursive.
          if (inner.findAny().isPresent()) throw new ApiException("DIRECTORY_NOT_EMPTY", str(in, "path") + " is not empty");
        }
        try (Stream<Path> all = Files.walk(path)) {
          for (Path p : all.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
        return new JsonObject();
      }
      case "workspace/list": {
        Path dir = object(str(in, "path"));
        JsonArray objects = new JsonArray();
        if (Files.isDirectory(dir)) try (Stream<Path> list = Files.list(dir)) {
          list.sorted().forEach(p -> objects.add(workspaceStatus(p)));
        }
        else objects.add(workspaceStatus(dir));
        JsonObject result = new JsonObject();
        result.add("objects", objects);
        return result;
      }
      case "workspace/get-status":
        return workspaceStatus(object(str(in, "path")));
      case "workspace/mkdirs":
        // No RESOURCE_ALREADY_EXISTS is raised when a notebook stands at the path. Its file
        // carries an extension, so a folder of the same name is made beside it, unlike the
        // service, which refuses the call.
        Files.createDirectories(resolve(workspace, str(in, "path")));
        return new JsonObject();
      case "workspace/import":
        importNote(in);
        return new JsonObject();
      case "workspace/export": {
        Path note = object(str(in, "path"));
        // Every folder is refused here, while the service can export a folder in DBC format.
        if (Files.isDirectory(note)) throw new ApiException("INVALID_PARAMETER_VALUE", "Folders are not exported");
        String format = in.has("format") ? str(in, "format") : "SOURCE";
        byte[] source = Files.readAllBytes(note);
        // Any format other than DBC, such as HTML or JUPYTER, returns the stored source unchanged,
        // where the service converts it. No "Databricks notebook source" header line is added
        // either, unlike the service's SOURCE export.
        byte[] content = format.equals("DBC") ? toDbc(note, new String(source, StandardCharsets.UTF_8)) : source;
        JsonObject result = new JsonObject();
        result.addProperty("content", Base64.getEncoder().encodeToString(content));
        return result;
      }
      default:
        return null;
    }
  }

  /** The source of a workspace notebook, for a job's notebook task. */
  Path notebook(String path) {
    return object(path);
  }

  Path dbfsFile(String path) {
    return existing(dbfs, path.startsWith("dbfs:") ? path.substring(5) : path);
  }

  private void importNote(JsonObject in) throws IOException {
    String format = in.has("format") ? str(in, "format") : "SOURCE";
    byte[] content = Base64.getDecoder().decode(str(in, "content"));
    String language = str(in, "language");
    String source;
    if (format.equals("DBC")) {
      JsonObject note = fromDbc(content);
      language = str(note, "language").toUpperCase();
      StringBuilder text = new StringBuilder();
      for (var command : note.getAsJsonArray("commands")) {
        if (text.length() > 0) text.append(separator(language));
        text.append(str(command.getAsJsonObject(), "command"));
      }
      source = text.toString();
    }
    else source = new String(content, StandardCharsets.UTF_8);
    if (language == null || !EXTENSIONS.containsKey(language)) throw new ApiException("INVALID_PARAMETER_VALUE", "Unknown language " + language);
    Path base = resolve(workspace, str(in, "path"));
    boolean overwrite = in.has("overwrite") && in.get("overwrite").getAsBoolean();
    if (Files.isDirectory(base) || (!overwrite && find(str(in, "path")) != null)) {
      throw new ApiException("RESOURCE_ALREADY_EXISTS", str(in, "path") + " already exists");
    }
    for (String extension : EXTENSIONS.values()) Files.deleteIfExists(Path.of(base + extension));
    Files.createDirectories(base.getParent());
    Files.writeString(Path.of(base + EXTENSIONS.get(language)), source);
  }

  static String separator(String language) {
    String comment = language.equals("PYTHON") || language.equals("R") ? "# " : language.equals("SQL") ? "-- " : "// ";
    return "\n\n" + comment + "COMMAND ----------\n\n";
  }

  private static JsonObject fromDbc(byte[] zip) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
        if (!entry.isDirectory()) return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
      }
    }
    throw new ApiException("INVALID_PARAMETER_VALUE", "The DBC archive holds no note");
  }

  private byte[] toDbc(Path note, String source) throws IOException {
    String language = language(note);
    JsonObject json = new JsonObject();
    json.addProperty("version", "NotebookV1");
    json.addProperty("name", name(note));
    json.addProperty("language", language.toLowerCase());
    JsonArray commands = new JsonArray();
    for (String command : source.split(java.util.regex.Pattern.quote(separator(language)))) {
      JsonObject cell = new JsonObject();
      cell.addProperty("version", "CommandV1");
      cell.addProperty("command", command);
      commands.add(cell);
    }
    json.add("commands", commands);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      out.putNextEntry(new ZipEntry(name(note) + "." + language.toLowerCase()));
      out.write(DatabricksServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }
    return bytes.toByteArray();
  }

  private JsonObject dbfsStatus(Path file) {
    JsonObject result = new JsonObject();
    result.addProperty("path", "/" + dbfs.relativize(file).toString().replace(File.separatorChar, '/'));
    result.addProperty("is_dir", Files.isDirectory(file));
    result.addProperty("file_size", Files.isDirectory(file) ? 0 : file.toFile().length());
    result.addProperty("modification_time", file.toFile().lastModified());
    return result;
  }

  private JsonObject workspaceStatus(Path file) {
    JsonObject result = new JsonObject();
    boolean directory = Files.isDirectory(file);
    // Every file is reported as a NOTEBOOK. The service also has object types such as FILE and
    // LIBRARY.
    result.addProperty("object_type", directory ? "DIRECTORY" : "NOTEBOOK");
    result.addProperty("object_id", Math.abs((long) file.hashCode()));
    String path = file.equals(workspace) ? "" : workspace.relativize(file.getParent().resolve(name(file))).toString();
    result.addProperty("path", "/" + path.replace(File.separatorChar, '/'));
    if (!directory) result.addProperty("language", language(file));
    return result;
  }

  private static String name(Path file) {
    String name = file.getFileName() == null ? "" : file.getFileName().toString();
    if (Files.isDirectory(file)) return name;
    return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
  }

  private static String language(Path file) {
    String name = file.getFileName().toString();
    String extension = name.substring(name.lastIndexOf('.'));
    return EXTENSIONS.entrySet().stream().filter(e -> e.getValue().equals(extension)).findFirst().orElseThrow().getKey();
  }

  /** The folder or the notebook file (with its language's extension) at the workspace path. */
  private Path object(String path) {
    Path found = find(path);
    if (found == null) throw new ApiException("RESOURCE_DOES_NOT_EXIST", "Path (" + path + ") doesn't exist.");
    return found;
  }

  private Path find(String path) {
    Path base = resolve(workspace, path);
    if (Files.isDirectory(base)) return base;
    return EXTENSIONS.values().stream().map(extension -> Path.of(base + extension)).filter(Files::exists).findFirst().orElse(null);
  }

  private Path handle(JsonObject in) {
    Path file = handles.get(in.get("handle").getAsLong());
    if (file == null) throw new ApiException("RESOURCE_DOES_NOT_EXIST", "No upload handle " + in.get("handle"));
    return file;
  }

  private static Path newFile(Path file, boolean overwrite) throws IOException {
    if (Files.isDirectory(file) || (!overwrite && Files.exists(file))) {
      throw new ApiException("RESOURCE_ALREADY_EXISTS", "A file or directory already exists at " + file.getFileName());
    }
    Files.createDirectories(file.getParent());
    return file;
  }

  private static Path existing(Path root, String path) {
    Path file = resolve(root, path);
    if (!Files.exists(file)) throw new ApiException("RESOURCE_DOES_NOT_EXIST", "No file or directory exists on path " + path + ".");
    return file;
  }

  private static Path resolve(Path root, String path) {
    if (path == null || !path.startsWith("/")) throw new ApiException("INVALID_PARAMETER_VALUE", "Path must be absolute: " + path);
    Path file = root.resolve(path.substring(1)).normalize();
    if (!file.startsWith(root)) throw new ApiException("INVALID_PARAMETER_VALUE", "Path is outside the root: " + path);
    return file;
  }
}
