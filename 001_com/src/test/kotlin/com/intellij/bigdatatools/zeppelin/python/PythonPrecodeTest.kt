/*
 * Starts one local ZeppelinServer for the whole class; the PER_CLASS lifecycle lets the non-static
 * @BeforeAll and @AfterAll methods share `server` and `port`. Each test runs inside withDriver,
 * which registers an anonymous Zeppelin connection, opens a project and refreshes the driver
 * before the test body runs. setPrecode writes an interpreter's precode property over REST and
 * reloads the interpreter settings, so it has to run before the note's Python code is queried.
 * notePython builds a note file linked to the connection by its config id and takes its Python PSI
 * from ZeppelinFileViewProvider. completions and resolve then query the registered contributors
 * and resolve providers against that PSI.
 */
package com.intellij.bigdatatools.zeppelin.python

import com.google.gson.JsonObject
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileType
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebookBuilder
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python.ZeppelinCustomPythonFileFactory
import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.stubhost.CodeAnalysis
import com.intellij.stubhost.HostProjects
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.resolve.PyReferenceResolveProvider
import com.jetbrains.python.psi.types.TypeEvalContext
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.zeppelin.ZeppelinServer
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The names the interpreters' precode defines, in a note's Python cells, against the Zeppelin stand-in the test starts. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PythonPrecodeTest {
  private lateinit var server: ZeppelinServer
  private var port = 0
  /**
   * The precode covers several binding forms: an aliased import, a from-import with an alias, a
   * decorated function, a class, a tuple assignment and an annotated assignment.
   */
  private val precode = "import numpy as np\nfrom os import path, sep as separator\n\n@staticmethod\ndef helper(x):\n  return x\n\n" +
                        "class Loader:\n  limit = 1\n\nrows, cols = 2, 3\nLIMIT: int = 10\n"
  /**
   * Exactly the top-level names the precode binds; the alias "separator" is listed, not the
   * imported "sep".
   */
  private val precodeNames = listOf("np", "path", "separator", "helper", "Loader", "rows", "cols", "LIMIT")

  @BeforeAll
  fun start() {
    // ServerSocket(0) gets a free port from the OS, and `use` closes the socket so the server can
    // bind that port.
    port = ServerSocket(0).use { it.localPort }
    server = ZeppelinServer.start(port, Files.createTempDirectory("notes").toFile(), emptyMap())
  }

  @AfterAll
  fun stop() = server.stop()

  /** A connection to the stand-in, connected, in an open project. */
  private fun withDriver(body: (Project, ZeppelinDriver) -> Unit) {
    // single() throws unless exactly one factory has the id "ZeppelinConnections"; `anonymous =
    // true` lets the connection work without credentials.
    val conn = (ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "ZeppelinConnections" }.createBlankData()
      as ZeppelinConnectionData).apply { uri = "localhost:$port"; anonymous = true }
    // The connection is registered before the driver is looked up by its innerId, and the finally
    // block removes it even when the body fails.
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val project = HostProjects.openProject(Files.createTempDirectory("zeppelin-precode"))
      val driver = ZeppelinDriverManager.getDriver(project, conn.innerId)!!
      // The synchronous refresh finishes loading the connection before the body queries the
      // driver.
      driver.connectionManager.refreshConnectionSync()
      body(project, driver)
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  /** Saves the interpreter's precode property on the server over REST; the connection then loads the settings again. */
  private fun setPrecode(driver: ZeppelinDriver, interpreter: String, code: String) {
    val api = driver.connectionManager.api
    // single() throws if the server has no setting with this interpreter id.
    val setting = api.getInterpreterSettings().single { it.id == interpreter }
    // The key is built from the interpreter id, e.g. "zeppelin.python.precode" for "python";
    // Gson's add replaces any earlier property with the same key.
    setting.json.getAsJsonObject("properties").add("zeppelin.$interpreter.precode", JsonObject().apply {
      addProperty("name", "zeppelin.$interpreter.precode")
      addProperty("value", code)
      addProperty("type", "textarea")
    })
    api.updateInterpreterSetting(setting)
    // Without this reload the connection keeps the settings it read before the update.
    driver.connectionManager.getInstanceConnection().refreshInterpretersSettings()
  }

  /** The Python code of a note of the connection, as the note's view provider makes it. */
  private fun notePython(project: Project, driver: ZeppelinDriver, text: String): PyFile {
    // Accessing the object initializes the Python language before the view provider asks for its
    // PSI.
    PythonLanguage.INSTANCE
    val file = NotebookVirtualFile("note", ZeppelinNotebookBuilder.createNotebook("note", "note", listOf()), LightVirtualFile("note.zpln"),
                                   ZeppelinFileType)
    file.setContent(null, text, false)
    // Links the note to the connection through the connection's innerId; the precode comes from
    // that connection's interpreter settings.
    ZeppelinFileUtil.setConfigId(file, driver.connectionData.innerId)
    return ZeppelinFileViewProvider(PsiManager.getInstance(project), file, false).getPsi(PythonLanguage.INSTANCE) as PyFile
  }

  /** What the completion contributors offer at the end of the note's text. */
  private fun completions(python: PsiFile): List<String> {
    // For "result = hel\n" the offset lands just after "hel", and findElementAt(offset - 1) takes
    // the element holding the final "l".
    val offset = python.text.trimEnd().length
    return CodeAnalysis.complete(python.findElementAt(offset - 1), python, offset).keys.map { it.lookupString }
  }

  /** What the registered Python resolve providers resolve the name to in the note's Python code. */
  private fun resolve(python: PyFile, name: String): List<PsiElement> {
    // This reference implements only what the providers are given here: the name, the project, and
    // the note's Python file as both parent and containing file.
    val reference = object : PyReferenceExpression {
      override fun getName(): String = name
      override fun getProject(): Project = python.project
      override fun getParent(): PsiElement = python
      override fun getContainingFile(): PsiFile = python
    }
    // The results of all registered providers are concatenated, each evaluated with a fresh
    // TypeEvalContext.
    return PyReferenceResolveProvider.EP_NAME.extensionList.flatMap { it.resolveName(reference, TypeEvalContext()) }.map { it.element }
  }

  @Test
  fun namesOfThePythonPrecodeAreOfferedAndResolvedInNotes() = withDriver { project, driver ->
    setPrecode(driver, "python", precode)
    // A markdown paragraph comes before the Python one, so only the %python paragraph's code
    // should reach the Python file.
    val python = notePython(project, driver, "%md\n# Rows\n\n%python\nresult = hel\n")
    assertTrue(python is ZeppelinCustomPythonFileFactory.ZeppelinPyFile)

    assertTrue(completions(python).containsAll(precodeNames), completions(python).toString())
    val helper = resolve(python, "helper").single()
    // `helper` resolves into a file whose whole text is the precode.
    assertEquals(precode, helper.containingFile.text)
    assertEquals("helper", (helper as PyFunction as PsiNamedElement).name)
    // The alias resolves by its own name, "separator", not by the imported "sep".
    assertEquals(listOf("separator"), resolve(python, "separator").map { (it as PsiNamedElement).name })
  }

  /** Only the precode of the Python interpreters counts, and a precode removed on the server is no longer used. */
  @Test
  fun withoutPythonPrecodeNothingIsOfferedOrResolved() = withDriver { project, driver ->
    setPrecode(driver, "python", precode)
    val python = notePython(project, driver, "%python\nresult = hel\n")
    // Checks that the precode is in use before it is removed.
    assertEquals(1, resolve(python, "helper").size)

    // An empty precode replaces the earlier one on the server.
    setPrecode(driver, "python", "")
    // The same precode under the "sh" interpreter must not bring the names back.
    setPrecode(driver, "sh", precode)
    // The PSI built before the changes is queried again, so the new settings must reach it without
    // rebuilding the note.
    assertTrue(resolve(python, "helper").isEmpty())
    assertTrue(completions(python).none { it in precodeNames })
  }
}
