// Launcher for a real Spark (a local SparkContext from Maven Central) on loopback, for the Spark monitoring jobs.
package servers.spark;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.storage.StorageLevel;
import scala.Tuple2;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a local[2] Spark application whose UI and REST API (/api/v1) listen on 127.0.0.1 at the port given as the
 * first argument (default 4040), runs a few small jobs (a cached RDD, a shuffle, a SQL query) so that jobs, stages,
 * tasks, executors, storage, environment and SQL have rows, prints a ready line and runs until the process is stopped.
 * Start it with SPARK_LOCAL_IP=127.0.0.1 (servers.ServerProcess does) so that the UI binds to loopback alone.
 */
public final class SparkServer {
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 4040;
    SparkSession spark = SparkSession.builder()
      .appName("bdt-spark-server")
      .master("local[2]")
      .config("spark.ui.port", port)
      .config("spark.port.maxRetries", 0)
      .config("spark.driver.host", "127.0.0.1")
      .config("spark.driver.bindAddress", "127.0.0.1")
      .config("spark.ui.showConsoleProgress", false)
      .getOrCreate();
    Runtime.getRuntime().addShutdownHook(new Thread(spark::stop));
    runJobs(spark);
    System.out.println("Spark ready at http://127.0.0.1:" + port + " application " + spark.sparkContext().applicationId());
    Thread.currentThread().join();
  }

  private static void runJobs(SparkSession spark) {
    JavaSparkContext sc = JavaSparkContext.fromSparkContext(spark.sparkContext());
    List<Integer> numbers = new ArrayList<>();
    for (int i = 1; i <= 1000; i++) numbers.add(i);

    sc.setJobGroup("cached-rdd", "Squares of 1..1000, cached");
    JavaRDD<Long> squares = sc.parallelize(numbers, 4).map(i -> (long) i * i).setName("squares");
    squares.persist(StorageLevel.MEMORY_ONLY());
    squares.count();
    squares.reduce(Long::sum);

    sc.setJobGroup("shuffle", "Squares grouped by last digit");
    squares.mapToPair(n -> new Tuple2<>(n % 10, n)).reduceByKey(Long::sum, 3).collect();

    sc.setJobGroup("sql", "SQL over a temporary view");
    spark.range(0, 10000).createOrReplaceTempView("numbers");
    spark.sql("SELECT id % 7 AS bucket, count(*) AS n, sum(id) AS total FROM numbers GROUP BY id % 7 ORDER BY bucket")
      .collectAsList();
    sc.clearJobGroup();
  }
}
