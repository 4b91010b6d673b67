/*
 * Checks the note's Python support with hand-built PSI and real python3 processes.
 * pythonSyntaxError pipes text into a python3 subprocess that runs ast.parse, and the
 * synthetic-class test uses it to check the generated class code. The quick set-up test indexes
 * SDKs, waits until python3 is available, runs addPython3Support on the EDT and then polls for the
 * facet's SDK and the registered SDK names. NotePyFile is a PyFile with a single target "x". One
 * instance sits in a .zpln note with a ZeppelinFileViewProvider and one sits in a plain file with
 * no view provider, so the inspection, scope and find-usages tests can compare a note against an
 * ordinary file.
 */
package com.intellij.bigdatatools.zeppelin.python

import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python.PythonCodeStore
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python.ZeppelinPythonDependenciesService
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python.ZeppelinPythonDependencyResolver
import com.intellij.openapi.module.Module
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.ScopeOptimizer
import com.intellij.stubhost.HostProjects
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.inspections.PyInspectionExtension
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.waitFor
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Python support inside notes: the rules that work without the IDE's Python plug-in. */
class PythonSupportTest {
  /** Parses the text with this machine's python3; the error it prints, or "" when the text is valid Python. */
  private fun pythonSyntaxError(code: String): String {
    // The script parses what it reads from stdin and prints the line, message and source text of a
    // SyntaxError; valid code prints nothing.
    val process = ProcessBuilder("python3", "-c", "import ast, sys\ntry:\n  ast.parse(sys.stdin.read())\nexcept SyntaxError as e:\n  print(e.lineno, e.msg, repr(e.text))")
      .redirectErrorStream(true).start()
    // Closing stdin ends sys.stdin.read(); without it the script would wait for more input.
    process.outputStream.use { it.write(code.toByteArray()) }
    // readText returns only when python3 closes its output, so the text is complete before the
    // wait below.
    val output = process.inputStream.bufferedReader().readText().trim()
    process.waitFor(30, TimeUnit.SECONDS)
    return output
  }

  /** The note's "Python 3" quick set-up: a virtual environment in the project's `.zeppelin` folder becomes the SDK of the module's Python facet. */
  @Test
  fun quickPython3SetUpGivesTheModuleAVirtualEnvironment() {
    // toRealPath resolves symbolic links, so expected paths built from the folder have the same
    // form as the SDK home and the interpreter's reported prefix.
    val folder = Files.createTempDirectory("zeppelin-python").toRealPath()
    val project = HostProjects.openProject(folder)
    // The module is a Java module, so the set-up is exercised on a module that has no Python SDK
    // of its own.
    val module = Module(project, "notes", "JAVA_MODULE")
    val service = ZeppelinPythonDependenciesService.getInstance(project)
    service.indexPythonSdks()
    // Polled because the availability check can only become true after indexing has found an
    // interpreter.
    waitFor("python3 to be found") { service.getDependenciesResolver(module, null).isPython3Available() }

    onEdt { ZeppelinPythonDependenciesService.getResolver(module, null).addPython3Support() }
    // The facet's SDK appears after addPython3Support returns, so it is polled and also read on
    // the EDT.
    waitFor("the module's Python facet") { onEdt { ZeppelinPythonDependencyResolver.findFacet(module)?.configuration?.sdk != null } }
    val sdk = ZeppelinPythonDependencyResolver.findFacet(module)!!.configuration.sdk
    assertEquals("notes", sdk.name)
    assertEquals(folder.resolve(".zeppelin/env/bin/python").toString(), sdk.homePath)
    // Runs the SDK's own interpreter; sys.prefix is the environment's root only when that
    // interpreter belongs to the virtual environment.
    val prefix = ProcessBuilder(sdk.homePath, "-c", "import sys; print(sys.prefix)").start().inputStream.bufferedReader().readText().trim()
    assertEquals(folder.resolve(".zeppelin/env").toString(), prefix)
    // The list must match exactly and in this order: these two SDKs and no others.
    waitFor("both SDKs to be registered") { ProjectJdkTable.getInstance().allJdks.map { it.name } == listOf("Python for Zeppelin (notes)", "notes") }
  }

  /** A note's Python code (the Python file of the note's view provider), built by hand: the host has no Python parser. */
  private class NotePyFile(private val project: Project, private val file: VirtualFile, private val view: FileViewProvider?) : PyFile {
    /**
     * The one name in the file, parented to the file and returned by getChildren.
     */
    val target = object : PyTargetExpression {
      override fun getName(): String = "x"
      override fun getProject(): Project = project
      override fun getParent(): PsiElement = this@NotePyFile
    }

    override fun getProject(): Project = project
    override fun getVirtualFile(): VirtualFile = file
    override fun getContainingFile(): PsiFile = this
    /**
     * A null view provider marks the plain file; the note's file carries a
     * ZeppelinFileViewProvider.
     */
    override fun getViewProvider(): FileViewProvider? = view
    override fun getLanguage(): Language = PythonLanguage.INSTANCE
    override fun getChildren(): Array<PsiElement> = arrayOf(target)
  }

  /** Python checks are relaxed, and the names of a note's Python code are used, only inside the note (the registered Python extensions). */
  @Test
  fun notePythonIsCheckedAndSearchedAsTheNote() {
    val project = HostProjects.openProject(Files.createTempDirectory("zeppelin-python-psi"))
    val note = LightVirtualFile("note.zpln", "%python\nx = 1\n")
    val inNote = NotePyFile(project, note, ZeppelinFileViewProvider(PsiManager.getInstance(project), note, false))
    val plain = NotePyFile(project, LightVirtualFile("plain.py", "x = 1\n"), null)

    // single() requires exactly one registered inspection extension.
    val inspections = PyInspectionExtension.EP_NAME.extensionList.single()
    assertTrue(inspections.ignoreInterpreterWarnings(inNote))
    // The note gets `true`; the plain file below gets null rather than false.
    assertEquals(true, inspections.overrideUnresolvedReferenceInspection(inNote))
    assertFalse(inspections.ignoreInterpreterWarnings(plain))
    assertNull(inspections.overrideUnresolvedReferenceInspection(plain))

    val optimizer = ScopeOptimizer.EP_NAME.extensionList.single()
    // The cast fails if the optimizer returns any scope other than a LocalSearchScope.
    val scope = optimizer.getRestrictedUseScope(inNote.target) as LocalSearchScope
    assertEquals("Current Notebook", scope.displayName)
    assertTrue(scope.isInScope(note))
    assertFalse(scope.isInScope(plain.virtualFile))
    assertNull(optimizer.getRestrictedUseScope(plain.target))
    // Only names inside the note are restricted; the note file itself gets no scope.
    assertNull(optimizer.getRestrictedUseScope(inNote))
  }

  /** Find usages of a note's Python name (the registered handler factory) search the note only. */
  @Test
  fun usagesOfNotePythonAreFoundInTheNote() {
    val project = HostProjects.openProject(Files.createTempDirectory("zeppelin-python-usages"))
    val note = LightVirtualFile("note.zpln", "%python\nx = 1\n")
    val inNote = NotePyFile(project, note, ZeppelinFileViewProvider(PsiManager.getInstance(project), note, false))
    val plain = NotePyFile(project, LightVirtualFile("plain.py", "x = 1\n"), null)

    // single() requires exactly one registered handler factory.
    val factory = FindUsagesHandlerFactory.EP_NAME.extensionList.single()
    assertTrue(factory.canFindUsages(inNote.target))
    assertFalse(factory.canFindUsages(plain.target))
    // The handler's default options carry the restricted scope checked below.
    val options = factory.createFindUsagesHandler(inNote.target, false).findUsagesOptions
    val scope = options.searchScope as LocalSearchScope
    assertEquals("Current Notebook", scope.displayName)
    assertTrue(scope.isInScope(note))
    assertFalse(scope.isInScope(plain.virtualFile))
    assertTrue(options.isUsages)
  }

  @Test
  fun builtinClassesOfNotesAreValidPython() {
    // Each signature becomes a `def` with a `pass` body under a class header with the base in
    // parentheses, and the class code ends with two extra newlines; this call gives a base, while
    // the calls at 278 give none.
    assertEquals("class A(B):\n  def f(self):\n      pass\n\n  def g(self, x):\n      pass\n\n\n",
                 PythonCodeStore.assemblySyntheticClassCode("A", listOf("f(self)", "g(self, x)"), "B"))

    val classes = listOf(PythonCodeStore.zClassName to PythonCodeStore.zSignatures,
                         PythonCodeStore.sparkSessionClassName to PythonCodeStore.sparkSessionSignatures,
                         PythonCodeStore.sqlContextClassName to PythonCodeStore.sqlContextSignatures,
                         PythonCodeStore.sEnvClassName to PythonCodeStore.sEnvSignatures,
                         PythonCodeStore.bEnvClassName to PythonCodeStore.bEnvSignatures,
                         PythonCodeStore.stEnvClassName to PythonCodeStore.stEnvSignatures,
                         PythonCodeStore.btEnvClassName to PythonCodeStore.btEnvSignatures,
                         PythonCodeStore.tableEnvClassName to PythonCodeStore.tableEnvSignatures)
    // All classes are joined into one module, so the joins between classes are parsed as well.
    val code = classes.joinToString("") { (name, signatures) -> PythonCodeStore.assemblySyntheticClassCode(name, signatures) }
    // Empty output means python3 parsed the whole text without a SyntaxError.
    assertEquals("", pythonSyntaxError(code))
  }
}
