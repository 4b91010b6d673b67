// Launcher for a real YARN (Hadoop's MiniYARNCluster, with MapReduce, from Maven Central) on loopback, for the YARN monitoring jobs.
package servers;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.MRJobConfig;
import org.apache.hadoop.mapreduce.SleepJob;
import org.apache.hadoop.mapreduce.v2.MiniMRYarnCluster;
import org.apache.hadoop.yarn.conf.YarnConfiguration;

/**
 * Starts a ResourceManager with one NodeManager whose web/REST API (/ws/v1/cluster/...) listens on 127.0.0.1 at the
 * port given as the first argument (default 8088); its other ports are free ones on 127.0.0.1, and the NodeManager has
 * no web app. Runs a short MapReduce job to its end and starts a second one that keeps one map task running for an
 * hour, so that the cluster, metrics, scheduler and applications have rows; prints a ready line and runs until the
 * process is stopped or its standard input closes. Its work folder is target/test/data/yarn-server under the current
 * folder (servers.ServerProcess starts it in the module's build folder).
 */
public final class YarnServer {
  public static MiniMRYarnCluster start(int webPort) {
    Configuration conf = new YarnConfiguration();
    conf.setBoolean(YarnConfiguration.YARN_MINICLUSTER_FIXED_PORTS, true);
    conf.set(YarnConfiguration.RM_WEBAPP_ADDRESS, "127.0.0.1:" + webPort);
    for (String address : new String[]{YarnConfiguration.RM_ADDRESS, YarnConfiguration.RM_SCHEDULER_ADDRESS,
      YarnConfiguration.RM_RESOURCE_TRACKER_ADDRESS, YarnConfiguration.RM_ADMIN_ADDRESS, YarnConfiguration.NM_ADDRESS,
      YarnConfiguration.NM_LOCALIZER_ADDRESS}) {
      conf.set(address, "127.0.0.1:0");
    }
    conf.setBoolean(MiniMRYarnCluster.MR_HISTORY_MINICLUSTER_ENABLED, false);
    conf.setBoolean(YarnConfiguration.NM_VMEM_CHECK_ENABLED, false);
    conf.setInt(MRJobConfig.MR_AM_VMEM_MB, 512);
    conf.set(MRJobConfig.MR_AM_COMMAND_OPTS, "-Xmx256m");
    conf.setInt(MRJobConfig.MAP_MEMORY_MB, 256);
    conf.set(MRJobConfig.MAP_JAVA_OPTS, "-Xmx200m");
    MiniMRYarnCluster cluster = new MiniMRYarnCluster("yarn-server", 1);
    cluster.init(conf);
    // In one JVM the web apps share Guice's static filter pipeline, and the last one started would answer on the
    // ResourceManager's port too: the NodeManager runs without its own web app.
    cluster.getNodeManager(0).disableWebServer();
    cluster.start();
    return cluster;
  }

  /** Runs a sleep job of one map task whose task sleeps the given time in one-second steps. */
  private static Job sleepJob(Configuration conf, String name, long millis) throws Exception {
    SleepJob sleep = new SleepJob();
    sleep.setConf(new Configuration(conf));
    Job job = sleep.createJob(1, 0, millis, (int) Math.max(1, millis / 1000), 0, 0, name);
    job.submit();
    return job;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
    MiniMRYarnCluster cluster = start(port);
    Runtime.getRuntime().addShutdownHook(new Thread(cluster::stop));
    Configuration conf = cluster.getConfig();
    Job done = sleepJob(conf, "short sleep", 1000);
    if (!done.waitForCompletion(false)) throw new IllegalStateException("the short job failed: " + done.getStatus());
    Job running = sleepJob(conf, "long sleep", 3_600_000);
    while (running.getStatus().getMapProgress() == 0 && !running.isComplete()) Thread.sleep(500);
    System.out.println("YARN ready at http://127.0.0.1:" + port + " applications " + done.getJobID() + " (finished), "
                       + running.getJobID() + " (running)");
    // until stopped, or until its input closes: the process that started it (servers.ServerProcess) is gone
    while (System.in.read() != -1) {
    }
    System.exit(0);
  }
}
