// Starts a server launcher of stubs/ (Spark, Flink, YARN) as its own JVM on loopback and waits for its ready line.
package servers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Spark and Flink bring their own Scala, Jackson, Netty and Hadoop, so each runs from its own module
 * (stubs/servers-spark, stubs/servers-flink) in a separate JVM, with the runtime classpath that the module's build
 * writes to its target folder (classpath.txt). The module's target folder is found beside this class's own, so the
 * module must be built in the same reactor (root build, or -pl ... -am with the same -Dout).
 * Usage from a test: {@code try (ServerProcess spark = ServerProcess.spark(port)) { ... spark.readyLine() ... }}.
 * From a shell: {@code java -cp stubs/servers/target/classes servers.ServerProcess spark|flink|yarn PORT}.
 * The server's output goes to target/server-NAME-PORT.log of the module (and to stdout when started from a shell).
 */
public final class ServerProcess implements AutoCloseable {
  /** The module opens that Spark and Flink need on Java 17 (the same list their own start scripts pass). */
  private static final List<String> JAVA_OPTIONS = List.of("-Xmx1g", "-XX:+IgnoreUnrecognizedVMOptions",
    "--add-opens=java.base/java.lang=ALL-UNNAMED", "--add-opens=java.base/java.lang.invoke=ALL-UNNAMED",
    "--add-opens=java.base/java.lang.reflect=ALL-UNNAMED", "--add-opens=java.base/java.io=ALL-UNNAMED",
    "--add-opens=java.base/java.net=ALL-UNNAMED", "--add-opens=java.base/java.nio=ALL-UNNAMED",
    "--add-opens=java.base/java.util=ALL-UNNAMED", "--add-opens=java.base/java.util.concurrent=ALL-UNNAMED",
    "--add-opens=java.base/java.util.concurrent.atomic=ALL-UNNAMED", "--add-opens=java.base/java.text=ALL-UNNAMED",
    "--add-opens=java.base/java.time=ALL-UNNAMED", "--add-opens=java.base/sun.nio.ch=ALL-UNNAMED",
    "--add-opens=java.base/sun.nio.cs=ALL-UNNAMED", "--add-opens=java.base/sun.security.action=ALL-UNNAMED",
    "--add-opens=java.base/sun.util.calendar=ALL-UNNAMED");
  private static final long READY_TIMEOUT_SECONDS = 300;

  private final Process process;
  private final String readyLine;
  private final Path logFile;

  private ServerProcess(Process process, String readyLine, Path logFile) {
    this.process = process;
    this.readyLine = readyLine;
    this.logFile = logFile;
  }

  /** A local Spark application whose UI and REST API (/api/v1) listen on 127.0.0.1:port, with finished jobs. */
  public static ServerProcess spark(int port) throws IOException, InterruptedException {
    return named("spark", false, String.valueOf(port));
  }

  /** A Flink MiniCluster whose REST API and web submission listen on 127.0.0.1:port, running a streaming job. */
  public static ServerProcess flink(int port) throws IOException, InterruptedException {
    return named("flink", false, String.valueOf(port));
  }

  /** A MiniYARNCluster whose ResourceManager web/REST API listens on 127.0.0.1:port, with a running application. */
  public static ServerProcess yarn(int port) throws IOException, InterruptedException {
    return named("yarn", false, String.valueOf(port));
  }

  private static ServerProcess named(String name, boolean echo, String port) throws IOException, InterruptedException {
    return switch (name) {
      case "spark" -> start("servers-spark", "servers.spark.SparkServer", "Spark ready", echo, port);
      case "flink" -> start("servers-flink", "servers.flink.FlinkServer", "Flink ready", echo, port);
      case "yarn" -> start("servers", "servers.YarnServer", "YARN ready", echo, port);
      default -> throw new IllegalArgumentException("unknown server " + name + " (spark, flink or yarn)");
    };
  }

  public String readyLine() {
    return readyLine;
  }

  public Path logFile() {
    return logFile;
  }

  public static ServerProcess start(String module, String mainClass, String readyPrefix, boolean echo, String... args)
    throws IOException, InterruptedException {
    Path target = moduleTarget(module);
    Path classpathFile = target.resolve("classpath.txt");
    if (!Files.isRegularFile(classpathFile)) {
      throw new IllegalStateException(classpathFile + " is missing: build the module first (mvn -pl stubs/" + module + " -am package)");
    }
    String classpath = target.resolve("classes") + File.pathSeparator + Files.readString(classpathFile).trim();
    List<String> command = new ArrayList<>();
    command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
    command.addAll(JAVA_OPTIONS);
    command.add("-cp");
    command.add(classpath);
    command.add(mainClass);
    command.addAll(List.of(args));
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    builder.environment().put("SPARK_LOCAL_IP", "127.0.0.1");
    Path logFile = target.resolve("server-" + module + "-" + String.join("-", args) + ".log");
    Process process = builder.start();
    CompletableFuture<String> ready = new CompletableFuture<>();
    Deque<String> lastLines = new ArrayDeque<>();
    Thread reader = new Thread(() -> pump(process, logFile, readyPrefix, echo, ready, lastLines), "server output " + module);
    reader.setDaemon(true);
    reader.start();
    try {
      return new ServerProcess(process, ready.get(READY_TIMEOUT_SECONDS, TimeUnit.SECONDS), logFile);
    }
    catch (Exception e) {
      stop(process);
      String cause = e instanceof TimeoutException ? "no ready line in " + READY_TIMEOUT_SECONDS + " s" : String.valueOf(e.getCause());
      synchronized (lastLines) {
        throw new IOException(mainClass + " did not start (" + cause + "), log " + logFile + ":\n" + String.join("\n", lastLines));
      }
    }
  }

  private static void pump(Process process, Path logFile, String readyPrefix, boolean echo,
                           CompletableFuture<String> ready, Deque<String> lastLines) {
    try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
         PrintWriter log = new PrintWriter(Files.newBufferedWriter(logFile, StandardCharsets.UTF_8), true)) {
      String line;
      while ((line = in.readLine()) != null) {
        log.println(line);
        if (echo) System.out.println(line);
        synchronized (lastLines) {
          lastLines.addLast(line);
          if (lastLines.size() > 40) lastLines.removeFirst();
        }
        if (line.startsWith(readyPrefix)) ready.complete(line);
      }
    }
    catch (IOException e) {
      ready.completeExceptionally(e);
    }
    try {
      ready.completeExceptionally(new IOException("the process ended with exit code " + process.waitFor()));
    }
    catch (InterruptedException e) {
      ready.completeExceptionally(e);
    }
  }

  private static Path moduleTarget(String module) {
    try {
      // stubs/servers/target[-out]/classes (or the module's jar) -> stubs/<module>/target[-out]
      Path own = Paths.get(ServerProcess.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      Path target = own.getParent();
      return target.getParent().getParent().resolve(module).resolve(target.getFileName());
    }
    catch (Exception e) {
      throw new IllegalStateException("cannot find the build folder of stubs/" + module, e);
    }
  }

  @Override
  public void close() {
    stop(process);
  }

  /** Stops the server (its shutdown hooks run) and then whatever it started that is still alive (YARN containers). */
  private static void stop(Process process) {
    List<ProcessHandle> children = process.descendants().toList();
    process.destroy();
    try {
      if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
    }
    catch (InterruptedException e) {
      process.destroyForcibly();
      Thread.currentThread().interrupt();
    }
    children.stream().filter(ProcessHandle::isAlive).forEach(ProcessHandle::destroyForcibly);
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: servers.ServerProcess spark|flink|yarn PORT");
      System.exit(2);
    }
    ServerProcess server = named(args[0], true, args[1]);
    Runtime.getRuntime().addShutdownHook(new Thread(server::close));
    System.exit(server.process.waitFor());
  }
}
