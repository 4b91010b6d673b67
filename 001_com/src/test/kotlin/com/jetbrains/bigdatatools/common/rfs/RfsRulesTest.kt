/*
 * Checks the rules of the remote file system layer. It covers path arithmetic on RfsPath, how
 * SafeResult carries a value or an exception, and how RfsCopyPasteManager.copyMove answers
 * overwrite conflicts and copies into a folder's own subfolder. It also checks how string literals
 * are matched to a connection's home URI. The copy tests work on real temporary folders from
 * LocalFolder, with the overwrite answer fixed through context().
 */
package com.jetbrains.bigdatatools.common.rfs

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.LiteralRfsStringProvider
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.RfsFromFileStringProvider
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.RfsPathOccurrence
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext.OverwriteChoice
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.pathStringFromRoot
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.getOrElse
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class RfsRulesTest {
  @Test
  fun rfsPathRules() {
    // The boolean marks a directory: dir renders with a trailing slash ("a/b/") while its child
    // file does not ("a/b/c.txt").
    val dir = RfsPath(listOf("a", "b"), true)
    val file = dir.child("c.txt", false)
    assertEquals("a/b/c.txt", file.stringRepresentation())
    assertEquals("a/b/", dir.stringRepresentation())
    assertEquals(dir, file.parent)
    assertTrue(file.startsWith(dir) && !dir.startsWith(file))
    // dropPrefix(2) removes the segments a and b, leaving c.txt; replacePrefix(2, x/) puts x in
    // their place, giving x/c.txt.
    assertEquals("c.txt", file.dropPrefix(2).stringRepresentation())
    assertEquals("x/c.txt", file.replacePrefix(2, RfsPath(listOf("x"), true)).stringRepresentation())
    assertEquals(dir.child("d", true), dir.addRelative("d", true))
    // An empty segment list is the root, and it counts as a directory even when false is passed;
    // the root has no parent whichever flag it gets.
    assertTrue(RfsPath(emptyList(), false).isRoot && RfsPath(emptyList(), false).isDirectory)
    assertNull(RfsPath(emptyList(), true).parent)
    // The directory flag takes part in equality, so the directory form of a file path differs from
    // it.
    assertFalse(file.asDirectoryPath() == file)
  }

  @Test
  fun safeResultPaths() {
    val ok: SafeResult<Int> = OkResult(2)
    // map turns 2 into 4; a map whose lambda throws yields an ErrorResult instead of throwing.
    assertEquals(4, ok.map { it * 2 }.resultOrThrow())
    val failed: SafeResult<Int> = ok.map { error("boom") }
    assertIs<ErrorResult<Int>>(failed)
    assertEquals(-1, failed.getOrElse { -1 })
    assertNull(failed.result)
    // error() throws IllegalStateException, and resultOrThrow rethrows that exception.
    assertFailsWith<IllegalStateException> { failed.resultOrThrow() }
    // unwrap returns the lambda's own result, here an error whose exception carries the message
    // built in the lambda.
    assertEquals("boom", ok.unwrap { ErrorResult<String>(IllegalStateException("boom")) }.exception?.message)
  }

  @Test
  fun overwriteConflicts() {
    // Both folders hold f.txt, with "new" in the source and "old" in the target, so each copy
    // meets a conflict.
    val from = LocalFolder("from")
    val to = LocalFolder("to")
    from.file("f.txt", "new")
    to.file("f.txt", "old")
    val source = listOf(from.info("f.txt"))
    // The fifth argument is false for a copy here and true for the move below.
    RfsCopyPasteManager.copyMove(null, source, to.driver, to.driver.root, false, null, emptyMap(), context(OverwriteChoice.SKIP))
    assertEquals("old", File(to.root, "f.txt").readText())
    RfsCopyPasteManager.copyMove(null, source, to.driver, to.driver.root, false, null, emptyMap(), context(OverwriteChoice.OVERWRITE))
    assertEquals("new", File(to.root, "f.txt").readText())
    // A move whose overwrite is declined keeps its source.
    RfsCopyPasteManager.copyMove(null, source, to.driver, to.driver.root, true, null, emptyMap(), context(OverwriteChoice.SKIP))
    assertTrue(File(from.root, "f.txt").exists())
  }

  @Test
  fun copyIntoItselfRefused() {
    val folder = LocalFolder()
    folder.file("d/x.txt")
    folder.driver.mkdir(folder.path("d/sub/"))
    val errors = RfsCopyPasteManager.copyMove(null, listOf(folder.info("d/")), folder.driver, folder.path("d/sub/"), false, null,
                                              emptyMap(), context())
    // copyMove reports failures as pairs; copying d into d/sub gives exactly one, a
    // DriverException, and d/sub/d is never created.
    assertIs<DriverException>(errors.single().second)
    assertFalse(File(folder.root, "d/sub/d").exists())
  }

  @Test
  fun pathLiteralsMatchConnectionHome() {
    val a = LocalFolder("a")
    val b = LocalFolder("b")
    // The provider accepts every file and takes a literal's text from toString, so the stub
    // literals below pass their text straight through.
    val provider = object : LiteralRfsStringProvider() {
      override fun canProcess(file: PsiFile) = true
      override fun textFromLiteral(literal: PsiElement) = literal.toString()
    }
    fun literal(text: String) = object : PsiElement {
      override fun getProject() = null
      override fun toString() = text
    }
    val found = mutableListOf<RfsPathOccurrence>()
    val inA = a.driver.getHomeUri() + "data/x.csv"
    // The literal has leading spaces, yet the recorded path is inA without them; the path under no
    // connection's home adds nothing, so only a's driver is found.
    RfsFromFileStringProvider.collectFromElement(found, literal("  $inA"), listOf(a.driver, b.driver), listOf(provider))
    RfsFromFileStringProvider.collectFromElement(found, literal("/elsewhere/x.csv"), listOf(a.driver, b.driver), listOf(provider))
    assertEquals(listOf(a.driver to inA), found.map { it.driver to it.path })
    // pathStringFromRoot strips the home URI, leaving the part relative to the root.
    assertEquals("data/x.csv", a.driver.pathStringFromRoot(inA))
  }
}
