/*
 * Builds a spark-submit command line from a Spark job run configuration and starts it as a
 * process. startProcess calls createCommandLine, which takes the argument list from
 * createCommandLineParams and wraps it in a shell call with an optional before-script. It then
 * sets the working directory and environment, gets a handler from the subclass, and attaches
 * monitoring and termination listeners. Path settings pass through transformPath, which resolves
 * artifact references with getRealPath and adds schemes. Subclasses supply the configuration,
 * whether the run is local, the spark-submit location and the process handler.
 */
package com.jetbrains.spark.submit.run.common

import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.packaging.artifacts.ArtifactManager
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.spark.submit.integration.SparkMonitoringIntegrationListener
import com.jetbrains.spark.submit.model.ClusterManagerType
import com.jetbrains.spark.submit.model.DeployModeType
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import java.io.File
import java.util.Locale

/**
 * Subclasses decide where and how spark-submit runs; this class only turns configuration values
 * into arguments and environment.
 */
abstract class AbstractSparkRunConfigurationProfileState(environment: ExecutionEnvironment?, val project: Project) : CommandLineState(environment) {

    abstract val configuration: AbstractSparkJobRunConfiguration

    abstract fun isLocal(): Boolean

    /**
     * Handed to SparkSubmitCommandUtil.createCommandLine together with the before-script;
     * subclasses may override it.
     */
    protected open val commandSeparator: String = ";"

    /**
     * The working directory and environment are set on the command line before it goes to
     * createProcessHandler, and the working directory is set only when its path is not blank.
     */
    override fun startProcess(): ProcessHandler {
        val commandLine = this.createCommandLine()
        if (this.configuration.workDirectoryPath.isNotBlank()) {
            commandLine.workDirectory = File(configuration.workDirectoryPath.getAsSelectedPath())
        }
        this.initEnvParam(commandLine)
        val handler = this.createProcessHandler(commandLine)
        val project = environment.project
        handler.addProcessListener(SparkMonitoringIntegrationListener(project, this.configuration.sparkMonitoringDriverId))
        ProcessTerminatedListener.attach(handler)
        return handler
    }

    protected abstract fun createProcessHandler(commandLine: GeneralCommandLine): ProcessHandler

    /**
     * An ARTIFACT path is looked up by name and replaced with a FILE path to its output file. This
     * returns null when the artifact is missing or has no output file, and transformPath turns
     * that null into an empty string so the option is dropped. Other types are returned unchanged.
     */
    protected open fun getRealPath(filePath: FilePath): FilePath? {
        return if (filePath.type == FileType.ARTIFACT) {
            val artifact = ArtifactManager.getInstance(project).findArtifact(filePath.path)
            val artifactPath = artifact?.outputFilePath
            if (artifactPath == null) null else FilePath(FileType.FILE, artifactPath)
        } else {
            filePath
        }
    }

    protected abstract fun getSparkSubmitPath() : String

    /**
     * The FILE scheme is stripped, so a local artifact is passed as a bare path.
     */
    protected open fun artifactPath(): String = this.transformPath(configuration.artifactPath, false)

    /**
     * Single-path options strip the FILE scheme, while the list options below keep it and join
     * each transformed entry with commas.
     */
    private val propertyFile: String get() = this.transformPath(configuration.propertiesFile, false)

    private val keytab: String get() = this.transformPath(configuration.keytab, false)

    private val driverLibraryPath: String get() = configuration.driverLibraryPath.joinToString(",") { this.transformPath(it, true) }

    private val driverClassPath: String get() = configuration.driverClassPath.joinToString(",") { this.transformPath(it, true) }

    private val jars: String get() = configuration.jars.joinToString(",") { this.transformPath(it, true) }

    private val files: String get() = configuration.files.joinToString(",") { this.transformPath(it, true) }

    private val archives: String get() = configuration.archives.joinToString(",") { this.transformPath(it, true) }

    private val pyFiles: String get() = configuration.pyFiles.joinToString(",") { this.transformPath(it, true) }

    /**
     * The Windows branch is used only for local runs on Windows outside unit tests. There the
     * shell is cmd with /c, and the interactive key is an empty string rather than null.
     * Elsewhere, for example with shellExecutor "bash" and interactive mode on, shell is [bash,
     * -c] and the interactive key is "-i".
     */
    fun createCommandLine(): GeneralCommandLine {
        val command = this.createCommandLineParams()
        val beforeScript = this.createBeforeScript()
        val isWindows = this.isLocal() && SystemInfo.isWindows && !ApplicationManager.getApplication().isUnitTestMode
        val commandArgKey = if (isWindows) "/c" else "-c"
        val interactiveModeKey = if (isWindows) "" else "-i"
        val shellExecutor = if (isWindows) "cmd" else this.configuration.shellExecutor
        val list = listOf(shellExecutor, commandArgKey)
        // The shell is left null, so the command runs directly, only on Windows when the run is
        // not interactive and there is no before-script.
        val shell = if (!this.configuration.isInteractive && beforeScript.isBlank() && isWindows) null else list
        val interactiveKey = if (this.configuration.isInteractive) interactiveModeKey else null
        return SparkSubmitCommandUtil.createCommandLine(shell, interactiveKey, if (!beforeScript.isBlank()) beforeScript else null, commandSeparator, command)
    }

    protected open fun createBeforeScript() : String {
        return this.configuration.beforeShellScript
    }

    /**
     * The spark-submit path comes first, then the options, then the artifact path, then the
     * artifact arguments. spark-submit hands everything after the primary resource to the
     * application, so that order must stay. The artifact path is added even when it is empty.
     */
    fun createCommandLineParams(): List<String> {
        val command: MutableList<String> = ArrayList()
        val sparkSubmit = this.getSparkSubmitPath()
        command.add(sparkSubmit)
        this.addIfNotBlank(command, "--driver-java-options", this.configuration.driverJavaOptions)
        if (configuration.verbose) {
            command.add("--verbose")
        }
        if (configuration.supervise) {
            command.add("--supervise")
        }
        this.addMaster(command)
        this.addDeployMode(command)
        this.addIfNotBlank(command, "--class", configuration.className)
        val name = configuration.name
        this.addIfNotBlank(command, "--name", name)
        this.addIfNotBlank(command, "--queue", configuration.queue)
        this.addIfNotBlank(command, "--proxy-user", configuration.proxyUser)
        this.addIfNotBlank(command, "--properties-file", this.propertyFile)
        // Each parsed token becomes its own --conf pair, and quotes are not kept. For example,
        // spark.a=1 "spark.b=x y" gives --conf spark.a=1 --conf spark.b=x y.
        val configs = ParametersListUtil.parse(configuration.conf, false)
        configs.forEach {
            this.addIfNotBlank(command, "--conf", it)
        }
        this.addIfNotBlank(command, "--jars", this.jars)
        this.addIfNotBlank(command, "--py-files", this.pyFiles)
        this.addIfNotBlank(command, "--files", this.files)
        this.addIfNotBlank(command, "--packages", configuration.packages)
        this.addIfNotBlank(command, "--repositories", configuration.repositories)
        this.addIfNotBlank(command, "--exclude-packages", configuration.excludePackages)
        this.addIfNotBlank(command, "--driver-memory", configuration.driverMemory)
        this.addIfNotBlank(command, "--driver-library-path", this.driverLibraryPath)
        this.addIfNotBlank(command, "--driver-class-path", this.driverClassPath)
        this.addIfNotBlank(command, "--driver-cores", configuration.driverCores)
        this.addIfNotBlank(command, "--executor-memory", configuration.executorMemory)
        this.addIfNotBlank(command, "--executor-cores", configuration.executorCores)
        this.addIfNotBlank(command, "--num-executors", configuration.numExecutors)
        this.addIfNotBlank(command, "--total-executor-cores", configuration.totalExecutorCores)
        this.addIfNotBlank(command, "--archives", this.archives)
        this.addIfNotBlank(command, "--principal", configuration.principal)
        this.addIfNotBlank(command, "--keytab", this.keytab)
        command.add(this.artifactPath())
        val list = ParametersListUtil.parse(configuration.artifactArgs)
        list.forEach {
            // An empty option name makes addIfNotBlank add each argument on its own, as a
            // positional value.
            this.addIfNotBlank(command, "", it)
        }
        return command
    }

    /**
     * Returns an empty string for a blank path or an unresolved artifact, so addIfNotBlank skips
     * the option. Otherwise the type's scheme is prepended unless the path already starts with a
     * known scheme. When keepFilePrefix is false, a leading FILE scheme is then removed.
     */
    private fun transformPath(filePath: FilePath, keepFilePrefix: Boolean): String {
        if (filePath.path.isBlank()) return ""
        val realPath = this.getRealPath(filePath) ?: return ""
        // A path that already starts with a known scheme is used as is
        val isUrlWithPath = FileType.ALL.any { realPath.path.startsWith(it.scheme) }
        val finalPath = if (isUrlWithPath) realPath.path else realPath.type.scheme + realPath.path
        return if (keepFilePrefix) finalPath else finalPath.removePrefix(FileType.FILE.scheme)
    }

    /**
     * A blank value adds nothing, not even the option name.
     */
    private fun addIfNotBlank(command: MutableList<String>, name: String, value: String) {
        if (value.isBlank()) {
            return
        }
        if (name.isNotBlank()) {
            command.addAll(listOf(name, value))
        } else {
            command.add(value)
        }
    }

    /**
     * YARN and NOMAD always use fixed master values. Every other manager uses the configured
     * master, and it is left out when blank.
     */
    private fun addMaster(command: MutableList<String>) {
        val clusterManager = configuration.clusterManager
        val value = when (clusterManager) {
            ClusterManagerType.YARN -> {
                "yarn"
            }
            ClusterManagerType.NOMAD -> {
                "nomad"
            }
            else -> configuration.master
        }
        addIfNotBlank(command, "--master", value)
    }

    private fun addDeployMode(command: MutableList<String>) {
        // LOCAL always forces client mode, and the enum name is lowercased; for example CLUSTER
        // becomes "cluster".
        val value = if (configuration.clusterManager == ClusterManagerType.LOCAL) DeployModeType.CLIENT else configuration.deployMode
        addIfNotBlank(command, "--deploy-mode", value.name.lowercase(Locale.getDefault()))
    }

    private fun initEnvParam(commandLine: GeneralCommandLine) {
        val environmentVariables = this.getEnvs()
        commandLine.withEnvironment(environmentVariables)
    }

    /**
     * Each token is split at its first "=" and both sides are trimmed. A token with no "=" gets an
     * empty value, and for duplicate keys the last one wins. For example, A=1 B=x=y C gives A→"1",
     * B→"x=y", C→"".
     */
    protected open fun getEnvs(): Map<String, String> {
        return ParametersListUtil.parse(this.configuration.envParams).associate {
            val keyValue = it.split("=", limit = 2).map { el -> el.trim() }
            (keyValue[0] to if (1 <= keyValue.lastIndex) keyValue[1] else "")
        }
    }

}
