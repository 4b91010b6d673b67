/*
 * Maps the interpreter names used as paragraph markers to language names. Keys come in two forms:
 * a bare name such as "pyspark", or a group and name joined by a dot such as "livy.pyspark3", so
 * the same language can be reached from either spelling.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter

object ZeppelinDefaultMarkers {
  /**
   * Several keys share one language, so a lookup by language name can't recover a unique marker.
   */
  val markers: Map<String, String> = mapOf(
    "" to "scala",
    "spark" to "scala",
    "sql" to "sql",
    "dep" to "scala",
    "pyspark" to "python",
    "ipyspark" to "python",
    "r" to "r",

    // Spark
    "spark.spark" to "scala",
    "spark.sql" to "sql",
    "spark.dep" to "scala",
    "spark.pyspark" to "python",
    "spark.ipyspark" to "python",
    "spark.r" to "r",

    // Markdown, sh
    "md.md" to "markdown",
    "sh.sh" to "sh",

    // Livy
    "livy.spark" to "scala",
    "livy.sql" to "sql",
    "livy.pyspark" to "python",
    "livy.pyspark3" to "python",
    "livy.sparkr" to "r",

    // Flink
    "flink.flink" to "scala",

    // Python
    "python.python" to "python",
    "python.ipython" to "python",
    "python.sql" to "sql",
    "python.conda" to "sh",
    "python.docker" to "sh",

    // Kylin
    "kylin.kylin" to "sql",

    // Jdbc
    "jdbc.sql" to "sql",

    // BigQuery
    "bigquery.sql" to "sql",

    // Pig
    "pig.script" to "pig",
    "pig.query" to "pig"
  )
    .let {
      // Group-only keys are added last; map plus lets right-hand entries win on a clash, but none
      // of these keys appear above, e.g. "python" existed only as "python.python".
      it + mapOf("md" to "markdown",
                 "sh" to "sh",
                 "livy" to "scala",
                 "flink" to "scala",
                 "python" to "python",
                 "kylin" to "sql",
                 "jdbc" to "sql",
                 "bigquery" to "sql",
                 "pig" to "pig")
    }
}
