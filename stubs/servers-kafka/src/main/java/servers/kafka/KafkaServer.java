/*
 * Formats the KRaft storage when meta.properties is absent, then runs broker and controller in
 * this JVM, while a daemon thread prints the ready line once an admin client can list the nodes.
 */
package servers.kafka;

import kafka.Kafka;
import kafka.tools.StorageTool;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Exit;

import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * A real Kafka broker (KRaft mode: broker and controller in one process) on 127.0.0.1.
 * Usage: KafkaServer PORT [DATA_DIR]. Prints "Kafka ready at 127.0.0.1:PORT" once it answers clients.
 */
public final class KafkaServer {
  public static void main(String[] args) throws Exception {
    System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
    int port = Integer.parseInt(args[0]);
    Path dir = args.length > 1 ? Files.createDirectories(Paths.get(args[1])) : Files.createTempDirectory("kafka-kraft");
    int controllerPort;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      controllerPort = socket.getLocalPort();
    }
    Properties props = new Properties();
    props.put("process.roles", "broker,controller");
    props.put("node.id", "1");
    props.put("controller.quorum.voters", "1@127.0.0.1:" + controllerPort);
    props.put("listeners", "PLAINTEXT://127.0.0.1:" + port + ",CONTROLLER://127.0.0.1:" + controllerPort);
    props.put("advertised.listeners", "PLAINTEXT://127.0.0.1:" + port);
    props.put("controller.listener.names", "CONTROLLER");
    props.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
    props.put("inter.broker.listener.name", "PLAINTEXT");
    props.put("log.dirs", dir.resolve("logs").toString());
    props.put("num.partitions", "1");
    props.put("offsets.topic.replication.factor", "1");
    props.put("transaction.state.log.replication.factor", "1");
    props.put("transaction.state.log.min.isr", "1");
    props.put("group.initial.rebalance.delay.ms", "0");
    Path config = dir.resolve("server.properties");
    try (Writer writer = Files.newBufferedWriter(config)) {
      props.store(writer, "KRaft broker on loopback");
    }
    // KRaft needs formatted storage; the storage tool ends with Exit.exit, which is caught here
    if (!Files.exists(dir.resolve("logs").resolve("meta.properties"))) {
      int[] code = {-1};
      Exit.setExitProcedure((status, message) -> {
        code[0] = status;
        throw new IllegalStateException("exit " + status + ": " + message);
      });
      try {
        StorageTool.main(new String[]{"format", "-t", Uuid.randomUuid().toString(), "-c", config.toString()});
      }
      catch (IllegalStateException | AssertionError ignored) {
      }
      Exit.resetExitProcedure();
      // Zero, or -1 if the tool returned without calling Exit.exit, counts as formatted; only a
      // positive status fails.
      if (code[0] > 0) throw new IllegalStateException("Cannot format the KRaft storage in " + dir);
    }
    Thread ready = new Thread(() -> {
      try (Admin admin = Admin.create(Map.of("bootstrap.servers", "127.0.0.1:" + port))) {
        admin.describeCluster().nodes().get(120, TimeUnit.SECONDS);
        System.out.println("Kafka ready at 127.0.0.1:" + port);
        System.out.flush();
      }
      catch (Exception e) {
        e.printStackTrace();
        System.exit(1);
      }
    }, "kafka-ready");
    ready.setDaemon(true);
    ready.start();
    Kafka.main(new String[]{config.toString()});
  }
}
