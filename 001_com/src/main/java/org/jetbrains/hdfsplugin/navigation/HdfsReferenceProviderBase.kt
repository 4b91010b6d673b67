/*
 * Builds navigation references from a quoted string literal to entries in remote file storage.
 * Subclasses pull out the unquoted path. This base class offers that path to each file-storage
 * driver whose prefix matches and resolves the rest through that driver's cached file info. It
 * returns one reference per resolved entry, with the longest range first.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.bigdatatools.common.rfs.driver.DummyFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.findClosestCachedInfo
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.driver.matchingPrefix

abstract class HdfsReferenceProviderBase : PsiReferenceProvider() {
  abstract fun getPathFromElement(element: PsiElement): String?

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    val project = element.project
    val path = getPathFromElement(element) ?: return PsiReference.EMPTY_ARRAY

    val hdfsDrivers = DriverManager.getDrivers(project).filter { it.isFileStorage }
    val hdfsReferences = hdfsDrivers.asSequence().map { driver ->
      val prefix = driver.matchingPrefix(path) ?: return@map null
      val suffix = path.removePrefix(prefix)

      val newPath = driver.createRfsPath(suffix)
      // When no cached or reloaded info exists, the closest cached info is used instead; if both
      // are null, this driver adds no reference.
      val fileInfo = (driver.fileInfoManager.getCachedFileInfoOrReload(newPath)
                      ?: driver.findClosestCachedInfo(newPath)) ?: return@map null

      if (fileInfo !is DummyFileInfo) {
        val newTextPath = prefix + fileInfo.path.stringRepresentation()
        // Offset 1 skips the opening quote of the literal
        val range = TextRange(1, newTextPath.length + 1)
        return@map HdfsReference(range, element, fileInfo)
      }
      else {
        return@map null
      }
    }.filterNotNull().toList().sortedByDescending { it.rangeInLiteral.length }
    return hdfsReferences.toTypedArray()
  }
}
