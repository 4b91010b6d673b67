/*
 * Starts one server per class and runs a note with a %sh and a %python paragraph, each printing a
 * %table. Setup polls until both paragraphs finish, then opens the note's file through
 * ZeppelinEditorProvider, and both tests reuse it. Each test builds a chain of PSI by hand: a
 * string element inside a literal inside an argument list, optionally through a comparison, inside
 * a call whose callee reference reads "df.<callee>", all under a PyFile bound to the note.
 * completeInStringOf completes at that string and collects the lookup strings into a set.
 */
package com.intellij.bigdatatools.zeppelin.python

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditorProvider
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.stubhost.CodeAnalysis
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStringElement
import com.jetbrains.python.psi.PyStringLiteralExpression
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.zeppelin.ZeppelinServer
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

/** The ZTools column completion in a note's Python code: the columns of the tables the note's paragraphs left on the stand-in. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ZeppelinColumnCompletionTest {
  private lateinit var server: ZeppelinServer
  private lateinit var conn: ZeppelinConnectionData
  private lateinit var project: Project
  private lateinit var note: NotebookVirtualFile

  /** A note whose two paragraphs ran on the stand-in and printed a table each, as its editor opens it. */
  @BeforeAll
  fun start() {
    val port = ServerSocket(0).use { it.localPort }
    server = ZeppelinServer.start(port, Files.createTempDirectory("notes").toFile(), emptyMap())
    conn = (ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "ZeppelinConnections" }.createBlankData()
      as ZeppelinConnectionData).apply { uri = "localhost:$port"; anonymous = true }
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    project = HostProjects.openProject(Files.createTempDirectory("columns"))
    val driver = ZeppelinDriverManager.getDriver(project, conn.innerId)!!
    val api = driver.connectionManager.api
    // `echo -e` turns the escaped \t and \n into a tab and a newline, so the first table's header
    // is city, people; the Python paragraph prints a header of city, area.
    val noteId = api.createNote("/columns", listOf(mapOf("text" to "%sh\necho -e '%table city\\tpeople\\nOslo\\t7'"),
                                                   mapOf("text" to "%python\nprint('%table city\\tarea\\nRome\\t1285')")))
    api.runNoteJob(noteId)
    // A paragraph that has no status yet counts as not finished, so the wait continues.
    waitFor("the tables") { api.getNote(noteId)["paragraphs"].asJsonArray.all { it.asJsonObject["status"]?.asString == "FINISHED" } }
    // The note is opened only after both paragraphs have finished.
    note = ZeppelinEditorProvider.noteFile(driver, noteId)
  }

  @AfterAll
  fun stop() {
    // The connection is removed before the server it points to stops.
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    server.stop()
  }

  /** The note's Python code and its elements, built by hand: the host has no Python parser. */
  private class NotePython(private val project: Project, private val note: VirtualFile) : PyFile {
    override fun getProject(): Project = project
    override fun getVirtualFile(): VirtualFile = note
    override fun getContainingFile(): PsiFile = this
    override fun getLanguage(): Language = PythonLanguage.INSTANCE
  }

  /**
   * The parent passed in supplies both the element's parent and its project.
   */
  private abstract class Py(private val parent: PsiElement) : PyElement {
    override fun getProject(): Project = parent.project
    override fun getParent(): PsiElement = parent
  }

  private class Call(parent: PsiElement, callee: String) : Py(parent), PyCallExpression {
    /**
     * The callee's parent is the call itself, matching the nesting of `df.<callee>(...)`.
     */
    private val reference = Reference(this, callee)
    override fun getCallee(): PyExpression = reference
  }

  private class Reference(parent: PsiElement, private val name: String) : Py(parent), PyReferenceExpression {
    override fun getName(): String = name
    /**
     * getName gives the bare method name, while getText gives the whole qualified text
     * "df.<name>".
     */
    override fun getText(): String = "df.$name"
  }

  private class Arguments(parent: PsiElement) : Py(parent), PyArgumentList {
    override fun getArguments(): Array<PyExpression> = emptyArray()
  }

  /**
   * Has no members beyond Py; only its place between the literal and the argument list matters.
   */
  private class Comparison(parent: PsiElement) : Py(parent), PyExpression

  private class Literal(parent: PsiElement) : Py(parent), PyStringLiteralExpression

  private class StringElement(parent: PsiElement) : Py(parent), PyStringElement {
    /**
     * Empty content: completion runs inside `""`.
     */
    override fun getContent(): String = ""
  }

  /** What completion offers in the empty string of `df.<callee>("")`, or of `df.<callee>(col == "")` when [compared]. */
  private fun completeInStringOf(callee: String, compared: Boolean = false): Set<String> {
    val file = NotePython(project, note)
    val arguments = Arguments(Call(file, callee))
    // With `compared`, the literal's parent is the comparison, so it is no longer a direct
    // argument of the call.
    val string = StringElement(Literal(if (compared) Comparison(arguments) else arguments))
    // Collected into a set, so "city", which both tables have, counts once.
    return CodeAnalysis.complete(string, file, 0).keys.map { it.lookupString }.toSet()
  }

  @Test
  fun stringArgumentOfAColumnMethodOffersTheNotesTableColumns() {
    // Set equality ignores order: the columns of both tables, with "city" merged.
    assertEquals(setOf("city", "people", "area"), completeInStringOf("filter"))
  }

  /** Only a string that is itself the argument of a call named as a column method gets the columns. */
  @Test
  fun otherStringsOfferNothing() {
    // "show" is not treated as a column method, so its string argument gets nothing.
    assertEquals(emptySet(), completeInStringOf("show"))
    // The same "filter" call offers nothing once the string sits inside a comparison.
    assertEquals(emptySet(), completeInStringOf("filter", compared = true))
  }
}
