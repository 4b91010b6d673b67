/*
 * Sums the numbers from 1 to 100 (range end 101 is exclusive) in a local Spark session on all
 * cores and prints the total, 5050.
 */
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;

public class SparkApp {
  public static void main(String[] args) {
    SparkSession spark = SparkSession.builder().appName("${artifactid}").master("local[*]").getOrCreate();
    Dataset<Row> numbers = spark.range(1, 101).toDF("n");
    numbers.selectExpr("sum(n) as total").show();
    spark.stop();
  }
}
