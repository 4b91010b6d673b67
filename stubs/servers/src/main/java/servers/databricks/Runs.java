// Stand-in Databricks server: jobs and their runs, execution contexts and commands, run for real by local interpreters.
package servers.databricks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static servers.databricks.DatabricksServer.ApiException;
import static servers.databricks.DatabricksServer.obj;
import static servers.databricks.DatabricksServer.str;

/**
 * A command runs in its own process: "python" through python3, "r" through Rscript, and any command starting with
 * "%sh" through bash, whatever its language; other languages have no interpreter here and end in an error result.
 * Its standard output is the text result; a failing process gives an error result with its standard error.
 * A job run runs its notebook task (the notebook's cells, in its language) or its Python task (a DBFS file) the same
 * way, PENDING, then RUNNING, then TERMINATED with SUCCESS or FAILED; JAR and spark-submit tasks fail (no Spark here).
 */
final class Runs {
  private final DatabricksServer server;
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "databricks-command");
    thread.setDaemon(true);
    return thread;
  });
  /** context id -> cluster id */
  private final Map<String, String> contexts = new LinkedHashMap<>();
  private final Map<String, JsonObject> commands = new LinkedHashMap<>();
  private final Map<String, Process> processes = new LinkedHashMap<>();
  private final Map<String, List<JsonObject>> jobRuns = new LinkedHashMap<>();
  private final Map<String, JsonObject> runsById = new LinkedHashMap<>();

  Runs(DatabricksServer server) {
    this.server = server;
  }

  void dropContexts(String clusterId) {
    contexts.values().removeIf(clusterId::equals);
  }

  Object command(String call, JsonObject in) {
    switch (call) {
      case "contexts/create": {
        JsonObject cluster = server.cluster(in);
        if (!"RUNNING".equals(str(cluster, "state"))) throw new ApiException("INVALID_STATE", "Cluster " + str(cluster, "cluster_id") + " is not running");
        String id = server.newId();
        // A context here only records its cluster, and each command later runs in a fresh process,
        // so a variable set by one command is gone in the next, unlike a real execution context,
        // which keeps its interpreter state between commands.
        contexts.put(id, str(cluster, "cluster_id"));
        return obj("id", id);
      }
      case "contexts/status":
        context(in);
        // The status is always Running once the context exists, whereas a real context can also
        // report Pending or Error.
        return obj("id", str(in, "contextId"), "status", "Running");
      case "contexts/destroy":
        contexts.remove(context(in));
        return obj("id", str(in, "contextId"));
      case "commands/execute": {
        context(in);
        String id = server.newId();
        JsonObject command = obj("id", id, "status", "Queued");
        commands.put(id, command);
        String text = str(in, "command");
        String language = text.stripLeading().startsWith("%sh") ? "sh" : str(in, "language");
        pool.execute(() -> run(id, command, language, text.stripLeading().startsWith("%sh") ? text.stripLeading().substring(3) : text, Map.of()));
        return obj("id", id);
      }
      case "commands/status":
        context(in);
        return command(in).deepCopy();
      case "commands/cancel": {
        JsonObject command = command(in);
        if (!str(command, "status").equals("Finished") && !str(command, "status").equals("Error")) {
          command.addProperty("status", "Cancelled");
          Process process = processes.remove(str(command, "id"));
          if (process != null) process.destroyForcibly();
        }
        return obj("id", str(command, "id"));
      }
      default:
        return null;
    }
  }

  Object job(String call, JsonObject in) throws IOException {
    switch (call) {
      case "list": {
        JsonArray list = new JsonArray();
        server.jobs.values().forEach(list::add);
        JsonObject result = new JsonObject();
        result.add("jobs", list);
        return result;
      }
      case "get":
        return job(in);
      case "create": {
        String id = server.newId();
        JsonObject job = new JsonObject();
        job.addProperty("job_id", Long.parseLong(id));
        job.addProperty("creator_user_name", "stand-in@localhost");
        job.addProperty("created_time", System.currentTimeMillis());
        job.add("settings", in);
        server.jobs.put(id, job);
        jobRuns.put(id, new ArrayList<>());
        return jobId(id);
      }
      case "reset":
        job(in).add("settings", in.get("new_settings"));
        return new JsonObject();
      case "delete":
        server.jobs.remove(str(job(in), "job_id"));
        return new JsonObject();
      case "run-now":
        return runNow(job(in), in);
      case "runs/list": {
        JsonArray list = new JsonArray();
        List<JsonObject> runs = in.has("job_id") ? jobRuns.getOrDefault(str(job(in), "job_id"), List.of()) : new ArrayList<>(runsById.values());
        for (int i = runs.size() - 1; i >= 0; i--) list.add(runs.get(i));
        JsonObject result = new JsonObject();
        result.add("runs", list);
        // Every matching run comes back in one page and any offset or limit is ignored, unlike the
        // real API, which pages this list.
        result.addProperty("has_more", false);
        return result;
      }
      case "runs/get":
        return run(in);
      case "runs/cancel": {
        JsonObject run = run(in);
        // Killing the process makes the current step exit with an error, so the run ends FAILED
        // rather than with the CANCELED result state Databricks gives a cancelled run. A run with
        // no live process, still pending or between steps, goes on unchanged.
        Process process = processes.remove("run-" + str(run, "run_id"));
        if (process != null) process.destroyForcibly();
        return new JsonObject();
      }
      default:
        return null;
    }
  }

  private JsonObject runNow(JsonObject job, JsonObject in) throws IOException {
    JsonObject settings = job.getAsJsonObject("settings");
    String jobId = str(job, "job_id");
    List<JsonObject> runs = jobRuns.computeIfAbsent(jobId, k -> new ArrayList<>());
    Map<String, String> env = new LinkedHashMap<>();
    // Notebook parameters reach the process as environment variables, not as widget values read
    // through dbutils as on Databricks.
    if (in.has("notebook_params")) in.getAsJsonObject("notebook_params").entrySet().forEach(e -> env.put(e.getKey(), e.getValue().getAsString()));
    List<String[]> steps = new ArrayList<>();
    String failure = null;
    if (settings.has("notebook_task")) {
      Path note = server.storage.notebook(str(settings.getAsJsonObject("notebook_task"), "notebook_path"));
      String fileName = note.getFileName().toString();
      String language = Storage.EXTENSIONS.entrySet().stream().filter(e -> fileName.endsWith(e.getValue())).findFirst().orElseThrow().getKey();
      for (String cell : Files.readString(note).split(java.util.regex.Pattern.quote(Storage.separator(language)))) {
        boolean shell = cell.stripLeading().startsWith("%sh");
        steps.add(new String[]{shell ? "sh" : language.toLowerCase(), shell ? cell.stripLeading().substring(3) : cell});
      }
    }
    else if (settings.has("spark_python_task")) {
      JsonObject task = settings.getAsJsonObject("spark_python_task");
      JsonArray parameters = in.has("python_params") ? in.getAsJsonArray("python_params") : task.getAsJsonArray("parameters");
      StringBuilder args = new StringBuilder();
      if (parameters != null) for (JsonElement p : parameters) args.append(", ").append(DatabricksServer.GSON.toJson(p.getAsString()));
      String file = server.storage.dbfsFile(str(task, "python_file")).toString();
      steps.add(new String[]{"python", "import sys, runpy; sys.argv = [" + DatabricksServer.GSON.toJson(file) + args + "]; runpy.run_path(sys.argv[0], run_name='__main__')"});
    }
    else failure = "The stand-in runs notebook and Python tasks only (no Spark for JAR and spark-submit tasks)";
    String runId = server.newId();
    JsonObject run = new JsonObject();
    run.addProperty("job_id", Long.parseLong(jobId));
    run.addProperty("run_id", Long.parseLong(runId));
    run.addProperty("number_in_job", runs.size() + 1);
    run.addProperty("creator_user_name", "stand-in@localhost");
    run.addProperty("run_name", str(settings, "name"));
    run.addProperty("start_time", System.currentTimeMillis());
    run.addProperty("setup_duration", 0);
    run.addProperty("execution_duration", 0);
    run.addProperty("cleanup_duration", 0);
    run.addProperty("trigger", "ONE_TIME");
    run.addProperty("run_page_url", "http://127.0.0.1:" + server.getListeningPort() + "/#job/" + jobId + "/run/" + (runs.size() + 1));
    run.add("state", obj("life_cycle_state", "PENDING", "state_message", "Waiting for cluster"));
    runs.add(run);
    runsById.put(runId, run);

    String finalFailure = failure;
    pool.execute(() -> runJob(run, runId, steps, env, finalFailure));
    JsonObject result = new JsonObject();
    result.addProperty("run_id", Long.parseLong(runId));
    result.addProperty("number_in_job", runs.size());
    return result;
  }

  private void runJob(JsonObject run, String runId, List<String[]> steps, Map<String, String> env, String failure) {
    sleep(DatabricksServer.STATE_DELAY_MS / 2);
    long started = System.currentTimeMillis();
    synchronized (server) {
      run.add("state", obj("life_cycle_state", "RUNNING", "state_message", "In run"));
    }
    StringBuilder output = new StringBuilder();
    for (String[] step : steps) {
      if (failure != null) break;
      JsonObject result = new JsonObject();
      run("run-" + runId, result, step[0], step[1], env);
      if ("Error".equals(str(result, "status"))) failure = str(result.getAsJsonObject("results"), "cause");
      else if ("Cancelled".equals(str(result, "status"))) failure = "Cancelled";
      else output.append(str(result.getAsJsonObject("results"), "data"));
    }
    synchronized (server) {
      run.addProperty("execution_duration", System.currentTimeMillis() - started);
      JsonObject state = obj("life_cycle_state", "TERMINATED", "result_state", failure == null ? "SUCCESS" : "FAILED",
                             "state_message", failure == null ? "" : failure);
      run.add("state", state);
      run.addProperty("output", output.toString());
    }
  }

  /** Runs the text in a local process and keeps its status and results on the command object. */
  private void run(String id, JsonObject command, String language, String text, Map<String, String> env) {
    List<String> line = switch (language) {
      case "python" -> List.of("python3", "-c", text);
      case "r" -> List.of("Rscript", "-e", text);
      case "sh" -> List.of("bash", "-c", text);
      default -> null;
    };
    JsonObject results = new JsonObject();
    try {
      if (line == null) throw new IOException("No local interpreter for " + language + " on the Databricks stand-in (python, r and %sh run)");
      ProcessBuilder builder = new ProcessBuilder(line);
      builder.environment().putAll(env);
      Process process = builder.start();
      synchronized (server) {
        if ("Cancelled".equals(str(command, "status"))) {
          process.destroyForcibly();
          return;
        }
        processes.put(id, process);
        command.addProperty("status", "Running");
      }
      process.getOutputStream().close();
      var stderr = pool.submit(() -> new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
      String stdout = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      process.waitFor(1, TimeUnit.HOURS);
      String errors = stderr.get();
      if (process.exitValue() != 0) throw new IOException(errors.isBlank() ? "Exit code " + process.exitValue() : errors.strip());
      results.addProperty("resultType", "text");
      results.addProperty("data", stdout);
    }
    catch (Exception e) {
      results.addProperty("resultType", "error");
      results.addProperty("summary", e.getMessage() == null ? String.valueOf(e) : e.getMessage().lines().reduce((a, b) -> b).orElse(""));
      results.addProperty("cause", String.valueOf(e.getMessage()));
    }
    synchronized (server) {
      processes.remove(id);
      if ("Cancelled".equals(str(command, "status"))) return;
      command.addProperty("status", "error".equals(str(results, "resultType")) ? "Error" : "Finished");
      command.add("results", results);
    }
  }

  private String context(JsonObject in) {
    String id = str(in, "contextId");
    String cluster = contexts.get(id);
    if (cluster == null || !cluster.equals(str(in, "clusterId"))) throw new ApiException("RESOURCE_DOES_NOT_EXIST", "Context " + id + " does not exist");
    return id;
  }

  private JsonObject command(JsonObject in) {
    JsonObject command = commands.get(str(in, "commandId"));
    if (command == null) throw new ApiException("RESOURCE_DOES_NOT_EXIST", "Command " + str(in, "commandId") + " does not exist");
    return command;
  }

  private JsonObject job(JsonObject in) {
    JsonObject job = server.jobs.get(str(in, "job_id"));
    if (job == null) throw new ApiException("RESOURCE_DOES_NOT_EXIST", "Job " + str(in, "job_id") + " does not exist");
    return job;
  }

  private JsonObject run(JsonObject in) {
    JsonObject run = runsById.get(str(in, "run_id"));
    if (run == null) throw new ApiException("RESOURCE_DOES_NOT_EXIST", "Run " + str(in, "run_id") + " does not exist");
    return run;
  }

  private static JsonObject jobId(String id) {
    JsonObject result = new JsonObject();
    result.addProperty("job_id", Long.parseLong(id));
    return result;
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
