package org.jetbrains.hdfsplugin

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.stubhost.CodeAnalysis
import com.intellij.stubhost.HostProjects
import com.intellij.stubhost.TextElement
import com.jetbrains.bigdatatools.common.rfs.LocalFolder
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import org.jetbrains.hdfsplugin.navigation.HdfsReference
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.plugins.scala.ScalaLanguage
import org.jetbrains.plugins.scala.lang.psi.impl.ScalaPsiElementFactory
import org.jetbrains.plugins.scala.project.ScalaFeatures
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Paths in Kotlin code (and completion in Scala) against a local-folder connection. The host has no parser for them,
 * so the test builds each file from a line's text and a literal made by the host's element factories, the stand-ins
 * of the Kotlin and Scala plug-ins' ones. The Kotlin wrong-path and invalid-format inspections never fire (calls are
 * not resolved, as the code has it): what runs is navigation and completion.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PathsInCodeKotlinTest {
  private val folder = LocalFolder("paths")
  private lateinit var project: Project
  private lateinit var home: String

  private class SourceFile(private val language: Language, project: Project, vararg kids: PsiElement)
    : TextElement(project, null, null, kids.toList()), PsiFile {
    override fun getLanguage() = language
    override fun getContainingFile() = this
  }

  private val kotlin = object : Language("kotlin") {}

  @BeforeAll
  fun start() {
    folder.file("data/people.parquet")
    folder.file("data/sub/part.csv")
    RfsConnectionDataManager.getInstance()!!.addConnection(null, folder.connection)
    project = HostProjects.openProject(Files.createTempDirectory("project"))
    val driver = DriverManager.getDriverById(project, folder.connection.innerId)!!
    assertEquals(ConnectedConnectionStatus, driver.refreshConnection(true))
    home = driver.getHomeUri()
  }

  @AfterAll
  fun stop() {
    HostProjects.closeProject(project, false)
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, folder.connection)
  }

  /** `val path = literal` */
  private fun kotlinFile(literal: String) = SourceFile(kotlin, project, TextElement(project, "val path = ", null),
                                                       KtPsiFactory(project).createStringTemplate(literal.removeSurrounding("\"")))

  /** `val path = literal` */
  private fun scalaFile(literal: String): SourceFile {
    val start = TextElement(project, "val path = ", null)
    return SourceFile(ScalaLanguage.INSTANCE, project, start,
                      ScalaPsiElementFactory.createElementFromText(literal, ScalaFeatures.forPsiOrDefault(start), project))
  }

  /** The items offered at the caret (`|`), in a copy of the file with the dummy identifier at the caret. */
  private fun complete(file: (String) -> SourceFile, literal: String): List<LookupElement> {
    val copy = file(literal.replace("|", "IntellijIdeaRulezzz "))
    val caret = "val path = ".length + literal.indexOf('|')
    return CodeAnalysis.complete(copy.findElementAt(caret), copy, caret).keys.sortedBy { it.lookupString }
  }

  /** The file's text once the item was inserted before the caret and completion ended with the key. */
  private fun insert(item: LookupElement, key: Char, file: (String) -> SourceFile, literal: String): String {
    val chosen = file(literal.replace("|", ""))
    (item as LookupElementBuilder).insertHandler.handleInsert(InsertionContext(chosen, key, "val path = ".length + literal.indexOf('|')), item)
    return chosen.text
  }

  @Test
  fun pathLiteralInKotlinLinksToTheFile() {
    val file = kotlinFile("\"${home}data/people.parquet\"")
    val literal = file.children[1]
    assertEquals(listOf("Click to navigate to the remote file" to literal.textRange), CodeAnalysis.annotate(file).map { it.message to it.range })
    assertEquals("people.parquet", (literal.references.single() as HdfsReference).fileInfo.name)
    // a path outside the connection is no link
    assertEquals(emptyList(), CodeAnalysis.annotate(kotlinFile("\"/elsewhere/people.parquet\"")))
  }

  @Test
  fun completionInKotlinPathLiteralOffersTheFolderChildrenAndTabOverwritesTheRest() {
    val items = complete(::kotlinFile, "\"${home}data/|\"")
    assertEquals(listOf("people.parquet", "sub/"), items.map { it.lookupString })
    // the item went in before "xyz": Enter keeps the rest of the literal, Tab drops it
    val chosen = "\"${home}data/people.parquet|xyz\""
    assertEquals("val path = \"${home}data/people.parquetxyz\"", insert(items[0], '\n', ::kotlinFile, chosen))
    assertEquals("val path = \"${home}data/people.parquet\"", insert(items[0], '\t', ::kotlinFile, chosen))
  }

  @Test
  fun completionInScalaInterpolatedPathLiteralOffersTheFolderChildrenAndTabOverwritesTheRest() {
    // only the text before the caret counts
    val items = complete(::scalaFile, "s\"${home}data/|people\"")
    assertEquals(listOf("people.parquet", "sub/"), items.map { it.lookupString })
    assertEquals("val path = s\"${home}data/people.parquet\"", insert(items[0], '\t', ::scalaFile, "s\"${home}data/people.parquet|xyz\""))
    // a literal that folds to no constant offers nothing
    assertEquals(emptyList(), complete(::scalaFile, "s\"\$dir/|\""))
  }
}
