// Launcher for a real HDFS (Hadoop's MiniDFSCluster from Maven Central) on loopback, for the HDFS jobs.
package servers;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.MiniDFSCluster;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts a one-datanode HDFS on 127.0.0.1. Arguments: [namenode port (default 9000)] [data folder (default: temporary)].
 * Prints the file system URI once it is up and runs until the process is stopped.
 */
public final class HdfsServer {
  public static MiniDFSCluster start(int port, File baseDir) throws Exception {
    Configuration conf = new Configuration();
    conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, baseDir.getAbsolutePath());
    conf.set("dfs.namenode.rpc-bind-host", "127.0.0.1");
    conf.set("dfs.datanode.hostname", "127.0.0.1");
    conf.setBoolean("dfs.permissions.enabled", false);
    return new MiniDFSCluster.Builder(conf).nameNodePort(port).numDataNodes(1).build();
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
    File baseDir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("hdfs-server").toFile();
    MiniDFSCluster cluster = start(port, baseDir);
    Runtime.getRuntime().addShutdownHook(new Thread(cluster::shutdown));
    System.out.println("HDFS ready at " + cluster.getURI());
    Thread.currentThread().join();
  }
}
