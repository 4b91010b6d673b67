// Launcher for a real Flink (a MiniCluster from Maven Central with its REST endpoint and web submission) on loopback, for the Flink monitoring jobs.
package servers.flink;

import org.apache.flink.api.common.JobID;
import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.state.ValueStateDescriptor;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.JobManagerOptions;
import org.apache.flink.configuration.RestOptions;
import org.apache.flink.configuration.TaskManagerOptions;
import org.apache.flink.configuration.WebOptions;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.minicluster.MiniCluster;
import org.apache.flink.runtime.minicluster.MiniClusterConfiguration;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.KeyedProcessFunction;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.streaming.api.graph.StreamGraph;
import org.apache.flink.util.Collector;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts a MiniCluster (one task manager, two slots) whose REST API and web submission (/jars) listen on 127.0.0.1 at
 * the port given as the first argument (default 8081), and runs a streaming job with checkpoints every two seconds
 * that sums a tick counter per key and prints the sums. The log and stdout files that the REST API serves for the job
 * manager and the task manager are flink.log and flink.out in a temporary folder (this process's log and stdout: the
 * job prints there; the ready line goes to the console). Prints a ready line once the first checkpoint is done and
 * runs until the process is stopped or its standard input closes.
 */
public final class FlinkServer {
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
    Path logDir = Files.createTempDirectory("flink-server");
    // before the first logger: the log4j2 file appender and Flink's log/stdout handlers read log.file
    System.setProperty("log.file", logDir.resolve("flink.log").toString());
    PrintStream console = System.out;
    System.setOut(new PrintStream(new FileOutputStream(logDir.resolve("flink.out").toFile()), true));

    Configuration conf = new Configuration();
    conf.set(RestOptions.ADDRESS, "127.0.0.1");
    conf.set(RestOptions.BIND_ADDRESS, "127.0.0.1");
    conf.set(RestOptions.PORT, port);
    conf.set(JobManagerOptions.ADDRESS, "127.0.0.1");
    conf.set(JobManagerOptions.BIND_HOST, "127.0.0.1");
    conf.set(TaskManagerOptions.HOST, "127.0.0.1");
    conf.set(TaskManagerOptions.BIND_HOST, "127.0.0.1");
    conf.set(WebOptions.SUBMIT_ENABLE, true);
    conf.set(WebOptions.UPLOAD_DIR, logDir.resolve("jars").toString());
    MiniCluster cluster = new MiniCluster(new MiniClusterConfiguration.Builder()
      .setConfiguration(conf).setNumTaskManagers(1).setNumSlotsPerTaskManager(2).build());
    cluster.start();
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        cluster.close();
      }
      catch (Exception ignored) {
      }
    }));

    JobID job = cluster.submitJob(tickSums()).get().getJobID();
    while (cluster.getExecutionGraph(job).get().getCheckpointStatsSnapshot().getCounts().getNumberOfCompletedCheckpoints() == 0) {
      Thread.sleep(500);
    }
    console.println("Flink ready at http://127.0.0.1:" + port + " job " + job + " (running), logs in " + logDir);
    // until stopped, or until its input closes: the process that started it (servers.ServerProcess) is gone
    while (System.in.read() != -1) {
    }
    System.exit(0);
  }

  private static JobGraph tickSums() {
    StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
    env.setParallelism(2);
    env.enableCheckpointing(2000);
    env.addSource(new Ticks()).name("ticks")
      .keyBy(n -> n % 4)
      .process(new SumPerKey()).name("sum per key")
      .print().name("stdout");
    StreamGraph graph = env.getStreamGraph();
    graph.setJobName("tick sums");
    return graph.getJobGraph();
  }

  /** Counts up, one number every 500 ms. */
  private static final class Ticks implements SourceFunction<Long> {
    private volatile boolean running = true;

    @Override
    public void run(SourceContext<Long> ctx) throws Exception {
      long n = 0;
      while (running) {
        synchronized (ctx.getCheckpointLock()) {
          ctx.collect(n++);
        }
        Thread.sleep(500);
      }
    }

    @Override
    public void cancel() {
      running = false;
    }
  }

  /** The running sum of the numbers of a key, in checkpointed keyed state. */
  private static final class SumPerKey extends KeyedProcessFunction<Long, Long, String> {
    private transient ValueState<Long> sum;

    @Override
    public void open(Configuration parameters) {
      sum = getRuntimeContext().getState(new ValueStateDescriptor<>("sum", Long.class));
    }

    @Override
    public void processElement(Long n, Context ctx, Collector<String> out) throws Exception {
      long total = (sum.value() == null ? 0 : sum.value()) + n;
      sum.update(total);
      out.collect("key " + ctx.getCurrentKey() + " sum " + total);
    }
  }
}
