package com.intellij.bigdatatools.zeppelin.python

import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.rfs.components
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.dependency.module.ZeppelinModuleUtils
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileType
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.language.ZeppelinLanguage
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebookBuilder
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python.ZeppelinPythonDependenciesService
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python.ZeppelinPythonDependencyResolver
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.view.FileTypeViewerManager
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import servers.zeppelin.ZeppelinServer
import java.net.ServerSocket
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.sdk.PythonSdkType
import java.awt.Window
import java.nio.file.Files
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.JTable
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** A note's Python paragraphs in the notebook editor: the offer to set up Python for the note, and the line indent of its code. */
class PythonNoteEditorTest {
  private fun waitFor(what: String, condition: () -> Boolean) = waitFor(what, 60_000, 50, condition)

  /** The connection of the notes, one for each test: opening a note makes its module, whose Python set-up is its own. */
  private val configId = "conn" + System.nanoTime()

  /** A note of the connection [configId] with these paragraphs, opened in the notebook editor. */
  private fun openNote(project: Project, vararg paragraphs: String): ZeppelinEditor {
    val noteJson = JsonObject().apply {
      addProperty("id", "n")
      addProperty("name", "py")
      add("paragraphs", JsonArray().apply {
        paragraphs.forEachIndexed { i, text -> add(JsonObject().apply { addProperty("id", "p$i"); addProperty("text", text) }) }
      })
    }
    val file = NotebookVirtualFile("py.zpln", ZeppelinNotebookBuilder.fromJson(noteJson), LightVirtualFile("py.zpln"), ZeppelinFileType)
    ZeppelinFileUtil.setConfigId(file, configId)
    return onEdt { FileEditorManager.getInstance(project).openFile(file, true).filterIsInstance<ZeppelinEditor>().single() }
  }

  /** The notification shown above the editor, after the queued updates ran. */
  private fun notification(editor: ZeppelinEditor): EditorNotificationPanel? =
    onEdt { components(editor.component.parent).filterIsInstance<EditorNotificationPanel>().singleOrNull() }

  /**
   * A note whose module has no Python interpreter is offered one once a paragraph runs Python; creating the Python 3
   * environment from the notification gives the module its interpreter and the notification goes.
   */
  @Test
  fun noteWithPythonParagraphsOffersPythonUntilItsModuleHasIt() {
    val project = HostProjects.openProject(Files.createTempDirectory("zeppelin-python-note").toRealPath())
    val module = ModuleManager.getInstance(project).newModule(ZeppelinModuleUtils.getModuleName(configId) + ".iml", "JAVA_MODULE")
    val service = ZeppelinPythonDependenciesService.getInstance(project)
    service.indexPythonSdks()
    waitFor("python3 to be found") { service.getDependenciesResolver(module, null).isPython3Available() }

    // A note that runs no Python gets no notification.
    val editor = openNote(project, "%sh\necho a")
    onEdt { } // after the notification update the opening queued
    assertNull(notification(editor))
    editor.note.cells[0].source = "%spark.pyspark\nprint(1)"
    waitFor("the notification") { notification(editor) != null }
    val panel = notification(editor)!!
    assertEquals("The note's Python paragraphs have no Python interpreter", onEdt { panel.text })
    val links = onEdt { components(panel).filterIsInstance<JButton>() }
    assertEquals("Configure Python interpreter", links.first().text)

    onEdt { links.single { it.text == "Create Python 3 environment" }.doClick() }
    waitFor("the module's Python interpreter") { onEdt { ZeppelinPythonDependencyResolver.findFacet(module)?.configuration?.sdk != null } }
    waitFor("the notification to go") { notification(editor) == null }
  }

  /**
   * The notification's interpreter dialog lists the Python SDKs and the installed packages of the chosen one (through
   * its pip); OK gives the note's module that interpreter and the notification goes.
   */
  @Test
  fun interpreterChosenInTheDialogBecomesTheModules() {
    val folder = Files.createTempDirectory("zeppelin-python-dialog")
    val project = HostProjects.openProject(folder)
    val module = ModuleManager.getInstance(project).newModule(ZeppelinModuleUtils.getModuleName(configId) + ".iml", "JAVA_MODULE")
    assertEquals(0, ProcessBuilder("python3", "-m", "venv", folder.resolve("env").toString()).start().waitFor())
    val sdk = ProjectJdkImpl("Python 3", PythonSdkType.getInstance(), folder.resolve("env/bin/python").toString())
    onEdt { ProjectJdkTable.getInstance().addJdk(sdk) }
    val editor = openNote(project, "%python\nx = 1")
    waitFor("the notification") { notification(editor) != null }
    val panel = notification(editor)!!
    val configure = onEdt { components(panel).filterIsInstance<JButton>().single { it.text == "Configure Python interpreter" } }
    SwingUtilities.invokeLater { configure.doClick() }
    waitFor("the interpreter dialog") { onEdt { Window.getWindows().filterIsInstance<JDialog>().any { it.isShowing } } }
    val dialog = onEdt { Window.getWindows().filterIsInstance<JDialog>().single { it.isShowing } }
    val interpreters = onEdt { components(dialog).filterIsInstance<JComboBox<*>>().single() }
    assertTrue(onEdt { (0 until interpreters.itemCount).any { interpreters.getItemAt(it) == sdk } })
    onEdt { interpreters.selectedItem = sdk }
    val packages = onEdt { components(dialog).filterIsInstance<JTable>().single() }
    waitFor("the installed packages") { onEdt { (0 until packages.rowCount).any { packages.getValueAt(it, 0) == "pip" } } }
    assertTrue(onEdt { components(dialog).filterIsInstance<JCheckBox>().single().isEnabled })

    onEdt { components(dialog).filterIsInstance<JButton>().single { it.text == "OK" }.doClick() }
    waitFor("the module's Python interpreter") { onEdt { ZeppelinPythonDependencyResolver.findFacet(module)?.configuration?.sdk } == sdk }
    waitFor("the notification to go") { notification(editor) == null }
  }

  /**
   * A `%python` note of a Zeppelin connection opened from the main tool window gets the module of its connection, and
   * with it the offer to set up Python, its quick-create link among its actions.
   */
  @Test
  fun noteOpenedFromItsConnectionGetsItsModuleAndTheOffer() {
    val port = ServerSocket(0).use { it.localPort }
    val server = ZeppelinServer.start(port, Files.createTempDirectory("notes").toFile(), emptyMap())
    val conn = (ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "ZeppelinConnections" }.createBlankData()
      as ZeppelinConnectionData).apply { uri = "localhost:$port"; anonymous = true }
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val project = HostProjects.openProject(Files.createTempDirectory("zeppelin-python-server"))
      val driver = ZeppelinDriverManager.getDriver(project, conn.innerId)!!
      driver.connectionManager.api.run { login(); createNote("/py/note", listOf(mapOf("text" to "%python\nx = 1"))) }
      FileTypeViewerManager.getInstance(project).openViewer(driver.getFileStatus(driver.createRfsPath("py/note"), true).resultOrThrow()!!, true)
      waitFor("the notification with its quick-create link") {
        val panel = onEdt { FileEditorManager.getInstance(project).allEditors.filterIsInstance<ZeppelinEditor>().singleOrNull() }?.let(::notification)
        panel != null && onEdt { components(panel).filterIsInstance<JButton>().any { it.text == "Create Python 3 environment" } }
      }
      assertTrue(ZeppelinModuleUtils.getModule(project, conn.innerId) != null)
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
      server.stop()
    }
  }

  /** The indent of a new line is left to the other providers outside a note's Python code. */
  @Test
  fun lineIndentIsOnlyGivenInPythonCodeOfNotes() {
    val project = HostProjects.openProject(Files.createTempDirectory("zeppelin-python-indent"))
    val provider = LineIndentProvider.EP_NAME.extensionList.single()
    val note = openNote(project, "%python\nif x:\n  y = 1", "%sh\necho a")
    val text = onEdt { note.editor.document.text }
    assertNull(provider.getLineIndent(project, note.editor, ZeppelinLanguage, text.indexOf("y = 1")))
    assertNull(provider.getLineIndent(project, note.editor, PythonLanguage.INSTANCE, text.indexOf("echo a")))
    val plain = onEdt {
      EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(LightVirtualFile("a.py", "if x:\n  y = 1"))!!,
                                               project, EditorKind.MAIN_EDITOR)
    }
    assertNull(provider.getLineIndent(project, plain, PythonLanguage.INSTANCE, 8))
  }
}
