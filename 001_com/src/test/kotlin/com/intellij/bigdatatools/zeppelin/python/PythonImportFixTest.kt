/*
 * Opens notes in the notebook editor, builds Python PSI for their text by hand, and checks how the
 * single registered unresolved-reference fix provider reworks a list of fixes. fixesFor makes an
 * AutoImportQuickFix offering an import from "math" for one call name, adds an Ignore fix, and
 * lets the provider change that list in place. On an open note, pythonOf must run first, since it
 * installs the built PSI as the view provider's cached file. sources syncs the editor document
 * into the cells before reading them, so applied fixes show up. Notes are closed after each test.
 */
package com.intellij.bigdatatools.zeppelin.python

import com.google.gson.JsonObject
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileType
import com.intellij.bigdatatools.zeppelin.models.notebook.ParagraphStatus
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebookBuilder
import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.Language
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.QualifiedName
import com.intellij.stubhost.HostProjects
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.codeInsight.imports.AutoImportQuickFix
import com.jetbrains.python.inspections.PyUnresolvedReferenceQuickFixProvider
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyReferenceExpression
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame

/** The import fixes of a note's Python code: an unresolved name is imported in the note's first paragraph or in the current one. */
class PythonImportFixTest {
  /**
   * Each test instance opens its own project in a fresh temporary folder.
   */
  private val project = HostProjects.openProject(Files.createTempDirectory("zeppelin-python-imports"))

  @AfterTest
  fun closeNotes() = onEdt { FileEditorManager.getInstance(project).openFiles.forEach { FileEditorManager.getInstance(project).closeFile(it) } }

  /** A note open in the notebook editor, as the program opens one. */
  private fun openNote(vararg paragraphs: String): ZeppelinEditor {
    // Paragraphs get ids p0, p1 and so on in the given order.
    val note = ZeppelinNotebookBuilder.createNotebook("note", "N", paragraphs.mapIndexed { i, text ->
      JsonObject().apply { addProperty("id", "p$i"); addProperty("text", text) }
    })
    val file = NotebookVirtualFile("note.zpln", note, LightVirtualFile("note.zpln"), ZeppelinFileType)
    // single() fails unless opening yields exactly one ZeppelinEditor.
    return onEdt { FileEditorManager.getInstance(project).openFile(file, true).filterIsInstance<ZeppelinEditor>().single() }
  }

  /** Python PSI as the IDE's Python plug-in builds it (the host has no Python parser): each line a statement, other text outer elements. */
  private class PyCode(private val project: Project, private val file: VirtualFile, private val view: FileViewProvider?, text: String) : PyFile {
    /**
     * Parts in text order, covering the whole text.
     */
    val parts = mutableListOf<PsiElement>()
    /**
     * Filled while statements are built; a name called twice keeps the last reference.
     */
    val calls = mutableMapOf<String, PyReferenceExpression>()

    init {
      // Holds the last line starting with "%", so lines below "%python" become statements until
      // the next "%" line.
      var marker = ""
      // Splits text into runs of newlines and single lines. For example, "%python\ny = sqrt(2)"
      // gives "%python" [0,7), "\n" [7,8) and "y = sqrt(2)" [8,19).
      Regex("\n+|[^\n]+").findAll(text).forEach { match ->
        val range = TextRange(match.range.first, match.range.last + 1)
        if (match.value.startsWith("%")) marker = match.value
        parts += when {
          match.value.startsWith("\n") -> object : Part(range, match.value), PsiWhiteSpace {}
          // Directive lines, and every line under a non-Python directive such as "%sh", stay plain
          // parts.
          match.value.startsWith("%") || !marker.startsWith("%python") -> Part(range, match.value)
          else -> Statement(range, match.value)
        }
      }
    }

    open inner class Part(private val range: TextRange, private val text: String) : PsiElement {
      override fun getProject(): Project = project
      override fun getParent(): PsiElement = this@PyCode
      override fun getTextRange(): TextRange = range
      override fun getText(): String = text
    }

    inner class Statement(range: TextRange, text: String) : Part(range, text), PyElement {
      /**
       * Each lowercase word directly followed by "(" becomes a reference; "y = sqrt(2)" yields
       * "sqrt".
       */
      private val children = Regex("[a-z]+(?=\\()").findAll(text).map { call ->
        object : PyReferenceExpression {
          override fun getProject(): Project = project
          override fun getParent(): PsiElement = this@Statement
          override fun getName(): String = call.value
          override fun getText(): String = call.value
          // Offsets are file-based: the statement start plus the match offset, so "sqrt" in a
          // statement at 8 spans [12,16).
          override fun getTextRange() = TextRange(range.startOffset + call.range.first, range.startOffset + call.range.last + 1)
        }.also { calls[call.value] = it }
      }.toList<PsiElement>()

      override fun getChildren(): Array<PsiElement> = children.toTypedArray()
    }

    override fun getProject(): Project = project
    override fun getVirtualFile(): VirtualFile = file
    /**
     * The code is its own containing file.
     */
    override fun getContainingFile(): PsiFile = this
    override fun getViewProvider(): FileViewProvider? = view
    override fun getLanguage(): Language = PythonLanguage.INSTANCE
    override fun getChildren(): Array<PsiElement> = parts.toTypedArray()
  }

  /** The Python code of the open note, made the Python file of the note's view provider. */
  private fun pythonOf(editor: ZeppelinEditor): PyCode {
    // The cast fails unless the note's provider is a ZeppelinFileViewProvider.
    val viewProvider = PsiManager.getInstance(project).findViewProvider(editor.file) as ZeppelinFileViewProvider
    // Built from the provider's whole text so offsets match the editor document. forceCachedPsi
    // makes this the PSI that the provider and fixes see.
    return PyCode(project, editor.file, viewProvider, viewProvider.text).also { viewProvider.forceCachedPsi(it) }
  }

  /**
   * Same object in every list, so assertSame finds it after the provider reworks the list.
   */
  private val ignoreFix = object : LocalQuickFix {
    override fun getFamilyName(): String = "Ignore"
  }

  /** The fixes the registered modifier leaves for [name] unresolved: the Python plug-in's import of it from "math", and one other fix. */
  private fun fixesFor(code: PyCode, name: String): List<LocalQuickFix> {
    // getValue throws if the name is not a call in the code.
    val element = code.calls.getValue(name)
    val importFix = AutoImportQuickFix(element, PsiReference::class.java, name, false)
    // The candidate import comes from an empty "math.py" file, under the qualified name "math".
    importFix.addImport(object : PsiElement {
      override fun getProject(): Project = project
    }, PyCode(project, LightVirtualFile("math.py"), null, ""), null, QualifiedName.fromDottedString("math"), null)
    // A reference over the whole name whose resolve gives null, so the name counts as unresolved.
    val reference = object : PsiReference {
      override fun getElement(): PsiElement = element
      override fun getRangeInElement() = TextRange(0, name.length)
      override fun resolve(): PsiElement? = null
    }
    val fixes = mutableListOf(importFix, ignoreFix)
    // single() requires exactly one registered provider; it rewrites fixes in place, and that list
    // is returned.
    PyUnresolvedReferenceQuickFixProvider.EP_NAME.extensionList.single().registerQuickFixes(reference, fixes)
    return fixes
  }

  /**
   * Syncs first so the cells hold edits that fixes made to the editor document.
   */
  private fun sources(editor: ZeppelinEditor) = onEdt { editor.syncDocumentToCells(); editor.note.cells.map { it.source } }

  @Test
  fun importFixesOfALaterParagraphImportInTheFirstOrTheCurrentParagraph() {
    val editor = openNote("%python\nimport os", "%python\ny = sqrt(2)\nz = floor(y)")

    // The single import fix is replaced by two, first paragraph then current paragraph, and Ignore
    // moves to third.
    val fixes = fixesFor(pythonOf(editor), "sqrt")
    assertEquals(listOf("Import this name in the first paragraph", "Import this name in the current paragraph"),
                 fixes.take(2).map { (it as AutoImportQuickFix).text })
    assertSame(ignoreFix, fixes[2])
    onEdt { (fixes[0] as AutoImportQuickFix).applyFix() }
    // The import goes at the top of the first paragraph, above "import os", and the second
    // paragraph is unchanged.
    assertEquals(listOf("%python\nfrom math import sqrt\nimport os", "%python\ny = sqrt(2)\nz = floor(y)"), sources(editor))

    // The current paragraph's import goes before the statement that uses the name.
    onEdt { (fixesFor(pythonOf(editor), "floor")[1] as AutoImportQuickFix).applyFix() }
    assertEquals(listOf("%python\nfrom math import sqrt\nimport os", "%python\ny = sqrt(2)\nfrom math import floor\nz = floor(y)"),
                 sources(editor))
  }

  @Test
  fun importFixesStayAsTheyAreOutsideALaterParagraphAndDoNothingWhileItRuns() {
    // A plain Python file and the note's first paragraph keep the Python plug-in's fixes.
    val plain = PyCode(project, LightVirtualFile("plain.py"), null, "%python\nx = sqrt(2)")
    // Outside a note the first fix is exactly the plug-in's class, not a replacement.
    assertEquals<Class<*>>(AutoImportQuickFix::class.java, fixesFor(plain, "sqrt")[0].javaClass)
    val editor = openNote("%python\nx = sqrt(2)", "%python\ny = 1")
    // A name in the note's first paragraph also keeps the plain fix.
    assertEquals<Class<*>>(AutoImportQuickFix::class.java, fixesFor(pythonOf(editor), "sqrt")[0].javaClass)
    onEdt { FileEditorManager.getInstance(project).closeFile(editor.file) }

    // A note whose first paragraph is not Python is offered the current paragraph only.
    val shell = openNote("%sh\nls", "%python\ny = sqrt(2)")
    // With a non-Python first paragraph, only the current-paragraph fix replaces the import fix.
    val fixes = fixesFor(pythonOf(shell), "sqrt")
    val currentFix = fixes[0] as AutoImportQuickFix
    assertEquals(listOf("Import this name in the current paragraph"), listOf(currentFix.text))
    assertSame(ignoreFix, fixes.drop(1).single())

    // While the paragraph runs, its code is not changed.
    shell.note.cells[1].let { it.runWithMuteNotification { it.status = ParagraphStatus.RUNNING } }
    assertFalse(onEdt { currentFix.isAvailable })
    // Applying anyway must leave both paragraphs as they were.
    onEdt { currentFix.applyFix() }
    assertEquals(listOf("%sh\nls", "%python\ny = sqrt(2)"), sources(shell))
    // The preview explains why the code is not changed.
    val preview = onEdt { currentFix.generatePreview(project, ProblemDescriptor(currentFix.startElement, "", ProblemHighlightType.ERROR)) }
    assertEquals("The paragraph is running: its code cannot be changed now.", (preview as IntentionPreviewInfo.Html).content())
  }
}
