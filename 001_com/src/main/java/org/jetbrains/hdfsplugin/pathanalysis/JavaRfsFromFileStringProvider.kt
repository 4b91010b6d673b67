/*
 * Walks every PSI element of a Java file and gathers path occurrences from each one, using the
 * drivers passed in and the string providers registered for that file. collectFromElement appends
 * to one shared list during the walk, and the list is returned once the whole tree has been
 * visited.
 */
package org.jetbrains.hdfsplugin.pathanalysis

import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.JavaRecursiveElementVisitor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.RfsFromFileStringProvider
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.RfsPathOccurrence
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.RfsStringProvider
import com.jetbrains.bigdatatools.common.rfs.driver.Driver

class JavaRfsFromFileStringProvider: RfsFromFileStringProvider {
  override fun canProcess(file: PsiFile): Boolean = file.language == JavaLanguage.INSTANCE

  override fun provideStrings(file: PsiFile, drivers: Iterable<Driver>): List<RfsPathOccurrence> {
    val res = mutableListOf<RfsPathOccurrence>()
    // The providers are looked up once per file, not once per element.
    val stringProviders = RfsStringProvider.getForFile(file)
    file.accept(
      object : JavaRecursiveElementVisitor() {
        override fun visitElement(element: PsiElement) {
          RfsFromFileStringProvider.collectFromElement(res, element, drivers, stringProviders)
          // Calling super continues the walk into child elements; without it only the file root
          // would be examined.
          super.visitElement(element)
        }
      })
    return res
  }
}
