/*
 * Runs the dependencies dialog of a Zeppelin connection end to end. It starts a local
 * ZeppelinServer on a free port and adds an anonymous connection to it, then opens the dialog from
 * the project pane action. Two dependencies are added through answered input prompts and the
 * dialog is confirmed with OK. The test then checks what the server saved and how the reopened
 * dialog lists each dependency's resolution.
 */
package com.intellij.bigdatatools.zeppelin

import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.rfs.components
import com.google.gson.Gson
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.openapi.ui.Messages
import com.intellij.stubhost.ActionUi
import com.jetbrains.bigdatatools.common.rfs.PaneFixture
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsActionPlaces
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.zeppelin.ZeppelinServer
import java.awt.Window
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.JTable
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The dependencies dialog of a Zeppelin connection against the stand-in server the test starts. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ZeppelinDependenciesTest {
  private lateinit var server: ZeppelinServer
  private var port = 0

  @BeforeAll
  fun start() {
    // Binding port 0 lets the OS pick a free port. The socket is closed again so the server can
    // bind that port.
    port = ServerSocket(0).use { it.localPort }
    server = ZeppelinServer.start(port, Files.createTempDirectory("notes").toFile(), emptyMap())
  }

  @AfterAll
  fun stop() = server.stop()

  /**
   * The same timing arguments are used for every wait in this class.
   */
  private fun waitFor(what: String, condition: () -> Boolean) = waitFor(what, 20_000, 50, condition)

  /**
   * Null unless exactly one dialog is showing.
   */
  private fun dialog(): JDialog? = onEdt { Window.getWindows().filterIsInstance<JDialog>().singleOrNull { it.isShowing } }

  /** Opens the dialog from the connection's pane action and waits until it lists the interpreters. */
  private fun openDialog(driver: ZeppelinDriver, pane: PaneFixture, conn: ZeppelinConnectionData): JDialog {
    val action = RfsProjectPaneActionFactory.createActions(pane.project, pane.pane.actionsOwner)
      .single { it.templatePresentation.text == "Show Dependencies" }
    // Fetches the connection root's file info, forcing it, before the root's tree path is looked
    // up and selected.
    driver.fileInfoManager.getFileInfo(driver.createRfsPath(""), true)
    val treePath = pane.pane.treeModel.getTreePath(conn.innerId, driver.createRfsPath(""))!!
    onEdt { pane.pane.tree.selectionPath = treePath }
    // Queued with invokeLater so the test thread is not held by the dialog the action opens and
    // can poll for it.
    SwingUtilities.invokeLater {
      ActionUi.perform(action, action.templatePresentation.clone(), RfsActionPlaces.RFS_PANE_POPUP, pane.pane.tree, null)
    }
    waitFor("the dependencies dialog") { dialog()?.let { d -> onEdt { components(d).filterIsInstance<JComboBox<*>>().single().itemCount } } == 4 }
    return dialog()!!
  }

  @Test
  fun addedDependenciesAreSavedOnTheServerAndListedWithTheirResolution() {
    // A blank Zeppelin connection aimed at the local server with anonymous access.
    val conn = (ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "ZeppelinConnections" }.createBlankData()
      as ZeppelinConnectionData).apply { uri = "localhost:$port"; anonymous = true }
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    // A jar the local Maven repository (the stand-in's repository) holds, and one it does not.
    val gsonJar = File(Gson::class.java.protectionDomain.codeSource.location.toURI())
    // The version comes from the name of the folder holding the Gson jar, as in a Maven repository
    // layout.
    val gson = "com.google.code.gson:gson:" + gsonJar.parentFile.name
    val missing = "org.example.none:missing:1.0"
    PaneFixture().use { pane ->
      val driver = ZeppelinDriverManager.getDriver(pane.project, conn.innerId)!!
      try {
        var dialog = openDialog(driver, pane, conn)
        // The first answer adds gson with one exclusion after a space; the second adds the
        // artifact that cannot be resolved. testInputs answers the Add prompt with each text in
        // turn.
        for (input in listOf("$gson org.example:excluded", missing)) {
          Messages.testInputs = java.util.function.Function { input }
          onEdt { components(dialog).filterIsInstance<JButton>().single { it.toolTipText == "Add" }.doClick() }
        }
        onEdt { components(dialog).filterIsInstance<JButton>().single { it.text == "OK" }.doClick() }
        // Waits until the server's sh interpreter lists both dependencies.
        waitFor("the saved dependencies") {
          driver.connectionManager.api.getInterpreterSettings().single { it.id == "sh" }.dependencies.size == 2
        }
        val saved = driver.connectionManager.api.getInterpreterSettings().single { it.id == "sh" }
        assertEquals(listOf(gson, missing), saved.dependencies.map { it.groupArtifactVersion })
        assertEquals(listOf("org.example:excluded"), saved.dependencies[0].exclusions)
        // The interpreter's status is expected to be ERROR with one of its two dependencies
        // unresolvable.
        assertEquals("ERROR", saved.status)

        dialog = openDialog(driver, pane, conn)
        val table = onEdt { components(dialog).filterIsInstance<JTable>().first() }
        waitFor("the listed dependencies") { onEdt { table.rowCount } == 2 }
        // Reads the two rows by three columns of the reopened table as text.
        val rows = onEdt { (0 until 2).map { r -> (0 until 3).map { table.getValueAt(r, it).toString() } } }
        onEdt { dialog.dispose() }
        // Each row shows its source-prefixed coordinate, its exclusions and its resolution result.
        assertEquals(listOf("User: $gson", "org.example:excluded", "SUCCESS"), rows[0])
        assertEquals(listOf("User: $missing", "", "FAILED"), rows[1])
        // A file: repository must be among the server's repositories.
        assertTrue(driver.connectionManager.api.repositories.any { it.url.startsWith("file:") })
      }
      finally {
        // Clears the prompt answers and removes the connection even when a check failed, so they
        // do not leak into later tests.
        Messages.testInputs = null
        RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
      }
    }
  }
}
