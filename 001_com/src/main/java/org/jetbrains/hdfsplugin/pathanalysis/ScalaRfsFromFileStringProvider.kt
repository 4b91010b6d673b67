/*
 * Collects path occurrences from a Scala file by visiting each Scala PSI element. Each element is
 * handed, with the drivers and the file's string providers, to the shared collectFromElement
 * helper. The helper appends to one result list, which is returned after the walk.
 */
package org.jetbrains.hdfsplugin.pathanalysis

import com.intellij.psi.PsiFile
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.RfsFromFileStringProvider
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.RfsPathOccurrence
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.RfsStringProvider
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import org.jetbrains.plugins.scala.ScalaLanguage
import org.jetbrains.plugins.scala.lang.psi.api.ScalaPsiElement
import org.jetbrains.plugins.scala.lang.psi.api.ScalaRecursiveElementVisitor

class ScalaRfsFromFileStringProvider: RfsFromFileStringProvider {
  override fun canProcess(file: PsiFile): Boolean = file.language == ScalaLanguage.INSTANCE

  override fun provideStrings(file: PsiFile, drivers: Iterable<Driver>): List<RfsPathOccurrence> {
    val res = mutableListOf<RfsPathOccurrence>()
    // The providers are resolved once per file, before the walk starts.
    val stringProviders = RfsStringProvider.getForFile(file)
    file.accept(
      object : ScalaRecursiveElementVisitor() {
        override fun visitScalaElement(element: ScalaPsiElement?) {
          // A null element is skipped for collection but still passed to super, so the traversal
          // carries on.
          if (element != null) {
            RfsFromFileStringProvider.collectFromElement(res, element, drivers, stringProviders)
          }
          // Delegating to super descends into children; leaving it out would stop the walk at the
          // first element.
          super.visitScalaElement(element)
        }
      })
    return res
  }
}
