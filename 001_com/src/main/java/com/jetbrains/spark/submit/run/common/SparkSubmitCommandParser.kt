/*
 * Fills a Spark job run configuration from the text of a spark-submit command. One cursor walks
 * the parsed tokens in a fixed order: the first token gives the Spark home, then known options and
 * their values, then the artifact, and all remaining tokens become the artifact's arguments. Each
 * option handler moves the shared cursor past what it consumed. The first unknown token ends the
 * option phase. The cursor is never reset, so parse is meant to run once.
 */
package com.jetbrains.spark.submit.run.common

import com.intellij.execution.configurations.ParametersList
import com.jetbrains.spark.submit.model.DeployModeType
import com.jetbrains.spark.submit.model.FilePath

class SparkSubmitCommandParser(paramString: String,
                               private val configuration: AbstractSparkJobRunConfiguration) {

  // The second replace is a plain-text replace, not a regex one
  private val preparedString = paramString.replace("\\\n", " ").replace("[ \t\n]+", "")
  private val params = ParametersList.parse(preparedString)

  /**
   * Index of the last token; it stays fixed while curIndex advances toward it.
   */
  private var maxIndex = params.lastIndex
  private var curIndex = 0
  /**
   * Collects every --conf value so repeated --conf options add up, while other repeated options
   * overwrite.
   */
  private var sparkConfParams: MutableList<String> = mutableListOf()


  fun parse() {
    // With zero or one token there is nothing after the Spark home, so the configuration is left
    // untouched.
    if (maxIndex <= 0) return
    setSparkHome()
    setSparkSubmitParams()
    setArtifact()
    setArtifactArgs()
  }

  private fun setArtifact() {
    if (curIndex > maxIndex) return
    val paramValue = params[curIndex]
    ++curIndex
    configuration.artifactPath = FilePath.fromPathWithScheme(paramValue)
  }

  private fun setArtifactArgs() {
    // setArtifact leaves curIndex at most maxIndex + 1, so this sublist is empty, not out of
    // range, when no tokens remain.
    val args = params.toList().subList(curIndex, maxIndex + 1)
    configuration.artifactArgs = ParametersList.join(args)
  }

  private fun setSparkSubmitParams() {
    while (processParam()) continue
    configuration.conf = ParametersList.join(sparkConfParams)
  }

  private fun setSparkHome() {
    // For example, "/opt/spark/bin/spark-submit" gives "/opt/spark"; a token without that suffix
    // is kept whole, minus one trailing slash.
    configuration.sparkHome = params.first().removeSuffix("bin/spark-submit").removeSuffix("/")
    ++curIndex
  }

  private fun processParam(): Boolean {
    if (curIndex > maxIndex) return false
    val curValue = params[curIndex]
    // Trace for "spark-submit --master yarn --class Main app.jar a b": --master takes "yarn"
    // (cursor 1 to 3), --class takes "Main" (to 5), and "app.jar" hits else, so it becomes the
    // artifact with args "a b".
    return when (curValue) {
      "--master" -> setParamString { configuration.master = it }
      "--deploy-mode" -> setParamString {
        // The match ignores case; an unknown value leaves deployMode unchanged but its token is
        // still consumed.
        DeployModeType.values().firstOrNull { item -> item.name.lowercase() == it.lowercase() }
          ?.let { type -> configuration.deployMode = type }
      }
      "--class" -> setParamString { configuration.className = it }
      "--name" -> setParamString { configuration.name = it }
      "--jars" -> setParamListPath { configuration.jars = it }
      "--packages" -> setParamString { configuration.packages = it }
      "--exclude-packages" -> setParamString { configuration.excludePackages = it }
      "--repositories" -> setParamString { configuration.repositories = it }
      "--conf" -> setParamString { sparkConfParams.add(it) }
      "--properties-file" -> setParamPath { configuration.propertiesFile = it }
      "--driver-memory" -> setParamString { configuration.driverMemory = it }
      "--driver-java-options" -> setParamString { configuration.driverJavaOptions = it }
      "--driver-library-path" -> setParamListPath { configuration.driverLibraryPath = it }
      "--driver-class-path" -> setParamListPath { configuration.driverClassPath = it }
      "--executor-memory" -> setParamString { configuration.executorMemory = it }
      "--proxy-user" -> setParamString { configuration.proxyUser = it }
      "--driver-cores" -> setParamString { configuration.driverCores = it }
      "--executor-cores" -> setParamString { configuration.executorCores = it }
      "--queue" -> setParamString { configuration.queue = it }
      "--num-executors" -> setParamString { configuration.numExecutors = it }
      "--files" -> setParamListPath { configuration.files = it }
      "--archives" -> setParamListPath { configuration.archives = it }
      "--principal" -> setParamString { configuration.principal = it }
      "--keytab" -> setParamPath { configuration.keytab = it }
      "--total-executor-cores" -> setParamString { configuration.totalExecutorCores = it }
      "--verbose", "-v" -> {
        configuration.verbose = true
        curIndex += 1
        true
      }
      "--supervise" -> {
        configuration.supervise = true
        curIndex += 1
        true
      }
      "--py-files" -> setParamListPath { configuration.pyFiles = it }
      else -> false
    }
  }

  private fun setParamString(setFun: (String) -> Unit): Boolean {
    return setParamArg {
      setFun(it)
      return@setParamArg true
    }
  }

  private fun setParamListPath(setFun: (List<FilePath>) -> Unit): Boolean {
    return setParamArg {
      // For example, "a.jar, b.jar" becomes two paths, with spaces trimmed around each comma.
      setFun(it.split(",").map { path -> path.trim() }.map { path -> FilePath.fromPathWithScheme(path) })
      return@setParamArg true
    }
  }

  private fun setParamPath(setFun: (FilePath) -> Unit): Boolean {
    return setParamArg {
      setFun(FilePath.fromPathWithScheme(it))
      return@setParamArg true
    }
  }

  // Reads the value following the current option
  private fun setParamArg(setFun: (String) -> Boolean): Boolean {
    // When the option is the last token, this returns false without moving the cursor, so that
    // option token is taken as the artifact.
    if (curIndex + 1 > maxIndex) return false
    ++curIndex
    val paramValue = params[curIndex]
    ++curIndex
    return setFun(paramValue)
  }
}
