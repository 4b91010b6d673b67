// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.PlainPrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.annotation.Annotation
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.impl.FakePsiElement
import com.intellij.stubhost.java.JavaPsi
import java.awt.Color
import java.awt.event.ActionEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import javax.swing.AbstractAction
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.text.DefaultHighlighter

/**
 * Code analysis of the files open in the editor area. Java files get their PSI from the Java parser (see [JavaPsi]);
 * the registered highlighting passes, local inspections, annotators, reference contributors and completion contributors
 * of the file's language (their `language` attribute in plugin.xml) run on it. Problems and annotations are shown as
 * highlights with their message as tool tip, Ctrl+click on a reference navigates to its target and Ctrl+Space
 * completes.
 */
object CodeAnalysis {
  private val LOG = Logger.getInstance(CodeAnalysis::class.java)
  private const val DUMMY_IDENTIFIER = "IntellijIdeaRulezzz "
  private val instances = ConcurrentHashMap<String, Any>()
  private val registrars = ConcurrentHashMap<String, PsiReferenceRegistrar>()
  private val openEditors = ConcurrentHashMap<VirtualFile, Editor>()

  /** Whether the host builds a PSI for the file. */
  fun handles(file: VirtualFile): Boolean = file.extension.equals("java", ignoreCase = true)

  /** The PSI of a file as its document (or, unopened, its contents) holds it; null for files the host has no parser for. */
  fun psiFile(project: Project, file: VirtualFile): PsiFile? {
    if (!handles(file)) return null
    val text = FileDocumentManager.getInstance().getDocument(file)?.text ?: String(file.contentsToByteArray(), file.charset)
    return JavaPsi.parse(project, file, text)
  }

  private fun <T> extensions(point: String, language: String?, type: Class<T>): List<T> =
    Host.plugin.extensions(point).filter { language == null || it["language"] == null || it["language"] == language }.mapNotNull { decl ->
      val className = decl.className ?: return@mapNotNull null
      try {
        type.cast(instances.computeIfAbsent(className) { ServiceContainer.instantiate(Class.forName(it, true, CodeAnalysis::class.java.classLoader), null) })
      }
      catch (t: Throwable) {
        LOG.error("Cannot create $className of $point", t)
        null
      }
    }

  private fun elements(file: PsiFile): List<PsiElement> {
    val result = mutableListOf<PsiElement>()
    fun walk(element: PsiElement) {
      result += element
      element.children.forEach { walk(it) }
    }
    walk(file)
    return result
  }

  /** The problems the registered local inspections of the file's language find in it. */
  fun inspect(file: PsiFile): List<ProblemDescriptor> {
    val elements = elements(file)
    return extensions("com.intellij.localInspection", file.language.id, LocalInspectionTool::class.java).flatMap { tool ->
      val holder = ProblemsHolder(file, true)
      val visitor = tool.buildVisitor(holder, true)
      elements.forEach { it.accept(visitor) }
      holder.results
    }
  }

  /** The annotations the registered annotators of the file's language make on it. */
  fun annotate(file: PsiFile): List<Annotation> {
    val result = mutableListOf<Annotation>()
    val elements = elements(file)
    for (annotator in extensions("com.intellij.annotator", file.language.id, Annotator::class.java)) {
      val holder = AnnotationHolder(result)
      elements.forEach {
        holder.setCurrentElement(it)
        annotator.annotate(it, holder)
      }
    }
    return result
  }

  /** The references the registered reference contributors of the element's language give it. */
  fun references(element: PsiElement): Array<PsiReference> {
    val language = element.language?.id ?: return PsiReference.EMPTY_ARRAY
    val registrar = registrars.computeIfAbsent(language) {
      PsiReferenceRegistrar().also { registrar ->
        extensions("com.intellij.psi.referenceContributor", language, PsiReferenceContributor::class.java).forEach {
          it.registerReferenceProviders(registrar)
        }
      }
    }
    return registrar.getReferences(element)
  }

  /** The references of the innermost element at the offset that has any. */
  fun referencesAt(file: PsiFile, offset: Int): List<PsiReference> {
    var element: PsiElement? = file.findElementAt(offset)
    while (element != null) {
      val references = element.references.filter { it.rangeInElement.shiftRight(it.element.textRange.startOffset).contains(offset) }
      if (references.isNotEmpty()) return references
      element = element.parent
    }
    return emptyList()
  }

  /** Goes to the target of the first reference at the offset; false when there is none. */
  fun navigate(file: PsiFile, offset: Int): Boolean {
    val target = referencesAt(file, offset).firstNotNullOfOrNull { it.resolve() } as? FakePsiElement ?: return false
    target.navigate(true)
    return true
  }

  /**
   * The completion items the registered completion contributors of the file's language offer at the offset, each with
   * the text before the offset that it replaces.
   */
  fun complete(file: PsiFile, offset: Int): Map<LookupElement, String> {
    val text = file.text
    val copy = JavaPsi.parse(file.project, null, text.substring(0, offset) + DUMMY_IDENTIFIER + text.substring(offset)) as? JavaPsi.JavaFile
               ?: return emptyMap()
    return complete(copy.findElementAt(offset), file, offset)
  }

  /**
   * The completion items the registered completion contributors of the file's language offer at the position: the
   * element at the offset in a copy of the file with the dummy identifier inserted there (a test builds that copy for
   * the languages the host has no parser for).
   */
  fun complete(position: PsiElement, file: PsiFile, offset: Int): Map<LookupElement, String> {
    val parameters = CompletionParameters(position, file, offset, CompletionType.BASIC)
    val items = mutableListOf<LookupElement>()
    val prefixes = IdentityHashMap<LookupElement, String>()
    for (contributor in extensions("com.intellij.completion.contributor", file.language.id, CompletionContributor::class.java)) {
      contributor.fillCompletionVariants(parameters, CompletionResultSet(PlainPrefixMatcher(""), items, prefixes))
    }
    return items.associateWith { prefixes[it] ?: "" }
  }

  /** Runs the registered highlighting passes on the file in the editor: collects, then applies on the EDT. */
  fun runPasses(file: PsiFile, editor: Editor) {
    val registrar = TextEditorHighlightingPassRegistrar()
    for (factory in Extensions.extensions("com.intellij.highlightingPassFactory").filterIsInstance<TextEditorHighlightingPassFactory>()) {
      (factory as? TextEditorHighlightingPassFactoryRegistrar)?.registerHighlightingPassFactory(registrar, file.project)
      val pass = factory.createHighlightingPass(file, editor) ?: continue
      pass.doCollectInformation(EmptyProgressIndicator())
      SwingUtilities.invokeLater { pass.doApplyInformationToEditor() }
    }
  }

  /** A file opened in the editor: the passes and the analysis run in the background; the editor gets navigation and completion. */
  fun fileOpened(project: Project, file: VirtualFile, editor: Editor) {
    if (!handles(file)) return
    openEditors[file] = editor
    (editor as? EditorImpl)?.let { installActions(project, file, it) }
    ApplicationManager.getApplication().executeOnPooledThread {
      val psi = psiFile(project, file) ?: return@executeOnPooledThread
      runPasses(psi, editor)
      analyze(psi, editor)
    }
  }

  fun fileClosed(file: VirtualFile) {
    openEditors.remove(file)
  }

  /** Analyses an open file again (its inspections asked for it, e.g. after the remote paths it names were loaded). */
  fun restart(project: Project, file: PsiFile) {
    val virtualFile = (file as? JavaPsi.JavaFile)?.virtualFile ?: return
    val editor = openEditors[virtualFile] ?: return
    ApplicationManager.getApplication().executeOnPooledThread {
      psiFile(project, virtualFile)?.let { analyze(it, editor) }
    }
  }

  private class Highlight(val start: Int, val end: Int, val message: String, val color: Color)

  private fun analyze(file: PsiFile, editor: Editor) {
    val highlights = inspect(file).map {
      val range = it.psiElement.textRange
      Highlight(range.startOffset, range.endOffset, it.descriptionTemplate, Color(255, 200, 200))
    } + annotate(file).filter { it.range != null }.map {
      Highlight(it.range.startOffset, it.range.endOffset, it.message, Color(210, 225, 255))
    }
    val area = (editor as? EditorImpl)?.textArea ?: return
    SwingUtilities.invokeLater {
      area.highlighter.removeAllHighlights()
      for (h in highlights) {
        area.highlighter.addHighlight(h.start, h.end, DefaultHighlighter.DefaultHighlightPainter(h.color))
      }
      area.putClientProperty(Highlight::class.java, highlights)
    }
  }

  private fun installActions(project: Project, file: VirtualFile, editor: EditorImpl) {
    val area = editor.textArea
    area.toolTipText = ""
    area.addMouseMotionListener(object : MouseAdapter() {
      override fun mouseMoved(e: MouseEvent) {
        val offset = area.viewToModel2D(e.point)
        @Suppress("UNCHECKED_CAST")
        val highlights = area.getClientProperty(Highlight::class.java) as? List<Highlight> ?: emptyList()
        area.toolTipText = highlights.filter { offset in it.start until it.end }.joinToString("<br>") { it.message }.ifEmpty { null }
          ?.let { "<html>$it</html>" }
      }
    })
    area.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (!e.isControlDown) return
        val offset = area.viewToModel2D(e.point)
        ApplicationManager.getApplication().executeOnPooledThread {
          val psi = psiFile(project, file) ?: return@executeOnPooledThread
          if (referencesAt(psi, offset).isNotEmpty()) SwingUtilities.invokeLater { navigate(psi, offset) }
        }
      }
    })
    area.inputMap.put(KeyStroke.getKeyStroke("control SPACE"), "stubhost.complete")
    area.actionMap.put("stubhost.complete", object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        val offset = area.caretPosition
        val psi = psiFile(project, file) ?: return
        val items = complete(psi, offset)
        if (items.isEmpty()) return
        val popup = JPopupMenu()
        for ((item, prefix) in items) {
          popup.add(JMenuItem(item.lookupString).also { menuItem ->
            menuItem.addActionListener {
              val start = if (area.text.substring(0, offset).endsWith(prefix)) offset - prefix.length else offset
              area.select(start, offset)
              area.replaceSelection(item.lookupString)
            }
          })
        }
        val caret = area.modelToView2D(offset)
        popup.show(area, caret.x.toInt(), (caret.y + caret.height).toInt())
      }
    })
  }
}
