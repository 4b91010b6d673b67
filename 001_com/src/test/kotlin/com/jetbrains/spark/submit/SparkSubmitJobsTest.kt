/*
 * Runs the Spark Submit run configurations for real. A small Java job is compiled against the
 * Spark class path and packed into a jar. Local and SSH configurations made from the registered
 * configuration type then run it through HostRunner, and each test checks the exit code and the
 * console text. SSH tests point at an SFTP server started on a free port with a fixed user and
 * password. The remaining tests exercise the configuration editor, from parsing a pasted
 * spark-submit command to opening configurations from the Run menu of a launched window.
 */
package com.jetbrains.spark.submit

import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshUiData
import com.intellij.stubhost.HostRunner
import com.intellij.stubhost.Launcher
import com.intellij.stubhost.RunConsole
import com.jetbrains.spark.submit.model.DeployModeType
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.AbstractSparkJobRunConfiguration
import com.jetbrains.spark.submit.run.common.ui.SparkSubmitConfigurationEditor
import com.jetbrains.spark.submit.run.local.LocalSparkJobRunConfiguration
import com.jetbrains.spark.submit.run.ssh.SshSparkJobRunConfiguration
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.rfs.components
import com.jetbrains.bigdatatools.common.rfs.onEdt
import org.junit.jupiter.api.io.TempDir
import java.awt.Window
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.MenuSelectionManager
import javax.swing.SwingUtilities
import kotlin.test.assertFalse
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.spark.monitoring.settings.SparkConnectionGroup
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.jetbrains.spark.submit.util.SparkMessagesBundle
import servers.SftpServer
import java.net.ServerSocket
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import javax.tools.ToolProvider
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class SparkSubmitJobsTest {
  private val project = ProjectManager.getInstance().defaultProject
  /**
   * Both system properties come from the test run; a missing spark.submit.home makes File throw
   * here.
   */
  private val sparkHome = File(System.getProperty("spark.submit.home")).absolutePath
  /**
   * Path of a file that holds the class path; it is read to compile the job and handed to runs as
   * SPARK_CLASSPATH_FILE.
   */
  private val sparkClasspath = System.getProperty("servers.spark.classpath")

  /** A jar with one main class on Spark: the sum of 1..n (its argument) and the spark.bdt.greeting setting. */
  private val jar: Path by lazy {
    // With argument 100 the job prints sum=5050, since 1+…+100 = 100·101/2, reduced over two
    // partitions; it prints greeting=hello from the configured conf, or greeting=none without that
    // setting.
    val dir = Files.createTempDirectory("spark-submit-job")
    val source = dir.resolve("SumJob.java")
    Files.writeString(source, """
      import org.apache.spark.SparkConf;
      import org.apache.spark.api.java.JavaSparkContext;
      import java.util.ArrayList;
      import java.util.List;
      public class SumJob {
        public static void main(String[] args) {
          SparkConf conf = new SparkConf();
          try (JavaSparkContext sc = new JavaSparkContext(conf)) {
            List<Integer> numbers = new ArrayList<>();
            for (int i = 1; i <= Integer.parseInt(args[0]); i++) numbers.add(i);
            System.out.println("sum=" + sc.parallelize(numbers, 2).reduce(Integer::sum) + " greeting=" + conf.get("spark.bdt.greeting", "none"));
          }
        }
      }
    """.trimIndent())
    val classpath = File(sparkClasspath).readText().trim()
    // A return code of 0 means compilation succeeded, and the null arguments use the standard
    // streams. A runtime without a system compiler makes getSystemJavaCompiler return null.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classpath, "-d", dir.toString(), source.toString()))
    val jar = dir.resolve("sum-job.jar")
    // Only SumJob.class goes into the jar root, with no manifest, so runs must name the class
    // explicitly.
    JarOutputStream(Files.newOutputStream(jar)).use { out ->
      out.putNextEntry(JarEntry("SumJob.class"))
      Files.copy(dir.resolve("SumJob.class"), out)
    }
    jar
  }

  /**
   * Builds a template configuration from the factory with the given id and fills in the job
   * defaults: two local threads, class SumJob, argument 100, and two space-separated conf entries.
   * Of these, spark.ui.enabled=false stops Spark from starting its web UI. The reified T makes the
   * cast to the caller's configuration class a checked one.
   */
  private inline fun <reified T : AbstractSparkJobRunConfiguration> configuration(factoryId: String): T {
    val type = ConfigurationTypeUtil.findConfigurationType("SparkSubmitConfigurationType")!!
    return (type.configurationFactories.single { it.id == factoryId }.createTemplateConfiguration(project) as T).apply {
      sparkHome = this@SparkSubmitJobsTest.sparkHome
      master = "local[2]"
      className = "SumJob"
      artifactArgs = "100"
      conf = "spark.bdt.greeting=hello spark.ui.enabled=false"
      envParams = "SPARK_CLASSPATH_FILE=$sparkClasspath"
    }
  }

  private fun RunConsole.finish(): Int {
    // Waits up to 180_000 ms for the process to end and fails with the console text if it has not;
    // exitCode is set once it has ended.
    assertTrue(handler.waitFor(180_000), "the run did not end:\n${text()}")
    return handler.exitCode!!
  }

  @Test
  fun localConfigurationRunsTheJob() {
    val configuration = configuration<LocalSparkJobRunConfiguration>("SparkJobConfigurationType")
    configuration.artifactPath = FilePath(FileType.FILE, jar.toString())
    val console = HostRunner.run(configuration)
    assertEquals(0, console.finish(), console.text())
    assertTrue("sum=5050 greeting=hello" in console.text(), console.text())
    assertTrue("Process finished with exit code 0" in console.text(), console.text())
  }

  @Test
  fun unknownClassEndsWithSparkSubmitsError() {
    val configuration = configuration<LocalSparkJobRunConfiguration>("SparkJobConfigurationType")
    configuration.artifactPath = FilePath(FileType.FILE, jar.toString())
    // The jar has no NoSuchJob class, so spark-submit itself must fail with a non-zero exit and
    // print its load error.
    configuration.className = "NoSuchJob"
    val console = HostRunner.run(configuration)
    assertNotEquals(0, console.finish(), console.text())
    assertTrue("Failed to load class NoSuchJob" in console.text(), console.text())
  }

  /**
   * Builds a password SSH config for user bdt on the loopback host and registers it with the
   * project's manager, which lets run configurations find it by id.
   */
  private fun sshConfig(port: Int, password: String) = SshConfig(true).apply {
    host = "127.0.0.1"
    this.port = port
    username = "bdt"
    authType = AuthType.PASSWORD
    this.password = password
  }.also { SshConfigManager.getInstance(project).register(SshUiData(it, true)) }

  @Test
  fun sshRunStopsWithoutAUsableSshConfiguration() {
    val configuration = configuration<SshSparkJobRunConfiguration>("SshSparkJobConfigurationType")
    configuration.artifactPath = FilePath(FileType.UPLOAD, jar.toString())
    configuration.targetDirectory = FilePath(FileType.SERVER, "/tmp")
    // With no sshConfigId set, running fails up front with the bundle's SSH configuration error.
    val missing = assertFailsWith<RuntimeConfigurationError> { HostRunner.run(configuration) }
    assertEquals(SparkMessagesBundle.message("error.ssh.config"), missing.message)
    val server = SftpServer.start(0, Path.of("/"), "bdt", "secret", null)
    try {
      // A wrong password against a live server fails in the upload-before-run step, whose name
      // must appear in the ExecutionException message.
      configuration.sshConfigId = sshConfig(server.port, "wrong").id
      val refused = assertFailsWith<ExecutionException> { HostRunner.run(configuration) }
      assertTrue(SparkMessagesBundle.message("upload.before.run.name") in refused.message!!, refused.message)
    }
    finally {
      server.stop(true)
    }
  }

  @Test
  fun sshConfigurationUploadsTheJarAndRunsIt() {
    val server = SftpServer.start(0, Path.of("/"), "bdt", "secret", null)
    try {
      val sshConfig = sshConfig(server.port, "secret")
      // jobs/today does not exist yet, so the upload has to create the nested target folder before
      // the jar lands there as sum-job.jar.
      val target = Files.createTempDirectory("spark-submit-remote").resolve("jobs/today")
      val configuration = configuration<SshSparkJobRunConfiguration>("SshSparkJobConfigurationType")
      configuration.sshConfigId = sshConfig.id
      configuration.targetDirectory = FilePath(FileType.SERVER, target.toString())
      configuration.artifactPath = FilePath(FileType.UPLOAD, jar.toString())
      // The backslash keeps Kotlin from interpolating, so the remote shell receives $(hostname)
      // and runs it before the job.
      configuration.beforeShellScript = "echo prepared on \$(hostname)"
      val console = HostRunner.run(configuration)
      assertEquals(0, console.finish(), console.text())
      assertTrue(Files.isRegularFile(target.resolve("sum-job.jar")))
      assertTrue("prepared on" in console.text(), console.text())
      assertTrue("sum=5050 greeting=hello" in console.text(), console.text())
    }
    finally {
      server.stop(true)
    }
  }

  @Test
  fun driverUiAddressOffersTheSparkMonitoringConnection() {
    val port = ServerSocket(0).use { it.localPort }
    val configuration = configuration<LocalSparkJobRunConfiguration>("SparkJobConfigurationType")
    configuration.artifactPath = FilePath(FileType.FILE, jar.toString())
    // Replaces the whole conf, dropping spark.ui.enabled=false and the greeting, so the driver UI
    // listens on the chosen port.
    configuration.conf = "spark.ui.port=$port"
    val console = HostRunner.run(configuration)
    assertEquals(0, console.finish(), console.text())
    val url = "http://127.0.0.1:$port"
    var offer: Notification? = null
    // After the run, a shown notification whose content contains the driver UI URL must appear;
    // the newest such notification is used.
    waitFor("the offer of a Spark monitoring connection") {
      offer = Notifications.Bus.shown.lastOrNull { url in it.content }
      offer != null
    }
    // Running the offer's Create action must add exactly one Spark connection with this URI, which
    // is then removed so later tests do not see it.
    val create = offer!!.actions.single { it.templatePresentation.text == MessagesBundle.message("popup.create") } as NotificationAction
    Launcher.onEdt { create.actionPerformed(AnActionEvent.createFromDataContext("test", null, DataContext.EMPTY_CONTEXT), offer!!) }
    val connection = RfsConnectionDataManager.getInstance()!!.getConnectionsByGroupId(SparkConnectionGroup.GROUP_ID, project)
      .single { it.uri == url }
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, connection)
  }

  @Test
  fun pastedCommandFillsTheFields() {
    val configuration = configuration<LocalSparkJobRunConfiguration>("SparkJobConfigurationType")
    val editor = configuration.configurationEditor as SparkSubmitConfigurationEditor
    Launcher.onEdt {
      // resetFrom loads the configuration into the editor, importCommand parses the pasted command
      // into its fields, and applyTo writes them back.
      editor.resetFrom(configuration)
      editor.importCommand("/opt/spark/bin/spark-submit --master yarn --deploy-mode cluster --class com.example.Main " +
                           "--conf spark.a=1 --conf spark.b=2 --jars lib/a.jar,hdfs://nn/b.jar --driver-memory 2g -v app.jar in out")
      editor.applyTo(configuration)
    }
    assertEquals("/opt/spark", configuration.sparkHome)
    assertEquals("yarn", configuration.master)
    assertEquals(DeployModeType.CLUSTER, configuration.deployMode)
    assertEquals("com.example.Main", configuration.className)
    assertEquals("spark.a=1 spark.b=2", configuration.conf)
    assertEquals(listOf(FilePath(FileType.CUSTOM, "lib/a.jar"), FilePath(FileType.HDFS, "nn/b.jar")), configuration.jars)
    assertEquals("2g", configuration.driverMemory)
    assertTrue(configuration.verbose)
    assertEquals(FilePath(FileType.CUSTOM, "app.jar"), configuration.artifactPath)
    assertEquals("in out", configuration.artifactArgs)
  }

  /** Run > [item] in a window the launcher opens, which opens Run/Debug Configurations; closed after [body]. */
  private fun runMenuDialog(folder: Path, config: Path, item: String, body: (JDialog) -> Unit) {
    // Points idea.config.path at a temporary folder before the launcher starts, so the window uses
    // a fresh configuration directory.
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    try {
      val run = onEdt { (0 until window.frame.jMenuBar.menuCount).map { window.frame.jMenuBar.getMenu(it) }.single { it.text == "Run" } }
      // The click goes through invokeLater because it opens a modal dialog, which would keep an
      // invokeAndWait call from returning until the dialog closed.
      SwingUtilities.invokeLater { run.menuComponents.filterIsInstance<JMenuItem>().single { it.text == item }.doClick() }
      var dialog: JDialog? = null
      waitFor("Run/Debug Configurations") {
        // Polled until exactly one showing dialog carries that title.
        dialog = onEdt { Window.getWindows().filterIsInstance<JDialog>().singleOrNull { it.isShowing && it.title == "Run/Debug Configurations" } }
        dialog != null
      }
      try {
        body(dialog!!)
      }
      finally {
        onEdt { dialog!!.dispose() }
      }
    }
    finally {
      // The window is closed and the launcher restarted even when the body fails, so the next test
      // starts from a fresh launcher.
      Launcher.onEdt { window.close() }
      Launcher.restart()
    }
  }

  /**
   * A newly added SSH configuration must open in its editor, which shows a visible Options...
   * button.
   */
  @Test
  fun runMenuOpensTheNewSshConfigurationInItsEditor(@TempDir folder: Path, @TempDir config: Path) =
    runMenuDialog(folder, config, "Spark Submit: SSH Run Configuration") { dialog ->
      assertTrue(onEdt { components(dialog).any { it is JButton && it.text == "Options..." && it.isShowing } })
    }

  /**
   * The Driver memory label must stay hidden until Driver is chosen among the editor's options.
   */
  @Test
  fun optionsOfTheEditorShowTheDriverBlock(@TempDir folder: Path, @TempDir config: Path) =
    runMenuDialog(folder, config, "Spark Submit: Local Run Configuration") { dialog ->
      fun driverMemoryShown() = onEdt { components(dialog).any { it is JLabel && it.text == "Driver memory:" && it.isShowing } }
      assertFalse(driverMemoryShown())
      onEdt { components(dialog).filterIsInstance<JButton>().single { it.text == "Options..." }.doClick() }
      onEdt {
        // The popup opened by Options... is the first element of the current selected menu path;
        // clearing that path afterwards closes the popup.
        val options = MenuSelectionManager.defaultManager().selectedPath[0] as JPopupMenu
        options.components.filterIsInstance<JMenuItem>().single { it.text == "Driver" }.doClick()
        MenuSelectionManager.defaultManager().clearSelectedPath()
      }
      assertTrue(driverMemoryShown())
    }
}
