/*
 * Runs an in-process HDFS mini cluster with a few one-byte files, registers an HDFS connection to
 * it and opens a host project. It then checks what the plug-in does with paths written in Java
 * Spark code. javaFile writes a Job class to the project folder, with a DATA constant holding the
 * connection's data folder, and parses it through the host. The tests check the reported problems,
 * the navigation annotation and tool-window selection, folder completion, and the cache warm-up
 * that opening the file starts. The cluster, connection and project are shared by all tests and
 * torn down once at the end.
 */
package org.jetbrains.hdfsplugin

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiFile
import com.intellij.stubhost.CodeAnalysis
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.common.rfs.projectview.toolwindow.BigDataToolWindowController
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.apache.hadoop.fs.Path
import org.apache.hadoop.hdfs.MiniDFSCluster
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionGroup
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.HdfsServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * Paths in Java code against an HDFS connection: the host parses the file, resolves the Spark calls against Spark's
 * jars and runs the registered inspections, annotator, reference and completion contributors and highlighting passes.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PathsInCodeTest {
  private lateinit var cluster: MiniDFSCluster
  private lateinit var conn: HdfsJavaConnectionData
  private lateinit var project: Project
  private lateinit var home: String

  @BeforeAll
  fun start() {
    System.setProperty("bdt.internal.features", "true")
    // Keeps from the recorded Spark classpath only the Scala 2.12 spark-sql, spark-sql-api,
    // spark-core and spark-common-utils jars and the Scala library. For example, a path ending
    // /spark-core_2.12-a.jar matches, while /spark-catalyst_2.12-a.jar does not.
    val spark = File(System.getProperty("servers.spark.classpath")).readText().trim().split(File.pathSeparator)
      .filter { Regex("/(spark-(sql|sql-api|core|common-utils)_2\\.12|scala-library)-[^/]*\\.jar$").containsMatchIn(it) }
    System.setProperty("stubhost.java.libraries", spark.joinToString(File.pathSeparator))
    // The free port found by binding port 0 goes both to the cluster and into the connection
    // address.
    val port = ServerSocket(0).use { it.localPort }
    cluster = HdfsServer.start(port, Files.createTempDirectory("hdfs-test").toFile())
    cluster.waitActive()
    // Each file gets one byte; missing.parquet is never created, which the first test's not-found
    // problem depends on.
    for (file in listOf("/data/people.parquet", "/data/sub/part.csv", "/warm/w.csv")) {
      cluster.fileSystem.create(Path(file)).use { it.writeBytes("x") }
    }
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == HdfsJavaConnectionGroup.ID }
    conn = (group.createBlankData() as HdfsJavaConnectionData).apply {
      name = "paths"
      address = "hdfs://127.0.0.1:$port"
      rootPath = "/"
    }
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    project = HostProjects.openProject(Files.createTempDirectory("project"))
    assertEquals(ConnectedConnectionStatus, driver().refreshConnection(true))
    // home is read once the connection is connected, and it prefixes each path written into the
    // test files.
    home = driver().getHomeUri()
  }

  @AfterAll
  fun stop() {
    HostProjects.closeProject(project, false)
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    cluster.shutdown()
  }

  private fun driver(): Driver = DriverManager.getDriverById(project, conn.innerId)!!

  /**
   * Writes the class to the project's base folder and refreshes the local file system so the new
   * file is found. The text is returned as well, for computing caret offsets, and reusing a name
   * overwrites the earlier file.
   */
  private fun javaFile(name: String, body: String): Pair<PsiFile, String> {
    val text = """
      import org.apache.spark.sql.SparkSession;
      class Job {
        static final String DATA = "${home}data/";
        void run(SparkSession spark) {
          $body
        }
      }
    """.trimIndent()
    val file = File(project.basePath, "$name.java").apply { writeText(text) }
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)!!
    return CodeAnalysis.psiFile(project, virtualFile)!! to text
  }

  @Test
  fun wrongPathAndInvalidFormatAreReportedInJava() {
    val (psi, _) = javaFile("Read", """
      spark.read().parquet("${home}data/missing.parquet");
      spark.read().parquet("${home}data/people.parquet");
      spark.read().format("parkett").load("${home}data/people.parquet");
      spark.read().format("csv").load(DATA + "people.parquet");
    """)
    // Compared as a set of element text and first description line, so order does not matter and
    // the file list after the first line is left out.
    val problems = CodeAnalysis.inspect(psi).map { it.psiElement.text to it.descriptionTemplate.lines().first() }.toSet()
    assertEquals(setOf(
      "\"${home}data/missing.parquet\"" to "The path is not found",
      "\"parkett\"" to "Unknown data format",
      // the path folds through the constant; format("csv") before load() makes a Parquet file the wrong type (HDFS
      // answers for the file's path as a folder too, so the warning lists the file twice)
      "DATA + \"people.parquet\"" to "Files of type parquet are not expected here; expected: [CSV]:",
    ), problems)

    // The property is restored in finally because the test instance and the JVM are shared, and
    // the other tests run with the features on.
    System.setProperty("bdt.internal.features", "false")
    try {
      assertEquals(emptyList(), CodeAnalysis.inspect(psi), "the inspections are internal features")
    }
    finally {
      System.setProperty("bdt.internal.features", "true")
    }
  }

  @Test
  fun pathLiteralNavigatesToTheFileInTheMainToolWindow() {
    val (psi, text) = javaFile("Navigate", "spark.read().parquet(\"${home}data/people.parquet\");")
    // The first people.parquet in the text is in the read call, because the DATA literal ends at
    // data/.
    val offset = text.indexOf("people.parquet")
    // the literal of the DATA constant names a folder of the connection too
    val annotations = CodeAnalysis.annotate(psi).filter { it.range.contains(offset) }
    assertEquals(listOf("Click to navigate to the remote file"), annotations.map { it.message })

    // The tool window is shown before navigating, and the tree selection is then polled instead of
    // read once.
    onEdt { ToolWindowManager.getInstance(project).getToolWindow("BigDataToolWindow")!!.show() }
    assertTrue(onEdt { CodeAnalysis.navigate(psi, offset) })
    val path = driver().createRfsPath("data/people.parquet")
    waitFor("the file selected") {
      onEdt {
        val tree = BigDataToolWindowController.getInstance(project)?.mainPane?.tree
        tree?.selectionPath?.let { DriverRfsTreeUtil.getLastDriverNode(it)?.rfsPath } == path
      }
    }
  }

  @Test
  fun completionInPathLiteralOffersTheFolderChildren() {
    val (psi, text) = javaFile("Complete", "spark.read().parquet(\"${home}data/\");")
    // The offset falls right after data/, just before the closing quote.
    val offset = text.indexOf("data/\"") + "data/".length
    val items = CodeAnalysis.complete(psi, offset).keys.map { it.lookupString }.sorted()
    assertEquals(listOf("people.parquet", "sub/"), items)
  }

  @Test
  fun openingJavaFileWarmsTheCacheOfItsPaths() {
    javaFile("Warm", "spark.read().csv(\"${home}warm/w.csv\");")
    val path = driver().createRfsPath("warm/w.csv")
    // javaFile only writes and parses the file, so nothing about w.csv is cached before the editor
    // opens it.
    assertNull(driver().fileInfoManager.getCachedFileInfo(path))
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(File(project.basePath, "Warm.java"))!!
    onEdt { FileEditorManager.getInstance(project).openFile(virtualFile, false) }
    waitFor("the cache warmed") { driver().fileInfoManager.getCachedFileInfo(path)?.result?.name == "w.csv" }
  }
}
